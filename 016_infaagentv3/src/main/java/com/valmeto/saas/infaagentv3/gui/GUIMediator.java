/*
 * Singleton access point for the GUI: it holds the main window, runs tasks on the Swing event
 * thread, and forwards image, document and locale lookups to ResourceManager.
 */
package com.valmeto.saas.infaagentv3.gui;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public final class GUIMediator {

    private static GUIMediator _instance = null;

    /**
     * Fetched once, when the singleton is built, so MainWindow's instance must be obtainable at
     * that point.
     */
    private MainWindow mainWindow = MainWindow.getInstance();

    public static synchronized GUIMediator instance() {
        if (_instance == null) {
            _instance = new GUIMediator();
        }
        return _instance;
    }

    private GUIMediator() {
    }

    /**
     * On the event dispatch thread the task runs at once and synchronously; from any other thread
     * it is queued and runs later.
     */
    public static void safeInvokeLater(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public final static ImageIcon getImageIcon(String name, boolean useCache) {
        return ResourceManager.getImageIcon(name, useCache);
    }

    public final static BufferedImage getBufferedImage(String name, boolean useCache) {
        return ResourceManager.getBufferedImage(name, useCache);
    }

    public final static URL getDocURL(String docFileName) {
        return ResourceManager.getDocURL(docFileName);
    }

    public static Locale getLocale() {
        return ResourceManager.getLocale();
    }

    public void initializeUI() {
        instance().mainWindow.initializeUI();
    }
}
