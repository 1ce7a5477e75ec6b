#!/bin/sh
# stop: end the process started by start.sh
[ -f run.pid ] && kill "$(cat run.pid)" 2>/dev/null
rm -f run.pid
echo "stopped ($APP_STOP_MODE)"
