/*
 * Holds one display state of the agent: a status code, the message and icon for the main window,
 * the message and icon for the tray, and a status background.
 */
package com.valmeto.saas.infaagentv3.gui;

public class AgentStatus {

    private String code;
    private String windowMessage;
    private String windowIcon;
    private String trayMessage;
    private String trayIcon;
    private String statusBackground;

    /**
     * Leaves every field null, and since there is no setter such an instance stays empty.
     */
    public AgentStatus() {
    }

    public AgentStatus(String code, String windowMsg, String windowIcon, String trayMsg, String trayIcon, String statusBackground) {
        this.code = code;
        this.windowMessage = windowMsg;
        this.windowIcon = windowIcon;
        this.trayMessage = trayMsg;
        this.trayIcon = trayIcon;
        this.statusBackground = statusBackground;
    }

    /**
     * The fields are set only in the constructor, and nothing in the class changes them
     * afterwards.
     */
    public synchronized String getCode() {
        return code;
    }

    public synchronized String getTrayIcon() {
        return trayIcon;
    }

    public synchronized String getTrayMessage() {
        return trayMessage;
    }

    public synchronized String getWindowIcon() {
        return windowIcon;
    }

    public synchronized String getWindowMessage() {
        return windowMessage;
    }

    public synchronized String getStatusBackground() {
        return statusBackground;
    }
}
