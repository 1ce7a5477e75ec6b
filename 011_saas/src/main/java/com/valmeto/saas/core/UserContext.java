package com.valmeto.saas.core;

import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserContext;

/**
 * The session context of the REST client tools: server URL, session id and the header that carries
 * it. The paramset CLI's AeUserContext holds these members; this is its name for the run-a-job tools.
 */
public class UserContext extends AeUserContext {
}
