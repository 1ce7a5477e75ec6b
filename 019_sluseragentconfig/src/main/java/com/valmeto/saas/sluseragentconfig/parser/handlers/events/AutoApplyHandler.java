/*
 * Runs the DIS auto-apply sub-handlers for JDBC, web service consumer and REST v2 configuration,
 * and reports whether any of them applied a change. The builder creates a sub-handler only for
 * each section present in the DISAutoApply spec. The constructor starts all three as empty
 * Optionals. configure() calls them in that fixed order inside one try block.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.events;

import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.jdbc.JDBCConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.restv2.Restv2ConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.wsc.WSConsumerHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoApplyHandler extends AbstractConfigHandler {
	private Logger logger  = LoggerFactory.getLogger(AutoApplyHandler.class);
	private ServerlessConfigSpecification.DISAutoApply disAutoApply;
	private Optional<JDBCConfigHandler> jdbcHandler;
	private Optional<WSConsumerHandler> wsConsumerHandler;
	private Optional<Restv2ConfigHandler> restv2ConfigHandler;

	public Optional<Restv2ConfigHandler> getRestv2ConfigHandler() {
		return restv2ConfigHandler;
	}

	public void setRestv2ConfigHandler(Optional<Restv2ConfigHandler> restv2ConfigHandler) {
		this.restv2ConfigHandler = restv2ConfigHandler;
	}

	public static class Builder {
	    /**
	     * A null spec gives an empty result; a non-null spec always gives a handler, and if none
	     * of its sections is present, configure() returns false.
	     */
	    public Optional<AutoApplyHandler> build(ServerlessConfigSpecification.DISAutoApply disAutoApply) {
	    	if( disAutoApply != null ) {
	    		AutoApplyHandler autoApplyHandler = new AutoApplyHandler(disAutoApply);
	    		if(disAutoApply.getJdbc() != null) {
	    			autoApplyHandler.setJdbcHandler(JDBCConfigHandler.getBuilder().build(disAutoApply.getJdbc()));
				}
				if(disAutoApply.getWsconsumer() != null) {
					autoApplyHandler.setWSConsumerHandler(WSConsumerHandler.getBuilder().build(disAutoApply.getWsconsumer()));
				}
				if(disAutoApply.getRestv2() != null) {
					autoApplyHandler.setRestv2ConfigHandler(Restv2ConfigHandler.getBuilder().build(disAutoApply.getRestv2()));
				}
	    		return Optional.of(autoApplyHandler);
	    	}
	    	return Optional.empty();
	    }
	}
	public static Builder getBuilder() {
		return new Builder();
	}

	/**
	 * disAutoApply is kept only for its getter and setter; configure() reads only the sub-handler
	 * Optionals.
	 */
	public AutoApplyHandler(ServerlessConfigSpecification.DISAutoApply disAutoApply) {
		this.disAutoApply = disAutoApply;
        this.jdbcHandler = Optional.empty();
		this.wsConsumerHandler = Optional.empty();
		this.restv2ConfigHandler = Optional.empty();
	}

	public Optional<JDBCConfigHandler> getJdbcHandler() {
		return jdbcHandler;
	}

	public void setJdbcHandler(Optional<JDBCConfigHandler> jdbcHandler) {
		this.jdbcHandler = jdbcHandler;
	}

	public ServerlessConfigSpecification.DISAutoApply getDisAutoApply() {
		return disAutoApply;
	}

	public void setDisAutoApply(ServerlessConfigSpecification.DISAutoApply disAutoApply) {
		this.disAutoApply = disAutoApply;
	}

	public Optional<WSConsumerHandler> getWSConsumerHandler() {
		return wsConsumerHandler;
	}

	public void setWSConsumerHandler(Optional<WSConsumerHandler> wsConsumerHandler) {
        this.wsConsumerHandler = wsConsumerHandler;
	}

	@Override
	public boolean configure() throws ConfigHandlerException {
		boolean appliedConfig = false;
		// All three calls share one try, so an exception from the JDBC handler skips the web
		// service consumer and REST v2 handlers; the exception is logged and any true already
		// recorded is still returned.
		try {
			// The && short-circuits, so an absent handler is never called, and a present one that
			// returns false leaves the flag unchanged.
			if(this.jdbcHandler.isPresent() && this.jdbcHandler.get().configure()){
				appliedConfig = true;
			};
			if(this.wsConsumerHandler.isPresent() && this.wsConsumerHandler.get().configure()) {
				appliedConfig = true;
			};
			// Example: JDBC true, web service consumer false, REST v2 false returns true, since
			// the flag is never reset to false.
			if(this.restv2ConfigHandler.isPresent() && this.restv2ConfigHandler.get().configure()) {
				appliedConfig = true;
			};
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return appliedConfig;
	}
}
