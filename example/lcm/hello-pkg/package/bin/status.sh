#!/bin/sh
# status: 0 running; 1 finished (the lifecycle manager stops the app); anything else failed
[ -f "$APP_DIR/data/finish" ] && exit 1
[ -f "$APP_DIR/data/fail" ] && exit 101
kill -0 "$(cat run.pid 2>/dev/null)" 2>/dev/null || exit 101
exit 0
