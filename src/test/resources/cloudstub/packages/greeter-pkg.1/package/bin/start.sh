#!/bin/sh
# start: one long-running process that writes the time into data/heartbeat every second
nohup sh -c 'while :; do date > "$APP_DIR/data/heartbeat"; sleep 1; done' >/dev/null 2>&1 &
echo $! > "$APP_DIR/data/greeter.pid"
echo "greeter started, pid $(cat "$APP_DIR/data/greeter.pid")"
