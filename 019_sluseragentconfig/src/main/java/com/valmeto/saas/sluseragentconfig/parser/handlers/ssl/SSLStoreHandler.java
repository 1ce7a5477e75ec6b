/*
 * Copies an SSL store file named by the agent general section into the agent's SSL store path,
 * using a file-copy handler created in the constructor. configure returns true only when that copy
 * reports success. A null spec, a missing file-copy part or a copy exception gives false, and the
 * exception is logged rather than thrown.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.ssl;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ICopyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLStoreHandler extends AbstractConfigHandler
{
	private Logger logger = LoggerFactory.getLogger(SSLStoreHandler.class);
	ServerlessConfigSpecification.AgentGeneralSection.SSLStore sslStore;
	private Optional<ICopyHandler> fileCopyHandler;

	public SSLStoreHandler(ServerlessConfigSpecification.AgentGeneralSection.SSLStore sslStore)
	{
		this.sslStore = sslStore;
		fileCopyHandler = Optional.of(CopyHandlerProvider.createFileCopyHandler());
	}
	@Override
	public boolean configure() throws ConfigHandlerException
	{
		logger.info(AbstractConfigHandler.Event.configuration_start.name());
		// The target path is read from the shared properties on every call rather than fixed at
		// construction.
		String sslStoreTargetPath = ServerlessUserAgentConfigProperties.getInstance().getAgentSSLStorePath();
		logger.info("hanaTargetPath:" + sslStoreTargetPath);
		boolean appliedConfig = false;
		if (sslStore != null)
		{
			try
			{
				// No isValid check is made here; a non-null file-copy part is enough to attempt
				// the copy.
				if (sslStore.getFileCopy() != null && fileCopyHandler.isPresent())
				{
					fileCopyHandler.get().setKey(sslStore.getFileCopy().getSourcePath());
					fileCopyHandler.get().setTargetPath(sslStoreTargetPath);
					if (fileCopyHandler.get().configure())
					{
						appliedConfig = true;
					}
				}
			}catch (ConfigHandlerException e)
			{
				logger.error("Error in SSLStore", e);
			}
		}
		logger.info(Event.configuration_end.name());

		return appliedConfig;
	}
}
