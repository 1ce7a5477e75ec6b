#!/bin/sh
# deploy: nothing to prepare but the data folder
mkdir -p "$APP_DIR/data" && echo "greeter $APP_CURRENT_VER deployed in $(pwd), port $GREETER_PORT"
