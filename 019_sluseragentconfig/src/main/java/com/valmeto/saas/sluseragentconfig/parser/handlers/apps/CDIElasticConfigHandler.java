/*
 * Wraps an elastic server spec and delegates configuration to an optional auto-apply handler built
 * from the spec's autoApply section. configure() reports true only when that handler exists and
 * itself reports true. Exceptions from the handler are not caught here and propagate to the
 * caller.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.apps;

import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.events.CDIElasticAutoApplyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDIElasticConfigHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(CDIElasticConfigHandler.class);
    private ServerlessConfigSpecification.ElasticServer cdiElasticSpec;
    /**
     * Starts empty so configure works even when the builder never set a handler.
     */
    private Optional<CDIElasticAutoApplyHandler> autoApplyHandler;

    public CDIElasticConfigHandler(ServerlessConfigSpecification.ElasticServer cdiElasticSpec) {
        this.cdiElasticSpec = cdiElasticSpec;
        autoApplyHandler = Optional.empty();
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        boolean configApplied = false;

        // configApplied is never changed, so the result is false whenever the handler is absent or
        // reports no change.
        if(autoApplyHandler.isPresent() && autoApplyHandler.get().configure()){
            return true;
        }

        return configApplied;
    }

    public static class Builder {
        /**
         * Returns empty for a null spec. The auto-apply handler comes from the spec's autoApply
         * section, and its builder may return empty.
         */
        public Optional<CDIElasticConfigHandler> build(ServerlessConfigSpecification.ElasticServer cdiElasticSpec) {
            if (cdiElasticSpec != null) {
                CDIElasticConfigHandler cdiElasticConfigHandler = new CDIElasticConfigHandler(cdiElasticSpec);
                cdiElasticConfigHandler.setAutoApplyHandler(CDIElasticAutoApplyHandler.getBuilder().build(cdiElasticSpec.getAutoApply()));
                return Optional.of(cdiElasticConfigHandler);
            }
            return Optional.empty();
        }
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public ServerlessConfigSpecification.ElasticServer getCdiElasticSpec() {
        return cdiElasticSpec;
    }

    public void setCdieSpec(ServerlessConfigSpecification.ElasticServer cdiElasticSpec) {
        this.cdiElasticSpec = cdiElasticSpec;
    }

    public Optional<CDIElasticAutoApplyHandler> getAutoApplyHandler() {
        return autoApplyHandler;
    }

    public void setAutoApplyHandler(Optional<CDIElasticAutoApplyHandler> autoApplyHandler) {
        this.autoApplyHandler = autoApplyHandler;
    }
}
