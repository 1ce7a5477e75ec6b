/*
 * Wraps the system encrypt and decrypt calls of Cryptographer, rethrowing any exception they raise
 * as a RuntimeException that carries it as the cause.
 */
package com.drasaren.rt.hub.tf.paramset.cli.utils;

import com.valmeto.saas.common.security.Cryptographer;

public class AeCliCryptographerUtil
{
	public final static String encrypt(String aValue)
	{
		try
		{
			return Cryptographer.encryptSystem(aValue);
		} catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public final static String decrypt(String aValue)
	{
		try
		{
			return Cryptographer.decryptSystem(aValue);
		} catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
