/*
 * Pairs a free-form command string with the application it targets; both fields are final, and
 * nothing restricts which command strings are accepted.
 */
package com.valmeto.saas.lcm.lcmnative.actorMessages;

import com.valmeto.runtime.common.application.Application;

public class ApplicationSupervisorCommand {
    final String command;
    final Application application;


    public ApplicationSupervisorCommand(String command, Application application) {
        this.command = command;
        this.application = application;
    }
    public String getCommand() {
        return command;
    }

    public Application getApplication()
    {
        return application;
    }
}
