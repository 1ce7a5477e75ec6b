/*
 * Static wrappers around the two ProcessBuilder constructors, so process builders are created in
 * one place; the list form also logs its arguments at debug level.
 */
package com.valmeto.saas.lcm.lcmnative;

import com.valmeto.saas.lcm.util.LoggerUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessBuilderFactory {
    private static final Logger logger =
            LoggerFactory.getLogger(ProcessBuilderFactory.class);
    static ProcessBuilder ProcessBuilderNew(String ... command) {
        return new ProcessBuilder(command);
    }
    static ProcessBuilder ProcessBuilderNew(List<String> args) {
        LoggerUtil.debugLog(logger, "Called with: " + args);
        return new ProcessBuilder(args);
    }
}
