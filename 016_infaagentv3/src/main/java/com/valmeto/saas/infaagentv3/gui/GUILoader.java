/*
 * Entry point that Main calls by reflection; it runs GUI initialization with the arguments.
 */
package com.valmeto.saas.infaagentv3.gui;

public class GUILoader {
    public static void load(String[] args) throws Throwable {
        Initializer initializer = new Initializer();
        initializer.initialize(args);
    }
}
