/*
 * Starts the GUI in two steps. It first creates the ResourceManager singleton on the calling
 * thread, then, on the Swing event thread, sets the system look and feel and builds the main
 * window through GUIMediator.
 */
package com.valmeto.saas.infaagentv3.gui;

import javax.swing.UIManager;

public final class Initializer {

    void initialize(String[] args) throws Throwable {
        installResources();
        loadUI();
    }

    private void installResources() {
        ResourceManager.instance();
    }

    private void loadUI() {
        GUIMediator.safeInvokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Throwable th) {
                    //If exception keep the default one
                }
                GUIMediator.instance();
                GUIMediator.instance().initializeUI();

            }
        });
    }
}
