#!/bin/sh
# status: 0 while the process of start.sh runs, 101 (failed) when it is gone
kill -0 "$(cat "$APP_DIR/data/greeter.pid" 2>/dev/null)" 2>/dev/null || exit 101
exit 0
