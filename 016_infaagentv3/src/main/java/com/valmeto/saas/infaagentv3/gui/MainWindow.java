/*
 * Runs the desktop manager window for a local agent core service: a frame with a help link, a
 * status bar and a swappable body (login, proxy settings, actions, error summary, error details),
 * plus an optional system tray icon. User actions reach MainWindowActionListener, which starts
 * SwingWorker jobs that call the ExternalService from Common.getAgentCoreService() on a background
 * thread and report back through property-change events. Four listener classes turn those events
 * into status text, error summaries and panel switches through updateStatusMessage,
 * showErrorSummary and switchBodyPanel. Call order matters: getInstance() builds the UI, then
 * initializeUI() runs InitializeJob, whose done() adds the tray icon, starts an AgentStatusChecker
 * and shows the frame. Shared flags such as restartInProgress and shutdownInProgress, and the
 * proxy baseline map, coordinate the jobs with the listeners.
 */
package com.valmeto.saas.infaagentv3.gui;

import com.valmeto.saas.common.util.ExceptionUtil;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagentv3.agentcore.AgentCoreException;
import com.valmeto.saas.infaagentv3.agentcore.Common;
import com.valmeto.saas.infaagentv3.agentcore.Common.Status;
import com.valmeto.saas.infaagentv3.agentcore.ExternalService;
import com.valmeto.saas.infaagentv3.gui.GUIConstants.AgentManagerStatus;
import com.valmeto.saas.infaagentv3.gui.GUIConstants.AgentProperty;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor is package-private; getInstance() creates the single instance on its first call
 * and caches it in mainWindow.
 */
public class MainWindow {
	private static Logger _LOGGER = LoggerFactory.getLogger(MainWindow.class);
	private JFrame mainFrame;
	private BGImagePanel contentPanel;
	private JPanel headerPanel;
	private BGImagePanel statusPanel;
	private JPanel bodyPanel;
	/**
	 * Body panels keyed by BodyPanels names. switchBodyPanel reuses these same instances, so each
	 * panel is built once in createUI and afterwards only moved between containers.
	 */
	private Map<String, JPanel> bodyPanels;
	private static MainWindow mainWindow;
	/**
	 * A single listener shared by every button and text field of the window; it dispatches on the
	 * action command string.
	 */
	private MainWindowActionListener uiActionListener;
	
	private JLabel lblCommonError;
	
	/**
	 * Last text passed to showErrorSummary. switchBodyPanel shows the summary row only when this
	 * is non-null and non-empty, even if the caller asks for the summary.
	 */
	private String errorSummary;
	
	private JLabel lblMore;
	private JLabel lblMore2;
	private JLabel lblAgentStatus;
	private JTextField txtUserName;
	private JPasswordField txtPassword;
	private JButton btnDoLogin;

	private JCheckBox chkUseProxy;
	private JTextField txtProxyHost;
	private JTextField txtProxyPort;
	private JTextField txtProxyUserName;
	private JPasswordField txtProxyPassword;
	private JLabel lblProxyHost;
	private JLabel lblProxyPort;
	private JLabel lblProxyUserName;
	private JLabel lblProxyPassword;
	private JButton btnSaveProxy;
	private JButton btnCancelProxy;
	/**
	 * Proxy choice last confirmed by a load or a successful save; Cancel restores the checkbox
	 * from it. It starts as true, so the checkbox is checked when the proxy panel is first built.
	 */
	private boolean useProxy;
	/**
	 * Baseline proxy values as last loaded from the agent core, keyed by the four InfaAgent.Proxy*
	 * keys. saveProxySettings compares the form against this map to decide whether a save, and the
	 * restart that follows it, is needed.
	 */
	private Map<String,String> proxySettings;
	
	private JTextArea txtErrorDetails;
	
	/**
	 * Name of the non-error panel on screen and of the one before it. switchBodyPanel updates
	 * both; Cancel and an unchanged save return to lastBodyPanel, while closing the error details
	 * returns to currentBodyPanel.
	 */
	private String currentBodyPanel;
	private String lastBodyPanel;
	
	private JLabel lblRestart;
	private JLabel lblStop;
	private JLabel lblProxy;
	
	private JButton btnRestart;
	private JButton btnStop;
	private JButton btnProxy;
	
	private TrayIcon trayIcon;
	private PopupMenu popupMenu;
	
	/**
	 * Status code most recently passed to updateStatusMessage, stored as given rather than after
	 * the unknown-status fallback.
	 */
	private String lastStatusCode;
	
	/**
	 * Flipped to true by InitializeJob.done(); read through the synchronized isInitialized().
	 */
	private boolean initialized;
	/**
	 * Set while a StartAgentJob or StopAgentJob runs. While either flag is true, an
	 * AGENT_CORE_DOWN status leaves the action buttons as they are instead of enabling only
	 * Restart.
	 */
	private boolean restartInProgress;
	private boolean shutdownInProgress;
	/**
	 * Starts as SystemTray.isSupported() and is cleared when adding the icon to the tray fails.
	 * windowClosing then exits the process instead of hiding the frame, and updateStatusMessage
	 * stops touching the tray icon.
	 */
	private boolean systemTraySupported;
	
	/**
	 * Token mode, read from the InfaAgent.UseToken property in createUI. It changes the password
	 * label, the empty-field message, which register call is made and how an incorrect-credentials
	 * result is handled.
	 */
	private boolean bUseToken = false;
	
	/**
	 * One instance shared by status checking, the Restart button and save-triggered restarts, so
	 * all their events pass through the same status logic.
	 */
	private AgentPropertyChangeListener propChangeListener;
	
	/**
	 * Fixed preferred width for the OK, Cancel, Restart, Stop and Proxy buttons; each keeps its
	 * own preferred height.
	 */
	private static final int PREF_BUTTON_WIDTH = 70;
	
	/**
	 * Action command strings set on buttons, fields and tray menu items; the listeners compare
	 * commands against name().
	 */
	private enum ActionCommands {
		RestartAgentCore,
		StopAgentCore,
		ShowProxySettingsUI,
		ShowServerLoginUI,
		ShowActionsUI,
		DoServerLogin,
		SaveProxySettings,
		SaveProxySettings2,
		CancelProxySettings,
		ShowErrorDetails,
		EnableProxyFields,
		DoneWithErrorDetails,
		ExitAgentManager,
		ShowMainWindow
		;
	}
	
	/**
	 * Keys into bodyPanels, and the values kept in currentBodyPanel and lastBodyPanel.
	 */
	private enum BodyPanels {
		Login,
		ProxySettings,
		Actions,
		ErrorSummary,
		ErrorDetails,
		;
	}

	/**
	 * Maps a status code name to the texts and image names shown for it. Keys come from Status,
	 * AgentManagerStatus and one AgentProperty name.
	 */
	private static Map<String, AgentStatus> AGENT_STATUSES;

	static {
		initializeStatusMessages();
	}

	/**
	 * Fills AGENT_STATUSES once: the map is created when null and filled only while empty, so
	 * repeated calls leave it untouched. Each value carries the code, localized window and tray
	 * messages, and the image file names that updateStatusMessage reads back through the
	 * AgentStatus getters. The texts are looked up when the class loads, through the static
	 * initializer above.
	 */
	private static void initializeStatusMessages() {

		if (AGENT_STATUSES == null) {
			AGENT_STATUSES = new HashMap<String, AgentStatus>();
		}

		if (AGENT_STATUSES.isEmpty()) {
			// The error statuses from here through the two proxy connectivity entries share the
			// same tray icon and background image names and differ only in text and window icon.
			AGENT_STATUSES.put(Status.NO_CONNECTIVITY.name(),
					new AgentStatus(Status.NO_CONNECTIVITY.name(),
							ResourceManager
									.getLocalizedString("status.no.connectivity"),
							"cannot-connect.gif", ResourceManager
									.getLocalizedString("tray.msg.connection.error"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES.put(Status.CHANNEL_ERROR.name(), new AgentStatus(
					Status.CHANNEL_ERROR.name(), ResourceManager
							.getLocalizedString("status.channel.error"),
					"cannot-connect.gif", ResourceManager
							.getLocalizedString("tray.msg.connection.error"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES.put(Status.MISC_ERROR.name(), new AgentStatus(
					Status.MISC_ERROR.name(), ResourceManager
							.getLocalizedString("status.misc.error"),
					"cannot-connect.gif", ResourceManager
							.getLocalizedString("tray.msg.connection.error"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES
					.put(Status.CONFIGURATION_ERROR.name(), new AgentStatus(
							Status.CONFIGURATION_ERROR.name(),
							ResourceManager
									.getLocalizedString("status.configuration.error"),
							"connection-refused.gif",
							ResourceManager
									.getLocalizedString("tray.msg.incorrect.config"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES.put(Status.AGENT_COUNT_LIMIT_REACHED.name(),
					new AgentStatus(Status.AGENT_COUNT_LIMIT_REACHED.name(),
							ResourceManager
									.getLocalizedString("status.agent.count.limit.reached"),
							"connection-refused.gif",
							ResourceManager
									.getLocalizedString("tray.msg.not.registered"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES.put(Status.WAIT_FOR_RESOURCE_RELEASE.name(),
					new AgentStatus(Status.WAIT_FOR_RESOURCE_RELEASE.name(),
							ResourceManager
									.getLocalizedString("status.wait.for.resource.release"),
							"stopped.gif",
							ResourceManager
									.getLocalizedString("tray.msg.wait.for.resource.release"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES.put(Status.DEINITIALIZING.name(), new AgentStatus(
					Status.DEINITIALIZING.name(),
					ResourceManager.getLocalizedString("status.deinitializing"),
					"shutting-down.gif",
					ResourceManager.getLocalizedString("tray.msg.shutting.down"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES
					.put(AgentManagerStatus.AGENT_CORE_DOWN_MGR_STATUS.name(),
							new AgentStatus(
									AgentManagerStatus.AGENT_CORE_DOWN_MGR_STATUS
											.name(),
									ResourceManager
											.getLocalizedString("status.agent.core.down.mgr.status"),
									"stopped.gif", ResourceManager
											.getLocalizedString("tray.msg.stopped"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES.put(AgentManagerStatus.STOPPING_AGENT_MGR_STATUS
					.name(), new AgentStatus(
					AgentManagerStatus.STOPPING_AGENT_MGR_STATUS.name(),
					ResourceManager
							.getLocalizedString("status.stopping.agent.mgr.status"),
					"shutting-down.gif",
					ResourceManager.getLocalizedString("tray.msg.shutting.down"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES.put(AgentManagerStatus.NO_INTERNET_CONNECTION_MGR_STATUS.name(), new AgentStatus(
					AgentManagerStatus.NO_INTERNET_CONNECTION_MGR_STATUS.name(),
					ResourceManager
							.getLocalizedString("status.no.internet.connection.mgr.status"),
					"cannot-connect.gif", ResourceManager
							.getLocalizedString("tray.msg.cannot.connect.to.internet"),"icon_red.gif","manager_error_box.png")); 
			AGENT_STATUSES.put(AgentManagerStatus.UNKNOWN_STATUS_MGR_STATUS
					.name(), new AgentStatus(
					AgentManagerStatus.UNKNOWN_STATUS_MGR_STATUS.name(),
					ResourceManager
							.getLocalizedString("status.unknown.status.mgr.status"),
					"stopped.gif",
					ResourceManager
							.getLocalizedString("tray.msg.unknown.status"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES
					.put(AgentManagerStatus.ERROR_GETTING_AGENT_CORE_STATUS
							.name(),
							new AgentStatus(
									AgentManagerStatus.ERROR_GETTING_AGENT_CORE_STATUS
											.name(),
									ResourceManager
											.getLocalizedString("status.error.getting.agent.core.status"),
									"stopped.gif", ResourceManager
											.getLocalizedString("tray.msg.error.getting.status"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES
					.put(AgentManagerStatus.AGENT_CORE_NO_CONNECTIVITY_WITHOUT_PROXY
							.name(),
							new AgentStatus(
									AgentManagerStatus.AGENT_CORE_NO_CONNECTIVITY_WITHOUT_PROXY
											.name(),
									ResourceManager
											.getLocalizedString("status.agent.core.no.connectivity.without.proxy"),
									"cannot-connect.gif", ResourceManager
											.getLocalizedString("tray.msg.connection.error"),"icon_red.gif","manager_error_box.png"));
			AGENT_STATUSES
					.put(AgentManagerStatus.AGENT_CORE_NO_CONNECTIVITY_USING_PROXY
							.name(),
							new AgentStatus(
									AgentManagerStatus.AGENT_CORE_NO_CONNECTIVITY_USING_PROXY
											.name(),
									ResourceManager
											.getLocalizedString("status.agent.core.no.connectivity.using.proxy"),
									"cannot-connect.gif",
									ResourceManager
											.getLocalizedString("tray.msg.connection.error"),"icon_red.gif","manager_error_box.png"));

			// From here the entries use other tray icon and background names, for the not
			// configured, unavailable, upgrading, starting and running states.
			AGENT_STATUSES.put(Status.NOT_CONFIGURED.name(), new AgentStatus(
					Status.NOT_CONFIGURED.name(),
					ResourceManager.getLocalizedString("status.not.configured"),
					"unregistered.gif",
					ResourceManager.getLocalizedString("tray.msg.not.registered"),"Cloud_icon_16x16.png","Blue_box.png"));
			AGENT_STATUSES.put(Status.SERVER_NOT_AVAILABLE.name(),
					new AgentStatus(Status.SERVER_NOT_AVAILABLE.name(),
							ResourceManager
									.getLocalizedString("status.server.not.available"),
							"down-for-maintenance.gif", "Server not available",
							"icon_disabled.gif","yellow.png"));
			AGENT_STATUSES.put(Status.UPGRADING.name(), new AgentStatus(
					Status.UPGRADING.name(),
					ResourceManager.getLocalizedString("status.upgrading"),
					"updating.gif",
					ResourceManager.getLocalizedString("tray.msg.upgrading"),"icon_disabled.gif","yellow.png"));
			AGENT_STATUSES.put(Status.INITIALIZING.name(), new AgentStatus(
					Status.INITIALIZING.name(),
					ResourceManager.getLocalizedString("status.initializing"),
					"starting-up.gif",
					ResourceManager.getLocalizedString("tray.msg.starting.up"),"icon_green.gif","success_box.png"));
			AGENT_STATUSES.put(Status.READY.name(), new AgentStatus(
					Status.READY.name(),
					ResourceManager.getLocalizedString("status.ready"),
					"up-and-running.gif",
					ResourceManager.getLocalizedString("tray.msg.up.and.running"),"icon_green.gif","success_box.png"));

			// Shares the running texts and window icon with READY but uses a different background
			// image, so partial service failure looks different from full readiness.
			AGENT_STATUSES
					.put(Status.NOT_ALL_SERVICES_ARE_RUNNING_OR_STOPPED.name(), new AgentStatus(
							Status.NOT_ALL_SERVICES_ARE_RUNNING_OR_STOPPED.name(),
							ResourceManager
									.getLocalizedString("status.not_all_services_are_up_and_running"),
							"up-and-running.gif",
							ResourceManager.getLocalizedString("tray.msg.up.and.running"),"icon_green.gif","yellow.png"));

			AGENT_STATUSES
			.put(AgentManagerStatus.RESTARTING_AGENT_MGR_STATUS
					.name(),
					new AgentStatus(
							AgentManagerStatus.RESTARTING_AGENT_MGR_STATUS
									.name(),
							ResourceManager
									.getLocalizedString("status.restarting.agent.mgr.status"),
							"starting-up.gif", ResourceManager
									.getLocalizedString("tray.msg.starting.up"),"icon_green.gif","success_box.png"));
			
			// Keyed by an AgentProperty name rather than a status code but holding the restarting
			// status, so looking up that name shows the same texts as RESTARTING_AGENT_MGR_STATUS.
			AGENT_STATUSES
			.put(AgentProperty.CONTINUE_RESTART_AFTER_STOP
					.name(),
					new AgentStatus(
							AgentManagerStatus.RESTARTING_AGENT_MGR_STATUS
									.name(),
							ResourceManager
									.getLocalizedString("status.restarting.agent.mgr.status"),
							"starting-up.gif", ResourceManager
									.getLocalizedString("tray.msg.starting.up"),"icon_green.gif","success_box.png"));

		}
	}
	
	
	/**
	 * Builds the frame and every panel but does not show it, and does not contact the agent core;
	 * that starts with initializeUI(). Only the tray icon depends on tray support. The debug log
	 * reports how long construction took.
	 */
	MainWindow(){
		
		long time1, time2;
		
		time1 = System.currentTimeMillis();
		
		this.systemTraySupported = SystemTray.isSupported();		
		if ( ! this.systemTraySupported ) {
			_LOGGER.warn("SystemTray is not supported on this host.");
		} 

		this.initialized = false;
		
		ImageIcon iodicon = GUIMediator.getImageIcon("Cloud_icon_16x16.png", true);
		this.mainFrame = new JFrame(ResourceManager.getLocalizedString("main.frame.title"));
		this.mainFrame.setIconImage(iodicon.getImage());
		
		this.contentPanel = new BGImagePanel();
		this.mainFrame.setContentPane(this.contentPanel);
		
		this.headerPanel = new JPanel();
		this.statusPanel = new BGImagePanel();
		this.bodyPanel = new JPanel(new BorderLayout(0, 0));
		this.bodyPanel.setBackground(Color.white);
		this.bodyPanels = new HashMap<String, JPanel>();
		
		// The tray icon is created only with tray support (TrayIcon throws without it). It is added
		// to the tray only in InitializeJob.done().
		this.trayIcon = this.systemTraySupported ? new TrayIcon(iodicon.getImage()) : null;
		this.popupMenu = new PopupMenu();
				
		this.uiActionListener = new MainWindowActionListener();
		// Starts as the unknown status until the first real status arrives.
		this.lastStatusCode = AgentManagerStatus.UNKNOWN_STATUS_MGR_STATUS.name();
		this.propChangeListener = new AgentPropertyChangeListener(this);
		
		// Must be set before createUI, because createProxySettingsPanel reads it to set the
		// checkbox's initial state.
		this.useProxy = true; 
		this.proxySettings = new HashMap<String, String>();
		
		createUI();

		time2 = System.currentTimeMillis();	
		if (_LOGGER.isDebugEnabled()) {
			_LOGGER.debug("Spent " + (time2-time1) + " millis to create the UI.");
		}
		
	}

	public synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * Wires the frame and lays out the header, status and body rows. setFrameDimensions must run
	 * before the panels are built, because createErrorDetailsPanel sizes its scroll pane from the
	 * preferred width of contentPanel. All body panels are created here and kept in bodyPanels;
	 * bodyPanel itself stays empty until the first switchBodyPanel call.
	 */
	private void createUI() {
		// Any value other than "true" in any letter case, including a missing property or a failed
		// ini read, leaves token mode off.
		String useTokenStr = getAgentProperty("InfaAgent.UseToken","false");
		bUseToken = useTokenStr.equalsIgnoreCase("true");
		
		mainFrame.setResizable(false);
		mainFrame.setLocationRelativeTo(null);
		// Closing the window hides it while a tray is in use; without a tray, closing ends the
		// whole process.
		mainFrame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {

				if ( systemTraySupported ) {
					
					if ( trayIcon != null ) {
						trayIcon.displayMessage(
								ResourceManager.getLocalizedString("tray.icon.message.caption"), 
								ResourceManager.getLocalizedString("tray.icon.message.text"), 
								TrayIcon.MessageType.NONE);
					}
					mainFrame.setVisible(false);

				} else {
					
					if ( _LOGGER.isDebugEnabled() )
						_LOGGER.debug("Exiting Agent Manager upon user requesting close-window.");
					
					System.exit(0);					
				}
			}
		});

		contentPanel.setLayout(new GridBagLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// A missing background image leaves the panel without an image rather than failing.
		BufferedImage bgImg = GUIMediator.getBufferedImage("background_default.png", false);
		if ( bgImg != null ) {
			contentPanel.setBackgroundImage(bgImg);
		}
		
		setFrameDimensions();
		
		headerPanel = createHeaderPanel();
		
		statusPanel = createStatusPanel();
		
		JPanel loginPanel = createLoginPanel();
		loginPanel.setBackground(Color.white);
		
		JPanel proxyPanel = createProxySettingsPanel();
		proxyPanel.setBackground(Color.white);
		
		JPanel errorDetailsPanel = createErrorDetailsPanel();
		errorDetailsPanel.setBackground(Color.white);
		
		JPanel actionPanel = createActionPanel();
		actionPanel.setBackground(Color.white);
		
		JPanel errorSummaryPanel = createErrorSummaryPanel();
		errorSummaryPanel.setBackground(Color.white);
		
		bodyPanels.put(BodyPanels.Login.name(), loginPanel);
		bodyPanels.put(BodyPanels.ProxySettings.name(), proxyPanel);
		bodyPanels.put(BodyPanels.Actions.name(), actionPanel);
		bodyPanels.put(BodyPanels.ErrorSummary.name(), errorSummaryPanel);
		bodyPanels.put(BodyPanels.ErrorDetails.name(), errorDetailsPanel); 

		Border lineBorder = BorderFactory.createLineBorder(Color.gray);
		bodyPanel.setBorder(lineBorder);
		
		GridBagConstraints c = new GridBagConstraints();

		// Header panel contains Help link
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.insets = new Insets(20,0,0,0);
		contentPanel.add(headerPanel, c);

		// Status panel at the top
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(20,0,10,0);
		contentPanel.add(statusPanel, c);
		
		// Body panel at the bottom
		c.gridx = 0;
		// The body row is the only one given weighty, so it takes all spare vertical space while
		// the rows above keep their preferred height.
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0,0,0,0);
		contentPanel.add(bodyPanel, c);
	}
	
	/**
	 * Initializes the UI in a background SwingWorker once it has been created.
	 */
	public void initializeUI() {
		// The job and its listener are local; all results reach the window through
		// InitializeUIListener.
		InitializeJob initJob = new InitializeJob(this);
		InitializeUIListener propChangeListener = new InitializeUIListener(this);
		initJob.addPropertyChangeListener(propChangeListener);
		initJob.execute();  
		
		// pack() runs at once, before the job finishes; the frame stays hidden until
		// InitializeJob.done() calls show().
		mainFrame.pack();
	};
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static MainWindow getInstance() {
		if ( mainWindow == null ) {
			mainWindow = new MainWindow();
		}
		return mainWindow;
	}

	
	public void minimize()
	{
		
	}
	
	public void close()
	{
		
	}
	
	/**
	 * Restores an iconified frame, shows it when hidden and brings it to the front. Called by the
	 * error-details link, the tray double-click, the tray Open item and InitializeJob.done().
	 */
	private void show() {
		this.mainFrame.setState(Frame.NORMAL);
		
		if ( ! this.mainFrame.isVisible() ) {
			this.mainFrame.setVisible(true);
		}
		
		this.mainFrame.toFront();
	}
	
	public void hide() {
		this.mainFrame.setVisible(false);
	}
	
	/**
	 * Builds the transparent header holding the Help link, which opens the localized help document
	 * in the desktop browser.
	 */
	private JPanel createHeaderPanel() {
		
		JPanel headerPanel = new JPanel(new GridBagLayout());
		headerPanel.setOpaque(false);
		
		GridBagConstraints c = new GridBagConstraints();
		
		// Create the Help label
		ImageIcon icnHelp = GUIMediator.getImageIcon("Help_Icon.gif", false);
		final JLabel lblHelp = new JLabel(ResourceManager.getLocalizedString("header.help"), icnHelp, JLabel.TRAILING);
		lblHelp.setCursor(new Cursor(Cursor.HAND_CURSOR));
		Font f = lblHelp.getFont();
	    f = f.deriveFont(Font.BOLD);
	    lblHelp.setFont(f);		
		lblHelp.setForeground(Color.blue);
		lblHelp.setOpaque(false);
		
		lblHelp.addMouseListener(new MouseAdapter()	{

			public void mouseClicked(MouseEvent e) {

				int clicks = e.getClickCount();
				
			    // Only a click count of 1 acts: a double-click delivers counts 1 and then 2, so
			    // the document opens once.
			    if (clicks == 1) {
			        URL helpURL = GUIMediator.getDocURL(ResourceManager.getLocalizedString("header.help.link"));
			        URI helpURI = null;
			        
					if ( helpURL != null ) {
						
						try {
							helpURI = helpURL.toURI();
						} catch (URISyntaxException ignore) {
						}  

						// Without desktop support the path is shown in an error dialog instead of
						// opening the browser; an IOException from browse is dropped without any
						// message.
						if ( Desktop.isDesktopSupported() ) {
				            Desktop d = Desktop.getDesktop();
				            try {
				               d.browse(helpURI);
				            } catch( java.io.IOException ee ) {}								
						} else {
							JOptionPane.showMessageDialog(mainFrame, 
									ResourceManager.getLocalizedString("error.unable.to.launch.browser") + helpURL.getPath(),
									ResourceManager.getLocalizedString("error.infa.agent"), 
									JOptionPane.ERROR_MESSAGE);
						}
					} else {
						// getDocURL returned null, so the help file was not found.
						JOptionPane.showMessageDialog(mainFrame, 
								ResourceManager.getLocalizedString("error.help.file.not.found"),
								ResourceManager.getLocalizedString("error.infa.agent"), 
								JOptionPane.ERROR_MESSAGE);
					}
			    }
			}

			// Hovering underlines the label by deriving a font with UNDERLINE_ON; leaving derives
			// it again with UNDERLINE set to -1, which TextAttribute treats as no underline.
			@Override
			public void mouseEntered(MouseEvent e) {
				JLabel lbl = (JLabel) e.getSource();
				Font f = lbl.getFont();
				Map<TextAttribute, Object> attributes = new Hashtable<TextAttribute, Object>();
				attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
				f = f.deriveFont(attributes);
				lbl.setFont(f);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				JLabel lbl = (JLabel) e.getSource();
				Font f = lbl.getFont();
				Map<TextAttribute, Object> attributes = new Hashtable<TextAttribute, Object>();
				attributes.put(TextAttribute.UNDERLINE, -1);
				f = f.deriveFont(attributes);
				lbl.setFont(f);
			}				
		});
		
		// Add Help to the header panel
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		headerPanel.add(lblHelp, c);
				
		return headerPanel;
	}

	
	/**
	 * The status label is created once, so a rebuilt status panel reuses it; updateStatusMessage
	 * later fills in its text and icon.
	 */
	private BGImagePanel createStatusPanel() {
		BGImagePanel statusPanel = new BGImagePanel(new BorderLayout());
		Border lineBorder = BorderFactory.createLineBorder(Color.gray);
		statusPanel.setBorder(lineBorder);

		if ( lblAgentStatus == null ) {
			lblAgentStatus = new JLabel();
			lblAgentStatus.setBorder(new EmptyBorder(10, 10, 10, 10));
			Font f = lblAgentStatus.getFont();
			f = f.deriveFont(Font.BOLD);
	        lblAgentStatus.setFont(f);
		}
		statusPanel.add(lblAgentStatus, BorderLayout.BEFORE_LINE_BEGINS);
		
		return statusPanel;
	}
	
	/**
	 * Shows a status code in the window and the tray. The lookup in AGENT_STATUSES is
	 * case-sensitive; a null or unmapped code falls back to the unknown entry, yet lastStatusCode
	 * stores the code as passed. For example, "FOO" shows the unknown-status text and leaves
	 * lastStatusCode as "FOO". Icons and background change only when their images load, so a
	 * missing file keeps the previous image.
	 */
	private synchronized void updateStatusMessage(String statusCode) {

		// The UI is not updated while the agent core is still releasing its resources.
		if ( Status.WAIT_FOR_RESOURCE_RELEASE.name().equalsIgnoreCase(statusCode) ) {
			// Returning here also leaves lastStatusCode at its previous value.
			return;
		}
		
		AgentStatus status = AGENT_STATUSES.get(statusCode);
		
		if ( status == null ) {
			status = AGENT_STATUSES.get(AgentManagerStatus.UNKNOWN_STATUS_MGR_STATUS.name());
		} 
		
		lblAgentStatus.setText(status.getWindowMessage());
		
		ImageIcon statIcon = GUIMediator.getImageIcon(status.getWindowIcon(), true);
		if ( statIcon != null ) {
			lblAgentStatus.setIcon(statIcon);
		}
		lblAgentStatus.setHorizontalAlignment(JLabel.TRAILING);
		BufferedImage bgImg = GUIMediator.getBufferedImage(status.getStatusBackground(), true);
		if ( bgImg != null ) {
			statusPanel.setBackgroundImage(bgImg);
			statusPanel.repaint();
		}
		// The tray image and tooltip are refreshed on every call; the balloon appears only when
		// the window is hidden and initialization has finished, so status changes made while the
		// window is closed are announced from the tray.
		if ( this.systemTraySupported ) {
			ImageIcon icnTray = GUIMediator.getImageIcon(status.getTrayIcon(), true);
			if ( icnTray != null ) {
				trayIcon.setImage(icnTray.getImage());
			}
			trayIcon.setToolTip(ResourceManager.getLocalizedString("tray.icon.caption.prefix") + " - " + status.getTrayMessage());

			if ( ! mainFrame.isVisible() && isInitialized() ) {
				trayIcon.displayMessage(
						ResourceManager.getLocalizedString("tray.icon.caption.prefix"),
						status.getTrayMessage(),
						TrayIcon.MessageType.NONE);
			}
		}
		setLastStatusCode(statusCode);
	}
	
	/**
	 * Builds the summary area: a bold red message on top and, below it, a clickable "more" link
	 * followed by a plain text. The labels are created once and start hidden; showErrorSummary
	 * fills the message and toggles the link. Clicking the link opens ErrorDetails without
	 * touching currentBodyPanel, so the details OK button returns to the panel that was showing.
	 */
	private JPanel createErrorSummaryPanel() {
		
		JPanel errorPanel = new JPanel();
		
		errorPanel.setLayout(new BorderLayout(0,0));
		
		if ( lblCommonError == null ) {
			lblCommonError = new JLabel();
			lblCommonError.setForeground(Color.red);
			
			lblMore = new JLabel("<html><u>" + ResourceManager.getLocalizedString("error.summary.label.more") + "</u></html>");
			lblMore2 = new JLabel(ResourceManager.getLocalizedString("error.summary.label.more2"));
			lblMore.setForeground(Color.blue);
			lblMore2.setForeground(Color.blue);
			Font f = lblCommonError.getFont();
			f = f.deriveFont(Font.BOLD);
	        lblCommonError.setFont(f);
			f = lblMore.getFont();
			f = f.deriveFont(Font.BOLD);
	        lblMore.setFont(f);
			f = lblMore2.getFont();
			f = f.deriveFont(Font.BOLD);
	        lblMore2.setFont(f);
	        lblMore.setCursor(new Cursor(Cursor.HAND_CURSOR));
	        
	        lblMore.addMouseListener(new MouseAdapter() {

				public void mouseClicked (MouseEvent e) {
					
					switchBodyPanel(BodyPanels.ErrorDetails.name(), false);
					show();
				}
	        });
	        
	        lblMore.setVisible(false);
			lblMore2.setVisible(false);
		}
		
		// Add slots to the panel
		errorPanel.add(lblCommonError, BorderLayout.BEFORE_FIRST_LINE);
		errorPanel.add(lblMore, BorderLayout.BEFORE_LINE_BEGINS);
		errorPanel.add(lblMore2, BorderLayout.CENTER);
		
		return errorPanel;
		
	}

	/**
	 * Builds the registration form. The button and both text fields share the DoServerLogin
	 * command, so Enter in either field submits just like the button. The labels are rebuilt on
	 * every call, while the fields and button are created once and reused.
	 */
	private JPanel createLoginPanel() {
		
		JPanel loginPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		if ( btnDoLogin == null ) {
			// Add button
			btnDoLogin = new JButton(ResourceManager.getLocalizedString("btn.register"));
			btnDoLogin.setActionCommand(ActionCommands.DoServerLogin.name());
			btnDoLogin.addActionListener(uiActionListener);
		}
		
		// Add labels
		JLabel lblUserName = new JLabel("<html>" + ResourceManager.getLocalizedString("register.label.user.name") + "<font color=red>*</font></html>");
		JLabel lblPassword = new JLabel("<html>" + ResourceManager.getLocalizedString("register.label.password") + "<font color=red>*</font></html>");
		JLabel pageDescLbl = new JLabel(ResourceManager.getLocalizedString("register.registration.desc"));
		
		// Add text boxes
		if ( txtUserName == null ) {
			txtUserName = new JTextField(20);
			txtPassword = new JPasswordField(20);
			// In token mode the second field keeps its password masking but is labelled as a
			// token.
			if(bUseToken){				
				lblPassword = new JLabel("<html>" + ResourceManager.getLocalizedString("register.label.token") + "<font color=red>*</font></html>");
			}
			txtUserName.setActionCommand(ActionCommands.DoServerLogin.name());
			txtUserName.addActionListener(uiActionListener);
			txtPassword.setActionCommand(ActionCommands.DoServerLogin.name());
			txtPassword.addActionListener(uiActionListener);
		}
		
		// Layout the UI now...
		// Set Page description first
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(10,0,10,0);
		loginPanel.add(pageDescLbl, c);

		// Add the User Name label
		c.gridx = 0;
		// Two-column grid: labels in column 0 with weight 0, inputs in column 1, and the button at
		// the bottom right of column 1.
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0,30,0,10);
		loginPanel.add(lblUserName, c);

		// Add the User Name text box
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0,50,5,70);
		loginPanel.add(txtUserName, c);

		// Add the Password label
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0,30,0,10);
		loginPanel.add(lblPassword, c);

		// Add the Password text box
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0,50,5,70);
		loginPanel.add(txtPassword, c);
		
		// Add the login button
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		c.insets = new Insets(30,0, 5,0);
		loginPanel.add(btnDoLogin, c);
		
		return loginPanel;
	}
	
	/**
	 * Builds the proxy form: a use-proxy checkbox, host, port, user and password fields, and OK
	 * and Cancel buttons. Enter in any field triggers SaveProxySettings. The checkbox enables or
	 * disables all fields, and the host and port labels swap their HTML text when disabled.
	 * Components are created once inside the null check; only the page description and the button
	 * row are rebuilt on each call.
	 */
	@SuppressWarnings("deprecation")
	private JPanel createProxySettingsPanel() {
		JPanel proxyPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();

		JPanel buttonsPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonsPnl.setBorder(new EmptyBorder(0, 0, 0, 0));
		buttonsPnl.setBackground(Color.white);
		
		// Add Page description
		JLabel pageDescLbl = new JLabel(ResourceManager.getLocalizedString("proxy.settings.desc"));
		
		if ( txtProxyHost == null ) {
			chkUseProxy = new JCheckBox(ResourceManager.getLocalizedString("checkbox.use.a.proxy.server"));
			txtProxyHost = new JTextField(20);
			txtProxyPort = new JTextField(20);
			txtProxyUserName = new JTextField(20);
			txtProxyPassword = new JPasswordField(20);
			
			txtProxyHost.setActionCommand(ActionCommands.SaveProxySettings.name());
			txtProxyHost.addActionListener(uiActionListener);
			txtProxyPort.setActionCommand(ActionCommands.SaveProxySettings.name());
			txtProxyPort.addActionListener(uiActionListener);
			txtProxyUserName.setActionCommand(ActionCommands.SaveProxySettings.name());
			txtProxyUserName.addActionListener(uiActionListener);
			txtProxyPassword.setActionCommand(ActionCommands.SaveProxySettings.name());
			txtProxyPassword.addActionListener(uiActionListener);
			
			btnSaveProxy = new JButton(ResourceManager.getLocalizedString("btn.ok"));
			btnSaveProxy.setActionCommand(ActionCommands.SaveProxySettings.name());
			btnSaveProxy.addActionListener(uiActionListener);
			btnSaveProxy.setPreferredSize(new Dimension(PREF_BUTTON_WIDTH, btnSaveProxy.getPreferredSize().height));
			
			btnCancelProxy = new JButton(ResourceManager.getLocalizedString("btn.cancel"));
			btnCancelProxy.setActionCommand(ActionCommands.CancelProxySettings.name());
			btnCancelProxy.addActionListener(uiActionListener);
			btnCancelProxy.setPreferredSize(new Dimension(PREF_BUTTON_WIDTH, btnCancelProxy.getPreferredSize().height));
									
	        // The initial state comes from useProxy, which is true at construction;
	        // populateProxySettings later sets it from loaded settings.
	        chkUseProxy.setSelected(isUseProxy());
	        chkUseProxy.setBackground(Color.white);
	        // The checkbox's left border inset is replaced by 0 so its box lines up with the
	        // labels below, keeping the top, bottom and right insets.
	        Border b = chkUseProxy.getBorder();
	        Insets i = b.getBorderInsets(chkUseProxy);
	        i.set(i.top, 0, i.bottom, i.right);
	        chkUseProxy.setBorder(new EmptyBorder(i));
	        
	        chkUseProxy.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					int state = e.getStateChange();
					boolean enabled =  ( ItemEvent.SELECTED == state );
					
					// Enabling also moves focus to the host field, the first required entry.
					enableProxySettingsFields(enabled);
					if ( enabled ) {
						txtProxyHost.requestFocusInWindow();
					}
					
				}
			});

	        // The disabled label colour is built as an HTML rgb() value from a text field's
	        // disabled colour; a colour of (128,128,128) yields "rgb(128,128,128)". Without a
	        // colour the HTML name gray is used.
	        Color disCol = new JTextField("").getDisabledTextColor();
	        
	        String d_rgb = "gray";
	        if ( disCol != null ) {
	        	// Use the disabled text color of a text field for the disabled label text
		        d_rgb = "rgb("+disCol.getRed()+","+disCol.getGreen()+","+disCol.getBlue()+")";
	        };
	        
			// The enabled texts mark host and port as required with a red asterisk; the disabled
			// texts paint the whole label, asterisk included, in the disabled colour, because HTML
			// label text carries its own colours.
			String proxyHostEnabledLbl = "<html>" + ResourceManager.getLocalizedString("proxy.settings.label.proxy.host") + " <font color=red>*</font></html>"; 
			String proxyHostDisabledLbl = "<html><font color=" + d_rgb + ">" + ResourceManager.getLocalizedString("proxy.settings.label.proxy.host") + " *</font></html>"; 
			
			String proxyPortEnabledLbl = "<html>" + ResourceManager.getLocalizedString("proxy.settings.label.proxy.port") + " <font color=red>*</font></html>"; 
			String proxyPortDisabledLbl = "<html><font color=" + d_rgb + ">" + ResourceManager.getLocalizedString("proxy.settings.label.proxy.port") + " *</font></html>"; 

			// Create the labels
			lblProxyHost = new JLabel(proxyHostEnabledLbl);
			lblProxyPort = new JLabel(proxyPortEnabledLbl); 
			lblProxyUserName = new JLabel(ResourceManager.getLocalizedString("proxy.settings.label.user.name")); 
			lblProxyPassword = new JLabel(ResourceManager.getLocalizedString("proxy.settings.label.password")); 
			
	        
	        // Switch the label text when the label is enabled or disabled
	        lblProxyHost.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					
					// Only the "enabled" property triggers the swap; the setText calls here fire
					// "text" property events, which return at once.
					if (! evt.getPropertyName().equals("enabled") ) {
						return;
					}
					
					if (evt.getNewValue().equals(Boolean.FALSE)) {
						lblProxyHost.setText(proxyHostDisabledLbl);
				    } else {
				    	lblProxyHost.setText(proxyHostEnabledLbl);
				    }
				}
			});

	        lblProxyPort.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					
					if (! evt.getPropertyName().equals("enabled") ) {
						return;
					}
					
					if (evt.getNewValue().equals(Boolean.FALSE)) {
						lblProxyPort.setText(proxyPortDisabledLbl);
				    } else {
				    	lblProxyPort.setText(proxyPortEnabledLbl);
				    }
				}
	        });		
		}
		
		// Rows: description 0, checkbox 1, host 2, port 3, user 4, password 5, buttons 6. Labels
		// sit in column 0 and inputs in column 1 with wide side insets.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(10,0,10,0);
		proxyPanel.add(pageDescLbl, c);
		
		// Add the checkbox for using proxy settings
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0,30,10,0);
		proxyPanel.add(chkUseProxy, c);
		
		// Add the labels
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0,30,0,10);
		proxyPanel.add(lblProxyHost, c);

		// Add the Input boxes
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0,50,5,70);
		proxyPanel.add(txtProxyHost, c);

		// Add the labels
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0,30,0,10);
		proxyPanel.add(lblProxyPort, c);

		// Add the Input boxes
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0,50,5,70);
		proxyPanel.add(txtProxyPort, c);

		// Add the labels
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0,30,0,10);
		proxyPanel.add(lblProxyUserName, c);

		// Add the Input boxes
		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0,50,5,70);
		proxyPanel.add(txtProxyUserName, c);

		// Add the labels
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0,30,0,10);
		proxyPanel.add(lblProxyPassword, c);

		// Add the Input boxes
		c.gridx = 1;
		c.gridy = 5;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0,50,5,70);
		proxyPanel.add(txtProxyPassword, c);
		
		// Add the bottom buttons JPanel 
		buttonsPnl.add(btnSaveProxy);
		// A fixed 10 pixel gap between OK and Cancel.
		buttonsPnl.add(Box.createRigidArea(new Dimension(10, 10))); 
        buttonsPnl.add(btnCancelProxy);
		
		// Now layout the buttons
		// Add the bottom buttons panel
		c.gridx = 1;
		c.gridy = 6;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		c.insets = new Insets(20,0,5,0);
		proxyPanel.add(buttonsPnl, c);
		
		return proxyPanel;
	}
	
	/**
	 * Builds the details view: a read-only, word-wrapped text area in a scroll pane above a
	 * right-aligned OK button. setErrorDetails fills the text area; OK sends DoneWithErrorDetails,
	 * which returns to currentBodyPanel with the summary shown.
	 */
	private JPanel createErrorDetailsPanel() {

		// The panel to return		
		JPanel errorDetailsPanel = new JPanel();

		errorDetailsPanel.setLayout(new BoxLayout(errorDetailsPanel,BoxLayout.Y_AXIS));

		if ( txtErrorDetails == null ) {
			txtErrorDetails = new JTextArea();
			txtErrorDetails.setEditable(false);
			txtErrorDetails.setLineWrap(true);
			txtErrorDetails.setWrapStyleWord(true);
		}

		// The OK button that takes the user back to the main UI. 
		JButton btnOK = new JButton("OK");
		btnOK.setActionCommand(ActionCommands.DoneWithErrorDetails.name());
		btnOK.addActionListener(uiActionListener);
		btnOK.setPreferredSize(new Dimension(PREF_BUTTON_WIDTH, btnOK.getPreferredSize().height));
		
		JScrollPane scrErrorPanel = new JScrollPane(txtErrorDetails, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The width comes from contentPanel's preferred size, which setFrameDimensions set to 550,
		// so the scroll pane asks for 550 by 250.
		scrErrorPanel.setPreferredSize(new Dimension(contentPanel.getPreferredSize().width, 250));
		scrErrorPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
		// A Y-axis BoxLayout places children by their X alignment; giving both the scroll pane and
		// the button row RIGHT_ALIGNMENT keeps them flush on the right.
		scrErrorPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);
	    
		btnOK.setAlignmentX(Component.RIGHT_ALIGNMENT);
		
		errorDetailsPanel.add(scrErrorPanel);
		errorDetailsPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		
		JPanel buttonsPnl = new JPanel();
		buttonsPnl.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonsPnl.setBorder(new EmptyBorder(0, 0, 0, 20));
		buttonsPnl.setBackground(Color.white);
		buttonsPnl.add(btnOK);
		buttonsPnl.setAlignmentX(Component.RIGHT_ALIGNMENT);
		// The button row asks for a width of 140 and a height 10 pixels taller than the button.
		buttonsPnl.setPreferredSize(new Dimension(140, btnOK.getPreferredSize().height + 10)); //add padding
		
		errorDetailsPanel.add(buttonsPnl);
		
		return errorDetailsPanel;
	}
	
	/**
	 * Builds three rows, each a button beside its description: Restart, Stop and Proxy. Column
	 * weights 0.3 and 0.7 split any spare width between buttons and labels. The buttons are
	 * created once; their enabled state is later driven by status events and by
	 * StopAgentJob.done().
	 */
	private JPanel createActionPanel() {
		
		JPanel actionPanel = new JPanel();
		actionPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		if ( lblRestart == null ) {
			lblRestart = new JLabel(ResourceManager.getLocalizedString("btn.restart.desc")); 
			lblStop = new JLabel(ResourceManager.getLocalizedString("btn.stop.desc")); 
			lblProxy = new JLabel(ResourceManager.getLocalizedString("btn.proxy.desc")); 
			
			btnRestart = new JButton(ResourceManager.getLocalizedString("btn.restart"));
			btnRestart.setPreferredSize(new Dimension(PREF_BUTTON_WIDTH, btnRestart.getPreferredSize().height));
			btnStop = new JButton(ResourceManager.getLocalizedString("btn.stop"));
			btnStop.setPreferredSize(new Dimension(PREF_BUTTON_WIDTH, btnStop.getPreferredSize().height));
			btnProxy = new JButton(ResourceManager.getLocalizedString("btn.proxy"));
			btnProxy.setPreferredSize(new Dimension(PREF_BUTTON_WIDTH, btnProxy.getPreferredSize().height));
			
			btnRestart.setActionCommand(ActionCommands.RestartAgentCore.name());
			btnRestart.addActionListener(uiActionListener);
			btnStop.setActionCommand(ActionCommands.StopAgentCore.name());
			btnStop.addActionListener(uiActionListener);
			btnProxy.setActionCommand(ActionCommands.ShowProxySettingsUI.name());
			btnProxy.addActionListener(uiActionListener);
			
		}
		
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(0,0,10,10);
		actionPanel.add(btnRestart, c);
		
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.7;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		actionPanel.add(lblRestart, c);
		
		
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.3;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		actionPanel.add(btnStop, c);
		
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.7;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		actionPanel.add(lblStop, c);
		
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.3;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		actionPanel.add(btnProxy, c);
		
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.7;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		actionPanel.add(lblProxy, c);
		
		return actionPanel;
	}

	/**
	 * Stores and displays a summary message and marks the summary panel visible, but does not
	 * place it; a following switchBodyPanel call with true is needed to show it. A null message
	 * clears both the label and errorSummary, after which switchBodyPanel skips the summary. The
	 * text is wrapped in html tags, so it may carry markup. showMore also reveals the "more" link
	 * to the details.
	 */
	private synchronized void showErrorSummary(String error, boolean showMore) {
		
		errorSummary = error;
		
		lblCommonError.setText("");
		if ( error != null ) {
			lblCommonError.setText( "<html>" + errorSummary + "</html>" );
		}
		lblMore.setVisible(showMore);
		lblMore2.setVisible(showMore);
		
		bodyPanels.get(BodyPanels.ErrorSummary.name()).setVisible(true);
	}
	
	/**
	 * Enables or disables only the direct children of the panel, not nested ones; a null panel is
	 * ignored. In the action panel these are the three buttons and their labels.
	 */
	private void enableChildren(JPanel container, boolean enabled) {
		if ( container == null )  {
			return;
		}
		
		Component[] comps = container.getComponents();
		for (Component c : comps ) {
			c.setEnabled(enabled);
		}
	}
	
	/**
	 * The label changes also trigger the host and port label text swap set up in
	 * createProxySettingsPanel.
	 */
	private void enableProxySettingsFields(boolean enabled) {
		this.lblProxyHost.setEnabled(enabled);
		this.lblProxyPort.setEnabled(enabled);
		this.lblProxyUserName.setEnabled(enabled);
		this.lblProxyPassword.setEnabled(enabled);

		this.txtProxyHost.setEnabled(enabled);
		this.txtProxyPort.setEnabled(enabled);
		this.txtProxyUserName.setEnabled(enabled);
		this.txtProxyPassword.setEnabled(enabled);
	}
	
	
	/**
	 * Replaces the body with one panel from bodyPanels, optionally with the error summary stacked
	 * above it. newPanel has to be a BodyPanels name, since the lookup result and the name are
	 * used without null checks. Swing removes a component from its old parent when it is added
	 * elsewhere, so the same panel instances can move between the summary wrapper and the body on
	 * each call.
	 */
	private synchronized void switchBodyPanel(String newPanel, boolean showErrorSummary) {

		bodyPanel.removeAll();

		// The summary row appears only when requested and a non-empty summary is stored; a summary
		// of a single space still counts.
		if ( showErrorSummary && errorSummary != null && errorSummary.length() > 0 ) {
			
			JPanel pnl = new JPanel();
			pnl.setLayout(new BoxLayout(pnl,BoxLayout.Y_AXIS));

			// Both panels get a 10 pixel top margin when stacked, instead of the 20 used when a
			// panel stands alone.
			bodyPanels.get(newPanel).setBorder(new EmptyBorder(10, 10, 0, 10));
			bodyPanels.get(BodyPanels.ErrorSummary.name()).setBorder(new EmptyBorder(10, 10, 0, 10));
			pnl.add(bodyPanels.get(BodyPanels.ErrorSummary.name()));
			pnl.add(bodyPanels.get(newPanel));

			bodyPanel.add(pnl, BorderLayout.BEFORE_FIRST_LINE);
			bodyPanels.get(BodyPanels.ErrorSummary.name()).setVisible(true);
			
		} else {
		
			// The error details panel gets no added margin.
			if ( ! BodyPanels.ErrorDetails.name().equalsIgnoreCase(newPanel) ) {
				bodyPanels.get(newPanel).setBorder(new EmptyBorder(20, 10, 0, 10));
			}
			
			bodyPanels.get(BodyPanels.ErrorSummary.name()).setVisible(false);
			bodyPanel.add(bodyPanels.get(newPanel), BorderLayout.BEFORE_FIRST_LINE);
		}
		
		// History ignores the two error panels and repeated switches to the same panel. Example:
		// on Actions, opening ProxySettings sets lastBodyPanel to Actions and currentBodyPanel to
		// ProxySettings; a second switch to ProxySettings changes neither.
		if ( ! BodyPanels.ErrorDetails.name().equalsIgnoreCase(newPanel)
				&& ! BodyPanels.ErrorSummary.name().equalsIgnoreCase(newPanel) 
				&& ! newPanel.equalsIgnoreCase(getCurrentBodyPanel()) ) {
			setLastBodyPanel(getCurrentBodyPanel());
			setCurrentBodyPanel(newPanel);
		} 
		
		// Refresh the body and resize the frame to fit the new content.
		bodyPanel.updateUI();
		mainFrame.pack();
		
		JComponent focusComp = null;
		
		// Login focuses the user name field and ProxySettings the host field; other panels leave
		// focus where it is.
		if ( BodyPanels.Login.name().equalsIgnoreCase(newPanel) ) {
			focusComp = this.txtUserName;
		} else if ( BodyPanels.ProxySettings.name().equalsIgnoreCase(newPanel) ) {
			focusComp = this.txtProxyHost;
		} 
		
		if ( focusComp != null ) {
			focusComp.requestFocusInWindow();
		}
		
	}
	
	/**
	 * Centres a fixed 550 by 420 frame on the default screen and sets the preferred sizes of
	 * content and body. On a 1920 by 1080 screen this gives (685, 330). When the screen is
	 * narrower or shorter than the frame, the position falls back to the larger of the screen
	 * inset and the room left after insets; a 500 pixel wide screen gives -25, which falls back to
	 * insets.left.
	 */
	private final void setFrameDimensions() {

		GraphicsEnvironment ge = 
			    GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice gd = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gd.getDefaultConfiguration();

			Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

			int locX = 0;
			int locY = 0;
			
			int appWidth = 550;
			int appHeight = 420;
			
			locX = (screenSize.width - appWidth)/2;
			locY = (screenSize.height - appHeight)/2;
			
			if ( locX + appWidth > screenSize.width ) {
				locX = Math.max(insets.left,screenSize.width-insets.left-insets.right-appWidth);
			}
			
			if ( locY + appHeight > screenSize.height ) {
				locY = Math.max(insets.top,screenSize.height-insets.top-insets.bottom-appHeight);
			}
		
			mainFrame.setLocation(locX, locY);
			
			contentPanel.setPreferredSize(new Dimension(appWidth, appHeight));
			// The body gets 70 percent of the height: (int)(420 * .7) = 294.
			bodyPanel.setPreferredSize(new Dimension(appWidth, (int) (appHeight*.7)));
	}
	
	/**
	 * Starts an AgentStatusChecker seeded with an unknown-status entry and no detail, the same key
	 * and value shape that the AGENT_STATUS branch of AgentPropertyChangeListener reads; its
	 * events go to the shared propChangeListener.
	 */
	public void continueUpdateAgentCoreStatus() {
		Map.Entry<String,String> statusEntry = new AbstractMap.SimpleEntry<String,String>(
				AgentManagerStatus.UNKNOWN_STATUS_MGR_STATUS.name(), null);
		AgentStatusChecker statChecker = new AgentStatusChecker(statusEntry, this);
		statChecker.addPropertyChangeListener(propChangeListener);
		statChecker.execute();
	}
	
	/**
	 * Handles every command from the window's buttons and text fields. Commands are matched
	 * case-insensitively except DoServerLogin, which must match exactly; commands without a branch
	 * here are ignored.
	 */
	class MainWindowActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			
			if ( _LOGGER.isDebugEnabled() && e.getActionCommand() != null )
				_LOGGER.debug("User requested: " + e.getActionCommand());
			
			if ( ActionCommands.RestartAgentCore.name().equalsIgnoreCase(e.getActionCommand()) ) {
				// The action buttons are disabled first so a second click cannot start another
				// job; the AGENT_STATUS branch of AgentPropertyChangeListener enables them again
				// for a non-transitional status.
				enableChildren(bodyPanels.get(BodyPanels.Actions.name()), false);
				updateStatusMessage(AgentManagerStatus.RESTARTING_AGENT_MGR_STATUS.name());
				switchBodyPanel(BodyPanels.Actions.name(), false);
				
				// The listener is attached before execute so the stop and restart phase events
				// update the status line; restartInProgress is set here and cleared in the job's
				// done().
				StartAgentJob job = new StartAgentJob(MainWindow.this);
				job.addPropertyChangeListener(propChangeListener);
				setRestartInProgress(true);
				job.execute();
				
				
			} else if ( ActionCommands.StopAgentCore.name().equalsIgnoreCase(e.getActionCommand()) ) {
				
				enableChildren(bodyPanels.get(BodyPanels.Actions.name()), false);
				updateStatusMessage(AgentManagerStatus.STOPPING_AGENT_MGR_STATUS.name());
				switchBodyPanel(BodyPanels.Actions.name(), false);
				
				// The stop job fires no property events, so no listener is attached; its done()
				// resets the buttons.
				StopAgentJob job = new StopAgentJob(MainWindow.this);
				setShutdownInProgress(true);
				job.execute();
				
			} else if ( ActionCommands.ShowProxySettingsUI.name().equalsIgnoreCase(e.getActionCommand()) ) {
				
				enableChildren(bodyPanels.get(BodyPanels.Actions.name()), false);

				// The action buttons stay disabled until the job's done() enables them and opens
				// the proxy panel.
				LoadProxySettingsJob loadProxy = new LoadProxySettingsJob(MainWindow.this);
				ProxySettingsListener proxyListener = new ProxySettingsListener(MainWindow.this);
				
				loadProxy.addPropertyChangeListener(proxyListener);
				
				loadProxy.execute();
				
			} else if ( ActionCommands.CancelProxySettings.name().equalsIgnoreCase(e.getActionCommand()) ) {
				// Cancel undoes a checkbox change by restoring it from useProxy, then returns to
				// the previous panel or, with no history, to Actions.
				chkUseProxy.setSelected(isUseProxy());
				enableProxySettingsFields(isUseProxy());
				
				String lastPage = getLastBodyPanel();
				if ( lastPage != null && lastPage.trim().length() > 0 ) { 
					switchBodyPanel(getLastBodyPanel(), false);
				} else {
					switchBodyPanel(BodyPanels.Actions.name(), false);
				}
				
			} else if ( ActionCommands.DoServerLogin.name().equals(e.getActionCommand()) ) {
				doServerLogin();
			} else if ( ActionCommands.DoneWithErrorDetails.name().equalsIgnoreCase(e.getActionCommand()) ) {
				// The details view returns to the panel recorded as current, with the summary
				// above it.
				String lastBodyPanel = getCurrentBodyPanel();
				assert(lastBodyPanel != null);
				switchBodyPanel(lastBodyPanel, true);
			} else if (ActionCommands.SaveProxySettings.name().equalsIgnoreCase(e.getActionCommand()) 
					|| ActionCommands.SaveProxySettings2.name().equalsIgnoreCase(e.getActionCommand()) ) {
				// SaveProxySettings2 is the command given to the Next button in the
				// no-connectivity flow; both commands save the same way.
				saveProxySettings();
			}
		}

	}


	/**
	 * Validates the form and starts RegisterAgentJob. The blank checks use trimmed text, but the
	 * values are sent as typed. The button stays disabled until RegisterAgentListener handles one
	 * of the outcome events, each of which enables it again.
	 */
	private void doServerLogin() {
		String username = this.txtUserName.getText();			
		String password = String.valueOf(this.txtPassword.getPassword());		
			
		// An empty or whitespace-only user name is reported as invalid credentials, the form is
		// shown with the summary, and focus moves to the field.
		if ( username.trim().isEmpty() ) {
			this.showErrorSummary(ResourceManager.getLocalizedString("register.error.invalid.credentials"), false);
			this.switchBodyPanel(BodyPanels.Login.name(), true);
			this.txtUserName.requestFocusInWindow();
			return;
		}
		// In token mode an empty second field is reported as an invalid token instead.
		if ( password.trim().isEmpty() ) {
			
			if ( ! bUseToken ) {
				this.showErrorSummary(ResourceManager.getLocalizedString("register.error.invalid.credentials"), false);
			} else {
				this.showErrorSummary(ResourceManager.getLocalizedString("register.error.invalid.token"), false);
			}		
			this.switchBodyPanel(BodyPanels.Login.name(), true);
			this.txtPassword.requestFocusInWindow();
			return;
		}
		
		setEnabled(btnDoLogin, false);
		RegisterAgentJob configAgentJob = new RegisterAgentJob(username, password, bUseToken);
		RegisterAgentListener configPropListener = new RegisterAgentListener(this);
		configAgentJob.addPropertyChangeListener(configPropListener);
		configAgentJob.execute();
	}


	/**
	 * Validates and saves the proxy form, then either starts SaveProxySettingsJob or, when nothing
	 * changed, returns to the previous panel. With the checkbox cleared, all four values stay
	 * empty, which saves a configuration without a proxy.
	 */
	private void saveProxySettings() {
		
		String host = "";
		String port = "" ;
		String userName = "" ;
		String password = "" ;
		boolean validationError = false;
		
		if ( chkUseProxy.isSelected() ) {
			host = txtProxyHost.getText().trim();
			port = txtProxyPort.getText().trim();
			userName = txtProxyUserName.getText().trim();
			password = String.valueOf(txtProxyPassword.getPassword()).trim();
			// The checks stop at the first failure, in the order host, port presence, port value;
			// each shows a summary and focuses the field concerned.
			if ( host == null || host.isEmpty() ) {
				showErrorSummary(ResourceManager.getLocalizedString("error.summary.proxy.host.empty"), false);
				validationError = true;
				switchBodyPanel(BodyPanels.ProxySettings.name(), true);
				txtProxyHost.requestFocusInWindow();
			} else if ( port == null || port.isEmpty() ) {
				showErrorSummary(ResourceManager.getLocalizedString("error.summary.proxy.port.empty"), false);
				validationError = true;
				switchBodyPanel(BodyPanels.ProxySettings.name(), true);
				txtProxyPort.requestFocusInWindow();
			} else if ( ! port.isEmpty() ) {
				// A non-numeric port fails to parse and keeps 0, so "abc", "0" and "-5" are all
				// rejected here, while "8080" passes.
				int portNum = 0;
				try { 
					portNum = Integer.valueOf(port);
				} catch (NumberFormatException ignore) { }
				
				if ( portNum < 1 ) {
					showErrorSummary(ResourceManager.getLocalizedString("error.summary.proxy.port.less.than.zero"), false);
					validationError = true;
					switchBodyPanel(BodyPanels.ProxySettings.name(), true);
					txtProxyPort.requestFocusInWindow();
				}
			} 
		}
		
		if ( ! validationError ) {
			
			 Map<String,String> newProxySettings = new HashMap<String,String>();
			 Map<String,String> oldProxySettings = new HashMap<String,String>();
			
			// Keys in the same order as newValues; the saved values go to the agent core under
			// these names.
			String proxyKeys[] = {"InfaAgent.ProxyHost", "InfaAgent.ProxyPort", 
					"InfaAgent.ProxyUser", "InfaAgent.ProxyPasswordDevice"};
			
			String newValues[] = {host, port, userName, password};  
			
			
			for (int i  = 0; i < newValues.length; i++) {
				String newVal = newValues[i];
				newProxySettings.put(proxyKeys[i], newVal == null ? "" : newVal);
				
				// Missing baseline keys are filled with empty strings, in the stored map too, so a
				// baseline never loaded compares as no proxy. Example: with nothing loaded and the
				// checkbox cleared, both maps hold four empty strings, so no save and no restart
				// happen.
				String oldVal = this.proxySettings.get(proxyKeys[i]);
				if ( oldVal ==null ) {
					this.proxySettings.put(proxyKeys[i], "");
				}
				oldProxySettings.put(proxyKeys[i], this.proxySettings.get(proxyKeys[i]));
			}
			
			if ( ! oldProxySettings.equals(newProxySettings) ) {
				
				// The old and new values are different. 
				// Save the proxy settings.
				// The save-proxy operation will result in agent restart if it is successful.
				setEnabled(btnSaveProxy, false);
				setEnabled(btnCancelProxy, false);	
				SaveProxySettingsJob saveProxyJob = new SaveProxySettingsJob(newProxySettings, this);
				ProxySettingsListener proxyChangeListener = new ProxySettingsListener(this);
				saveProxyJob.addPropertyChangeListener(proxyChangeListener);
				saveProxyJob.execute();
				
			} else {
				// old proxy settings is same as new proxy settings.
				// Move to the last "page"
				String lastPage = getLastBodyPanel();
				if ( lastPage != null && lastPage.trim().length() > 0 ) { 
					switchBodyPanel(getLastBodyPanel(), false);
				} else {
					switchBodyPanel(BodyPanels.Actions.name(), false);
				}		
			}
		}
		
	}



	/**
	 * Adds the icon to the system tray with popupMenu attached and opens the window on a
	 * double-click. The argument is the popupMenu field itself, as returned by
	 * createSystemTrayPopupMenu. If the tray rejects the icon, the error is logged and tray
	 * support is switched off for the rest of the run.
	 */
	private void createTrayIcon(PopupMenu popup) {


        SystemTray tray = SystemTray.getSystemTray();
        trayIcon.setPopupMenu(popupMenu);

        try {
            tray.add(trayIcon);
        } catch (AWTException e) {
            _LOGGER.error("Cannot add TrayIcon to the System Tray.", e);
            systemTraySupported = false;
            return;
        }

        trayIcon.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
            	int clicks = e.getClickCount();
            	if ( clicks == 2 ) {
            		show();
            	}
            }
        });		
	}
	
	/**
	 * Asks the JVM's default ProxySelector which proxy it would use for the given URL, after
	 * turning on system proxy lookup for the whole process. Only the first suggested proxy counts:
	 * a direct connection gives an empty map, otherwise host and port are filled and user and
	 * password left empty. A malformed or null URL is logged and rethrown, so callers treat it as
	 * a failed detection.
	 */
	private Map<String, String> detectProxySettings(String icsUrl) throws Exception {
		
		Map<String,String> proxySetting = new HashMap<String,String>();
		// Enable the JVM's ProxySelector
		System.setProperty("java.net.useSystemProxies", "true");
		
		URI icsURI = null;
		
		try {
			URL url = new URL(icsUrl);
			icsURI = url.toURI();
		} catch (Exception ex)  {
			_LOGGER.warn(ex.getMessage(), ex);
			throw ex;
		}
		
        List<Proxy> proxyList = ProxySelector.getDefault().select(icsURI);
        
        if (proxyList.size() > 0) {
        	Proxy proxy = proxyList.get(0);
           
            if (!Proxy.NO_PROXY.equals(proxy)) {
            	// For a non-direct proxy the address is an InetSocketAddress; getHostName may
            	// resolve the name, and the port is stored as a decimal string such as "3128".
            	InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
                String proxyHost = proxyAddress.getHostName();
            	String proxyPort = Integer.toString(proxyAddress.getPort());
            	
            	proxySetting.put("InfaAgent.ProxyHost", proxyHost);
            	proxySetting.put("InfaAgent.ProxyPort", proxyPort);
            	proxySetting.put("InfaAgent.ProxyUser", "");
            	proxySetting.put("InfaAgent.ProxyPasswordDevice", "");
            }
        }
        return proxySetting;
	}
	
	/**
	 * Adds Open and Exit to the popupMenu field and routes both to one listener. Each call appends
	 * to the same menu; the one call site is InitializeJob.done().
	 */
	private PopupMenu createSystemTrayPopupMenu() {

		MenuItem openItem  = new MenuItem("Open");
		openItem.setActionCommand(ActionCommands.ShowMainWindow.name());
		
		MenuItem exitItem  = new MenuItem("Exit");
		exitItem.setActionCommand(ActionCommands.ExitAgentManager.name());
		
		popupMenu.add(openItem);
		popupMenu.add(exitItem);
			
		ActionListener popupListener =  new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				String actionCommand = e.getActionCommand();
				
				if ( ActionCommands.ExitAgentManager.name().equalsIgnoreCase(actionCommand) ) {
					// Remove the tray icon before doing anything else
					SystemTray.getSystemTray().remove(trayIcon);
					if ( _LOGGER.isDebugEnabled() ) {
						_LOGGER.debug("Exiting Agent Manager upon user requesting Exit from System Tray Icon.");
					}
					// Exit ends the manager process directly; no shutdown call is made to the
					// agent core.
					System.exit(0);
				} else if ( ActionCommands.ShowMainWindow.name().equalsIgnoreCase(actionCommand) ) {
					show();
				}
				
			}
		}; 
		
		openItem.addActionListener(popupListener);
		exitItem.addActionListener(popupListener);
		
		return popupMenu;
	}
	
	/**
	 * Copies proxy values into the form and derives useProxy from whether the host is non-blank. A
	 * null or empty map, or any missing key, gives empty fields. setSelected fires the checkbox's
	 * item listener only when the state changes, so the fields' enabled state is updated here only
	 * in that case; LoadProxySettingsJob.done() syncs it explicitly.
	 */
	private void populateProxySettings(Map<String, String> newProxySettings) {

		boolean useProxy = false;
		String host = "";
		String port = "" ;
		String userName = "" ;
		String password = "" ;
		
		if ( ! (newProxySettings == null || newProxySettings.isEmpty() ) ) {
			host = newProxySettings.get("InfaAgent.ProxyHost");
			port = newProxySettings.get("InfaAgent.ProxyPort");
			userName = newProxySettings.get("InfaAgent.ProxyUser");
			password = newProxySettings.get("InfaAgent.ProxyPasswordDevice");
		}
		
		host = ( host == null) ? "" : host;
		port = ( port == null) ? "" : port;
		userName = ( userName == null) ? "" : userName;
		password = ( password == null) ? "" : password;
		
		useProxy = ( ! host.trim().isEmpty() );
		setUseProxy(useProxy);
		chkUseProxy.setSelected(useProxy);
		txtProxyHost.setText(host);
		txtProxyPort.setText(port);
		txtProxyUserName.setText(userName);
		txtProxyPassword.setText(password);
		
	}
	
	/**
	 * Fills the details text area that the "more" link opens.
	 */
	private synchronized void setErrorDetails(String errorDetails) {
		txtErrorDetails.setText(errorDetails);
	}
	
	private synchronized String getCurrentBodyPanel() {
		return this.currentBodyPanel;
	}
	
	private synchronized void setCurrentBodyPanel(String lastBodyPanel) {
		this.currentBodyPanel = lastBodyPanel;
	}
	
	private synchronized void setEnabled(final Component jComp, boolean state) {
		jComp.setEnabled(state);
	}

	public synchronized String getLastStatusCode() {
		return lastStatusCode;
	}

	public synchronized void setLastStatusCode(String lastStatusCode) {
		this.lastStatusCode = lastStatusCode;
	}

	public synchronized String getLastBodyPanel() {
		return lastBodyPanel;
	}

	public synchronized void setLastBodyPanel(String lastBodyPanel) {
		this.lastBodyPanel = lastBodyPanel;
	}

	public synchronized boolean isRestartInProgress() {
		return restartInProgress;
	}

	public synchronized void setRestartInProgress(boolean restartRequest) {
		this.restartInProgress = restartRequest;
	}

	/**
	 * Turns InitializeJob events into the first screen. Actions is shown when the core is down,
	 * configured or its status could not be read; Login when it is not configured or
	 * misconfigured; ProxySettings when there is no connectivity and no proxy. SwingWorker
	 * delivers these events on the event dispatch thread.
	 */
	class InitializeUIListener implements PropertyChangeListener {
		
		private MainWindow mainWin;
		
		@SuppressWarnings("unused")
		private InitializeUIListener() {
			
		}
		
		InitializeUIListener(MainWindow mainWin) {
			this.mainWin = mainWin; 
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			String propertyName = evt.getPropertyName();
			
			if ( AgentProperty.INIT_AGENTCORE_DOWN.name().equalsIgnoreCase(propertyName) ) {
				// A down core still shows Actions, where an AGENT_CORE_DOWN status event leaves
				// only Restart enabled.
				mainWin.switchBodyPanel(BodyPanels.Actions.name(), false);
			} else if ( AgentProperty.INIT_SET_STATUS.name().equalsIgnoreCase(propertyName) ) {
				String statusCode = (String) evt.getNewValue();
				// The value is the status code string, or ERROR_GETTING_AGENT_CORE_STATUS when
				// reading it failed.
				mainWin.updateStatusMessage(statusCode);
			} else if ( AgentProperty.INIT_CONFIGURED.name().equalsIgnoreCase(propertyName) ) {
				mainWin.switchBodyPanel(BodyPanels.Actions.name(), false);
			} else if ( AgentProperty.INIT_NOT_CONFIGURED.name().equalsIgnoreCase(propertyName) ) {
				mainWin.switchBodyPanel(BodyPanels.Login.name(), false);
			} else if ( AgentProperty.INIT_INVALID_CONFIGURATION.name().equalsIgnoreCase(propertyName) ) {
				mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.invalid.config.error"), false);
				mainWin.switchBodyPanel(BodyPanels.Login.name(), true);
			} else if ( AgentProperty.INIT_ERROR_GETTING_AGENT_CORE_STATUS.name().equalsIgnoreCase(propertyName) ) {
				// The summary row appears only if a summary was stored earlier; otherwise Actions
				// shows alone.
				mainWin.switchBodyPanel(BodyPanels.Actions.name(), true);
			} else if ( AgentProperty.INIT_NO_CONNECTIVITY_USING_PROXY.name().equalsIgnoreCase(propertyName) ) {
				mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.connection.error.using.proxy"), false);
				mainWin.switchBodyPanel(BodyPanels.Actions.name(), true);
			} else if ( AgentProperty.INIT_NO_CONNECTIVITY_WITHOUT_PROXY.name().equalsIgnoreCase(propertyName) ) {
				// The value is the master URL read by InitializeJob, which may be null.
				String icsUrl = (String) evt.getNewValue();
				
				// The proxy panel offers a single "Next" button that saves the settings
				mainWin.btnSaveProxy.setVisible(false);
				mainWin.btnCancelProxy.setText(ResourceManager.getLocalizedString("btn.next"));
				mainWin.btnCancelProxy.setActionCommand(ActionCommands.SaveProxySettings2.name());
				
				// Detection runs here on the event thread; any failure, including a bad URL,
				// leaves the form as it was. Either way the proxy panel opens with the proxy error
				// summary.
				if ( icsUrl != null && ! icsUrl.trim().isEmpty() ) {
					try {
						Map<String, String> proxySettings = detectProxySettings(icsUrl);
						mainWin.populateProxySettings(proxySettings);
					} catch (Exception e) {
					}
				}
				mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.proxy.error"), false);
				mainWin.switchBodyPanel(BodyPanels.ProxySettings.name(), true);
			}
		}
	}

	/**
	 * Turns RegisterAgentJob outcome events into UI changes. Every branch re-enables the register
	 * button. Success clears both fields and moves to Actions with its buttons disabled until
	 * status events arrive; failures return to Login with a summary, and the two exception
	 * branches also fill the details and show the "more" link.
	 */
	class RegisterAgentListener implements PropertyChangeListener {
		
		private MainWindow mainWin;
		
		@SuppressWarnings("unused")
		private RegisterAgentListener() {
			
		}
		
		RegisterAgentListener(MainWindow mainWin) {
			this.mainWin = mainWin; 
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			String propertyName = evt.getPropertyName();
			
			if ( AgentProperty.AGENT_CONFIGURED.name().equalsIgnoreCase(propertyName) ) { 
				
				mainWin.setEnabled(btnDoLogin, true);
				
				mainWin.enableChildren(bodyPanels.get(BodyPanels.Actions.name()), false); 
				mainWin.switchBodyPanel(BodyPanels.Actions.name(), false);
				
			
				// The credentials are cleared only after success.
				mainWin.txtUserName.setText("");
				mainWin.txtPassword.setText("");
				
			} else if ( AgentProperty.AGENT_CONFIGURE_EXCEPTION.name().equalsIgnoreCase(propertyName) ) {
				String configException = (String)evt.getNewValue();
				mainWin.setEnabled(btnDoLogin, true);
				mainWin.setErrorDetails(configException);
				mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.agent.configure.exception"), true);
				mainWin.switchBodyPanel(BodyPanels.Login.name(), true);
				
			} else if ( AgentProperty.AGENT_CONFIGURE_INVALID_CONFIG.name().equalsIgnoreCase(propertyName) ) {

				mainWin.setEnabled(btnDoLogin, true);
				// Invalid configuration, check failures and the count limit clear only the
				// password, keeping the user name for a retry.
				mainWin.txtPassword.setText("");
				mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.agent.configure.invalid.config"), false);
				mainWin.switchBodyPanel(BodyPanels.Login.name(), true);
			
			} else if ( AgentProperty.AGENT_CONFIGURE_CHECK_EXCEPTION.name().equalsIgnoreCase(propertyName) ) {
				String configCheckException = (String)evt.getNewValue();
				mainWin.setEnabled(btnDoLogin, true);
				mainWin.txtPassword.setText("");
				mainWin.setErrorDetails(configCheckException);
				mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.agent.configure.check.exception"), true);
				mainWin.switchBodyPanel(BodyPanels.Login.name(), true);
				
			}  else if ( AgentProperty.AGENT_CONFIGURE_INCORRECT_CREDENTIALS.name().equalsIgnoreCase(propertyName) ) {
				
				mainWin.setEnabled(btnDoLogin, true);
				// In token mode the token stays in the field after an incorrect-token result, and
				// the token message is shown instead.
				if ( ! bUseToken) {
					mainWin.txtPassword.setText("");					
					mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.agent.configure.incorrect.credentials"), false);
				} else {
					mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.agent.configure.incorrect.token"), false);
				}			
				mainWin.switchBodyPanel(BodyPanels.Login.name(), true);
				
			} else if (AgentProperty.AGENT_COUNT_LIMIT_REACHED.name().equalsIgnoreCase(propertyName)) {
				
				mainWin.setEnabled(btnDoLogin, true);
				mainWin.txtPassword.setText("");
				mainWin.showErrorSummary(
				                   ResourceManager.getLocalizedString("error.summary.agent.count.limit.reached"), 
				                   false);
				      
				mainWin.switchBodyPanel(BodyPanels.Login.name(), true);
			}
			
		}
		
	}
	
	/**
	 * Applies proxy events from LoadProxySettingsJob and SaveProxySettingsJob. Load events also
	 * reset the baseline map that saveProxySettings compares against, while detect events change
	 * only the form. So detected values count as a change: if loading found no host and detection
	 * found one, the baseline host is empty, the form host is not, and OK saves and restarts.
	 */
	class ProxySettingsListener implements PropertyChangeListener {
		
		private MainWindow mainWin;
		
		@SuppressWarnings("unused")
		private ProxySettingsListener() {
			
		}
		
		ProxySettingsListener(MainWindow mainWin) {
			this.mainWin = mainWin; 
		}

		@SuppressWarnings("unchecked")
		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			String propertyName = evt.getPropertyName();
			
			if ( AgentProperty.LOAD_PROXY_SETTINGS_SUCCESS.name().equalsIgnoreCase(propertyName) ) { 
				
				Map<String,String> newProxySettings = (Map<String,String>) evt.getNewValue();
				
				// The baseline is rebuilt from four empty keys, so keys missing from the loaded
				// map read as empty, and is then overlaid with what was loaded.
				mainWin.proxySettings.put("InfaAgent.ProxyHost", ""); 
				mainWin.proxySettings.put("InfaAgent.ProxyPort", ""); 
				mainWin.proxySettings.put("InfaAgent.ProxyUser", ""); 
				mainWin.proxySettings.put("InfaAgent.ProxyPasswordDevice", ""); 
				
				if ( ! (newProxySettings == null || newProxySettings.isEmpty()) ) {
					mainWin.proxySettings.putAll(newProxySettings);
				}
				mainWin.populateProxySettings(newProxySettings);
			} else if ( AgentProperty.DETECT_PROXY_SETTINGS_SUCCESS.name().equalsIgnoreCase(propertyName) ) {
				
				Map<String,String> proxySettings = (Map<String,String>) evt.getNewValue();							
				mainWin.populateProxySettings(proxySettings);
			}  else if ( AgentProperty.LOAD_PROXY_SETTINGS_ERROR.name().equalsIgnoreCase(propertyName) ) {
				
				String proxyLoadException = (String) evt.getNewValue();
				
				// A failed load leaves both the baseline and the form empty with the checkbox
				// cleared, and shows the error with a "more" link.
				mainWin.proxySettings.put("InfaAgent.ProxyHost", ""); 
				mainWin.proxySettings.put("InfaAgent.ProxyPort", ""); 
				mainWin.proxySettings.put("InfaAgent.ProxyUser", ""); 
				mainWin.proxySettings.put("InfaAgent.ProxyPasswordDevice", "");
				
				mainWin.populateProxySettings(null);
				mainWin.setErrorDetails(proxyLoadException);
				mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.getting.proxy.details"), true);
				
			} else if ( AgentProperty.DETECT_PROXY_SETTINGS_ERROR.name().equalsIgnoreCase(propertyName) ) {
				
				// A failed detection keeps whatever the load put in the form.
				String proxyLoadException = (String) evt.getNewValue();
				mainWin.setErrorDetails(proxyLoadException);
				mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.detecting.proxy.settings"), true);
				
			} else if ( AgentProperty.PROXY_SAVE_EXCEPTION.name().equalsIgnoreCase(propertyName) ) {
				
				String proxySaveException = (String) evt.getNewValue();
				mainWin.setErrorDetails(proxySaveException);
				mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.saving.proxy.details"), true);
				// A failed save keeps the user on the proxy panel; the save buttons are re-enabled
				// by the job's done().
				mainWin.switchBodyPanel(BodyPanels.ProxySettings.name(), true);
			}
		}
	}
	
	/**
	 * Handles the shared status and restart events. The two restart phases only change the status
	 * line, while AGENT_STATUS sets which actions are enabled, the summary and the panel. An
	 * AGENT_STATUS event other than AGENT_CORE_DOWN always ends with switchBodyPanel, which can
	 * move the user away from the proxy form or the details view.
	 */
	class AgentPropertyChangeListener implements PropertyChangeListener {
		
		private MainWindow mainWin;

		@SuppressWarnings("unused")
		private AgentPropertyChangeListener() {};

		AgentPropertyChangeListener(MainWindow mainWin) {
			this.mainWin = mainWin; 
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			
			String propertyName = evt.getPropertyName();
			
			if ( AgentProperty.STOP_BEFORE_RESTART.name().equalsIgnoreCase(propertyName) )
			{		
				updateStatusMessage(AgentManagerStatus.STOPPING_AGENT_MGR_STATUS.name());				
			} 
			else if ( AgentProperty.CONTINUE_RESTART_AFTER_STOP.name().equalsIgnoreCase(propertyName) )
			{		
				updateStatusMessage(AgentManagerStatus.RESTARTING_AGENT_MGR_STATUS.name());				
			} 
			else if ( AgentProperty.AGENT_STATUS.name().equalsIgnoreCase(propertyName) ) 
			{
				
				// The value is a Map.Entry from status code to detail text; the detail is stored
				// only when non-blank, so an older detail otherwise stays in the details area.
				Map.Entry<String, String> agentStatus = (Map.Entry<String, String>)evt.getNewValue();
				String statusCode = agentStatus.getKey();
				mainWin.updateStatusMessage(statusCode);
				
				String statusDetail = agentStatus.getValue();
				
				boolean hasStatusDetails = statusDetail != null && ! statusDetail.trim().isEmpty();
				
				if ( hasStatusDetails ) {
					mainWin.setErrorDetails(statusDetail);
				}
				
				if ( AgentManagerStatus.AGENT_CORE_DOWN_MGR_STATUS.name().equalsIgnoreCase(statusCode) ) {
					// While a restart or stop is running the buttons keep their current state;
					// otherwise only Restart and its label are enabled.
					if ( ! ( isRestartInProgress() || isShutdownInProgress() ) ) {
						mainWin.setEnabled(btnRestart, true);
						mainWin.setEnabled(lblRestart, true);
						mainWin.setEnabled(btnStop, false);
						mainWin.setEnabled(lblStop, false);
						mainWin.setEnabled(btnProxy, false);
						mainWin.setEnabled(lblProxy, false);
					}
						
					if ( ! BodyPanels.Actions.name().equalsIgnoreCase(mainWin.getCurrentBodyPanel()) ) {
						mainWin.switchBodyPanel(BodyPanels.Actions.name(), false);
					}

				} else {
					
					// Transitional states disable every action button; any other status enables
					// all three, including Stop and Proxy.
					if ( Status.INITIALIZING.name().equalsIgnoreCase(statusCode) || Status.UPGRADING.name().equalsIgnoreCase(statusCode)
							|| Status.DEINITIALIZING.name().equalsIgnoreCase(statusCode)
							|| AgentManagerStatus.STOPPING_AGENT_MGR_STATUS.name().equalsIgnoreCase(statusCode)) {
						mainWin.enableChildren(mainWin.bodyPanels.get(BodyPanels.Actions.name()), false);
					} else {
						mainWin.enableChildren(mainWin.bodyPanels.get(BodyPanels.Actions.name()), true); 
					}
					// Defaults are Actions without a summary. Configuration and count-limit errors
					// send the user to Login with a summary, NOT_CONFIGURED to Login without one,
					// and the two connectivity errors keep Actions with a summary.
					boolean showErrorSummary = false;
					String bodyPanel = BodyPanels.Actions.name();
					
					if ( Status.CONFIGURATION_ERROR.name().equalsIgnoreCase(statusCode) ) {
						
						mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.invalid.config.error"), false);
						showErrorSummary = true;
						bodyPanel = BodyPanels.Login.name();
						
					} else if ( Status.AGENT_COUNT_LIMIT_REACHED.name().equalsIgnoreCase(statusCode) ) {
						
						mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.agent.count.limit.reached"), false);
						showErrorSummary = true;
						bodyPanel = BodyPanels.Login.name();
						
					} else if ( Status.NOT_CONFIGURED.name().equalsIgnoreCase(statusCode) ) {
						
						bodyPanel = BodyPanels.Login.name();
					} else if ( Status.NO_CONNECTIVITY.name().equalsIgnoreCase(statusCode) ||
								AgentManagerStatus.AGENT_CORE_NO_CONNECTIVITY_WITHOUT_PROXY.name().equalsIgnoreCase(statusCode) ) {

						mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.proxy.error"), false);
						showErrorSummary = true;

					} else if ( AgentManagerStatus.AGENT_CORE_NO_CONNECTIVITY_USING_PROXY.name().equalsIgnoreCase(statusCode) )  {							

						mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.connection.error.using.proxy"), false);
						showErrorSummary = true;
												
					} else {
						
						String NOT_ALL_SERVICES_ARE_RUNNING_OR_STOPPED = Status.NOT_ALL_SERVICES_ARE_RUNNING_OR_STOPPED.toString();

						// With details, partial service failure gets a single-space summary, which
						// is non-empty, so the row and its "more" link still appear; other
						// statuses with details get a generic summary. Without details the row is
						// hidden, though the stored summary text remains.
						if (hasStatusDetails && statusCode.equals(NOT_ALL_SERVICES_ARE_RUNNING_OR_STOPPED)) {

							mainWin.showErrorSummary(" ", true);

						} else if (hasStatusDetails) {
						
							mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.agent.core.status.detail"), true);
						}
						
						showErrorSummary = hasStatusDetails;
					
					 }
					
					mainWin.switchBodyPanel(bodyPanel, showErrorSummary);
					
				}
			}
		}
	}

	
	/**
	 * Restarts the agent core in the background and reports its phases through STOP_BEFORE_RESTART
	 * and CONTINUE_RESTART_AFTER_STOP events. doInBackground returns null on success or an error
	 * message, which done() shows with the details.
	 */
	class StartAgentJob extends SwingWorker<String, Void> {

		private Logger _LOGGER = LoggerFactory.getLogger(StartAgentJob.class);
		
		private MainWindow mainWin;
		
		public StartAgentJob(MainWindow mainWin) {
			this.mainWin = mainWin;
		}
		
		@Override
		protected String doInBackground() throws Exception {		

			// If the agent core is running, shut it down first, then start it again.
			ExternalService agentCoreService = null;
			
			try {
				agentCoreService = Common.getAgentCoreService();
			} catch (RemoteException re) {
			} //if the service is down, we can proceed to the start/restart logic below 
			
			if ( agentCoreService != null ) {
				
				// Inform the client that we are waiting for agentcore to shutdown.
				firePropertyChange(AgentProperty.STOP_BEFORE_RESTART.name(), null, true);
				
				if ( _LOGGER.isDebugEnabled() )
					_LOGGER.debug("Invoking ExternalService#shutdown() before (re)starting agent.");
				agentCoreService.shutdown();
			
				// Wait until the agent core instance is actually down.
				while ( ! Common.isAgentCoreCompletelyShutdown(com.valmeto.saas.infaagentv3.agentmgr.Common.isPlatformAgentMgr()) ) { 
					// Polls every 100 ms until Common reports the shutdown complete; an interrupt
					// is logged and polling goes on.
					try {
						Thread.sleep(100);							
					} catch (InterruptedException ie) {
						_LOGGER.warn(ie.getMessage(), ie);
					}
				}
				if ( _LOGGER.isDebugEnabled() ) {
					_LOGGER.debug("AgentCore completely shutdown before restart.");
				}
				firePropertyChange(AgentProperty.CONTINUE_RESTART_AFTER_STOP.name(), null, true);
				
				// Wait the configured number of seconds before starting a new agent core instance.
				try {
					// The wait is read in seconds with default "5", so the default pause is 5000
					// ms. A non-numeric value throws NumberFormatException, which is not caught
					// here and reaches done() as the failure message.
					int shutdownInfaAgentServiceWaitTime =
							Integer.parseInt(com.valmeto.saas.infaagentv3.agentmgr.Common.AGENTMGR_CONFIG.getProperty("shutdown_infa_agent_service_wait_time", "5"));
					Thread.sleep(shutdownInfaAgentServiceWaitTime*1000);
				}catch (InterruptedException ie) {
					_LOGGER.warn(ie.getMessage(), ie);
				}
			}

			//Restart the agentcore.
			String startAsService = com.valmeto.saas.infaagentv3.agentmgr.Common.AGENTMGR_CONFIG.getProperty("start_as_windows_service", "true");
			
			try {				
				// start_as_windows_service defaults to "true"; only on Windows does that start the
				// core through its Windows service, elsewhere Common launches it.
				if ( startAsService.equalsIgnoreCase("true") && Common.CURRENT_PLATFORM.isWindows() ) 
				{
					// Start the agent core through its Windows service.
					String agentStartCmd = "net start \"Informatica Cloud Secure Agent\"";
					if ( _LOGGER.isDebugEnabled() )	
						_LOGGER.debug("Starting Secure Agent Windows Service: " + agentStartCmd);
					
					// exec starts the command without waiting for it to finish; waitForAgentCore
					// below does the waiting.
					Runtime.getRuntime().exec(agentStartCmd);
					
				} else {

					if ( _LOGGER.isDebugEnabled() )	_LOGGER.debug("Starting Secure Agent as an External program.");
					
					Common.launchAgentCore();
				}
				// Wait until the agent core is reachable again.
				waitForAgentCore();

			} catch (IOException e) {
				// The message becomes the job result that done() shows.
				_LOGGER.error("Error starting Secure Agent", e);
				return e.getMessage();
			}
			
			return null;
		}
		
		@Override
		protected void done() {
			
			// The wait for the agent core to be reachable again runs in doInBackground().

			mainWin.setRestartInProgress(false);
			// restartInProgress was cleared just above, so later AGENT_CORE_DOWN events set the
			// button states again. An exception thrown in the background is turned into its
			// cause's toString as the message.
			String errorMsg = null;
			try {
				try {
					errorMsg = get();
				} catch (ExecutionException ee) {
					errorMsg = String.valueOf(ee.getCause());
				}
				
				// A successful restart shows nothing here; the action buttons are re-enabled by
				// the next non-transitional status event.
				if ( errorMsg != null && errorMsg.length() > 0 ) {
					mainWin.setErrorDetails(errorMsg);
					mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.starting.secure.agent"), true);
					mainWin.switchBodyPanel(BodyPanels.Actions.name(), true);
				}
				
			} catch ( Exception ignore ) {
				ignore.printStackTrace();
			}
			
		}

		/**
		 * Waits up to the configured total for the core service to become reachable, in 20 equal
		 * sleeps. With the default of 10 seconds each sleep is 10000 / 20 = 500 ms; a value of 3
		 * gives 150 ms. Giving up is silent: doInBackground still returns null, so done() shows no
		 * error.
		 */
		private void waitForAgentCore() {

			boolean isAgentCoreUp = false;
			
			int retryCounter = 0;
			
			int numOfRetries = 20;
			
			// The total wait time (in seconds) is configurable and split across the retries.
			int restartAgentCoreWaitTime = Integer.parseInt(
					com.valmeto.saas.infaagentv3.agentmgr.Common.AGENTMGR_CONFIG.getProperty("restart_agentcore_wait_time", "10"));

			int threadSleepTime = (restartAgentCoreWaitTime * 1000) / numOfRetries;
			
			while ( ! isAgentCoreUp ) {
				
				if ( ++retryCounter > numOfRetries ) {
					break;
				}

				try {
					Thread.sleep(threadSleepTime);
				} catch (InterruptedException ie) {
					_LOGGER.warn(ie.getMessage(), ie);
				}

				// The service counts as up as soon as a non-null service is returned; a
				// RemoteException means it is not up yet.
				try {
					ExternalService agentCore = Common.getAgentCoreService();
					if (agentCore != null) {
						isAgentCoreUp = true;
					}
				} catch (RemoteException e) {

				}
			}

		}
	}
	
	/**
	 * Stops the agent core and waits until it is fully down. doInBackground returns null on
	 * success or the error message; done() then leaves only Restart enabled, whatever the outcome.
	 */
	class StopAgentJob extends SwingWorker<String, Void> {

		private Logger _LOGGER = LoggerFactory.getLogger(StopAgentJob.class);
		
		private MainWindow mainWin;
		
		public StopAgentJob(MainWindow mainWin) {
			this.mainWin = mainWin;
		}
		
		@Override
		protected String doInBackground() throws Exception {		

			ExternalService agentCoreService = null;
			
			// Any failure to reach the service ends the job with its message, without calling
			// shutdown.
			try {
				agentCoreService = Common.getAgentCoreService();
			} catch (RemoteException re) {
				_LOGGER.error("Error stopping Secure Agent", re);
				return re.getMessage();
			} catch (Exception e) {
				_LOGGER.error("Error stopping Secure Agent", e);
				return e.getMessage();
			}
			
			try {
				if ( _LOGGER.isDebugEnabled() )
					_LOGGER.debug("Invoking ExternalService#shutdown()");
				
				agentCoreService.shutdown();
			
				// Wait until the agent core instance is actually down.
				while ( ! Common.isAgentCoreCompletelyShutdown(com.valmeto.saas.infaagentv3.agentmgr.Common.isPlatformAgentMgr()) ) { 
					// Polls every 100 ms until Common reports the shutdown complete; an interrupt
					// is logged and polling goes on.
					try {
						Thread.sleep(100);							
					} catch (InterruptedException ie) {
						_LOGGER.warn(ie.getMessage(), ie);
					}
				}
				if ( _LOGGER.isDebugEnabled() ) {
					_LOGGER.debug("AgentCore completely shutdown.");
				}
				
			} catch (IOException e) {
				// A RemoteException from shutdown is an IOException and is reported the same way.
				_LOGGER.error("Error stopping Secure Agent", e);
				return e.getMessage();
			}
			
			return null;
		}
		
		@Override
		protected void done() {
			
			// Clearing the flag first lets later AGENT_CORE_DOWN events manage the buttons again.
			mainWin.setShutdownInProgress(false);

			mainWin.setEnabled(btnRestart, true);
			mainWin.setEnabled(lblRestart, true);
			mainWin.setEnabled(btnStop, false);
			mainWin.setEnabled(lblStop, false);
			mainWin.setEnabled(btnProxy, false);
			mainWin.setEnabled(lblProxy, false);
			
			String errorMsg = null;
			try {
				errorMsg = get();
				
				if ( errorMsg != null && errorMsg.length() > 0 ) {
					mainWin.setErrorDetails(errorMsg);
					mainWin.showErrorSummary(ResourceManager.getLocalizedString("error.summary.error.stopping.secure.agent"), true);
					mainWin.switchBodyPanel(BodyPanels.Actions.name(), true);
				}
				
			} catch ( Exception ignore ) {
				ignore.printStackTrace();
			}
		}

	}
	
	/**
	 * Loads the saved proxy settings from the core and, when no host is saved, detects the system
	 * proxy for the core's master URL. Progress goes out as LOAD_* and then DETECT_* events; the
	 * result is false after any error and true otherwise, which done() uses to decide whether the
	 * summary appears above the proxy form.
	 */
	class LoadProxySettingsJob extends SwingWorker<Boolean, Void> {

		private MainWindow mainWin;
		
		public LoadProxySettingsJob(MainWindow mainWin) {
			this.mainWin = mainWin;
		}
		
		@Override
		protected Boolean doInBackground() throws Exception {

			String exception = null;
			Map<String, String> newProxySettings = null;
			ExternalService agentCoreService = null;
			
			// First we get the agent core service URL
			String agentSvcUrl = null;
			try {
				agentCoreService = Common.getAgentCoreService();
				// The master URL is needed later for detection; failing to read it stops the job
				// before any settings are loaded.
				agentSvcUrl = agentCoreService.getMasterUrl();
			
			} catch (RemoteException re) {
				exception = re.getMessage();
				
			} catch (Exception e) {
				exception = e.getMessage();
			}
			
			if ( exception != null ) {
				firePropertyChange(AgentProperty.LOAD_PROXY_SETTINGS_ERROR.name(), null, exception);
				return false;
			}
			
			// Next we load the current proxy settings
			try {
				newProxySettings = agentCoreService.getProxySettings();
			} catch (RemoteException e) {
				exception = e.getMessage();
			} catch (AgentCoreException e) {
				exception = e.getMessage();
			} catch (Exception e) {
				exception = e.getMessage();
			}
			
			if ( exception != null ) {
				firePropertyChange(AgentProperty.LOAD_PROXY_SETTINGS_ERROR.name(), null, exception);
				return false;
			} 
			
			firePropertyChange(AgentProperty.LOAD_PROXY_SETTINGS_SUCCESS.name(), null, newProxySettings);
			
			String host = null;
			 
			if ( newProxySettings != null ) {
				host = newProxySettings.get("InfaAgent.ProxyHost");
			}
			// A saved non-blank host ends the job without detection.
			if ( host != null && ! host.trim().isEmpty() ) {
				return true;
			}
			
			// No proxy host is configured - try to detect the system proxy settings.
			try {
				// exception is still null here, so any value set below comes from detection.
				newProxySettings = detectProxySettings(agentSvcUrl);
			} catch (Exception e) {
				exception = e.getMessage();
			}
			
			if ( exception != null ) {
				firePropertyChange(AgentProperty.DETECT_PROXY_SETTINGS_ERROR.name(), null, exception);
				return false;
			}
			firePropertyChange(AgentProperty.DETECT_PROXY_SETTINGS_SUCCESS.name(), null, newProxySettings);
			return true;
		}

		/**
		 * Re-enables the action buttons, syncs the fields with the checkbox because
		 * populateProxySettings may not have fired the item listener, and opens the proxy panel,
		 * with the summary when loading or detection failed.
		 */
		@Override
		protected void done() {
			super.done();
			
			try {
				
				boolean success = get();
				
				enableChildren(bodyPanels.get(BodyPanels.Actions.name()), true);
				enableProxySettingsFields(chkUseProxy.isSelected());
				switchBodyPanel(BodyPanels.ProxySettings.name(), ! success);
				
			} catch (InterruptedException | ExecutionException e) {
				// do not handle
			}
			
			
		}
	}
	
	/**
	 * Sends the new settings to the core. doInBackground returns true only when both getting the
	 * service and saving succeed, and otherwise fires PROXY_SAVE_EXCEPTION with the message, which
	 * can be null. done() re-enables the buttons and, after a successful save, restarts the core
	 * the same way as the Restart button.
	 */
	class SaveProxySettingsJob extends SwingWorker<Boolean, Void> {

		private Map<String,String> proxySettings;
		private MainWindow mainWin;
		
		public SaveProxySettingsJob(Map<String,String> proxySettings, MainWindow mainWin) {
			this.proxySettings = proxySettings;
			this.mainWin = mainWin;
		}
		
		@Override
		protected Boolean doInBackground() throws Exception {
			
			String proxySaveException = null;
			boolean saved = false;
			
			ExternalService agentCoreService = null;
			
			try {
				agentCoreService = Common.getAgentCoreService();
				agentCoreService.saveProxySettings(this.proxySettings);
				saved = true;
				
			} catch (RemoteException e) {
				proxySaveException = e.getMessage();
			} catch (AgentCoreException e) {
				proxySaveException = e.getMessage();
			} catch (Exception e) {
				proxySaveException = e.getMessage();
			}
			
			if ( ! saved ) {
				firePropertyChange(AgentProperty.PROXY_SAVE_EXCEPTION.name(), null, proxySaveException);
			}
			return saved;
		}

		@Override
		protected void done() {
			try {
				boolean saved = get();
				
				mainWin.setEnabled(btnSaveProxy, true);
				mainWin.setEnabled(btnCancelProxy, true);
				if ( saved ) {
					
					// useProxy now follows the saved checkbox, so a later Cancel restores this
					// state; the baseline map stays as loaded until the next load event.
					mainWin.setUseProxy(mainWin.chkUseProxy.isSelected());
					if ( ! mainWin.chkUseProxy.isSelected() ) {
						// Saving without a proxy also clears the form fields.
						txtProxyHost.setText("");
						txtProxyPort.setText("");
						txtProxyUserName.setText("");
						txtProxyPassword.setText("");
					}
					
					// A hidden OK button means the save came from the Next button, so the normal
					// OK and Cancel pair is restored.
					if ( ! mainWin.btnSaveProxy.isVisible() ) {

						mainWin.btnSaveProxy.setVisible(true);
						mainWin.btnCancelProxy.setText(ResourceManager.getLocalizedString("btn.cancel"));
						mainWin.btnCancelProxy.setActionCommand(ActionCommands.CancelProxySettings.name());
					}
					mainWin.enableChildren(mainWin.bodyPanels.get(BodyPanels.Actions.name()), false);
					mainWin.updateStatusMessage(AgentManagerStatus.RESTARTING_AGENT_MGR_STATUS.name());				
					mainWin.switchBodyPanel(BodyPanels.Actions.name(), false);
					
					StartAgentJob job = new StartAgentJob(MainWindow.this);
					job.addPropertyChangeListener(mainWin.propChangeListener);
					
					mainWin.setRestartInProgress(true);

					job.execute();				
					
				} 
				
			} catch (InterruptedException e) {
				_LOGGER.error(e.getMessage(), e);
				
			} catch (ExecutionException e) {
				_LOGGER.error(e.getMessage(), e);
			}
			
			super.done();
		}
		
	}

	
	/**
	 * Registers the agent with the typed credentials, or with the token in token mode. Every
	 * outcome leaves as a property event for RegisterAgentListener; doInBackground returns null on
	 * every path and done() is not overridden.
	 */
	class RegisterAgentJob extends SwingWorker<String, Void> {
		
		private String userName;
		private String password;
		private boolean bToken;
		
		public RegisterAgentJob(String uName, String passwd, boolean bToken) {
			this.userName = uName;
			this.password = passwd;
			this.bToken = bToken;
		}

		@Override
		protected String doInBackground() throws Exception {
			
			ExternalService agentCoreService = null;
			
			boolean isSuccessful = false;
			String configureException = null;
			
			try {
				agentCoreService = Common.getAgentCoreService();
				if(bToken){
					isSuccessful = agentCoreService.configureWithToken(this.userName, this.password, "");
				}
				else{
					isSuccessful = agentCoreService.configure(this.userName, this.password, "", "");
				}
				
			} catch (RemoteException ex) {
				//There is a underlying exception wrapped in the RemoteException instance.   
				Throwable t = ExceptionUtil.getRootCause(ex);
				// An authentication failure reports the root cause's own message; other remote
				// errors use the RemoteException message.
				if ( t instanceof AuthenticationException ) {
					configureException = t.getMessage();
				} else {
					configureException = ex.getMessage();
				}
			} catch (Exception ex) {
				// Exceptions without a message fall back to toString, so configureException is
				// non-null and the exception branch below is taken.
				configureException = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			}
			
			if ( isSuccessful ) {
				firePropertyChange(AgentProperty.AGENT_CONFIGURED.name(), null, true);
			} else if ( configureException != null ) {
				
				firePropertyChange(AgentProperty.AGENT_CONFIGURE_EXCEPTION.name(), null, configureException);
				
			} else {
				// Configuration failed without an exception.
				// Fetch some additional information by asking the core
				// - Is the agent configured
				// - If configured, is the configuration valid?
				
				boolean configured = false;
				boolean validConfiguration = false;
				boolean isAgentCountLimitReached = false;
				String configCheckException = null;
				
				try {
					// The three checks run in order; the first one to throw skips the rest and
					// leads to a check-exception event.
					configured = agentCoreService.isConfigured();
					validConfiguration = agentCoreService.isConfigurationValid();
					isAgentCountLimitReached = agentCoreService.isAgentCountLimitReached();
				} catch ( RemoteException re ) {
					configCheckException = re.getMessage();
				} catch (Exception ex) {
					configCheckException = ex.getMessage() != null ? ex.getMessage() : ex.toString();
				}
				
				if ( configCheckException != null ) {
					firePropertyChange(AgentProperty.AGENT_CONFIGURE_CHECK_EXCEPTION.name(), null, configCheckException);
				} else {
					// Invalid configuration takes precedence over the count limit, which takes
					// precedence over wrong credentials. Example: configured true, valid false and
					// limit reached gives AGENT_CONFIGURE_INVALID_CONFIG.
					if ( configured && ! validConfiguration ) {
						// Configuration error
						firePropertyChange(AgentProperty.AGENT_CONFIGURE_INVALID_CONFIG.name(), null, true);
					} else if( isAgentCountLimitReached){
						// Agent count limit reached
						firePropertyChange(AgentProperty.AGENT_COUNT_LIMIT_REACHED.name(), null, true);
					}else {
						// Credentials are wrong
						firePropertyChange(AgentProperty.AGENT_CONFIGURE_INCORRECT_CREDENTIALS.name(), null, true);
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Reads the core's state once at startup and fires INIT_* events for InitializeUIListener;
	 * done() then completes startup on the event thread.
	 */
	class InitializeJob extends SwingWorker<String, Void> {

		private MainWindow mainWin;
		
		public InitializeJob(MainWindow mainWin) {
			this.mainWin = mainWin;
		}
		
		@Override
		protected String doInBackground() throws Exception {

			String statusStr = null;
			ExternalService agentCoreService = null;
			String icsUrl = null; 
			
			try {
				// If the service is obtained but reading the master URL fails, icsUrl stays null
				// while the service is kept, so the status is still read.
				agentCoreService = Common.getAgentCoreService();
				icsUrl = agentCoreService.getMasterUrl();
			} catch (RemoteException re) {
				_LOGGER.warn(re.getMessage(), re);
			} catch (Exception e) {
				_LOGGER.warn(e.getMessage(), e);
			} 
			
			// A null service means the core is not reachable, and only INIT_AGENTCORE_DOWN is
			// fired.
			if ( agentCoreService == null ) {
				firePropertyChange(AgentProperty.INIT_AGENTCORE_DOWN.name(), null, true);
			} else {
				// The AgentCore is in some state - retrieve and store the value
				
				Status status = null;
				try {
					status = agentCoreService.getStatus().getStatus();
					statusStr = status.name();

				} catch (RemoteException e) {
					_LOGGER.error("Getting of AgentCore's status fails.", e); 
					statusStr = AgentManagerStatus.ERROR_GETTING_AGENT_CORE_STATUS.name();
				} catch (Exception e) {
					_LOGGER.error(e.getMessage(), e);
					statusStr = AgentManagerStatus.ERROR_GETTING_AGENT_CORE_STATUS.name();
				}
				
				// The status event is fired before any panel event, so the status line is set
				// before the first panel switch.
				firePropertyChange(AgentProperty.INIT_SET_STATUS.name(), null, statusStr);
				
				if ( Status.NO_CONNECTIVITY.name().equalsIgnoreCase(statusStr) ) {

					Map<String, String> proxySettings = null;
					try {
						proxySettings = agentCoreService.getProxySettings();
					} catch (RemoteException re2) {
						_LOGGER.error(re2.getMessage(), re2);
					} catch (Exception e2) {
						_LOGGER.error(e2.getMessage(), e2);
					}
					
					// Figure out whether we got no connectivity because a proxy is being used.
					String proxyHost = null;
					if ( proxySettings != null ) {
						proxyHost = proxySettings.get("InfaAgent.ProxyHost");
					}
					if ( proxyHost != null && ! proxyHost.trim().isEmpty() ) {
						// A proxy is being used.
						// But it might just be that the proxy host is down though.
						firePropertyChange(AgentProperty.INIT_NO_CONNECTIVITY_USING_PROXY.name(), null, null);
					} else {
						// No proxy has been entered - pass on the ICS URL so the proxy settings can be detected.
						firePropertyChange(AgentProperty.INIT_NO_CONNECTIVITY_WITHOUT_PROXY.name(), null, icsUrl);
					} 
				} else if ( AgentManagerStatus.ERROR_GETTING_AGENT_CORE_STATUS.name().equalsIgnoreCase(statusStr) ) {
					firePropertyChange(AgentProperty.INIT_ERROR_GETTING_AGENT_CORE_STATUS.name(), null, null);
				} else {
						
					// Let the client know so it switches the body panel. Also, let the user know is the 
					// agent is configured yet.
	
					boolean configured = false;
					try {
						// A failed check leaves configured false, so errors here are handled as
						// not configured and lead to Login.
						configured = agentCoreService.isConfigured();
					} catch (RemoteException e) {
						_LOGGER.error(e.getMessage(), e);
					} catch (Exception e) {
						_LOGGER.error(e.getMessage(), e);
					}
					
					if ( ! configured ) {
						firePropertyChange(AgentProperty.INIT_NOT_CONFIGURED.name(), null, true);
					} else {
						
						// Yes, the agent even is configured. But is it valid?
						boolean configurationValid = false;
						
						try {
							// Likewise, a failed validity check counts as an invalid
							// configuration.
							configurationValid = agentCoreService.isConfigurationValid();
						} catch (RemoteException e) {
							_LOGGER.error(e.getMessage(), e);
						} catch (Exception e) {
							_LOGGER.error(e.getMessage(), e);
						}
						
						if ( ! configurationValid ) {
							firePropertyChange(AgentProperty.INIT_INVALID_CONFIGURATION.name(), null, true);
						} else {
							firePropertyChange(AgentProperty.INIT_CONFIGURED.name(), null, true);
						}
					}
				}
			}
			return null;
		}	
		
		@Override
		protected void done() {
			super.done();
			
			// The tray is set up here, once, after the first state is known; if adding fails,
			// systemTraySupported turns false and later tray updates are skipped.
			if ( mainWin.systemTraySupported )  {
				mainWin.createTrayIcon(mainWin.createSystemTrayPopupMenu());
			}
			
			// Keep polling the agent core status from now on
			mainWin.continueUpdateAgentCoreStatus();
			
			// Tray balloon messages are shown only once the UI is initialized
			mainWin.setInitialized(true);
			
			mainWin.show();
		}
		
	}
	
	private synchronized void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public synchronized boolean isShutdownInProgress() {
		return shutdownInProgress;
	}

	public synchronized void setShutdownInProgress(boolean shutdownInProgress) {
		this.shutdownInProgress = shutdownInProgress;
	}

	public synchronized boolean isUseProxy() {
		return useProxy;
	}

	public synchronized void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}	
	
	/**
	 * Reads one property from the agent ini file through the agentmgr Common; a read failure is
	 * logged and the default returned, so createUI treats a missing file as token mode off.
	 */
	public String getAgentProperty(String propertyName, String defaultValue) {
		try {	
			Properties agentIniProperties = com.valmeto.saas.infaagentv3.agentmgr.Common.getAgentIniProperties();
			String value = agentIniProperties.getProperty(propertyName, defaultValue);
			return value;
		} catch (IOException|AgentCoreException ex) {
			// Log and return default
			_LOGGER.error("Failed to load agent ini file, error:"+ex);
			return defaultValue;
		}
	}
}
