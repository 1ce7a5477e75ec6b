package com.drasaren.rt.hub.tf.paramset.cli.delegate;

import com.drasaren.rt.hub.tf.paramset.cli.AeMessages;
import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserContext;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeConfiguration;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Constructor;

/***************************************************************************
 * Creates delegate instances.  
 **************************************************************************/
public final class AeDelegateFactory {

	//Tool
	private final AeConfiguration mConfiguration; 
	private final AeUserContext mUserContext;
	
	/*************************************************************************
	 * Constructor. 
	 * @param aConfiguration
	 * @param aUserContext
	 *************************************************************************/
	public AeDelegateFactory(AeConfiguration aConfiguration, AeUserContext aUserContext) {	
		mConfiguration = aConfiguration;
		mUserContext = aUserContext;
	}
	
	/*************************************************************************
	 * Creates a new delegate instance for a given delegate class. The returned instance
	 * automatically has the context assigned. 
	 * @param aIface - the class of the delegate to create an instance of. 
	 * @return - the created delegate instance.
	 *************************************************************************/
	public <T> T createDelegate(Class<T> aIface) {
		try {
			// Delegates must declare a public constructor taking exactly (AeConfiguration,
			// ObjectMapper, AeUserContext); getConstructor finds only public ones.
			Constructor<T> delegateConstructor = aIface.getConstructor(
				AeConfiguration.class,
				ObjectMapper.class,
				AeUserContext.class
			);

			// Every delegate shares this configuration and user context. A session stored by a
			// login delegate is therefore sent by later delegates from this factory.
			T delegate = delegateConstructor.newInstance(mConfiguration, getObjectMapper(), mUserContext);
			
			return delegate;
			
		} catch (Throwable t) {
			// Any Throwable is wrapped, including a missing constructor or an exception thrown
			// inside it.
			throw new RuntimeException(AeMessages.getString("AeDelegateFactory.ERROR_INSTANTAITING_DELEGATE"), t); //$NON-NLS-1$
		}
	}

	/*************************************************************************
	 * @return
	 * 		The JSON mapper that will be in the delegate.
	 *************************************************************************/
	public ObjectMapper getObjectMapper() {
		// Each call returns a new mapper, so delegates never share mapper state.
		return new ObjectMapper();
	}
}
