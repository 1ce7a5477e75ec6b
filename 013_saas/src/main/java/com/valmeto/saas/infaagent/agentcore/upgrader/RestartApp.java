/*
 * Command-line tool that restarts the agent core installed under the directory given as its only
 * argument. It first copies any system properties carrying the override prefix into
 * conf/agentcore.cfg. It then stops the agent manager recorded in conf/agentmgr.properties, points
 * Common at the root and asks the agent core service to restart. The process exits with status 105
 * on any failure and 0 otherwise.
 */
package com.valmeto.saas.infaagent.agentcore.upgrader;

import com.valmeto.saas.infaagentv3.agentcore.AgentCoreException;
import com.valmeto.saas.infaagentv3.agentcore.Common;
import com.valmeto.saas.infaagentv3.agentcore.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestartApp {

    private static String AGENTMGR_PROPERTIES_FILE = "agentmgr.properties";
    public static final String APP_LOCK_FILE = "agentmgr.lock";
    private static String AGENTMGR_CONF_DIR = "conf";

    public static final String SYSTEM_PROP_AGENTCORE_CFG_OVERRIDE_PREFIX = "infa.agentcore.cfg-override.";
    public static final String SYSTEM_PROP_AGENTCORE_CFG_OVERRIDE_ENABLE_SSL
        = SYSTEM_PROP_AGENTCORE_CFG_OVERRIDE_PREFIX + "enable-application-certificate-generation";

    private static final Logger logger = LoggerFactory.getLogger(RestartApp.class);

    public static void main(String[] args) {

        try {
            if (args.length != 1) {
                throw new Exception(
                    "Must supply a single command line argument that is the root directory for the app being restarted");
            }

            // The root is made absolute and normalized, so relative arguments such as . or
            // ../agent resolve to a single absolute path before use.
            String agentMainRoot = Paths.get(args[0]).toAbsolutePath().normalize().toString();

            Properties propsToOverride = new Properties();
            for (final Map.Entry<Object, Object> prop : System.getProperties().entrySet()) {
                String propName = (String) prop.getKey();
                // Example: -Dinfa.agentcore.cfg-override.foo=bar becomes foo=bar in the override
                // set.
                if (propName.startsWith(SYSTEM_PROP_AGENTCORE_CFG_OVERRIDE_PREFIX)) {
                    String name = propName.substring(SYSTEM_PROP_AGENTCORE_CFG_OVERRIDE_PREFIX.length(),
                        propName.length());
                    logger.info("Going to override " + name + " in agentcore.cfg");
                    propsToOverride.setProperty(name, (String) prop.getValue());
                }
            }

            // The config file is only read and rewritten when at least one override was supplied.
            if (!propsToOverride.isEmpty()) {
                updateAgentCoreCfg(agentMainRoot, propsToOverride);
            }

            // The manager is stopped before the restart; failures there are logged inside
            // killAgentMgr and do not prevent the restart.
            killAgentMgr(agentMainRoot);

            logger.info("Attempting to restart app running out of directory: " + agentMainRoot);
            Common.setAgentMainRoot(agentMainRoot);
            Common.getAgentCoreService().restart();

        } catch (Exception e) {

            e.printStackTrace();
            System.exit(105);
        }

        System.exit(0);
        
    }

    /**
     * Loads conf/agentcore.cfg, lets the overrides replace or add keys, and writes the whole file
     * back. Properties.store does not keep the original comments or key order, and it adds a
     * timestamp comment line.
     */
    private static void updateAgentCoreCfg(String agentMainRoot, final Properties propsToOverride)
        throws AgentCoreException {
        Path agentCoreCfgPath = Paths.get(agentMainRoot, "conf", "agentcore.cfg");

        Properties agProps = new Properties();
        try (InputStream is = Files.newInputStream(agentCoreCfgPath)) {
            agProps.load(is);
        } catch (IOException e) {
            throw new AgentCoreException(e, "agentcore.exception.cannot.load.agent.core.props");
        }

        agProps.putAll(propsToOverride);

        try (OutputStream os = Files.newOutputStream(agentCoreCfgPath)) {
            agProps.store(os, null);
        } catch (IOException e) {
            throw new AgentCoreException(e, "agentcore.exception.cannot.load.agent.core.props");
        }
    }    
    /**
     * Reads the pid key from conf/agentmgr.properties; a missing file, a missing pid or a pid of
     * -1 means there is nothing to kill. After a successful kill the pid is set to -1 and saved so
     * later runs skip it. A failed kill leaves the file untouched.
     */
    static void killAgentMgr(String root) {

        try {
            File f = new File(root + File.separator + AGENTMGR_CONF_DIR
                              + File.separator + AGENTMGR_PROPERTIES_FILE);
            if (f.exists()) {
                Properties prop = new Properties();
                try (FileInputStream fis = new FileInputStream(f);) {
                    prop.load(fis);
                }
                String pidString = prop.getProperty("pid");
                if (pidString != null && !pidString.equals("-1")) {

                    if (!Utils.killProcess(pidString)) {
                        logger.warn("Cannot kill process with pid: " + pidString);
                    } else {
                        prop.setProperty("pid", "-1");
                        try (FileOutputStream fos = new FileOutputStream(f);) {
                            prop.store(fos,  null);
                        }
                    }
                } else {
                    logger.info("Cannot find pid for an instance of AgentManager.");
                }
            }
        } catch (Exception e) {
            logger.error("error killing AgentMgr", e);
        }
    }
}
