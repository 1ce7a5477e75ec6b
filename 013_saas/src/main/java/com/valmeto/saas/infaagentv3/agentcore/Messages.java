/*
 * Gathers the text the agent core writes to logs, audit records and exceptions: messages about
 * Tomcat control, RMI startup, proxies, connectivity checks, upgrades, packages and agent groups.
 * Constants come in two kinds. Some hold finished English sentences that can be printed as they
 * are. Others hold dotted lowercase keys such as "audit.upgrade.tomcat", which read as identifiers
 * and not as sentences. The static methods at the end build sentences from their arguments by
 * concatenation or String.format. Every member is static and no member changes state, so nothing
 * here depends on call order.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import com.valmeto.saas.infaagent.packages.PackageIdentifier;

/**
 * Has only static constants and stateless static methods, so callers use it through the class
 * name; an instance built from the default constructor would carry nothing.
 */
public class Messages {

  /** ********************* DEBUG ******************** */

  /**************************************************************************************
   * Agent Core.
   **************************************************************************************/

  public static final String AGENTCORE_DEBUG_STARTED_TOMCAT_WAIT_FOR_IT_TO_BE_READY = "Started tomcat, wait for it to be ready.";
  /**
   * Constants in this debug group are complete sentences with no placeholders, so any detail such
   * as a path or count must come from the caller or from one of the builder methods below.
   */
  public static final String AGENTCORE_DEBUG_CREATE_AN_EXIT_MARKER = "Create an exit marker.";
  public static final String AGENTCORE_DEBUG_WAIT_FOR_JOBS_TO_FINISH_RUNNING = "Wait for jobs to finish running.";
  /**
   * The name says shut down Tomcat, but the text only announces entry into the shutdown logic; the
   * text, not the name, is what appears in the output.
   */
  public static final String AGENTCORE_DEBUG_SHUTDOWN_TOMCAT = "Entering Apache Tomcat shutdown logic.";
  /**
   * Takes no URL, unlike getTestConnectivityMessage and getTestConnectivitySucceedMessage further
   * down, which embed the URL passed in; this one only reports the outcome across all URLs.
   */
  public static final String AGENTCORE_DEBUG_NO_URLS_HAS_CONNECTIVITY = "No urls has connectivity.";
  /**
   * The proxy sentences here carry no host, port or path; getUseProxy, getUseProxyDetail and
   * getUseProxyFile supply those when the details are at hand.
   */
  public static final String AGENTCORE_DEBUG_NOT_USE_PROXY = "Not using proxy.";
  public static final String AGENTCORE_DEBUG_PROXY_FILE_NOT_EXIST = "Proxy setting file does not exist.";
  /**
   * Covers a proxy file that exists but lacks a host or port, while the entry above covers a
   * missing file; the two texts tell those failure cases apart.
   */
  public static final String AGENTCORE_DEBUG_PROXY_NO_HOST_OR_PORT = "Proxy setting file contains no host or port.";
  public static final String AGENTCORE_DEBUG_ASK_TOMCAT_MANAGER_SHUTDOWN_TOMCAT = "Ask the Tomcat Manager to shut down Apache Tomcat.";
  /**
   * Says nothing about the sleep's length; any interval has to be logged separately if it is
   * needed.
   */
  public static final String AGENTCORE_DEBUG_SLEEP_BEFORE_MAINTENANCE_LOOP = "Sleep a while before running the maintenance loop again.";
  public static final String AGENTCORE_DEBUG_AGENT_CORE_CHECKING_UPGRADE = "Checking upgrade...";
  /**
   * The three "Checking ..." texts end with an ellipsis and name the area checked: versions,
   * packages or configuration. This lets interleaved log lines be traced to one check.
   */
  public static final String AGENTCORE_DEBUG_AGENT_CORE_CHECKING_PACKAGE_UPGRADE= "Checking package upgrade...";
  public static final String AGENTCORE_DEBUG_AGENT_CORE_CHECKING_CONFIGURATION_CHANGE = "Checking configuration...";
  /**
   * Unlike the lines above, this text gives a reason for the configuration check, namely that the
   * agent has just registered.
   */
  public static final String AGENTCORE_DEBUG_FIRST_TIME_LOGIN_CHECK_CONFIGURATIONS = "Agent just registered itself. Make sure its configuration is up to date.";
  /**
   * Lacks the AGENTCORE_DEBUG_ prefix but sits in the debug group; its text names no path, whereas
   * getFileNotExists embeds the file in brackets.
   */
  public static final String TOMCAT_PID_FILE_NOT_EXISTS = "Tomcat pid file does not exist.";

  /** ********************* INFO ********************* */
  public static final String AGENTCORE_CANNOT_CREATE_DIR = "agentcore.cannot.create.dir";

  /**
   * Holds a dotted key even though it sits among plain sentences under the INFO heading, as does
   * the entry just above it; both are typed String, so only the value shows which kind a constant
   * is.
   */
  public static final String AGENTCORE_RESTART_FOR_CONFIGURATION = "agentcore.restart.for.configuration";
  public static final String AGENTCORE_INFO_ADD_EXECUTE_PERMISSION_TO_THE_EXECUTABLES = "Add execute permission to the executables.";
  public static final String AGENTCORE_INFO_COPY_THE_NEW_ONE_TO_THE_EXISTING_LOCATION = "Copy the new one to the existing location.";
  /**
   * Read with the two entries above, this text names the steps used to swap in a new Tomcat:
   * remove the existing one, copy the new one into place and add execute permission.
   */
  public static final String AGENTCORE_INFO_REMOVE_EXISTING_TOMCAT = "Remove existing tomcat.";
  public static final String AGENTCORE_INFO_RESTART_AGENT_CORE_TO_FINISH_THE_COMPONENT_UPGRADE = "Restart AgentCore to finish the component upgrade.";
  public static final String AGENTCORE_INFO_CREATE_COMPONENT_UPGRADE_MARKER = "Create component upgrade marker.";
  /**
   * These three carry DEBUG in their names but sit under the INFO heading; the heading is only a
   * source comment and sets no log level, which comes from the call that logs the text.
   */
  public static final String AGENTCORE_DEBUG_COPY_JRE_TO_JRE3_IN_THE_FULLUPGRADE_DIRECTORY = "Copy jre to jre3 in the fullupgrade directory.";
  public static final String AGENTCORE_DEBUG_COPY_MAIN_TO_MAIN3_IN_THE_FULLUPGRADE_DIRECTORY = "Copy main to main3 in the fullupgrade directory.";
  /**
   * The text names main3 and jre3 as directories that must be absent before copying; the two
   * entries above name jre3 and main3 as copy targets inside the fullupgrade directory.
   */
  public static final String AGENTCORE_DEBUG_MAKE_SURE_MAIN3_AND_JRE3_DO_NOT_EXIST = "Make sure main3 and jre3 do not exist.";
  public static final String AGENTCORE_INFO_MAJOR_UPGRADE_SUCCEEDED = "Major upgrade succeeded.";
  /**
   * Refers to all package metadata after a full upgrade; the entry below refers only to the
   * affected metadata after a component upgrade, so the two texts separate the scopes.
   */
  public static final String AGENTCORE_INFO_REMOVE_ALL_PACKAGES_METADATA = "Remove all packages metadata after a full upgrade.";

  public static final String AGENTCORE_INFO_REMOVE_PACKAGES_METADATA_AFTER_COMPONENT_UPGRADE = "Remove affected packages metadata caused by an upgrade.";
  /**
   * Pairs with AGENTCORE_INFO_RESTART_AGENT_CORE_TO_FINISH_THE_COMPONENT_UPGRADE above; the two
   * differ only in naming a full or a component upgrade.
   */
  public static final String AGENTCORE_INFO_RESTART_AGENT_CORE_TO_FINISH_THE_FULL_UPGRADE = "Restart AgentCore to finish the full upgrade.";
  public static final String AGENTCORE_INFO_WAIT_FOR_AGENT_MANAGER_TO_SHUTDOWN = "Wait for Agent Manager to shutdown.";
  public static final String AGENTCORE_INFO_CREATE_A_UPGRADE_READY_MARKER = "Create a upgrade-ready marker.";
  /**
   * The text matches the upgrade-ready marker line above with "for restart purpose" added, so the
   * log tells a marker written for restart apart from one written for upgrade.
   */
  public static final String AGENTCORE_INFO_CREATE_A_RESTART_MARKER = "Create a upgrade-ready marker for restart purpose.";
  public static final String AGENTCORE_INFO_CREATE_A_MAJOR_UPGRADE_MARKER = "Create a major-upgrade marker.";
  public static final String AGENTCORE_INFO_UPGRADE_AGENT_CORE_AGENT_MGR = "Upgrade AgentCore & AgentMgr.";
  /**
   * From here to the Tomcat entries the texts come in pairs, "Upgrade X." and "Upgrade X
   * successfully.", for misc, database, rdtm, drivers and Tomcat. The dotted audit keys further
   * down follow the same pairing.
   */
  public static final String AGENTCORE_INFO_UPGRADE_MISC_COMPONENT_SUCCESSFULLY = "Upgrade misc component successfully.";
  public static final String AGENTCORE_INFO_UPGRADE_MISC_COMPONENT = "Upgrade misc component.";
  public static final String AGENTCORE_INFO_UPGRADE_DATABASE_COMPONENT_SUCCESSFULLY = "Upgrade database component successfully.";
  public static final String AGENTCORE_INFO_UPGRADE_DATABASE_COMPONENT = "Upgrade database component.";
  public static final String AGENTCORE_INFO_UPGRADE_RDTM_SUCCESSFULLY = "Upgrade rdtm successfully.";
  public static final String AGENTCORE_INFO_UPGRADE_RDTM = "Upgrade rdtm.";
  public static final String AGENTCORE_INFO_UPGRADE_DRIVERS_SUCCESSFULLY = "Upgrade drivers successfully.";
  public static final String AGENTCORE_INFO_UPGRADE_DRIVERS = "Upgrade drivers.";
  public static final String AGENTCORE_INFO_UPGRADE_TOMCAT_SUCCESSFULLY = "Upgrade tomcat successfully.";
  public static final String AGENTCORE_INFO_UPGRADE_TOMCAT = "Upgrade tomcat.";
  /**
   * Plain sentence; its counterpart AUDIT_AGENT_VERSION_OUT_OF_DATE further down is a key, so the
   * log and audit streams get different forms.
   */
  public static final String AGENTCORE_INFO_AGENT_REQUIRES_A_FULL_UPGRADE = "Agent requires a full upgrade.";
  public static final String AGENTCORE_INFO_SHUT_DOWN_AGENT_CORE = "Shutting down Agent Core";
  public static final String AGENTCORE_INFO_AGENT_CORE_S_RMI_STARTED_UP = "Agent Core's RMI started up.";
  public static final String AGENTCORE_INFO_STARTING_RMI_SERVER = "Starting RMI server...";
  /**
   * The alternative to the "Starting RMI server..." text just above: one names a fresh start and
   * this one names reuse of a server started earlier.
   */
  public static final String AGENTCORE_INFO_RMI_SERVER_STARTED_EARLIER_SO_JUST_REUSE_IT = "RMI server started earlier, so just reuse it.";
  public static final String AGENTCORE_INFO_AGENT_CORE_COMPONENT_UPGRADE_SUCCEEDED = "AgentCore component upgrade succeeded.";
  /**
   * Names the agent not being ready as the reason the check was skipped, which tells it apart from
   * AGENTCORE_ERROR_CANNOT_CHECK_UPGRADE_PROPERLY, where a check was tried and failed.
   */
  public static final String AGENTCORE_INFO_CANNOT_CHECK_UPGRADE_BECAUSE_THE_AGENT_IS_NOT_READY = "Cannot check upgrade because the Agent is not ready.";
  public static final String AGENTCORE_INFO_AGENT_CORE_IS_SHUTTED_DOWN = "Agent Core has shut down.";
  public static final String AGENTCORE_INFO_PLUGIN_FOLDER_IN_TOMCAT = "Copy existing plugins folder in the new tomcat directory";
  public static final String AGENTCORE_INFO_DATABASE_DATA_FOLDER = "Copy existing database data files to the new database directory";
  /**
   * Ends in a colon with no trailing space, so a caller appending a script name gets "Executing
   * package script:name" unless it adds the space itself.
   */
  public static final String AGENTCORE_INFO_RUNNING_PACKAGE_SCRIPT = "Executing package script:";

  /**
   * A dotted key split over two lines; the split does not change the value.
   */
  public static final String AGENTCORE_INFO_CONFIG_OUT_OF_SYNC =
      "agentcore.config.out.of.sync";

  /** ********************* WARN ********************* */

  public static final String AGENTCORE_WARN_AGENT_CORE_COMPONENT_UPGRADE_FAILED = "AgentCore component upgrade failed.";
  /**
   * Each warning here is a sentence with no placeholder, so the failing step is known only from
   * which constant was chosen, together with any exception logged beside it.
   */
  public static final String AGENTCORE_WARN_MAJOR_UPGRADE_FAILED = "Major upgrade failed.";
  public static final String AGENTCORE_WARN_CANNOT_LOG_UPGRADE_STATUS_TO_THE_SERVER = "Cannot log upgrade status to the server.";
  public static final String AGENTCORE_WARN_CANNOT_ABORT_CURRENT_INSTANCE_OF_AGENT_CORE = "Cannot abort current instance of AgentCore.";
  public static final String AGENTCORE_WARN_CANNOT_CREATE_A_MARKER_FOR_EXIT = "Cannot create a marker for exit.";
  public static final String AGENTCORE_WARN_CANNOT_SEND_NEWEST_AGENT_VERSION_TO_THE_SERVER = "Cannot send newest agent version to the server.";
  /**
   * Twin of the newest-agent-version warning above; one covers the version and this one covers the
   * package list sent to the server.
   */
  public static final String AGENTCORE_WARN_CANNOT_SEND_NEWEST_AGENT_PACKAGE_LIST_TO_THE_SERVER = "Cannot send newest agent package list to the server.";
  public static final String AGENTCORE_WARN_CANNOT_READ_THE_CONNECTIVITY_TEST_URLS_FILE = "Cannot read the connectivity test urls file.";
  /**
   * Describes the retry case, in which Tomcat is aborted and started again;
   * AGENTCORE_ERROR_CANNOT_RECEIVE_TOMCAT_GIVEUP below is the text for when retrying ends.
   */
  public static final String AGENTCORE_WARN_CANNOT_RECEIVE_TOMCAT_RETRY = "Cannot receive notification from tomcat, so abort it and start it again.";

  /** ********************* ERROR ******************** */

  public static final String AGENTCORE_ERROR_RMI_REGISTRY_CANNOT_BE_CREATED = "RMI registry cannot be created.";
  /**
   * Ends in a colon and a space so that an exception message can be appended directly, for example
   * "Shell exception: " + e.getMessage().
   */
  public static final String AGENTCORE_ERROR_SHELL_EXCEPTION = "Shell exception: ";
  public static final String AGENTCORE_ERROR_ERROR_INITIALIZING_AGENT_CORE = "Error initializing Agent Core.";
  public static final String AGENTCORE_ERROR_CANNOT_CHECK_UPGRADE_PROPERLY = "Cannot check upgrade properly.";
  public static final String AGENTCORE_ERROR_ERROR_SHUTTING_DOWN_AGENT_CORE = "Error shutting down Agent Core.";
  public static final String AGENTCORE_ERROR_FAILED_TO_CONFIGURE = "Failed to configure.";
  /**
   * Plain sentence; the console login outcomes further down use the keys CAM_LOGIN_SUCCEEDS and
   * CAM_LOGIN_FAILS instead.
   */
  public static final String AGENTCORE_ERROR_FAIL_TO_LOGIN = "Fail to login.";
  public static final String AGENTCORE_ERROR_CANNOT_SAVE_RMI_S_INFO_FILE = "Cannot save RMI's info file.";
  /**
   * Declared as Object rather than String, as are the next two, so a caller that needs a String
   * must cast or call toString(). Concatenation and any method taking Object accept it directly.
   */
  public static final Object AGENTCORE_ERROR_CANNOT_READ_PROXY = "Cannot read the proxy setting file.";
  public static final Object AGENTCORE_ERROR_UNABLE_DECRYPT_PROXY_PASSWORD = "Unable to decrypt proxy password.";
  /**
   * Declared Object like the two above; its text marks the end of the retries described by
   * AGENTCORE_WARN_CANNOT_RECEIVE_TOMCAT_RETRY.
   */
  public static final Object AGENTCORE_ERROR_CANNOT_RECEIVE_TOMCAT_GIVEUP = "Cannot receive notification from tomcat and we have retried a few times, so now we give up.";
  /**
   * The text says the proxy configuration will not be used, so it describes going on without a
   * proxy and not a fatal stop; its sentences are separated by two spaces.
   */
  public static final String AGENTCORE_ERROR_PROXY_CONFIGURATION_ERROR = "An error occurred while configuring the proxy information.  The proxy configuration will not be used.";

  /**************************************************************************************
   * Audit messages.
   **************************************************************************************/

  public static final String AUDIT_UPGRADE_AGENT_CORE_AGENT_MGR = "audit.upgrade.agent.core.agent.mgr";
  public static final String AUDIT_UPGRADE_MISC_COMPONENT_SUCCESSFULLY = "audit.upgrade.misc.component.successfully";
  public static final String AUDIT_UPGRADE_MISC_COMPONENT = "audit.upgrade.misc.component";
  /**
   * The component pairs mirror the INFO sentences above (Upgrade X / Upgrade X successfully), but
   * here each side is a key, so the audit and log wording can differ.
   */
  public static final String AUDIT_UPGRADE_DATABASE_COMPONENT_SUCCESSFULLY = "audit.upgrade.database.component.successfully";

  public static final String AUDIT_UPGRADE_DATABASE_COMPONENT = "audit.upgrade.database.component";
  public static final String AUDIT_UPGRADE_RDTM_SUCCESSFULLY = "audit.upgrade.rdtm.successfully";
  public static final String AUDIT_UPGRADE_RDTM = "audit.upgrade.rdtm";
  public static final String AUDIT_UPGRADE_DRIVERS_SUCCESSFULLY = "audit.upgrade.drivers.successfully";
  public static final String AUDIT_UPGRADE_DRIVERS = "audit.upgrade.drivers";
  public static final String AUDIT_UPGRADE_TOMCAT_SUCCESSFULLY = "audit.upgrade.tomcat.successfully";
  public static final String AUDIT_UPGRADE_TOMCAT = "audit.upgrade.tomcat";
  public static final String AUDIT_THE_UPGRADE_WAS_SUCCESSFUL = "audit.the.upgrade.was.successful";
  public static final String AUDIT_AN_AGENT_CORE_COMPONENT_UPGRADE_WAS_ATTEMPTED = "audit.an.agent.core.component.upgrade.was.attempted";
  public static final String AUDIT_MAJOR_UPGRADE_ATTEMPTED = "audit.major.upgrade.attempted";
  public static final String AUDIT_AGENT_STARTS_UP = "audit.agent.starts.up";
  /**
   * The key reads "audit.agent.shutdown.down" exactly as written; any lookup has to match that
   * text.
   */
  public static final String AUDIT_AGENT_SHUTDOWN_DOWN = "audit.agent.shutdown.down";
  public static final String AUDIT_SHUTDOWN_TOMCAT = "audit.shutdown.tomcat";
  public static final String AUDIT_THE_UPGRADE_WAS_NOT_SUCCESSFUL_AND_NO_UPGRADE_LOGS_IS_CREATED = "audit.the.upgrade.was.not.successful.and.no.upgrade.logs.is.created";
  /**
   * The name says START_UP but the key reads "audit.tomcat.started.up", and the next entry uses
   * "audit.tomcat.started"; the two keys differ by the final segment.
   */
  public static final String AUDIT_TOMCAT_START_UP = "audit.tomcat.started.up";
  public static final String AUDIT_TOMCAT_STARTED = "audit.tomcat.started";
  public static final String AUDIT_AGENT_WAIT_FOR_JOBS_TO_FINISH = "audit.agent.wait.for.jobs.to.finish";
  /**
   * The key covers Tomcat being treated as dead because its heartbeats stopped;
   * AUDIT_WAITED_TOO_LONG_JUST_SHUT_TOMCAT_DOWN below covers a forced shutdown after a wait.
   */
  public static final String AUDIT_TOMCAT_IS_NOT_SENDING_HEART_BEATS_TO_AGENT_CORE_SO_ASSUME_IT_IS_DEAD = "audit.tomcat.is.not.sending.heart.beats.to.agent.core.so.assume.it.is.dead";
  public static final String AUDIT_WAITED_TOO_LONG_JUST_SHUT_TOMCAT_DOWN = "audit.waited.too.long.just.shut.tomcat.down";
  public static final String AUDIT_PREPARING_FILES_FOR_FULL_UPGRADE = "audit.preparing.files.for.full.upgrade";
  public static final String AUDIT_WAIT_FOR_AGENT_MANAGER_TO_SHUTDOWN = "audit.wait.for.agent.manager.to.shutdown";
  public static final String AUDIT_PACKAGE_STATUS_RESPONSE_INVALID = "audit.package.status.response.invalid";
  public static final String AUDIT_AGENT_PLATFORM = "audit.agent.platform";
  public static final String AUDIT_FAILED_TO_LOAD_PROPERTIES = "audit.failed.to.load.properties";
  /**
   * Paired with the load-failure key above;
   * AGENTCORE_EXCEPTION_CANNOT_LOAD_AGENT_CORE_S_PROPERTIES and its store twin further down are
   * the exception-side keys for similar failures.
   */
  public static final String AUDIT_FAILED_TO_STORE_PROPERTIES = "audit.failed.to.store.properties";
  public static final String AUDIT_FILE_SUCCESSFULLY_REMOVED = "audit.file.successfully.removed";
  public static final String AUDIT_FAILED_TO_REMOVE_FILE = "audit.failed.to.remove.file";
  public static final String AUDIT_FILE_PRESENT_START_FIX = "audit.file.present.start.fix";
  /**
   * Sentence form of a similar failure is built by getFailToReplaceExistingFile, which embeds the
   * file and the reason.
   */
  public static final String AUDIT_FAILED_REPLACE_EXISTING_FILE = "audit.failed.replace.existing.file";
  public static final String AUDIT_FAILED_EXECUTE_PACKAGE_SCRIPT = "audit.failed.execute.package.script";
  public static final String AUDIT_NOT_SUCCESSFUL = "audit.not.successful";
  public static final String AUDIT_AGENT_CONFIG_DIFFERENT = "audit.agent.config.different";
  public static final String AUDIT_UPGRADE_STATUS_CHANGE = "audit.upgrade.status.change";
  public static final String AUDIT_FAILED_UPGRADE = "audit.failed.upgrade";
  /**
   * Failure keys for upgrade, package upgrade and configuration change each come twice: plain and
   * "with.cause". The key alone shows whether a cause is reported.
   */
  public static final String AUDIT_FAILED_UPGRADE_WITH_CAUSE = "audit.failed.upgrade.with.cause";
  public static final String AUDIT_FAILED_PACKAGE_UPGRADE = "audit.failed.package.upgrade";
  public static final String AUDIT_FAILED_PACKAGE_UPGRADE_WITH_CAUSE = "audit.failed.package.upgrade.with.cause";
  public static final String AUDIT_FAILED_CONFIGURATION_CHANGE = "audit.failed.configuration.change";
  public static final String AUDIT_FAILED_CONFIGURATION_CHANGE_WITH_CAUSE = "audit.failed.configuration.change.with.cause";

  /**
   * The three package-status keys name successful, not found and not available;
   * AUDIT_PACKAGE_STATUS_RESPONSE_INVALID above covers a response that could not be used.
   */
  public static final String AUDIT_PACKAGE_STATUS_SUCCESSFUL = "audit.package.status.successful";
  public static final String AUDIT_PACKAGE_STATUS_NOT_FOUND = "audit.package.status.not.found";
  public static final String AUDIT_PACKAGE_STATUS_NOT_AVAILABLE = "audit.package.status.not.available";

  /**
   * The name spells MAXIMUM but the key uses "max", so "audit.exceeded.max.alive.attempts" is the
   * text to match.
   */
  public static final String AUDIT_EXCEEDED_MAXIMUM_ALIVE_ATTEMPTS = "audit.exceeded.max.alive.attempts";
  public static final String AUDIT_AGENT_VERSION_OUT_OF_DATE = "audit.agent.version.out.of.date";
  public static final String AUDIT_AGENT_UPDATED_CONFIGURATION = "audit.agent.updated.configuration";
  public static final String AUDIT_FAILED_UPGRADE_LOG_CANNOT_BE_READ = "audit.failed.upgrade.log.cannot.be.read";
  /**
   * A key with the same topic as getAgentCannotUpgradeBasedOnMetrics below, which returns a fixed
   * English sentence instead.
   */
  public static final String AUDIT_CANNOT_SUCCEED_BASED_ON_METRICS = "audit.cannot.succeed.based.on.metrics";
  public static final String AUDIT_UPGRADE_DELAY = "audit.upgrade.delay";
  /**
   * The name says DOWNLOADING_URL but the key is "audit.download.url".
   */
  public static final String AUDIT_DOWNLOADING_URL = "audit.download.url";

  public static final String AUDIT_FAILED_TO_FIX_LAX_PROPERTIES = "audit.failed.to.fix.lax.properties";
  /**
   * Written without spaces around "=", which makes no difference to the value.
   */
  public static final String AUDIT_DIFFERENCES_IN_AGENT_AND_ORG_PACKAGE_LIST="audit.differences.in.agent.and.org.package.list";

  public static final String AUDIT_REPORT_ADD_PACKAGE = "audit.report.add.package";
  public static final String AUDIT_REPORT_REMOVE_PACKAGE = "audit.report.remove.package";
  /**
   * The key includes an "agent" segment that the constant name leaves out.
   */
  public static final String AUDIT_JAVA_VERSION = "audit.agent.java.version";
    

  /**************************************************************************************
   * AgentES messages.
   **************************************************************************************/

  /** ********************* ERROR ******************** */
  public static final String AGENTES_ERROR_ERROR_OCCURED_DURING_CREATE_AGENT_REQUEST = "Error occured during create agent request.";
  public static final String AGENTES_ERROR_CANNOT_SETUP_AGENT_S_PROPERTIES = "Cannot setup agent's properties.";
  public static final String AGENTES_ERROR_ERROR_OCCURED_WHEN_CREATING_AGENT_WITH_ONLY_ORG_INFO = "Error occured when creating agent with only org info.";


  /** ********************* EXCEPTIONS ********************* */

  public static final String NO_VERSION_FILE_PROVIDED = "agentcore.exception.no.version.file.provided";
  public static final String AGENTES_EXCEPTION_INVALID_AGENT_VERSION = "agentcore.exception.invalid.agent.version";

  /**
   * The name mentions an INI file, but the key only says the service URL was not found.
   */
  public static final String SERVICE_URL_NOT_IN_INI_FILE  = "agentcore.exception.service.url.not.found";
  /**
   * Key form of a property-file read error; getErrorReadingPropertyFile below builds a sentence
   * that also names the path.
   */
  public static final String AGENTCORE_EXCEPTION_ERROR_READING_PROP_FILE = "agentcore.exception.error.reading.property.file";



  /**************************************************************************************
   * AgentCore exceptions.
   **************************************************************************************/

  public static final String AGENTCORE_EXCEPTION_UNABLE_TO_PATCH_THE_MISC_COMPONENT = "agentcore.exception.unable.to.patch.misc.component";
  public static final String AGENTCORE_EXCEPTION_FAIL_TO_PATCH_RDTM_WITH_THE_RDTM_EXTRA = "agentcore.exception.fail.to.patch.rdtm.with.rdtm.extra";
  public static final String AGENTCORE_EXCEPTION_FAIL_TO_PATCH_RDTM_WITH_THE_RDTM_IN_THE_UPGRADE_PACKAGE = "agentcore.exception.fail.to.patch.rdtm.in.upgrade.package";
  public static final String AGENTCORE_EXCEPTION_CANNOT_ADD_EXECUTE_PERMISSION = "agentcore.exception.cannot.add.execute.permission";
  public static final String AGENTCORE_EXCEPTION_CANNOT_COPY_TOMCAT = "agentcore.exception.cannot.copy.tomcat";
  /**
   * The name says RENAME but the key says "cannot.remove.existing.tomcat"; the drivers entry two
   * lines down has the same difference.
   */
  public static final String AGENTCORE_EXCEPTION_CANNOT_RENAME_EXISTING_TOMCAT = "agentcore.exception.cannot.remove.existing.tomcat";
  public static final String AGENTCORE_EXCEPTION_CANNOT_COPY_DRIVERS = "agentcore.exception.cannot.copy.drivers";
  public static final String AGENTCORE_EXCEPTION_CANNOT_RENAME_EXISTING_DRIVERS = "agentcore.exception.cannot.remove.existing.drivers";
  /**
   * The key includes "after.upgrade", which the constant name does not show.
   */
  public static final String AGENTCORE_EXCEPTION_CANNOT_CREATE_COMPONENT_UPGRADE_MARKER = "agentcore.exception.cannot.create.component.after.upgrade.marker";
  public static final String AGENTCORE_EXCEPTION_CANNOT_CLOSE_THE_TEMPORARY_AGENT_S_VERSION_FILE = "agentcore.exception.cannot.close.agent.version.file";
  public static final String AGENTCORE_EXCEPTION_CANNOT_CREATE_A_TEMPORARY_AGENT_S_VERSION_FILE = "agentcore.exception.cannot.create.agent.version.file";
  public static final String AGENTCORE_EXCEPTION_CANNOT_COPY_THE_NEW_AGENT_MANAGER_DIRECTORY = "agentcore.exception.cannot.copy.new.agent.manager.dir";
  public static final String AGENTCORE_EXCEPTION_CANNOT_COPY_THE_NEW_AGENT_CORE_DIRECTORY = "agentcore.exception.cannot.copy.new.agent.core.dir";
  /**
   * The key covers an upgrade-script update failure; getReplaceUpgradeScriptMessage builds the
   * sentence that names the script path for the step itself.
   */
  public static final String AGENTCORE_EXCEPTION_CANNOT_UPDATE_THE_UPGRADE_SCRIPT = "agentcore.exception.cannot.update.upgrade.script";

  public static final String AGENTCORE_EXCEPTION_CANNOT_CONSTRUCT_A_FILEPATH_FOR_DOWNLOADED_FILE = "agentcore.exception.cannot.construct.path.for.file";
  /**
   * Key for a missing upgrade-package URL; AGENTCORE_EXCEPTION_INVALID_URL below covers a URL that
   * is present but rejected.
   */
  public static final String AGENTCORE_EXCEPTION_NO_URL_IS_GIVEN_TO_OBTAIN_THE_UPGRADE_PACKAGE = "agentcore.exception.no.url.for.upgrade.package";

  public static final String AGENTCORE_EXCEPTION_CANNOT_LOAD_AGENT_CORE_S_PROPERTIES = "agentcore.exception.cannot.load.agent.core.props";
  public static final String AGENTCORE_EXCEPTION_CANNOT_STORE_AGENT_CORE_S_PROPERTIES = "agentcore.exception.cannot.store.agent.core.props";
  public static final String AGENTCORE_EXCEPTION_CANNOT_CREATE_A_MARKER_FOR_UPGRADE = "agentcore.exception.cannot.create.marker.for.upgrade";
  public static final String AGENTCORE_EXCEPTION_CANNOT_CREATE_A_MARKER_FOR_MAJOR_UPGRADE = "agentcore.exception.cannot.create.marker.for.major.upgrade";

  /**
   * The key reads "cannot.get.servers.agent.package.list" and names the server, which the constant
   * name omits.
   */
  public static final String AGENTCORE_EXCEPTION_CANNOT_GET_AGENT_PACKAGE_LIST = "agentcore.exception.cannot.get.servers.agent.package.list";

  public static final String AGENTCORE_EXCEPTION_CANNOT_GET_SERVER_S_AGENT_VERSION = "agentcore.exception.cannot.get.server.s.agent.version";
  public static final String AGENTCORE_EXCEPTION_CANNOT_GET_COMPONENT_URLS = "agentcore.exception.cannot.get.component.urls";

  /**
   * Lacks the ".exception." segment that most of its neighbours carry: the value is only
   * "agentcore.illegal.versions".
   */
  public static final String AGENTCORE_EXCEPTION_ILLEGAL_VERSIONS = "agentcore.illegal.versions";

  public static final String AGENTCORE_EXCEPTION_CANNOT_GET_AGENT_S_VERSION = "agentcore.exception.cannot.get.agent.s.version";
  public static final String AGENTCORE_EXCEPTION_ILLEGAL_COMPONENT_URL_PAIR = "agentcore.exception.illegal.component.url.pair";

  /**
   * The configuration keys split into loading the local timestamp, fetching the newest timestamp
   * and fetching the newest configuration. The FAIL_STORE entries below cover writing these back.
   */
  public static final String AGENTCORE_EXCEPTION_FAIL_LOAD_AGENT_CONFIG_TIMESTAMP = "agentcore.exception.fail.to.load.agent.configuration.timestamp";
  public static final String AGENTCORE_EXCEPTION_FAIL_GET_NEWEST_CONFIG_TIMESTAMP = "agentcore.exception.fail.to.get.newest.configuration.timestamp";
  public static final String AGENTCORE_EXCEPTION_FAIL_GET_NEWEST_CONFIGURATION = "agentcore.exception.fail.to.get.newest.configuration";

  public static final String AGENTCORE_EXCEPTION_FAIL_ADD_PACKAGE_LOCAL_LIST = "agentcore.exception.fail.to.add.package.in.local.list";
  public static final String AGENTCORE_EXCEPTION_INVALID_URL = "agentcore.exception.invalid.url";
  /**
   * Key form; getChecksumFailMessage below builds the sentence with the downloaded path.
   */
  public static final String AGENTCORE_EXCEPTION_CHECKSUM_FAILED = "agentcore.exception.checksum.failed.for.package";
  public static final String AGENTCORE_EXCEPTION_FAIL_LOAD_PACKAGE_LIST_FILE = "agentcore.exception.fail.to.load.package.list.file";
  public static final String AGENTCORE_EXCEPTION_FAIL_LOAD_PACKAGE_INFO_FROM_PACKAGE = "agentcore.exception.fail.to.load.package.info.from.package";
  public static final String AGENTCORE_EXCEPTION_FAIL_REMOVE_PACKAGE_IN_LIST = "agentcore.exception.fail.to.remove.package.in.list";
  public static final String AGENTCORE_EXCEPTION_FAIL_STORE_AGENT_CONFIG = "agentcore.exception.fail.to.store.agent.config";
  public static final String AGENTCORE_EXCEPTION_FAIL_STORE_AGENT_CONFIG_TIMESTAMP = "agentcore.exception.fail.to.store.agent.config.timestamp";

  /**
   * Three keys for a required collaborator found null; each names its collaborator in its text.
   */
  public static final String AGENTCORE_EXCEPTION_AGENT_EXTERNAL_SERVICE_IS_NULL = "agentcore.exception.agent.external.service.is.null";
  public static final String AGENTCORE_EXCEPTION_AGENT_CORE_PUBLISHER_IS_NULL = "agentcore.exception.agent.core.publisher.is.null";
  public static final String AGENTCORE_EXCEPTION_TOMCAT_MANAGER_IS_NULL = "agentcore.exception.tomcat.manager.is.null";
  public static final String AGENTCORE_EXCEPTION_REQUESTED_PROPERTY_DOES_NOT_EXIST = "agentcore.exception.requested.property.does.not.exist";
  public static final String AGENTCORE_EXCEPTION_FAIL_COPY_SOURCE_FILE_TO_TARGET_FILE = "agentcore.exception.fail.to.copy.source.file.to.target.file";
  public static final String AGENTCORE_EXCEPTION_CANNOT_UNZIP_FILE = "agentcore.exception.cannot.unzip.file";
  public static final String AGENTCORE_EXCEPTION_CANNOT_GET_PROXY_SETTINGS = "agentcore.exception.cannot.get.proxy.settings";
  public static final String AGENTCORE_EXCEPTION_CANNOT_SAVE_PROXY_SETTINGS = "agentcore.exception.cannot.save.proxy.settings";

  /**
   * Key for package-list file creation; getFailToUpdatePackageListFile builds a sentence for
   * update failures with a reason.
   */
  public static final String AGENTCORE_EXCEPTION_FAIL_CREATE_PACKAGE_LIST_FILE = "agentcore.exception.fail.create.package.list.file";

  /**
   * A key, while getFailToCopyMessage and getFailToCopyFromToMessage return finished English
   * sentences for copy failures.
   */
  public static final String AGENTCORE_EXCEPTION_FAIL_TO_COPY_MESSAGE = "agentcore.exception.fail.to.copy.message";
  public static final String AGENTCORE_EXCEPTION_DOWNLOAD_FAILED_DUE_HTTP_RESP = "agentcore.exception.download.failed.due.http.response";
  /**
   * The two download keys split a failure caused by the HTTP response from a general download
   * failure; getDownloadFileError gives the sentence form with URL and error.
   */
  public static final String AGENTCORE_EXCEPTION_CANNOT_DOWNLOAD_UPGRADE_FILE = "agentcore.exception.cannot.download.upgrade.file";

  /**************************************************************************************
   * TomcatManager messages.
   **************************************************************************************/

  /** ********************* DEBUG ******************** */

  public static final String TM_DEBUG_TOMCAT_IS_ALREADY_DOWN = "Tomcat is already down.";
  /**
   * The Tomcat manager texts form start and stop triples: an action ("Shut down tomcat."), its
   * result ("is shut down") and a no-op case ("already down"), mirrored for start.
   */
  public static final String TM_DEBUG_TOMCAT_IS_SHUT_DOWN = "Tomcat is shut down.";
  public static final String TM_DEBUG_SHUT_DOWN_TOMCAT = "Shut down tomcat.";
  public static final String TM_DEBUG_TOMCAT_IS_ALREADY_STARTED = "Tomcat is already started.";
  public static final String TM_DEBUG_TOMCAT_IS_STARTED = "Tomcat is started.";
  public static final String TM_DEBUG_START_TOMCAT = "Start tomcat.";

  /**************************************************************************************
   * TomcatControlReceiver messages.
   **************************************************************************************/

  /** ********************* INFO ********************* */
  public static final String ACTR_INFO_WAIT_TOO_LONG_ABORT_TOMCAT = "Time expired for Tomcat to clean up itself, so we just abort it.";
  /** ********************* WARN ********************* */
  public static final String ACTR_WARN_WAIT_TOO_LONG_ABORT_TOMCAT = "Got interrupted while waiting for Tomcat to clean up itself, so we just abort it.";

  /**************************************************************************************
   * Common exceptions.
   **************************************************************************************/

  // These exceptions won't output to the user except there are bugs..
  public static final String COMMON_EXCEPTION_NEED_TO_SET_THE_AGENT_S_MAIN_DIRECTORY_BEFORE_GETTING_THE_PROPERTY = "Need to set the Agent's main directory before getting the property.";
  /**
   * Both sentences state a precondition: the agent's main directory must be set before the
   * property or the root is read.
   */
  public static final String COMMON_EXCEPTION_NEED_TO_SET_THE_AGENT_S_MAIN_DIRECTORY_BEFORE_GETTING_THE_AGENT_S_ROOT = "Need to set the Agent's main directory before getting the Agent's root.";
  public static final String COMMON_EXCEPTION_CANNOT_GET_RMI_STUB = "Cannot get RMI stub.";
  /**
   * Plain sentence for RMI lookup failures, beside the stub failure above; neither carries a host
   * or port.
   */
  public static final String COMMON_EXCEPTION_CANNOT_FETCH_AGENT_CORE_S_RMI_INFO = "Cannot fetch AgentCore's RMI info.";


  /**************************************************************************************
   * Console Agent Manager messages.
   **************************************************************************************/

  public static final String CAM_LOGIN_SUCCEEDS = "console.agent.manager.login.succeeds";
  public static final String CAM_LOGIN_FAILS = "console.agent.manager.login.fails";
  public static final String CAM_AGENT_COUNT_LIMIT_REACHED = "console.agent.count.limit.reached";
  public static final String CAM_DETAIL_STATUS = "console.agent.manager.detail.status";
  public static final String CAM_DETAIL_LOG = "console.agent.manager.detail.log";
  /**
   * Key for an operation the console does not recognise; it has no placeholder, so the operation
   * name must be reported separately.
   */
  public static final String CAM_UNRECOGNIZED_OPERATION = "console.agent.manager.unrecognized.operation";

  /**************************************************************************************
   * Package Management messages.
   **************************************************************************************/
  
  public static final String PackageIdentifier_PI_NULL = "Package identifier string cannot be null.";

  /**************************************************************************************
   * Utilities messages.
   **************************************************************************************/
  
  public static final String UTILS_ERROR_CANNOT_CHECK_URL_AVAILABLITY = "Cannot check URL availability.";
  
  /**************************************************************************************
   * AgentCore messages.
   **************************************************************************************/
  public static final String EXCEPTION_MISSING_PROPERTY = "exception.missing.property";
  /**
   * The missing-property keys have no "agentcore." prefix; the "inside" variant is a separate key,
   * and any extra detail would come from the caller.
   */
  public static final String EXCEPTION_MISSING_PROPERTY_INSIDE = "exception.missing.property.inside";
  
  /**
   * The name says AGENTGROUP but the key says "agent.assigned.to.usergroup".
   */
  public static final String AGENT_ASSIGNED_TO_AGENTGROUP = "agent.assigned.to.usergroup";
  public static final String AGENT_NOT_ASSIGNED_REPO_EXCEPTION = "agent.not.assigned.repo.exception";
  /**
   * Each not-assigned key names a separate reason: a repository exception, a group that does not
   * exist, or a group that already has agents.
   */
  public static final String AGENT_NOT_ASSIGNED_AGENTGROUP_DOES_NOT_EXIST = "agent.not.assigned.agentgroup.does.not.exist";
  public static final String AGENT_NOT_ASSIGNED_AGENTGROUP_ALREADY_HAS_AGENTS = "agent.not.assigned.agentgroup.already.has.agents";
  public static final String DEFAULT_AGENTGROUP_CREATED = "default.agentgroup.created";
  public static final String DEFAULT_AGENTGROUP_LOAD_FAILED = "default.agentgroup.load.failed";
  /**
   * The key reads "default.agentgroup.created.failed", with "created" rather than "create".
   */
  public static final String DEFAULT_AGENTGROUP_CREATE_FAILED = "default.agentgroup.created.failed";

  /**
   * The next four entries are English sentences, while 332 and 333 are keys again; the group mixes
   * both kinds.
   */
  public static final String FAIL_TO_REMOVE_ALL_PACKAGES_METADATA = "Fail to remove all packages metadata.";
  public static final String AGENTCORE_FAIL_TO_SEND_CONFIGURATION_TIMESTAMP = "Fail to send agent configuration timestamp.";
  public static final String FAIL_TO_SEND_AGENT_CONFIGURATION = "Fail to send agent configuration.";
  public static final String AGENTCORE_WARN_CANNOT_CREATE_A_MARKER_FOR_RESTART = "Cannot create a marker for restart.";
  public static final String CANNOT_GET_PACKAGE_URL = "agentcore.exception.cannot.get.package.url.from.server";
  /**
   * Key form of a configuration send failure, beside the FAIL_TO_SEND_AGENT_CONFIGURATION sentence
   * above.
   */
  public static final String ERROR_SENDING_AGENT_CONFIGURATION = "agentcore.exception.error.sending.agent.config";

  public static final String FAIL_TO_REMOVE_PACKAGES = "agentcore.exception.fail.to.remove.packages";
  /**
   * The two timestamp keys have no "agentcore." prefix; one covers a failed removal and the other
   * a reset.
   */
  public static final String FAIL_TO_REMOVE_AGENT_CONFIGURATION_TIMESTAMP = "fail.to.remove.agent.configuration.timestamp";
  public static final String RESET_AGENT_CONFIGURATION_TIMESTAMP = "reset.agent.configuration.timestamp";

  /**
   * The key has no placeholder, so the path that could not be deleted has to be reported beside
   * it; getRemoveFilePath covers the removal step itself.
   */
  public static final String CANNOT_DELETE_PATH = "cannot.delete.path";
  
  public static final String CANNOT_BACKUP_DATABASE_FILE_DIRECTORY = "agentcore.exception.cannot.backup.data.folder.in.database.directory";
  /**
   * The three backup keys cover the database data folder, the Tomcat log and the Tomcat plugins
   * folder; the INFO sentences about copying plugins and database data describe the matching
   * steps.
   */
  public static final String CANNOT_BACKUP_TOMCAT_LOG = "agentcore.exception.cannot.backup.tomcat.log";
  public static final String CANNOT_BACKUP_TOMCAT_PLUGINS_DIRECTORY = "agentcore.exception.cannot.backup.plugins.folder.in.tomcat.directory";

  // The password is masked so it never ends up in a log.
public static String getUseProxyDetail(String host, String port, String user, String password) {
    return "Connecting through proxy [" + host + ":" + port + " " + user + "//" + "****" + "]";
  }

  public static String getTestConnectivityMessage(String url) {
    // The URL is appended as given, so a null URL yields "Test connectivity with url: null".
    return "Test connectivity with url: " + url;
  }

  public static String getTestConnectivitySucceedMessage(String url) {
    // Success twin of the message above; the failure case for all URLs is the
    // AGENTCORE_DEBUG_NO_URLS_HAS_CONNECTIVITY constant.
    return "Test connectivity succeeds with " + url;
  }

  public static String getJobCountMessage(int count) {
    // The count goes before the text with no change for one job, so 1 gives "1 jobs are running."
    // and 0 gives "0 jobs are running.".
    return count + " jobs are running.";
  }

  public static String getRMIRegistryPortMessage(int port) {
    // The port is an int, so 1099 gives "RMI registry created at port number 1099."; any int,
    // including negative values, is printed as given.
    return "RMI registry created at port number " + port + ".";
  }

  public static String getShutdownCountDownMessage(int countDown) {
    // The value is printed as seconds; 30 gives "The Agent Core will be shut down in 30 seconds.".
    return "The Agent Core will be shut down in " + countDown + " seconds.";
  }

  // Don't internationalize proxy file path exceptions / messages.
  public static String getUseProxyFile(String proxyFilePath) {
    // Wraps the path in square brackets, so a path with spaces stays readable, as in "Use proxy
    // setting file [C:\a b\proxy.ini]".
    return "Use proxy setting file [" + proxyFilePath + "]";
  }

  public static String getFailToCopyMessage(String path) {
    // Ends in a period right after the path, so "/tmp/x" yields "Fail to copy /tmp/x.".
    return "Fail to copy " + path + ".";
  }

  public static String getFailToLoadPackageInfoFromPackage(String reason) {
    // The reason follows a colon and a space; an empty reason leaves the output ending in ": ".
    return "Fail to load package info from the package: " + reason;
  }

  public static String getFailToCopyFromToMessage(String from, String to) {
    // Both paths are bracketed, so "a" and "b" give "Fail to copy [a] to [b].".
    return "Fail to copy [" + from + "] to [" + to + "].";
    
  }
  
  /**
   * Both URL and error are bracketed; the parameter is named URL in upper case and holds plain
   * text, not a java.net.URL.
   */
  public static String getDownloadFileError(String URL, String error) {
    return "Downloading file from [" + URL + "] failed with error [" + error + "]";
  }

  public static String getItemURLError(String URL, long retryTimeout, String error) {
    // The retry timeout is a long printed as seconds; "u", 60, "e" gives "Unable to get item URL
    // information from [u] after retrying [60] seconds with error [e]".
    return "Unable to get item URL information from ["+ URL + "] after retrying [" + retryTimeout + "] seconds with error [" + error + "]";
  }

  public static String getChecksumFileCreateError(String file, String error) {
    // The error text is placed in "Error:[...]" with no space after the colon.
    return "Unable to create checksum file ["+ file + "]. Error:[" + error + "]";
  }

  public static String getErrorReadingPropertyFile(String propertyFilePath) {
    // Sentence form of the property-file error; AGENTCORE_EXCEPTION_ERROR_READING_PROP_FILE is the
    // key form with no path.
    return "Error reading property file: " + propertyFilePath;
  }

  public static String getChecksumFailMessage(String downloadedPath) {
    // Adds the path with no brackets and no final period.
    return "Checksum comparison failed for package at path " + downloadedPath;
  }

  public static String getPackageDownloadError(String packageName) {
    // Brackets the package name; a null name prints as "[null]".
    return "Package download failed for ["+ packageName +"]";
  }
  
  public static String getUseProxy(String host, String port) {
    // Like getUseProxyDetail but without the user part: "h", "8080" gives "Connecting through
    // proxy [h:8080]".
    return "Connecting through proxy [" + host + ":" + port + "]";
  }

  public static String getAgentCannotUpgradeBasedOnMetrics() {
    // Takes no arguments and always returns the same sentence.
    return "Upgrade cannot be succeeded based on collected metrics";
  }

  public static String getUnzipPackageMessge(String cmd) {
    // The method name is spelled "Messge"; callers must use that spelling. The command text
    // follows "Unzip the package. " unchanged.
    return "Unzip the package. " + cmd;
  }

  public static String getBackupMessage(String filename) {
    // "Backup " is prefixed to the file name with no brackets or period.
    return "Backup " + filename;
  }

  public static String getCopyToMessage(String from, String to) {
    // Bracketed form without "Fail to", so it logs a copy step; getFailToCopyFromToMessage is the
    // failure form.
    return "Copy [" + from + "] to [" + to + "]";
  }

  public static String getReplaceUpgradeScriptMessage(String upgradeScriptPath) {
    // Brackets the path of the upgrade script being replaced.
    return "Replace the upgrade script [" + upgradeScriptPath + "]";
  }
  
  public static String getRemoveFilePath(String filePath) {
    // Uses String.format with %s, so a null path prints as "[null]"; a "%" inside the path is
    // copied as is, since it is an argument and not part of the format.
    return String.format("Remove file path [%s].", filePath);
  }
  
  public static String getCreateDir(String filePath) {
    // Same format pattern as getRemoveFilePath; "/opt/x" gives "Create directory [/opt/x].".
    return String.format("Create directory [%s].", filePath);
  }
  
  public static String getCannotLogMessageToServer(String msg) {
    // The message that could not be sent is embedded in brackets after the fixed prefix.
    return "Cannot log the following message to the server. [" + msg + "]";    
  }
  
  public static String getCannotKillProcessWithPid(String pid) {
    // Two kill-failure forms exist: this gives "Cannot kill process with pid: 42" and
    // getCannotKillPID gives "Cannot kill process [42]".
    return "Cannot kill process with pid: " + pid;
  }

  public static String getAgentCoreUpgradeFailMessage(String versionFile) {
    // Covers a version file that is missing; getAgentCoreUpgradeFailInvalidVersion below covers
    // one that exists but has no valid version.
    return "AgentCore component upgrade failed. " + versionFile + " does not exist.";
  }
  
  public static String getAgentCoreUpgradeFailInvalidVersion (String versionFile) {
    // A space sits before the parameter list here; Java ignores it.
    return "AgentCore component upgrade failed. " + versionFile + " does not contain a valid agent version.";    
  }
  
  public static String getAgentCoreConfigFileNotExist(String configFile) {
    // Brackets the configuration file path after the sentence.
    return "Agent Core's configuration file does not exist. [" + configFile + "]";    
  }

  public static String getCannotCreateRMITrialRemainingMessage(int trial) {
    // The count is printed as given, so 2 gives "Cannot create RMI registry. Trials remaining: 2".
    return "Cannot create RMI registry. Trials remaining: " + trial;
  }

  public static String getUpdatingPropertyFilePath(String filepath) {
    // Adds the path with no space after the colon in the concatenation, but the literal already
    // ends in ": ", so "p" gives "Updating property file: p".
    return "Updating property file: "+filepath;
  }
  
  public static String getAgentCoreFailedToCreateFile(String file) {
    // Brackets the file name in the failure sentence.
    return "Fail to create file [" + file + "].";
  }
  
  public static String getTomcatRestartWaitMessage(int seconds) {
    // The seconds value is printed as an int: 5 gives "Wait 5 seconds then restart tomcat after it
    // exited unexpectedly.".
    return "Wait " + seconds + " seconds then restart tomcat after it exited unexpectedly.";
  }

  public static String getDoesNotContainComponentMsg( int component ) {
    // The component is an int printed as a number, so 3 gives "The agent version does not contain
    // component 3".
    return "The agent version does not contain component " + component;
  }

  public static String getPackageIdentifierIllegalFormat(String packageIdentifierStr) {
    // The rejected identifier string goes inside brackets; PackageIdentifier_PI_NULL covers the
    // null case with a fixed sentence.
    return String.format("Illegal package identifier string format. [%s]", packageIdentifierStr);
  }
  
  public static String getCannotKillPID(String pid) {
    // Bracketed form of getCannotKillProcessWithPid; both take the pid as a String.
    return "Cannot kill process [" + pid + "]";
  }

  public static String getDomExceptionUnexpectedElement(String nodeName) {
   // Brackets the node name; getDomExceptionMissingElement below covers the reverse case of a
   // required element that is absent.
   return String.format("Unexpected element [%s]", nodeName);
  }

  public static String getDomExceptionMissingElement(String nodeName, String inNode) {
    // Takes the missing element first and the parent second; for "a" and "b" the result is
    // "Missing element [a] in [b].".
    return String.format("Missing element [%s] in [%s].", nodeName, inNode);
  }

  public static String getFailToReplaceExistingFile(String existingFile, String reason) {
    // Brackets the file and puts the reason after a colon; "f", "busy" gives "Fail to replace the
    // existing file [f]: busy".
    return String.format("Fail to replace the existing file [%s]: %s", existingFile, reason);
  }

  public static String getFileNotExists(String file) {
    // For a null file the result is "File [null] does not exist.".
    return String.format("File [%s] does not exist.", file);
  }
  
  public static String getFailToUpdatePackageListFile(String reason) {
    // The reason goes inside brackets followed by a period.
    return String.format("Fail to update package list file: [%s].", reason);
  }

  public static Object getFailToCreateDirectory(String name) {
    // Returns Object although the value is a String, so a caller needing String must cast or call
    // toString().
    return String.format("Fail to create directory [%s].", name);
  }

  public static String getReportRemovePackage(PackageIdentifier pid) {
    // Calls toString() on the identifier explicitly, so a null argument throws
    // NullPointerException instead of printing "null".
    return String.format("Remove package %s.", pid.toString());
  }

  public static String getAgentUpgradeDelayMsg(int delay) {
    // Uses %d, which takes the int delay; 30 gives "Agent upgrade is delayed by 30 seconds due to
    // server busy.".
    return String.format("Agent upgrade is delayed by %d seconds due to server busy.", delay);
  }
}
