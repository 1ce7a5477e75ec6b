/*
 * Turns a YAML configuration spec into a tree of handlers and runs it. The constructor reads the
 * spec file once. build() walks the agent section and hangs handlers for the auto-apply JDK, DIS
 * SSL, ODBC instance DSNs and MySQL ODBC settings under one AgentConfigHandler. execute() then
 * calls configure() on that root. build() must run before execute(), or execute() finds no handler
 * and returns false.
 */
package com.valmeto.saas.sluseragentconfig.parser.plan;

import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.handlers.GeneralHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.MYSQLHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.apps.AgentConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.apps.DISConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.events.AgentAutoApplyHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.events.AutoDeployHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.jvm.AgentJDKHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.odbc.DSNHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.odbc.ODBCConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.odbc.ODBCType;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ssl.SSLHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class AWSConfigureExecutionPlan extends AWSExecutionPlan {

	private Logger logger = Logger.getLogger("AWSConfigureExecutionPlan");

	/**
	 * Empty until build() finds an agent section; execute() checks it, so nothing runs without a
	 * built tree.
	 */
	Optional<AgentConfigHandler> agentConfigHandler = Optional.empty();
	private String currSpecFilePath;

	private Optional<ServerlessConfigSpecification> serverlessConfigSpecification;

	public AWSConfigureExecutionPlan(String specFilePath) {

		try {
			this.currSpecFilePath = specFilePath;
			// getSpec returns empty rather than throwing on a read or parse failure, so that
			// failure is only logged here.
			this.serverlessConfigSpecification = this.getSpec(specFilePath);
			if (!this.serverlessConfigSpecification.isPresent()) {
				logger.error("Failed to initialize spec for file" + specFilePath);
			}
		} catch (Exception ex) {
			logger.error("Failed to initialize spec file" + specFilePath);
			logger.error(ex);
		}
	}

	@Override
	public boolean execute() throws ConfigHandlerException {
		boolean result = false;

		if (this.agentConfigHandler.isPresent()) {
			logger.info("Executing agentConfigHandler");
			// The result is configure()'s own return value, and any ConfigHandlerException it
			// throws propagates to the caller.
			result = this.agentConfigHandler.get().configure();
		}

		return result;
	}

	@Override
	public ExecutionPlan build() {
		// This calls get() on the spec, so build() needs the constructor to have loaded one. The
		// handler is created before the agent null check and is kept only when the agent section
		// exists.
		AgentConfigHandler agentConfigHandler = new AgentConfigHandler(this.serverlessConfigSpecification.get().getAgent(), currSpecFilePath);

		ServerlessConfigSpecification.Agent agentSpec = this.serverlessConfigSpecification.get().getAgent();
		if (agentSpec != null) {

			// Auto-apply is wired only when a jdk entry exists; an auto-apply section without one
			// adds nothing.
			if (agentSpec.getAgentAutoApply() != null && agentSpec.getAgentAutoApply().getJdk() != null) {
				logger.info("Found agent jdk section");
				AgentAutoApplyHandler agentAutoApplyHandler = new AgentAutoApplyHandler(agentSpec.getAgentAutoApply());
				agentAutoApplyHandler.setAgentJDKHandler(AgentJDKHandler.getBuilder().build(agentSpec.getAgentAutoApply().getJdk()));
				agentConfigHandler.setAgentAutoApplyHandler(Optional.of(agentAutoApplyHandler));
			}

			ServerlessConfigSpecification.DataIntegrationServer dis = agentSpec.getDataIntegrationServer();

			// The DIS handler is attached only when auto-deploy is present, so a DIS section
			// without it leaves the root handler with no DIS child.
			if (dis != null && dis.getAutoDeploy() != null) {

				DISConfigHandler disConfigHandler = new DISConfigHandler(agentSpec.getDataIntegrationServer());
				AutoDeployHandler autoDeployHandler = new AutoDeployHandler(dis.getAutoDeploy());

				if (dis.getAutoDeploy().getGeneral() != null && dis.getAutoDeploy().getGeneral().getSsls() != null) {
					logger.info("Found DIS SSL section");
					GeneralHandler generalHandler = new GeneralHandler(dis.getAutoDeploy().getGeneral());
					List<SSLHandler> sslHandlers = new ArrayList<SSLHandler>();
					for (ServerlessConfigSpecification.SSL ssl : dis.getAutoDeploy().getGeneral().getSsls()) {
						// A builder returns empty for an entry it doesn't build; such entries are
						// dropped, so the list can be shorter than the spec's or empty.
						Optional<SSLHandler> sslHandler = SSLHandler.getBuilder().build(ssl);
						sslHandler.ifPresent(handler -> sslHandlers.add(handler));
					}

					generalHandler.setSslHandlers(sslHandlers);
					autoDeployHandler.setGeneralHandler(Optional.of(generalHandler));
				}

				if (dis.getAutoDeploy().getOdbcInst() != null && dis.getAutoDeploy().getOdbcInst().getDsns() != null) {
					ODBCConfigHandler odbcConfigHandler = new ODBCConfigHandler(dis.getAutoDeploy().getOdbcInst());
					// With an empty DSN list the ODBC handler is still attached, but
					// setDsnHandlers is never called on it.
					if (dis.getAutoDeploy().getOdbcInst().getDsns().size() > 0) {
						logger.info("Found odbc inst dsns");
						List<DSNHandler> dsnHandlers = new ArrayList<DSNHandler>();
						for (ServerlessConfigSpecification.DSN dsn : dis.getAutoDeploy().getOdbcInst().getDsns()) {
							Optional<DSNHandler> dsnHandler = DSNHandler.getBuilder().build(dsn, ODBCType.ODBCINST);
							dsnHandler.ifPresent(handler -> dsnHandlers.add(handler));
						}
						odbcConfigHandler.setDsnHandlers(Optional.of(dsnHandlers));
					}
					autoDeployHandler.setOdbcInstConfigHandler(Optional.of(odbcConfigHandler));
				}

				if (dis.getAutoDeploy().getMysql() != null && dis.getAutoDeploy().getMysql().getOdbc() != null) {

					logger.info("Found MYSQL odbc section setting for odbcInst is getting build");
					// Only the ODBC instance part of the MySQL section is built here.
					autoDeployHandler.setMysqlHandler(MYSQLHandler.getBuilder().buildODBCInstOnly(dis.getAutoDeploy().getMysql()));
				}

				disConfigHandler.setAutoDeployHandler(Optional.of(autoDeployHandler));

				agentConfigHandler.setDisConfigHandler(Optional.of(disConfigHandler));
			}
			this.agentConfigHandler = Optional.of(agentConfigHandler);
		}
		return this;
	}
}
