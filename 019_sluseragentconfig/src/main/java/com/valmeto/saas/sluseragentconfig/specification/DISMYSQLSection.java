/*
 * Describes a spec's MySQL JDBC and ODBC driver lists and trims each to the drivers not already in
 * the current spec. The outer diff hands each sub-section to its own diff, which removes matching
 * drivers from this list in place. The outer hasDiff is true when either list still has entries.
 * The version field takes no part in diffing or in hasDiff.
 */
package com.valmeto.saas.sluseragentconfig.specification;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUtils;

import java.util.List;

import org.apache.log4j.Logger;

public class DISMYSQLSection implements DiffableSpec<DISMYSQLSection> {
    /**
     * Static and shared with both nested classes, whose diff methods log through it.
     */
    private static Logger logger = Logger.getLogger("DISMYSQLSection");
	private MYSQLJdbc jdbc;
	private MYSQLOdbc odbc;
    private String version = "1";

	public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

	public MYSQLJdbc getJdbc() {
		return jdbc;
	}

	public void setJdbc(MYSQLJdbc jdbc) {
		this.jdbc = jdbc;
	}

	public MYSQLOdbc getOdbc() {
		return odbc;
	}

	public void setOdbc(MYSQLOdbc odbc) {
		this.odbc = odbc;
	}

    public static class MYSQLJdbc implements DiffableSpec<MYSQLJdbc>{
		private List<ServerlessConfigSpecification.DISJdbcSection.Driver> drivers;

        public List<ServerlessConfigSpecification.DISJdbcSection.Driver> getDrivers() {
            return drivers;
        }

        public void setDrivers(List<ServerlessConfigSpecification.DISJdbcSection.Driver> drivers) {
            this.drivers = drivers;
        }

		/**
		 * A driver is removed when it equals one in current by the Driver type's equals. Nothing
		 * is removed if either list is null or empty. An exception during removal is logged, not
		 * thrown, so the caller still gets this object back.
		 */
		@Override
		public MYSQLJdbc diff (MYSQLJdbc current) {
			try {
				if (current != null && ServerlessUtils.nonEmpty(this.drivers) && ServerlessUtils.nonEmpty(current.getDrivers()) ) {
					this.drivers.removeAll(current.getDrivers());
				}
			}
			catch (Exception ex) {
                logger.error(ex);
            }
			return this;
		}

		@Override
		public boolean hasDiff() {
			if (ServerlessUtils.nonEmpty(this.drivers)) {
				return true;
			}
			return false;
		}
	}

    public static class MYSQLOdbc  implements DiffableSpec<MYSQLOdbc>{
		private List<ServerlessConfigSpecification.DISJdbcSection.Driver> drivers;

        public List<ServerlessConfigSpecification.DISJdbcSection.Driver> getDrivers() {
            return drivers;
        }

        public void setDrivers(List<ServerlessConfigSpecification.DISJdbcSection.Driver> drivers) {
            this.drivers = drivers;
        }

		/**
		 * Same rules as the JDBC diff, applied to the ODBC driver list.
		 */
		@Override
		public MYSQLOdbc diff (MYSQLOdbc current) {
			try {
				if (current != null && ServerlessUtils.nonEmpty(this.drivers) && ServerlessUtils.nonEmpty(current.getDrivers()) ) {
					this.drivers.removeAll(current.getDrivers());
				}
			}
			catch (Exception ex) {
                logger.error(ex);
            }
			return this;
		}

		@Override
		public boolean hasDiff() {
			if (ServerlessUtils.nonEmpty(this.drivers))
				return true;
			return false;
		}
	}

	@Override
	public DISMYSQLSection diff(DISMYSQLSection current) {
		// A sub-section missing on either side is left as it is, and current itself must not be
		// null.
		if (this.jdbc != null && current.jdbc != null) this.setJdbc(this.jdbc.diff(current.jdbc));
		if (this.odbc != null && current.odbc != null) this.setOdbc(this.odbc.diff(current.odbc));
		return this;
	}

	@Override
	public boolean hasDiff() {
		if (this.getJdbc() != null && this.getJdbc().hasDiff()) {
			return true;
		}
		if (this.getOdbc() != null && this.getOdbc().hasDiff()) {
			return true;
		}
		return false;
	}
}
