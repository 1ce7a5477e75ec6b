/*
 * Provides the shared base for command-line plugins: it declares the common options, copies them
 * onto a Configuration in run, and builds delegates by reflection. Every delegate shares that
 * configuration, one ObjectMapper and the calling thread's UserContext. Login goes through
 * UserDelegate, optionally followed by a check that the user belongs to the system org, and the
 * target pod's app URL is then written into the context as its server URL. setConfiguration must
 * be called before run or createDelegate, since both read the configuration without a null check.
 */
package com.valmeto.saas.plugins;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.delegate.OrgPodDelegate;
import com.valmeto.saas.delegate.PodDelegate;
import com.valmeto.saas.delegate.UserDelegate;
import com.valmeto.saas.utils.Configuration;
import com.valmeto.saas.utils.SSLUtils;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class RestClientPlugin {

    private static final Logger LOG = Logger.getLogger(RestClientPlugin.class);

    /**
     * Org id that checkAdminUser accepts; the comparison is exact and case-sensitive.
     */
    private static final String SYSTEM_ORG_ID = "52ZSTB0IDK6dXxaEQLUaQu";

    private ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Each thread gets its own UserContext, so session ids and server URLs set by delegates on one
     * thread are not seen by another; setContext replaces only the current thread's context.
     */
    private ThreadLocal<UserContext> localContext = ThreadLocal.withInitial(UserContext::new);
    private Configuration configuration;
    /**
     * Last pod app URL chosen by setPod or setPodByUrl, exposed through getTargetPodAppUrl.
     */
    private String targetPodAppUrl;
    private boolean useDebug = false;

    public Options getOptions() {
        Options options = new Options();
        options.addOption("u", "user", true, "Username");
        options.addOption("p", "password", true, "Password");
        options.addOption("bu", "baseUrl", true, "Base url of MA service, eg. https://ids.host.example/ma/");
        options.addOption("flsaas", "flSaasUrl", true,
                "An url of saas system for the Florence environment, e.g. https://pod.host.example:444/saas");
        options.addOption("ma", "maUrl", true,
                "An url of ma system for the Florence environment, e.g. https://ids.host.example/ma/");
        options.addOption("d", "debug", false, "Display debug output");
        options.addOption("k", "insecure", false, "Insecure mode, i.e. trust all TLS certificates");
        return options;
    }

    public void run(CommandLine cmd) throws Exception {
        LOG.info("Welcome to Informatica CLI tool");

        Configuration config = getConfiguration();
        if (cmd.hasOption("u")) {
            config.setUsername(cmd.getOptionValue("u"));
        }
        if (cmd.hasOption("p")) {
            config.setPassword(cmd.getOptionValue("p"));
        }
        // -bu sets both the base URL and maUrl; because -ma is applied after it, giving both
        // options makes maUrl take the -ma value.
        if (cmd.hasOption("bu")) {
            config.setBaseUrl(cmd.getOptionValue("bu"));
            config.setMaUrl(cmd.getOptionValue("bu"));
        }
        if (cmd.hasOption("flsaas")) {
            config.setFlSaasUrl(cmd.getOptionValue("flsaas"));
        }
        if (cmd.hasOption("ma")) {
            config.setMaUrl(cmd.getOptionValue("ma"));
        }
        if (cmd.hasOption("d")) {
            setUseDebug(true);
            Logger.getRootLogger().setLevel(Level.DEBUG);
            LOG.info("Debug mode is enabled.");
        }
        // Besides marking the configuration, -k calls SSLUtils to disable TLS certificate checks.
        if (cmd.hasOption("k")) {
            config.setInsecureMode(true);
            SSLUtils.disableSSLCertificateChecks();
        }
        if (getConfiguration().isTargetEnvFlorence()) {
            LOG.info("Based on your configuration CLI tool will assume you are working in Florence(IICS) mode");
        }
    }

    /**
     * Requires a public constructor taking exactly (Configuration, ObjectMapper, UserContext); a
     * missing constructor or any exception it throws is wrapped in a RuntimeException.
     */
    public <T> T createDelegate(Class<T> delegateClass) {
        try {
            T delegate = delegateClass.getConstructor(Configuration.class, ObjectMapper.class, UserContext.class)
                    .newInstance(getConfiguration(), getObjectMapper(), getContext());
            return delegate;
        } catch (Throwable e) {
            throw new RuntimeException("Cannot initiate delegate", e);
        }
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public UserContext getContext() {
        return localContext.get();
    }

    public void setContext(UserContext context) {
        localContext.set(context);
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public boolean isUseDebug() {
        return useDebug;
    }

    public void setUseDebug(boolean useDebug) {
        this.useDebug = useDebug;
    }

    protected UserDelegate loginUser(String username, String password) throws Exception {
        return loginUser(username, password, false);
    }

    protected UserDelegate loginAdmin(String username, String password) throws Exception {
        return loginUser(username, password, true);
    }

    /**
     * The admin check reads "orgId" from the login response's "userInfo" object and throws unless
     * it matches the system org, so a non-admin login is rejected only after its session is
     * already stored in the context.
     */
    protected UserDelegate loginUser(String username, String password, boolean checkAdminPrivilege) throws Exception {
        LOG.debug("Logging user in");
        UserDelegate userDelegate = createDelegate(UserDelegate.class);
        JsonNode response = userDelegate.login(username, password);
        LOG.debug("User logged in");
        if (checkAdminPrivilege) {
            LOG.debug("Checking admin privileges");
            checkAdminUser(response.get("userInfo"));
            LOG.debug("The user is admin");
        } else {
            LOG.debug("Skipping check of admin privileges");
        }
        return userDelegate;
    }

    @Deprecated
    protected void setPodByOrgId(String orgId) {
        // The pod response's "appUrl" becomes the server URL via setPod.
        OrgPodDelegate orgPodDelegate = createDelegate(OrgPodDelegate.class);
        setPod(orgPodDelegate.getPodForOrgId(orgId));
    }

    @Deprecated
    protected void setPodByName(String podName) {
        UserContext context = getContext();
        // Clears the server URL before the lookup; a null podName asks for the default pod instead
        // of a named one.
        context.setServerUrl(null);
        PodDelegate podDelegate = createDelegate(PodDelegate.class);
        JsonNode pod = podName == null ? podDelegate.getDefaultPod() : podDelegate.getPod(podName);
        setPod(pod);
    }

    protected void setPodByUrl(String podUrl) {
        // Uses the URL as given, with no lookup, for both the target pod URL and the context's
        // server URL.
        targetPodAppUrl = podUrl;
        getContext().setServerUrl(podUrl);
    }

    private void setPod(JsonNode pod) {
        LOG.info("Target Pod Identified. Pod : " + pod.toString());
        // Fails with a NullPointerException if the pod response has no "appUrl".
        targetPodAppUrl = pod.get("appUrl").asText();
        getContext().setServerUrl(targetPodAppUrl);
    }

    private void checkAdminUser(JsonNode userNode) throws Exception {
        String loggedInOrgId = userNode.get("orgId").asText();
        if (!isSystemOrg(loggedInOrgId)) {
            throw new Exception("Non-system users are restricted from running this org migration script. "
                    + "Please provide System User credentials.");
        }
    }

    protected boolean isSystemOrg(String orgId) {
        return SYSTEM_ORG_ID.equals(orgId);
    }

    public String readOpt(String optName, CommandLine cmd) {
        // A missing option is logged as an empty value but still returned as null.
        String value = cmd.getOptionValue(optName);
        logDebugMessage(optName + " = " + (value == null ? "" : value));
        return value;
    }

    public boolean readFlag(String flagName, CommandLine cmd) {
        boolean flag = cmd.hasOption(flagName);
        logDebugMessage(flagName + " = " + flag);
        return flag;
    }

    public int readIntOpt(String optName, CommandLine cmd, int defaultValue) {
        String strVal = cmd.getOptionValue(optName);
        int res;
        try {
            // A missing option gives null, which Integer.valueOf rejects like any non-number, so
            // both "abc" and an absent option fall back to defaultValue, while "42" gives 42.
            res = Integer.valueOf(strVal);
        } catch (Exception ex) {
            LOG.info("Cannot parse int option [" + optName + "]. Using the default value = " + defaultValue);
            res = defaultValue;
        }
        logDebugMessage(optName + " = " + res);
        return res;
    }

    public String getTargetPodAppUrl() {
        return targetPodAppUrl;
    }

    /**
     * With -d, messages go out at INFO so they appear alongside normal output; otherwise they go
     * out at DEBUG and show only when that level is enabled.
     */
    public void logDebugMessage(String msg) {
        if (isUseDebug()) {
            LOG.info(msg);
        } else {
            LOG.debug(msg);
        }
    }

    public void logDebugMessage(String msg, Throwable t) {
        if (isUseDebug()) {
            LOG.info(msg, t);
        } else {
            LOG.debug(msg, t);
        }
    }
}
