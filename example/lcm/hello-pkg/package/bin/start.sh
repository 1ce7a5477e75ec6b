#!/bin/sh
# start: one long-running process, its pid kept in run.pid
nohup sleep 100000 >/dev/null 2>&1 &
echo $! > run.pid
echo "started pid $(cat run.pid), ports $HTTP_PORT and $ADMIN_PORT, greeting $(grep greeting conf/app.properties)"
