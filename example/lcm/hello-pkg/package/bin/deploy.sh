#!/bin/sh
# deploy: check that the template was rendered with the assigned ports
echo "deploying $APP_CURRENT_VER in $(pwd)"
grep -q "http.port=$HTTP_PORT" conf/app.properties || exit 2
