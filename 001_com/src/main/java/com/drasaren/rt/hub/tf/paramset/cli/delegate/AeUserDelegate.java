/*
 * Fronts login and logout for the CLI; the constructor picks once, from the configuration, between
 * the Florence and legacy ICS implementations, and every call is forwarded to that choice.
 */
package com.drasaren.rt.hub.tf.paramset.cli.delegate;

import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserContext;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Delegate class handling the user related actions before the task execution, e.g. login, logout.
 */
public class AeUserDelegate extends AeBaseDelegate
{

  /**
   * Set in every branch of the constructor, so it is never null afterwards.
   */
  private IAeUserDelegate mUserDelegateInternal;

  public AeUserDelegate(AeConfiguration aConfiguration, ObjectMapper aOm, AeUserContext aContext)
  {
    super(aConfiguration, aOm, aContext);

    // Clears the inherited debug flag for this delegate.
    mIsDebug = false;

    if (aConfiguration.isTargetEnvFlorence())
    {
      mUserDelegateInternal = new AeFlorenceUserDelegate(aConfiguration, aOm, aContext);
    }
    else
    {
      // Legacy ICS
      mUserDelegateInternal = new AeLegacyICSUserDelegate(aConfiguration, aOm, aContext);
    }
  }

  public JsonNode login(String aLogin, String aPassword)
  {
    return mUserDelegateInternal.login(aLogin, aPassword);
  }

  public JsonNode logout()
  {
    return mUserDelegateInternal.logout();
  }

}
