/*
 * Strategy contract returning a shutdown mode string for a given Application.
 */
package com.valmeto.saas.lcm;

import com.valmeto.runtime.common.application.Application;

public interface AppShutdownModeProvider {

    public String getShutdownMode(Application app);
}
