/*
 * Enumerates discovery-channel message ids, each pairing a code with a fallback key, and turns
 * them into InfaMessage objects or localized text. Text is looked up by code in the channel_msg
 * resource bundle, which is loaded per locale and cached, then filled with arguments through
 * MessageFormat. When the bundle or the code is missing, the key is returned instead, followed by
 * the arguments if there are any.
 */
package com.valmeto.saas.discovery;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public enum ChannelMsg implements InfaMessageEnum
{
	OPEN_CHANNEL_TO_service_version_listener_port("CHANNEL_10000", "OPEN_CHANNEL_TO_service_version_listener_port")
	,CLOSE_CHANNEL_TO_service_version_listener_port("CHANNEL_10001", "CLOSE_CHANNEL_TO_service_version_listener_port")
	;
	
	
	private final String msgCode;
	private final String msgKey;
	private static final String resourceBaseName = "com.valmeto.saas.discovery.channel_msg";
	/**
	 * Cache of loaded bundles per locale; if two threads miss at the same time, both load the
	 * bundle and the later put is kept.
	 */
	private static ConcurrentHashMap<Locale, ResourceBundle> bundleMap = new ConcurrentHashMap<Locale, ResourceBundle>();
	
	public static ResourceBundle getResourceBundle() {
		return getResourceBundle(Locale.getDefault());
	}
	
	private static ResourceBundle getResourceBundle(Locale locale) {
	
		ResourceBundle bundle = bundleMap.get(locale);
		if ( bundle == null ) {
			bundle = ResourceBundle.getBundle(resourceBaseName, locale, ChannelMsg.class.getClassLoader());
			bundleMap.put(locale, bundle);
		}
		
		return bundle;
	}
	
	private ChannelMsg(String msgCode, String msgKey)
	{
		this.msgCode = msgCode;
		this.msgKey = msgKey;
	}

	@Override
	public String getMsgCode() {
		
		return msgCode;
	}

	@Override
	public String getMsgKey() {
		
		return msgKey;
	}

	@Override
	public InfaMessage getInfaMessage() {
		
		return getInfaMessage(this);
	}

	@Override
	public InfaMessage getInfaMessage(Object... args) {
		
		return getInfaMessage(this, args);
	}

	@Override
	public String getText(Locale locale, Object... args) {
		
		return getText(this, locale, args);
	}
	
	public static InfaMessage getInfaMessage(ChannelMsg msgId)
	{
		return new InfaMessage(msgId, null);
	}
	
	public static InfaMessage getInfaMessage(ChannelMsg msgId, Object... args)
	{
		return new InfaMessage(msgId, args);
	}
	
	public static String getText(ChannelMsg msgId)
	{
		return getText(msgId, Locale.getDefault(), (Object[]) null);
	}
	
	public static String getText(ChannelMsg msgId, Object... args)
	{
		return getText(msgId, Locale.getDefault(), args);
	}
	
	public static String getText(ChannelMsg msgId, Locale locale, Object... args)
	{
		try
		{
			// A missing bundle or code throws MissingResourceException here, and the catch below
			// handles both cases.
			String unformattedMsg = getResourceBundle(locale).getString(msgId.getMsgCode());
			
			// With null args the pattern is returned as stored, without MessageFormat processing
			// of its quotes or braces.
			if (args == null)
				return unformattedMsg;
	
			MessageFormat formatter = new MessageFormat(unformattedMsg, locale);
			return formatter.format(args);
		}
		catch (MissingResourceException e)
		{
			if (args == null)
				return msgId.getMsgKey();
			else
				return (msgId.getMsgKey() + " " + Arrays.deepToString(args));
		}
	}
	
	public static boolean isAvailable(ChannelMsg msgId)
	{
		try
		{
			// Checks only the default locale; getString either returns text or throws, so a
			// present code yields true.
			String msg = getResourceBundle().getString(msgId.getMsgCode());
			return (msg != null);
		}
		catch (MissingResourceException e)
		{
			return false;
		}
	}
}
