/*
 * RMI remote contract that decrypts a string, reporting decryption or transport failures.
 */
package com.valmeto.cloud.services.kms.agent.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AgentKmsDecryptService  extends Remote {

	public String decryptKms(String in)  throws AgentKmsDecryptionException, RemoteException;

}
