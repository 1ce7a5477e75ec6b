#!/bin/sh
# stop: end the process of start.sh
[ -f "$APP_DIR/data/greeter.pid" ] && kill "$(cat "$APP_DIR/data/greeter.pid")" 2>/dev/null
rm -f "$APP_DIR/data/greeter.pid"
echo "greeter stopped ($APP_STOP_MODE)"
