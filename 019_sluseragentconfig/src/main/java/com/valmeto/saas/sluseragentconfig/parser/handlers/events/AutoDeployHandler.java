/*
 * Runs the DIS auto-deploy sub-handlers: general, SAP, ODBC, ODBC instance, JDBC v2 and MySQL.
 * When any of them applies a change during an UPDATE event, it triggers a minor version upgrade of
 * the DIS app. The builder creates a sub-handler only for each section present in the
 * DISAutoDeploy spec, and it uses ODBCConfigHandler for both ODBC sections with a different
 * ODBCType. configure() does nothing unless the spec reports a diff. It runs the sub-handlers in
 * that order in one try block, then reads the static config event on AbstractConfigHandler to
 * decide on the upgrade.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.events;

import com.valmeto.saas.sluseragentconfig.common.ConfigEvent;
import com.valmeto.saas.sluseragentconfig.common.MinorVersionAppUpgrade;
import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.GeneralHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.MYSQLHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.jdbcv2.JdbcV2ConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.odbc.ODBCConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.odbc.ODBCType;
import com.valmeto.saas.sluseragentconfig.parser.handlers.sap.SAPConfigHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoDeployHandler extends AbstractConfigHandler {

	private Logger logger = LoggerFactory.getLogger(AutoDeployHandler.class);

	private Optional<GeneralHandler> generalHandler;

	private Optional<SAPConfigHandler> sapConfigHandler;
	private Optional<ODBCConfigHandler> odbcConfigHandler;
	private Optional<ODBCConfigHandler> odbcInstConfigHandler;
	private Optional<JdbcV2ConfigHandler> jdbcV2ConfigHandler;
	private Optional<MYSQLHandler> mysqlHandler;
	
	private ServerlessConfigSpecification.DISAutoDeploy disAutoDeploy;

	public static class Builder {
		/**
		 * A null spec gives an empty result; otherwise a handler is always returned, and absent
		 * sections leave their Optionals empty from the constructor.
		 */
		public Optional<AutoDeployHandler> build(ServerlessConfigSpecification.DISAutoDeploy disAutoDeploy) {
			if (disAutoDeploy != null) {
				AutoDeployHandler autoDeployHandler = new AutoDeployHandler(disAutoDeploy);
				if (disAutoDeploy != null) {
					if (disAutoDeploy.getGeneral() != null) {
						autoDeployHandler.setGeneralHandler(GeneralHandler.getBuilder().build(disAutoDeploy.getGeneral()));
					}
					if (disAutoDeploy.getSap() != null) {
						autoDeployHandler.setSapConfigHandler(SAPConfigHandler.getBuilder().build(disAutoDeploy.getSap()));
					}
					if (disAutoDeploy.getOdbc() != null) {
						// Both ODBC sections use ODBCConfigHandler, built with ODBCType.ODBC here
						// and ODBCType.ODBCINST for the instance section below.
						autoDeployHandler.setOdbcConfigHandler(ODBCConfigHandler.getBuilder().build(disAutoDeploy.getOdbc(), ODBCType.ODBC));
					}
					if (disAutoDeploy.getOdbcInst() != null) {
						autoDeployHandler.setOdbcInstConfigHandler(ODBCConfigHandler.getBuilder().build(disAutoDeploy.getOdbcInst(), ODBCType.ODBCINST));
					}
					if (disAutoDeploy.getJdbcv2() != null) {
						// The JDBC v2 handler gets its own one-element upgrade list holding the
						// connector service app name, separate from the DIS app list that
						// configure() upgrades.
						List<String> upgradeApps = new ArrayList<>();
						upgradeApps.add(ServerlessUserAgentConfigProperties.getInstance().getConnectorServiceAppName());
						autoDeployHandler.setJdbcV2ConfigHandler(JdbcV2ConfigHandler.getBuilder().build(disAutoDeploy.getJdbcv2(), upgradeApps));
					}
					if(disAutoDeploy.getMysql() != null) {
						autoDeployHandler.setMysqlHandler(MYSQLHandler.getBuilder().build(disAutoDeploy.getMysql()));
					}
				}
				return Optional.of(autoDeployHandler);
			}
			return Optional.empty();
		}
	}

	public Optional<MYSQLHandler> getMysqlHandler() {
		return mysqlHandler;
	}

	public void setMysqlHandler(Optional<MYSQLHandler> mysqlHandler) {
		this.mysqlHandler = mysqlHandler;
	}

	public Optional<GeneralHandler> getGeneralHandler() {
		return generalHandler;
	}

	public void setGeneralHandler(Optional<GeneralHandler> generalHandler) {
		this.generalHandler = generalHandler;
	}

	/**
	 * Every sub-handler Optional starts empty so that configure() finds an absent handler rather
	 * than null when a section is missing.
	 */
	public AutoDeployHandler(ServerlessConfigSpecification.DISAutoDeploy disAutoDeploy) {
		this.disAutoDeploy = disAutoDeploy;
		this.sapConfigHandler = Optional.empty();
		this.odbcConfigHandler = Optional.empty();
        this.generalHandler = Optional.empty();
        this.jdbcV2ConfigHandler = Optional.empty();
		this.odbcInstConfigHandler = Optional.empty();
		this.mysqlHandler = Optional.empty();
	}

	public Optional<SAPConfigHandler> getSapConfigHandler() {
		return sapConfigHandler;
	}

	public void setSapConfigHandler(Optional<SAPConfigHandler> sapConfigHandler) {
		this.sapConfigHandler = sapConfigHandler;
	}

	public Optional<ODBCConfigHandler> getOdbcConfigHandler() {
		return odbcConfigHandler;
	}

	public void setOdbcConfigHandler(Optional<ODBCConfigHandler> odbcConfigHandler) {
		this.odbcConfigHandler = odbcConfigHandler;
	}

    public Optional<JdbcV2ConfigHandler> getJdbcV2ConfigHandler() {
		return jdbcV2ConfigHandler;
	}

	public void setJdbcV2ConfigHandler(Optional<JdbcV2ConfigHandler> jdbcV2ConfigHandler) {
		this.jdbcV2ConfigHandler = jdbcV2ConfigHandler;
	}

    public Optional<ODBCConfigHandler> getOdbcInstConfigHandler() {
		return odbcInstConfigHandler;
	}

	public void setOdbcInstConfigHandler(Optional<ODBCConfigHandler> odbcInstConfigHandler) {
		this.odbcInstConfigHandler = odbcInstConfigHandler;
	}

    public static Builder getBuilder() {
		return new Builder();
	}

	@Override
	public boolean configure() throws ConfigHandlerException {
		boolean configApplied = false;
		// With a null spec or no diff, no sub-handler runs, no upgrade is triggered and false is
		// returned.
		if (disAutoDeploy != null && disAutoDeploy.hasDiff()) {
			try {
				// The null checks cover setters that were given null; each condition
				// short-circuits, so configure() is called only on a present handler, and a false
				// result leaves the flag as it was.
				if ((generalHandler != null) && generalHandler.isPresent() && (generalHandler.get().configure())) {
					configApplied = true;
				};
				if ((sapConfigHandler != null) && sapConfigHandler.isPresent() && (sapConfigHandler.get().configure())) {
					configApplied = true;
				};
				if ((odbcConfigHandler != null) && odbcConfigHandler.isPresent() && (odbcConfigHandler.get().configure())) {
					configApplied = true;
				};
				if ((odbcInstConfigHandler != null) && odbcInstConfigHandler.isPresent() && (odbcInstConfigHandler.get().configure())) {
					configApplied = true;
				};
                if ((jdbcV2ConfigHandler != null) && jdbcV2ConfigHandler.isPresent() && (jdbcV2ConfigHandler.get().configure())) {
                    configApplied = true;
                };
				if ((mysqlHandler != null) && mysqlHandler.isPresent() && (mysqlHandler.get().configure())) {
					configApplied = true;
				};
			} catch (Exception ex) {
				// An exception in one sub-handler is logged and skips all later ones in this try,
				// but any true recorded before it still counts; for example, general returning
				// true and then SAP throwing still leads to the upgrade below under UPDATE.
				logger.error("Error in AutoDeployHandler configure",ex);
			}

			// Triggering minor version upgrade if config was applied in update workflow
			if (AbstractConfigHandler.configevent == ConfigEvent.UPDATE && configApplied) {
				// at least one component/config changed, proceed to minor version upgrade for the upgrade apps
				List<String> upgradeApps = new ArrayList<>();
				// The upgrade targets the DIS app name read from the properties instance, once per
				// configure() call however many sub-handlers returned true.
				upgradeApps.add(ServerlessUserAgentConfigProperties.getInstance().getDisAppName());

				// With a single app the joined string is just that name, since the dash goes only
				// between names; the result is used only in log messages.
				String apps = String.join("-", upgradeApps);
				try {
					logger.info("Trigger minor version upgrade for apps:" + apps);
					MinorVersionAppUpgrade.getInstance().upgradeMinorVersion(upgradeApps);
				} catch (Exception ex) {
					// A failed upgrade is logged twice and swallowed, so configure() still returns
					// true because the config itself was applied.
					logger.error(ex.getMessage(), ex);
					logger.error("Minor version upgrade failed for apps:" + apps);
				}
			}			
		}

		return configApplied;
	}
}
