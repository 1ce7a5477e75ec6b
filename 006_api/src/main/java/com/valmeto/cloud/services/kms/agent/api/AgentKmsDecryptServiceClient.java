/*
 * Connects to a decrypt service exported over RMI on the local machine and forwards decrypt calls
 * to it. Construction does all the setup: init derives the agentcore properties path from an
 * application directory, reads the RMI port and bind name, and looks up the remote stub. It throws
 * the unchecked AgentKmsInitializaionException at the first missing or invalid item. Each
 * decryptKms call then goes to that stub, with RMI transport errors turned into
 * AgentKmsNetworkException.
 */
package com.valmeto.cloud.services.kms.agent.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;

public class AgentKmsDecryptServiceClient {

    private static final String S_AGENTCORE_PROPERTIES = "agentcore.properties";
    private static final String S_PROPERTY_RMI_PORT_NUMBER = "rmi_port_number";
    private static final String S_PROPERTY_RMI_BIND_NAME_KMS = "rmi_bind_name_kms";
    private static final String S_AGENTCORE_HOST = "127.0.0.1";

    private AgentKmsDecryptService agentKmsDecryptService;

    public AgentKmsDecryptServiceClient(String appDir) {
        init(appDir);
    }

    /**
     * Takes the directory from the APP_DIR environment variable; an unset variable gives null,
     * which init rejects.
     */
    public AgentKmsDecryptServiceClient() {
        String appDir = System.getenv("APP_DIR");
        init(appDir);
    }

    private static boolean stringEmptyOrNull(String s) {
        return (s == null || s.isEmpty());
    }

    /**
     * Checks run in a fixed order (directory, properties file, port, bind name, registry lookup),
     * so the exception message names the first step that failed.
     */
    private void init(String appDir) {
        if (stringEmptyOrNull(appDir)) {
            throw new AgentKmsInitializaionException("APP_DIR not set.");
        } else {
            File appDirF = new File(appDir);
            if (appDirF.exists() && appDirF.isDirectory()) {
                // For appDir /opt/app this is /opt/app/../agentcore/conf/agentcore.properties, a
                // conf directory inside an agentcore folder beside the application directory.
                String agentcoreProps = appDir + File.separator + ".." + File.separator + "agentcore" +
                        File.separator + "conf" + File.separator + S_AGENTCORE_PROPERTIES;
                File agentcorePropsFile = new File(agentcoreProps);
                if (agentcorePropsFile.exists() && agentcorePropsFile.isFile()) {
                    Properties props = new Properties();
                    // try-with-resources closes the stream even when load fails.
                    try (FileInputStream fis = new FileInputStream(agentcorePropsFile)) {
                        props.load(fis);
                    } catch (IOException e) {
                        throw new AgentKmsInitializaionException("agentcore.properties [" + agentcoreProps +
                                "] cannot be read. Error:" + e.getLocalizedMessage(), e);
                    }
                    String strPortNumber = props.getProperty(S_PROPERTY_RMI_PORT_NUMBER);
                    if (stringEmptyOrNull(strPortNumber)) {
                        throw new AgentKmsInitializaionException("rmi_port_number property not set.");
                    } else {
                        int portNumber;
                        try {
                            // Only integer syntax is checked here; a value such as "12a" lands in
                            // the catch below.
                            portNumber = Integer.parseInt(strPortNumber);
                        } catch (NumberFormatException e) {
                            throw new AgentKmsInitializaionException("rmi_port_number property has invalid value[" +
                                    strPortNumber + "]. Error:" + e.getLocalizedMessage(), e);
                        }
                        String rmiBindName = props.getProperty(S_PROPERTY_RMI_BIND_NAME_KMS);
                        if (stringEmptyOrNull(rmiBindName)) {
                            throw new AgentKmsInitializaionException("rmi_bind_name_kms property not set.");
                        } else {
                            try {
                                // getRegistry only builds a reference to the loopback registry;
                                // the connection is made by lookup, so an unreachable registry
                                // surfaces there as RemoteException.
                                Registry registry = LocateRegistry.getRegistry(S_AGENTCORE_HOST, portNumber);
                                Remote remote = registry.lookup(rmiBindName);
                                // A bound object that does not implement AgentKmsDecryptService
                                // raises ClassCastException, which this catch does not cover.
                                agentKmsDecryptService = (AgentKmsDecryptService) remote;
                            } catch (RemoteException | NotBoundException e) {
                                throw new AgentKmsInitializaionException("Cannot initialize agentcore RMI bind object. Error:" +
                                        e.getLocalizedMessage(), e);
                            }
                        }
                    }
                } else {
                    throw new AgentKmsInitializaionException("agentcore.properties [" + agentcoreProps + "] is invalid.");
                }
            } else {
                throw new AgentKmsInitializaionException("APP_DIR [" + appDir + "] is invalid.");
            }
        }
    }

    /**
     * Every constructed client holds this stub, since init throws otherwise; decryption failures
     * from the remote side pass through unchanged, and only RemoteException is rewrapped.
     */
    public String decryptKms(String in) throws AgentKmsDecryptionException, AgentKmsNetworkException {
        try {
            return agentKmsDecryptService.decryptKms(in);
        } catch (RemoteException e) {
            throw new AgentKmsNetworkException("RemoteException", e);
        }
    }

}
