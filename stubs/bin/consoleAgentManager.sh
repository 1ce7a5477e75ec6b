#!/bin/sh
# Stand-in for the agent's consoleAgentManager.sh (not the real script), for the serverless user
# agent config (019), which runs "./consoleAgentManager.sh restart" in <agentDir>/apps/agentcore
# after it changed the agent's proxy. Copy it there when the agent dir lacks it. There is no agent
# core to restart: it records each request in restart-requests.log in its working directory.
case "$1" in
  restart)
    echo "$(date '+%Y-%m-%d %H:%M:%S') restart" >> restart-requests.log
    echo "Agent core restart requested"
    ;;
  *)
    echo "consoleAgentManager.sh stand-in: only 'restart' is served" >&2
    exit 2
    ;;
esac
