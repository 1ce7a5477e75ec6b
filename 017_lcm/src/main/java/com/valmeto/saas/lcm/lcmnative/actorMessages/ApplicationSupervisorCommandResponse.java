/*
 * Reply counterpart of a supervisor command: it echoes the command and application and adds a
 * result and an application state, both as plain strings. Fields are final and set only by the
 * constructor, whose argument order is command, result, application, state.
 */
package com.valmeto.saas.lcm.lcmnative.actorMessages;

import com.valmeto.runtime.common.application.Application;

public class ApplicationSupervisorCommandResponse {
    final String command;
    final String commandResult;
    final Application application;
    final String appState;

    public String getCommand() {
        return command;
    }

    public String getCommandResult() {
        return commandResult;
    }

    public Application getApplication()
    {
        return application;
    }

    public String getAppState()
    {
        return appState;
    }

    public ApplicationSupervisorCommandResponse(String command, String commandResult, Application application, String appState) {
        this.command = command;
        this.commandResult = commandResult;
        this.application = application;
        this.appState = appState;
    }
}
