/*
 * Defines the types and subtypes a connection can have, with helpers that classify a type given as
 * a plain string, several of them ignoring case. Static initialisers build three tables when the
 * class loads: a read-only list of standard type names, the type-to-icon map that
 * Type.getSmallIcon reads, and per-task-type limits on source and target types.
 * getAdjustedJdbcHostName shapes the host that ConnectionUtil.createConnectString later puts into
 * a URL, where a named SQL Server instance triggers an extra URL option.
 */
package com.valmeto.saas.common.connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ConnectionProperties {
	private static final String DEFAULT_SMALL_ICON = "icn_conn_generic.png";
	private static List<String> stdConnTypes;
	private static String standardConnTypeJSONStr;

	public static final String SQL_SERVER_AUTH_WINDOWS = "Windows";
	public static final String SQL_SERVER_AUTH_AAD = "AAD";

	// jdbc/JDS connection types
	public static enum Type {
		/**
		 * Constants built with the no-argument constructor have no subtypes and are metadata
		 * browsable. Of the others, only WebServicesConsumer passes false, so it is the one type
		 * that isMetadataBrowsable reports as not browsable.
		 */
		Salesforce(new SubType[] { SubType.Standard, SubType.OAuth }, true), Oracle, SqlServer(new SubType[] { SubType.SqlServer2000, SubType.SqlServer2005, SubType.SqlServer2008, SubType.SqlServer2012, SubType.SqlServer2014, SubType.SqlServer2016, SubType.SqlServer2017 }, true), MySQL, CSVFile, ODBC, MS_ACCESS, FTP, SAP(new SubType[] { SubType.SAP_ALE_IDoc_Reader, SubType.SAP_ALE_IDoc_Writer, SubType.SAP_RFC_BAPI_Interface }, true), WebServicesConsumer(null, false), TOOLKIT, OCOD, NetSuite, MSD, CaaS;

		private final SubType[] subTypes;
		private final boolean browsable;

		private Type() {
			this(null, true);
		}

		private Type(SubType[] sTypes, boolean browsable) {
			subTypes = sTypes;
			this.browsable = browsable;
		}

		public SubType[] getSubTypes() {
			return subTypes;
		}

		public boolean hasSubTypes() {
			return subTypes != null && subTypes.length > 0;
		}

		public boolean isMetadataBrowsable() {
			return browsable;
		}

		/**
		 * Type.valueOf is exact and case-sensitive. "SqlServer" gives true, but "sqlserver" or an
		 * unknown name lands in the catch and gives false. "Oracle" gives false because it was
		 * built without subtypes.
		 */
		public static boolean hasSubTypes(String type) {
			Type t;
			try {
				t = Type.valueOf(type);
			} catch (IllegalArgumentException e) {
				t = null;
			}
			if (t != null)
				return t.hasSubTypes();
			else
				return false;
		}

		/**
		 * Looks up the constant name in TYPE_SMALL_ICONS. TOOLKIT and CaaS have no entry there, so
		 * they get the generic default icon.
		 */
		public String getSmallIcon() {
			String smIcon = TYPE_SMALL_ICONS.get(this.name());
			if (smIcon == null)
				smIcon = getDefaultSmallIcon();
			return smIcon;
		}

		// Helper function to determine whether a type is flat file or not.
		public static boolean isFlatFile(String type) {
			// equalsIgnoreCase returns false for null, so a null type is neither a flat file nor
			// relational.
			return Type.CSVFile.name().equalsIgnoreCase(type) || Type.FTP.name().equalsIgnoreCase(type);
		}

		// Helper function to determine whether a type is relational.
		public static boolean isRelational(String type) {
			return Type.Oracle.name().equalsIgnoreCase(type) || Type.SqlServer.name().equalsIgnoreCase(type) ||
					Type.MySQL.name().equalsIgnoreCase(type) || Type.ODBC.name().equalsIgnoreCase(type) ||
					Type.MS_ACCESS.name().equalsIgnoreCase(type);
		}

		/**
		 * Matches against the constant names of both enums, ignoring case, so a subtype name such
		 * as "oauth" or "SqlServer2012" also counts as known.
		 */
		public static boolean contains(String incomingType) {
			for (Type t : Type.values()) {
				if (t.name().equalsIgnoreCase(incomingType)) {
					return true;
				}
			}
			for (SubType t : SubType.values()) {
				if (t.name().equalsIgnoreCase(incomingType)) {
					return true;
				}
			}
			return false;
		}
	}

	static {
		// Entries are added in a fixed order, eleven names from Salesforce to MSD, and the list is
		// then wrapped read-only. getStdConnTypesJSON serialises them in that same order.
		stdConnTypes = new ArrayList<String>();
		stdConnTypes.add(Type.Salesforce.name());
		stdConnTypes.add(Type.Oracle.name());
		stdConnTypes.add(Type.SqlServer.name());
		stdConnTypes.add(Type.MySQL.name());
		stdConnTypes.add(Type.CSVFile.name());
		stdConnTypes.add(Type.ODBC.name());
		stdConnTypes.add(Type.MS_ACCESS.name());
		stdConnTypes.add(Type.FTP.name());
		stdConnTypes.add(Type.SAP.name());
		stdConnTypes.add(Type.WebServicesConsumer.name());
		stdConnTypes.add(Type.MSD.name());
		stdConnTypes = Collections.unmodifiableList(stdConnTypes);
	}

	public static String getStdConnTypesJSON() {
		// The JSON text is built on the first call and cached in the static field. Because the
		// list behind it cannot change, later calls return the same string, e.g.
		// ["Salesforce","Oracle",...,"MSD"].
		if (standardConnTypeJSONStr == null) {
			JSONArray standardConnTypes = new JSONArray();
			for (String type : stdConnTypes) {
				standardConnTypes.put(type);
			}

			standardConnTypeJSONStr = standardConnTypes.toString();
		}

		return standardConnTypeJSONStr;
	}

	public static List<String> getStandardConnectionTypes() {
		return stdConnTypes;
	}

	public static String getDefaultSmallIcon() {
		return DEFAULT_SMALL_ICON;
	}

	// jdbc/JDS connection sub types
	public static enum SubType {

		/**
		 * Each subtype's name equals its constant name. Its pcName is the same except for
		 * SAP_RFC_BAPI_Interface, whose pcName uses spaces and a slash.
		 */
		SqlServer2000("SqlServer2000", "SqlServer2000"), 
		SqlServer2005("SqlServer2005", "SqlServer2005"), 
		SqlServer2008("SqlServer2008", "SqlServer2008"), 
		SqlServer2012("SqlServer2012", "SqlServer2012"), 
		SqlServer2014("SqlServer2014", "SqlServer2014"), 
		SqlServer2016("SqlServer2016", "SqlServer2016"),
		SqlServer2017("SqlServer2017", "SqlServer2017"),
		Standard("Standard", "Standard"), 
		OAuth("OAuth", "OAuth"), 
		SAP_ALE_IDoc_Reader("SAP_ALE_IDoc_Reader", "SAP_ALE_IDoc_Reader"), 
		SAP_ALE_IDoc_Writer("SAP_ALE_IDoc_Writer", "SAP_ALE_IDoc_Writer"), 
		SAP_RFC_BAPI_Interface("SAP_RFC_BAPI_Interface", "SAP RFC/BAPI Interface"),
		TOOLKIT_CCI("TOOLKIT_CCI", "TOOLKIT_CCI");

		private final String name;
		private final String pcName;

		private SubType(String name, String pcName) {
			this.name = name;
			this.pcName = pcName;
		}

		public String getName() {
			return this.name;
		}

		public String getPcName() {
			return this.pcName;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Compares only against name, not pcName, so "SAP RFC/BAPI Interface" does not match
		 * SAP_RFC_BAPI_Interface.
		 */
		public boolean equalsByValue(String value) {
			return name.equalsIgnoreCase(value);
		}
	}

	public static enum WS_CERTIFICATE_FILE_TYPE {
		PEM, DER
	}

	public static enum WS_KEY_FILE_TYPE {
		PEM
	}

	public static enum WS_AUTHENTICATION_TYPE {
		Auto, Basic, Digest, NTLM
	}

	public static enum MSD_AUTHENTICATION_TYPE {
		LIVE("PASSPORT"), IFD("Claims-Based"), AD("Active Directory");

		/**
		 * Keys are the uppercased display values returned by toString, not the constant names.
		 */
		private static final Map<String, MSD_AUTHENTICATION_TYPE> stringToEnum = new HashMap<String, MSD_AUTHENTICATION_TYPE>();
		static {
			for (MSD_AUTHENTICATION_TYPE type : values()) {
				stringToEnum.put(type.toString().toUpperCase(), type);
			}
		}

		private final String value;

		private MSD_AUTHENTICATION_TYPE(String val) {
			value = val;
		}

		/**
		 * Uppercases the input and looks it up among the display values. So "claims-based" returns
		 * IFD, while "IFD" returns null because only "CLAIMS-BASED" is a key.
		 */
		public static MSD_AUTHENTICATION_TYPE typeFromString(String value) {
			return stringToEnum.get(value.toUpperCase());
		}

		@Override
		public String toString() {
			return value;
		}

	}

	/**
	 * Appends a backslash and the instance only for a SqlServer type with a non-blank instance
	 * name, e.g. host "db1" and instance "INST" give db1\INST. Any other type or a blank instance
	 * returns the host unchanged, and a null host returns null.
	 */
	public static String getAdjustedJdbcHostName(String type, String host, String instanceName) {
		if (host == null) {
			return null;
		}
		StringBuilder jdbcHost = new StringBuilder(host);

		if (Type.SqlServer.name().equalsIgnoreCase(type)) {
			if (instanceName != null && instanceName.trim().length() > 0) {
				jdbcHost.append("\\").append(instanceName);
			}
		}

		return jdbcHost.toString();
	}

	/**
	 * Package-visible and mutable. Type.getSmallIcon reads it by Type.name(), so keys must match
	 * constant names exactly.
	 */
	static Map<String, String> TYPE_SMALL_ICONS = new HashMap<String, String>();

	static {
		TYPE_SMALL_ICONS.put(Type.Salesforce.name(), "icn_salesforce.png");
		TYPE_SMALL_ICONS.put(Type.CSVFile.name(), "icn_file.png");
		TYPE_SMALL_ICONS.put(Type.FTP.name(), "icn_ftp.png");
		TYPE_SMALL_ICONS.put(Type.Oracle.name(), "icn_database.png");
		TYPE_SMALL_ICONS.put(Type.SqlServer.name(), "icn_database.png");
		TYPE_SMALL_ICONS.put(Type.MySQL.name(), "icn_database.png");
		TYPE_SMALL_ICONS.put(Type.ODBC.name(), "icn_database.png");
		TYPE_SMALL_ICONS.put(Type.MS_ACCESS.name(), "icn_database.png");
		TYPE_SMALL_ICONS.put(Type.MSD.name(),"icn_conn_msd.gif");
		TYPE_SMALL_ICONS.put(Type.OCOD.name(),"icn_conn_ocod.gif");
		TYPE_SMALL_ICONS.put(Type.NetSuite.name(),"icn_conn_netsuite.gif");	
		TYPE_SMALL_ICONS.put(Type.SAP.name(),"icn_conn_sap.gif");
		TYPE_SMALL_ICONS.put(Type.WebServicesConsumer.name(),"icn_conn_ws.gif");
	}

	// taskTypes
	public static enum TaskType {
		DSS, DRS, DQA, AVS, PCS, DNB, DMASK
	}

	private static Map<TaskType, List<String>> srcConnTypes = new HashMap<TaskType, List<String>>();
	private static Map<TaskType, List<String>> tgtConnTypes = new HashMap<TaskType, List<String>>();

	// Task type has a value here only if a subset of the standard connectionTypes are
	// applicable.
	static {
		// AVS is the only task type given lists: seven source types, and CSVFile alone as target.
		srcConnTypes.put(
				TaskType.AVS,
				Arrays.asList(Type.Salesforce.name(),
						Type.MySQL.name(), Type.Oracle.name(), Type.SqlServer.name(),
						Type.ODBC.name(), Type.MS_ACCESS.name(), Type.CSVFile.name()));

		tgtConnTypes.put(TaskType.AVS, Arrays.asList(Type.CSVFile.name()));
	}

	/** Given the incoming task category, return list of valid connection types */
	public static List<String> getSourceConnectionTypes(TaskType t) {
		// Returns null for any task type without an entry, such as DSS. By the comment above, that
		// means every standard type applies. A list that is returned is the fixed-size
		// Arrays.asList view.
		return srcConnTypes.get(t);
	}

	public static List<String> getTargetConnectionTypes(TaskType t) {
		return tgtConnTypes.get(t);
	}
}
