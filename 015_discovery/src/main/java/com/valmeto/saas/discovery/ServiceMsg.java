/*
 * Enumerates the discovery service's audit messages, each pairing a bundle code with a fallback
 * key, and turns them into InfaMessage objects or localized text. Text lookup goes through a
 * per-locale cache of ResourceBundles loaded from service_msg with this class's loader. The code,
 * not the key, is what is looked up in the bundle, and the key appears only in the fallback text
 * when that lookup fails.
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

public enum ServiceMsg implements InfaMessageEnum {


  service_version_state_CHANGE_EVENT("SERVICE_10000","service_version_state_CHANGE_EVENT"),
  AGENTCORE_SERVICE_STATUS_CHANGE("SERVICE_10001","AGENTCORE_SERVICE_STATUS_CHANGE"),
  AGENTCORE_UPGRADE_REQUIRED("SERVICE_10002","AGENTCORE_UPGRADE_REQUIRED"),
  AGENTCORE_LCM_INIT_CALLBACK_ERROR("SERVICE_10003","AGENTCORE_LCM_INIT_CALLBACK_ERROR"),
  TUNNEL_OPENED("SERVICE_10004","TUNNEL_OPENED"),
  FAILED_TO_OPEN_TUNNEL("SERVICE_10005","FAILED_TO_OPEN_TUNNEL"),
  TUNNEL_CLOSED("SERVICE_10006","TUNNEL_CLOSED"),
  FAILED_TO_CLOSE_TUNNEL("SERVICE_10007","FAILED_TO_CLOSE_TUNNEL"),

  CLOSE_RECENTLY_OPENED_TUNNEL("SERVICE_10008","CLOSE_RECENTLY_OPENED_TUNNEL"),
  ;


  private final String msgCode;
  private final String msgKey;
  private final static String resourceBaseName = "com.valmeto.saas.discovery.service_msg";
  /**
   * Holds one bundle per locale; a miss loads the bundle and stores it, so later lookups for that
   * locale reuse it.
   */
  private static ConcurrentHashMap<Locale, ResourceBundle> bundleMap = new ConcurrentHashMap();

  public static ResourceBundle getResourceBundle() {
    return getResourceBundle(Locale.getDefault());
  }
  private static ResourceBundle getResourceBundle(Locale locale) {
    ResourceBundle bundle = bundleMap.get(locale);
    if(bundle == null) {
      // ResourceBundle.getBundle throws MissingResourceException when no bundle exists for the
      // base name; getText and isAvailable catch that just as they catch a missing code.
      bundle = ResourceBundle.getBundle(resourceBaseName,locale, ServiceMsg.class.getClassLoader());
      bundleMap.put(locale,bundle);
    }

    return bundle;
  }

  private ServiceMsg(String msgCode, String msgKey) {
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

  public InfaMessage getInfaMessage() {
    // Resolves to the single-argument static overload, so the message carries null arguments.
    return getInfaMessage(this);
  }

  public InfaMessage getInfaMessage(Object ... args) {
    return getInfaMessage(this, args);
  }

  public String getText(Locale locale,Object ... args) {
    return getText(this,locale,args);
  }


  public static InfaMessage getInfaMessage(ServiceMsg msgId) {
    return new InfaMessage(msgId, null);
  }

  public static InfaMessage getInfaMessage(ServiceMsg msgId, Object ... args) {
    return new InfaMessage(msgId, args);
  }

  public static String getText(ServiceMsg msgId) {
    return getText(msgId, Locale.getDefault(), (Object[])null);
  }

  public static String getText(ServiceMsg msgId, Object ... args) {
    return getText(msgId,Locale.getDefault(), args);
  }

  /**
   * A null args array returns the bundle pattern untouched, while any non-null array, even an
   * empty one, goes through MessageFormat. When the bundle or the code is missing, the key is
   * returned with the arguments appended; for example TUNNEL_OPENED with args l1, app, 1.0 yields
   * "TUNNEL_OPENED [l1, app, 1.0]".
   */
  public static String getText(ServiceMsg msgId,Locale locale, Object ... args) {
    try {
      String unformattedMsg = getResourceBundle(locale).getString(msgId.getMsgCode());
      if(args == null) {
        return unformattedMsg;
      } else {
        MessageFormat formatter = new MessageFormat(unformattedMsg,locale);
        return formatter.format(args);
      }
    } catch (MissingResourceException e) {
      return args == null?msgId.getMsgKey():msgId.getMsgKey() + " " + Arrays.deepToString(args);
    }
  }

  /**
   * Checks the code only against the default-locale bundle; a missing bundle or code gives false.
   */
  public static boolean isAvailable(ServiceMsg msgId) {
    try {
      String msg = getResourceBundle().getString(msgId.getMsgCode());
      return msg != null;
    } catch (MissingResourceException e) {
      return false;
    }

  }

}
