#!/bin/sh
# Starts the agent core in the background in apps/agentcore, as the README's "Agent core" section does. The agent
# manager (gui.Main) runs this script for Restart; the core's classes come from CLASSPATH, which it inherits.
cd "$(dirname "$0")/agentcore" || exit 1
mkdir -p logs
VERSION=$(cat conf/agentcoreversion) nohup java -Dlog4j2.configurationFile=conf/log4j2.xml \
  -Dlog4j.configuration=file:conf/log4j.properties com.valmeto.saas.infaagent.agentcore.impls.MainApp \
  >logs/agentcore.out 2>&1 &
