package com.drasaren.rt.hub.tf.paramset.cli.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Clone copies the fields one by one. They are Strings and primitives only, so the copy shares
 * nothing mutable.
 */
public class AeConfiguration implements Cloneable
{
  public static final String mDEFAULT_SAAS_URL = "http://localhost:16006/saas";
  public static final String mDEFAULT_MA_URL = "http://localhost:16006/ma"; 
  private String mBaseUrl;
  private String mFlSaasUrl;
  private String mParamSetBaseUrl;
  private String mMaUrl;
  private String mUsername = "user";
  private String mPassword = "password";
  private boolean mUseEncryption = false;
  private boolean mInsecureMode = false;
  private static final String IDS_API_PATH = "/identity-service/";

  /**
   * The value 6 holds only after the no-arg constructor. The Properties constructor sets it from
   * RETRYCOUNT, which defaults to "0".
   */
  private int mRetryCount = 6;
  private int mActivityMonitorWait;
  private String mProxyHost;
  private String mProxyPort;

  /**
   * Default constructor
   */
  public AeConfiguration()
  {
  }

  /**
   * Constructor that create a configuration object from properties object
   * @param aProps
   */
  public AeConfiguration(Properties aProps)
  {
    // Property keys mix case, and Properties lookups are case sensitive, so "RETRYCOUNT" and
    // "retryCount" are different keys.
    mBaseUrl = aProps.getProperty("baseUrl", mDEFAULT_SAAS_URL);
    mFlSaasUrl = aProps.getProperty("flSaasUrl", mDEFAULT_SAAS_URL);
    mParamSetBaseUrl = aProps.getProperty("paramSetBaseUrl", "https://paramset.example:488/active-bpel");
    mMaUrl = aProps.getProperty("maUrl", mDEFAULT_MA_URL);
    mUsername = aProps.getProperty("username", "userName");
    mPassword = aProps.getProperty("password", "password");
    // Boolean.parseBoolean gives true only for "true" in any case; any other value gives false.
    mUseEncryption = Boolean.parseBoolean(aProps.getProperty("use.encryption", "false"));
    mInsecureMode = Boolean.parseBoolean(aProps.getProperty("insecureMode", "false"));
    // This value is not trimmed, so " 5" or an empty value throws NumberFormatException here.
    mActivityMonitorWait = Integer.parseInt(aProps.getProperty("ACTIVITYMONITORWAIT", "0"));
    // An absent key gives an empty string, never null.
    mProxyHost = aProps.getProperty("PROXYHOST", "");
    mProxyPort = aProps.getProperty("PROXYPORT", "");
    
    // Trimming lets " 3 " parse as 3. A blank value keeps the current count, and a missing key
    // gives 0.
    String retryCount = aProps.getProperty("RETRYCOUNT", "0").trim();
    if (retryCount.length() > 0)
    {
    	mRetryCount = Integer.parseInt(retryCount);
    }
  }

  /**
   * @return the baseUrl
   */
  public String getBaseUrl()
  {
    return mBaseUrl;
  }

  /**
   * @return IDS url derived from saas base url
   */
  public String deriveIdsUrlFromBase()
  {
    try {
      URL baseUrl = new URL(getBaseUrl());
      return baseUrl.getProtocol() + "://" + baseUrl.getAuthority() + IDS_API_PATH;
    } catch (MalformedURLException e) {
      // Bad base url?
      throw new RuntimeException(e);
    }
  }

  /**
   * @param aBaseUrl the baseUrl to set
   */
  public void setBaseUrl(String aBaseUrl)
  {
    mBaseUrl = aBaseUrl;
  }

  /**
   * @return the username
   */
  public String getUsername()
  {
    return mUsername;
  }

  /**
   * @param aUsername the username to set
   */
  public void setUsername(String aUsername)
  {
    mUsername = aUsername;
  }

  /**
   * @return the password
   */
  public String getPassword()
  {
    return mPassword;
  }

  /**
   * @param aPassword the password to set
   */
  public void setPassword(String aPassword)
  {
    mPassword = aPassword;
  }

  @Override
  public String toString()
  {
    return "Configuration [baseUrl=" + mBaseUrl + ", username=" + mUsername + ", password=" + mPassword + "]";
  }

  /**
   * @return the flSaasUrl
   */
  public String getFlSaasUrl()
  {
    return mFlSaasUrl;
  }

  /**
   * @param aFlSaasUrl the flSaasUrl to set
   */
  public void setFlSaasUrl(String aFlSaasUrl)
  {
    mFlSaasUrl = aFlSaasUrl;
  }

  /**
   * @return the useEncryption
   */
  public boolean isUseEncryption()
  {
    return mUseEncryption;
  }

  /**
   * @param aUseEncryption the useEncryption to set
   */
  public void setUseEncryption(boolean aUseEncryption)
  {
    mUseEncryption = aUseEncryption;
  }

  public boolean isInsecureMode()
  {
    return mInsecureMode;
  }

  public void setInsecureMode(boolean aInsecureMode)
  {
    mInsecureMode = aInsecureMode;
  }

  /**
   * @return true if target is Florence
   */
  public boolean isTargetEnvFlorence()
  {
    // True for any non-empty flSaasUrl. The Properties constructor returns true unless flSaasUrl
    // is set to "".
    if (mFlSaasUrl != null && !mFlSaasUrl.isEmpty())
    {
    	return true;
    } else
    {
    	return false;
    }
  }

  /**
   * @return the maUrl
   */
  public String getMaUrl()
  {
    return mMaUrl;
  }

  /**
   * @param aMaUrl the maUrl to set
   */
  public void setMaUrl(String aMaUrl)
  {
    mMaUrl = aMaUrl;
  }
	
  /**
   * @return the paramSetBaseUrl
   */
  public String getParamSetBaseUrl()
  {
    return mParamSetBaseUrl;
  }
  /**
   * @param aParamSetBaseUrl the paramSetBaseUrl to set
   */
  public void setParamSetBaseUrl(String aParamSetBaseUrl)
  {
    mParamSetBaseUrl = aParamSetBaseUrl;
  }

  /**
   * @return the retry count 
   */
  public int getRetryCount()
  {
    return mRetryCount;
  }

  /**
   * @param aRetryCount the retry count 
   */
  public void setRetryCount(int aRetryCount)
  {
    this.mRetryCount = aRetryCount;
  }
  
  /**
   * @return the time to wait for Activity Monitor Time
   */
  public int getActivityMonitorWait() 
  {
  	return mActivityMonitorWait;
  }

  /**
   * @param aActivityMonitorWait the time to wait for Activity Monitor Time
   */
  public void setActivityMonitorWait(int aActivityMonitorWait) 
  {
  	this.mActivityMonitorWait = aActivityMonitorWait;
  }

  /**
   * @return the Proxy Host
   */
  public String getProxyHost() 
  {
  	return mProxyHost;
  }

  /**
   * @param aProxyHost the Proxy Host
   */
  public void setProxyHost(String aProxyHost) 
  {
  	this.mProxyHost = aProxyHost;
  }
  
  /**
   * @return the Proxy Port
   */
  public String getProxyPort() 
  {
  	return mProxyPort;
  }

  /**
   * @param aProxyPort the Proxy Port
   */
  public void setProxyPort(String aProxyPort) 
  {
  	this.mProxyPort = aProxyPort;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
