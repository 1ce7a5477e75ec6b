/*
 * Combines up to five optional sub-handlers, for the jdbcv2, javaTx, pythonTx, nativeLib and
 * nativeBin sections of an auto-apply specification, into one handler. The nested Builder reads
 * the specification and creates a sub-handler only for each section that is non-null, storing it
 * through the matching setter. Sections that are left out stay Optional.empty(), as the
 * constructor set them. configure() then runs every present sub-handler in a fixed order and
 * reports whether any of them applied a change. The specification itself is kept only for its
 * getter and setter, and configure() does not read it.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.events;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.javatx.CDIElasticJavaTxHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.jdbcv2.JdbcV2ConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.nativebin.CDIElasticNativeBinHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.nativelib.CDIElasticNativeLibHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.pythontx.CDIElasticPythonTxHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class CDIElasticAutoApplyHandler extends AbstractConfigHandler {

    private ServerlessConfigSpecification.CDIElasticAutoApply cdiElasticAutoApplySpec;
    private Optional<JdbcV2ConfigHandler> jdbcV2Handler;
    private Optional<CDIElasticJavaTxHandler> javaTxHandler;
    private Optional<CDIElasticPythonTxHandler> pythonTxHandler;
    private Optional<CDIElasticNativeLibHandler> nativeLibHandler;
    private Optional<CDIElasticNativeBinHandler> nativeBinHandler;

    /**
     * All five sub-handler fields start empty, so a handler made directly rather than through
     * Builder configures nothing and returns false until the setters fill them.
     */
    public CDIElasticAutoApplyHandler(ServerlessConfigSpecification.CDIElasticAutoApply cdiElasticAutoApplySpec) {
        this.cdiElasticAutoApplySpec = cdiElasticAutoApplySpec;
        this.jdbcV2Handler = Optional.empty();
        this.javaTxHandler = Optional.empty();
        this.pythonTxHandler = Optional.empty();
        this.nativeLibHandler = Optional.empty();
        this.nativeBinHandler = Optional.empty();
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        // Stays false unless at least one sub-handler reports a change. For example, if javaTx
        // returns false and nativeLib returns true, the result is true.
        boolean configApplied = false;

        // The isPresent() check short-circuits, so absent handlers are skipped. No branch returns
        // early, so a true result from one handler does not stop the later ones from running. A
        // ConfigHandlerException thrown by any handler leaves configure() at once and skips the
        // handlers after it.
        if (jdbcV2Handler.isPresent() && jdbcV2Handler.get().configure()) {
            configApplied = true;
        }

        if (javaTxHandler.isPresent() && javaTxHandler.get().configure()) {
            configApplied = true;
        }

        if (pythonTxHandler.isPresent() && pythonTxHandler.get().configure()) {
            configApplied = true;
        }

        if (nativeLibHandler.isPresent() && nativeLibHandler.get().configure()) {
            configApplied = true;
        }

        if (nativeBinHandler.isPresent() && nativeBinHandler.get().configure()) {
            configApplied = true;
        }

        return configApplied;
    }

    public static class Builder {

        /**
         * Returns Optional.empty() only for a null spec. A non-null spec with every section null
         * still yields a handler, and its configure() returns false.
         */
        public Optional<CDIElasticAutoApplyHandler> build(ServerlessConfigSpecification.CDIElasticAutoApply cdiElasticAutoApplySpec) {
            if(cdiElasticAutoApplySpec != null) {

                CDIElasticAutoApplyHandler autoApplyHandler = new CDIElasticAutoApplyHandler(cdiElasticAutoApplySpec);

                if(cdiElasticAutoApplySpec.getJdbcv2() != null) {
                    // Only the jdbcv2 handler also receives a two-element list of application
                    // names. Both names are read from the properties singleton, in the order DIS
                    // app, then connector service app.
                    List<String> upgradeApps = new ArrayList<>();
                    upgradeApps.add(ServerlessUserAgentConfigProperties.getInstance().getDisAppName());
                    upgradeApps.add(ServerlessUserAgentConfigProperties.getInstance().getConnectorServiceAppName());

                    // The Optional from the sub-builder is stored as it is. The setters take an
                    // Optional, so this slot stays absent if that builder returns empty.
                    autoApplyHandler.setJdbcV2Handler(
                            JdbcV2ConfigHandler.getBuilder().build(cdiElasticAutoApplySpec.getJdbcv2(), upgradeApps));
                }

                if(cdiElasticAutoApplySpec.getJavaTx() != null) {
                    autoApplyHandler.setJavaTxHandler(
                            CDIElasticJavaTxHandler.getBuilder().build(cdiElasticAutoApplySpec.getJavaTx()));
                }

                if(cdiElasticAutoApplySpec.getPythonTx() != null) {
                    autoApplyHandler.setPythonTxHandler(
                            CDIElasticPythonTxHandler.getBuilder().build(cdiElasticAutoApplySpec.getPythonTx()));

                }

                if(cdiElasticAutoApplySpec.getNativeLib() != null) {
                    autoApplyHandler.setNativeLibHandler(
                            CDIElasticNativeLibHandler.getBuilder().build(cdiElasticAutoApplySpec.getNativeLib()));
                }

                if(cdiElasticAutoApplySpec.getNativeBin() != null) {
                    autoApplyHandler.setNativeBinHandler(
                            CDIElasticNativeBinHandler.getBuilder().build(cdiElasticAutoApplySpec.getNativeBin()));
                }

                return Optional.of(autoApplyHandler);
            }
            return Optional.empty();
        }
    }

    /**
     * Returns a new Builder on each call; Builder holds no fields.
     */
    public static Builder getBuilder() {
        return new Builder();
    }

    public ServerlessConfigSpecification.CDIElasticAutoApply getCdiElasticAutoApplySpec() {
        return cdiElasticAutoApplySpec;
    }

    public void setCdiElasticAutoApplySpec(ServerlessConfigSpecification.CDIElasticAutoApply cdiElasticAutoApplySpec) {
        this.cdiElasticAutoApplySpec = cdiElasticAutoApplySpec;
    }

    public Optional<JdbcV2ConfigHandler> getJdbcV2Handler() {
        return jdbcV2Handler;
    }

    public void setJdbcV2Handler(Optional<JdbcV2ConfigHandler> jdbcV2Handler) {
        this.jdbcV2Handler = jdbcV2Handler;
    }

    public Optional<CDIElasticJavaTxHandler> getJavaTxHandler() {
        return javaTxHandler;
    }

    public void setJavaTxHandler(Optional<CDIElasticJavaTxHandler> javaTxHandler) {
        this.javaTxHandler = javaTxHandler;
    }

    public Optional<CDIElasticPythonTxHandler> getPythonTxHandler() {
        return pythonTxHandler;
    }

    public void setPythonTxHandler(Optional<CDIElasticPythonTxHandler> pythonTxHandler) {
        this.pythonTxHandler = pythonTxHandler;
    }

    public Optional<CDIElasticNativeLibHandler> getNativeLibHandler() {
        return nativeLibHandler;
    }

    public void setNativeLibHandler(Optional<CDIElasticNativeLibHandler> nativeLibHandler) {
        this.nativeLibHandler = nativeLibHandler;
    }

    public Optional<CDIElasticNativeBinHandler> getNativeBinHandler() {
        return nativeBinHandler;
    }

    public void setNativeBinHandler(Optional<CDIElasticNativeBinHandler> nativeBinHandler) {
        this.nativeBinHandler = nativeBinHandler;
    }
}
