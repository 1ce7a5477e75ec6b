/*
 * Collects proxy settings from the agent proxy section, writes them into the agent's proxy ini
 * file, and then appends a non-proxy host list. The list joins three sources with "|": built-in
 * local hosts plus the master url domain and local IPv4 from the agent ini, the http/https hosts
 * found in the serverless artifact properties, and any non-proxy host the user gave. Before
 * writing, configure generates the agent network ID, with proxy details when both host and port
 * are set and without them otherwise. It returns true only when the proxy file was stored; a null
 * section, too few settings, a missing file or any exception gives false.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.proxy;

import com.valmeto.saas.common.agent.AgentProxyProperties;
import com.valmeto.runtime.common.util.AgentIdUtil;
import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.specification.AgentAutoDeploy;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class AgentProxyHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(AgentProxyHandler.class);
    /**
     * May be null, in which case configure collects nothing and returns false.
     */
    private AgentAutoDeploy.AgentAutoDeployGeneralSection.AgentProxy agentProxy;

    public AgentProxyHandler(AgentAutoDeploy.AgentAutoDeployGeneralSection.AgentProxy agentProxy) {
        this.agentProxy = agentProxy;
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        // Only non-empty values get a key here, so the size of this map counts how many settings
        // were supplied.
        Map<String, String> proxySettings = new HashMap<>();
        String nonProxyHostAppendString = "";
        if (agentProxy != null) {
            if (!StringUtils.isEmpty(agentProxy.getProxyHost())) {
                proxySettings.put("InfaAgent.ProxyHost", agentProxy.getProxyHost());
            }
            if (!StringUtils.isEmpty(agentProxy.getProxyPort())) {
                proxySettings.put("InfaAgent.ProxyPort", agentProxy.getProxyPort());
            }
            if (!StringUtils.isEmpty(agentProxy.getProxyUser())) {
                // A user of three or fewer characters is stored as an empty value, but the key is
                // still set and still counts toward the size check below.
                String proxyUser = agentProxy.getProxyUser().length() > 3 ? agentProxy.getProxyUser() : "";
                proxySettings.put("InfaAgent.ProxyUser", proxyUser);
            }
            if (!StringUtils.isEmpty(agentProxy.getProxyPassword())) {
                String proxyPassword = agentProxy.getProxyPassword().length() > 4 ? agentProxy.getProxyPassword() : "";
                // The same password value is written under two keys.
                proxySettings.put("InfaAgent.ProxyPasswordDevice", proxyPassword);
                proxySettings.put("InfaAgent.ServerlessProxyPasswordPlain", proxyPassword);
            }
            // Updating default value of non proxy host from infaagent.ini and serverless artifact properties
            StringBuilder sbNonProxyHost = new StringBuilder();
            String defaultHostsAndIPV4 = getDefaultNonProxyHostAndIPV4ForServerless(ServerlessUserAgentConfigProperties.getInstance().getInfAgentIniFile());
            if (!defaultHostsAndIPV4.isEmpty()) {
                sbNonProxyHost.append(defaultHostsAndIPV4);
            }
            // The artifact hosts come out of a HashSet, so their order in the list is not fixed
            // between runs.
            String serverlessDomains = getServerlessPropertiesDomains(ServerlessUserAgentConfigProperties.getInstance().getSlArtifactProperties());
            if (!serverlessDomains.isEmpty()) {
                sbNonProxyHost.append("|");
                sbNonProxyHost.append(serverlessDomains);
            }
            if (!StringUtils.isEmpty(agentProxy.getNonProxyHost())) {
                sbNonProxyHost.append("|");
                sbNonProxyHost.append(agentProxy.getNonProxyHost());
            }
            //Append into infa_proxy at final
            nonProxyHostAppendString = "InfaAgent.NonProxyHost=" + sbNonProxyHost.toString();
            logger.info("Non proxy host:{}", nonProxyHostAppendString);
        }
        // At least two settings are needed to write anything; a section with only a host, for
        // example, returns false without touching any file.
        if (proxySettings.size() > 1) {
            AgentProxyProperties proxyProps = new AgentProxyProperties(Optional.empty());
            for (Map.Entry<String, String> entry : proxySettings.entrySet()) {
                proxyProps.setProperty(entry.getKey(), entry.getValue());
            }

            String proxyFilePath = ServerlessUserAgentConfigProperties.getInstance().getProxyIniFile();
            String agentCoreConfigPath = ServerlessUserAgentConfigProperties.getInstance().getInfaAgentCoreConfigPath();
            try {
                String proxyHost = proxySettings.getOrDefault("InfaAgent.ProxyHost","");
                String proxyPortString = proxySettings.getOrDefault("InfaAgent.ProxyPort","");
                int proxyPort = -1;
                try
                {
                    proxyPort = Integer.parseInt(proxyPortString);
                }catch (NumberFormatException e)
                {
                    // port stays -1 when it is missing or not a number
                }

                // Any non-empty port string takes this branch; a port that is not a number reaches
                // the call as -1.
                if (!proxyHost.isEmpty() && !proxyPortString.isEmpty())
                {
                    // User and password are read back from proxyProps, which hold the same values
                    // as proxySettings, so short values arrive here as empty strings.
                    String proxyUser = proxyProps.getProperty("InfaAgent.ProxyUser","");
                    String proxyPassword = proxyProps.getProperty("InfaAgent.ProxyPasswordDevice","");
                    AgentIdUtil.generateAgentNetworkID(agentCoreConfigPath, proxyHost, proxyPort, proxyUser, proxyPassword);
                }else {
                    AgentIdUtil.generateAgentNetworkID(agentCoreConfigPath);
                }
                // The network ID has already been generated at this point, so it is produced even
                // when the proxy file is missing and false is returned.
                File proxyFile = new File(proxyFilePath);
                if (!proxyFile.exists()) {
                    logger.info("proxy.ini file is not present at:" + proxyFilePath);
                    return false;
                }
                logger.info("Applying proxy with number of proxy properties:" + proxySettings.size());
                // The non-proxy line is appended only after this store, because store writes the
                // file from proxyProps alone.
                proxyProps.store(proxyFile, "");

                if (nonProxyHostAppendString != null && !nonProxyHostAppendString.isEmpty()) {
                    logger.info("Appending to proxy file:" + nonProxyHostAppendString);
                    // A failed append is logged inside appendToProxyFile and does not change the
                    // true result.
                    if (appendToProxyFile(proxyFilePath, nonProxyHostAppendString)) {
                        logger.info("Successfully appended:" + nonProxyHostAppendString);
                    }
                }
                logger.info("Proxy applied successfully");
                return true;
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
                return false;
            }
        }
        return false;
    }

    /**
     * Extract non-proxy domains from Serverless property file.
     *
     * @param serverlessPropertyFile Property file extracted from Serverless artifact
     * @return distinct http/https hosts joined with "|", or an empty string if none
     */
    private String getServerlessPropertiesDomains(String serverlessPropertyFile) {
        logger.info("Reading serverlessPropertyFile from :" + serverlessPropertyFile);
        Properties properties = ServerlessUserAgentConfigProperties.loadProperties(serverlessPropertyFile);
        Set<String> domainSet = new HashSet<>();
        // A value that is not a valid URI is logged and skipped; values with any other scheme or
        // no scheme are ignored.
        for (String key : properties.stringPropertyNames()) {
            String propertyValue = properties.getProperty(key);
            if (!propertyValue.isEmpty()) {
                try {
                    URI uri = new URI(propertyValue);
                    if (uri.getScheme() != null && !uri.getScheme().isEmpty() && (uri.getScheme().equalsIgnoreCase("https") || uri.getScheme().equalsIgnoreCase("http"))) {
                        // The set drops repeats, so several properties pointing at one host add it
                        // once.
                        domainSet.add(uri.getHost());
                    }
                } catch (URISyntaxException e) {
                    logger.error(e.getMessage());
                }
            }
        }
        if (domainSet.size() > 0) {
            StringJoiner stringJoiner = new StringJoiner("|");
            for (String domain : domainSet) {
                stringJoiner.add(domain);
            }
            return stringJoiner.toString();
        }
        return "";
    }

    /**
     * Infa agent master url and IPV4 url
     */
    private String getInfaAgentMasterAndIPV4Url(String infaAgentIniFile) {
        logger.info("Reading infaagentini from :" + infaAgentIniFile);
        Properties properties = ServerlessUserAgentConfigProperties.loadProperties(infaAgentIniFile);
        StringBuilder sb = new StringBuilder();
        if (properties != null && properties.size() > 0) {
            String nonProxyHost = properties.getProperty(ServerlessUserAgentConfigProperties.getInstance().getInfaAgentMasterurlKey());
            if (nonProxyHost != null && nonProxyHost.length() > 0) {
                // A value with no "//", or more than one, yields an array whose length is not 2,
                // so the master url is skipped without a log.
                String[] split = nonProxyHost.split("//");
                // keep only the last two labels of the master url host
                if (split.length == 2) {
                    String url = split[1];
                    String[] urlSplit = url.split("\\.");
                    if (urlSplit.length > 1) {
                        sb.append(urlSplit[urlSplit.length - 2]).append(".").append(urlSplit[urlSplit.length - 1]);
                    } else {
                        logger.error("Infa agent master url not found ");
                    }
                }
            }

            String agentHostIPV4 = properties.getProperty(ServerlessUserAgentConfigProperties.getInstance().getInfaAgentSlAgentlocalipv4());
            if (agentHostIPV4 != null && !agentHostIPV4.isEmpty()) {
                logger.info("Found agentHostIPV4" + agentHostIPV4);
                sb.append("|").append(agentHostIPV4);
            } else {
                logger.info("agentHostIPV4 not found");
            }
        }
        if (sb.length() > 0) {
            logger.info("Using InfaAgentMasterUrlAndIPV4:" + sb.toString());
            return sb.toString();
        }
        logger.error("MasterURL and IPV4 not found");
        return "";
    }

    /**
     * Fetch Default NonProxyHost and serverless IPV4 from InfaAgent.ini
     */
    private String getDefaultNonProxyHostAndIPV4ForServerless(String infaAgentIniFile) {
        String masterUrlAndIpv4 = getInfaAgentMasterAndIPV4Url(infaAgentIniFile);
        final String defaultHosts = "localhost|127.*|[::1]";
        if (masterUrlAndIpv4 != null && masterUrlAndIpv4.startsWith("|")) {
            return defaultHosts + masterUrlAndIpv4;
        }
        if (masterUrlAndIpv4 != null && masterUrlAndIpv4.length() > 0) {
            return defaultHosts + "|" + "*." + masterUrlAndIpv4;
        }
        return defaultHosts;
    }

    /**
     * Appends raw bytes to the end of the existing file without adding a line break, returning
     * false and logging when the write fails.
     */
    private boolean appendToProxyFile(String proxyIniFile, String contentToAppend) {
        try {
            Files.write(Paths.get(proxyIniFile), contentToAppend.getBytes(), StandardOpenOption.APPEND);
            return true;
        } catch (Exception e) {
            logger.error("Error at appending content to infa proxy ini file:" + e.getMessage());
        }
        return false;
    }

}
