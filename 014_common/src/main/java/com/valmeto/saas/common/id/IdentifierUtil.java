/*
 * Builds, parses and classifies the string identifiers used for organisations and stored objects.
 * An object id is an org prefix, a two-character type code and a twelve-digit zero-padded base-36
 * sequence; customer orgs use six characters and the system org uses the single character "0".
 * Alphanumeric 22-character ids are handled as a separate form with their own type code. A static
 * block fills a class-name-to-type-code registry and derives its inverse for the type lookups, and
 * the built-in user id fields are computed from it afterwards. The validators check only length
 * and character class, and the accessors cut prefixes at those same lengths.
 */
package com.valmeto.saas.common.id;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the registries are shared by every caller in the class loader.
 */
public class IdentifierUtil {
	// Initialize the Type ID registry
	static public Map<String, String> TYPE_ID_REGISTRY = new HashMap<String, String>();

	/**
	 * Inverse of TYPE_ID_REGISTRY, from type code to class name; getObjectClassById,
	 * getObjectClassByType and isValidTypeCode read only this map.
	 */
	static public Map<String, String> TYPE_CLASS_REGISTRY = new HashMap<String, String>();

	/**
	 * getTypeId returns this code for any 22-character alphanumeric id, without reading any of its
	 * characters.
	 */
	public static final String FRS_TYPE_CLASS = "com.valmeto.saas.frsclient.FrsDocument";
	public static final String FRS_TYPE_ID="FD";

    /**
     * Unlike FRS_TYPE_ID, this code is reachable only through the registries, since no id shape
     * maps to it.
     */
    public static final String SECOND_CLASS_EXTERNAL_OBJECT_TYPE_ID = "FS";
    public static final String SECOND_CLASS_EXTERNAL_TYPE_CLASS = "com.valmeto.saas.frsclient.SecondClassExternalReferenceType";

	/**
	 * Digits 0-9 then A-Z; ids are emitted in upper case and parsed after lower-casing.
	 */
	private static final int ID_RADIX = 36;
	public static final int ORG_ID_LENGTH = 6;
	public static final int TYPE_ID_LENGTH = 2;
	public static final int OBJ_SEQUENCE_ID_LENGTH = 12;
	/**
	 * Full customer object id length: 6 + 2 + 12 = 20.
	 */
	private static final int OBJ_ID_LENGTH = ORG_ID_LENGTH + TYPE_ID_LENGTH + OBJ_SEQUENCE_ID_LENGTH;
	private static final int SYS_ORG_ID_LENGTH = "0".length();   // system org id = 0
	/**
	 * System object id length: 1 + 2 + 12 = 15, for example "0" + "03" + "000000000002".
	 */
	private static final int SYS_OBJ_ID_LENGTH = SYS_ORG_ID_LENGTH + TYPE_ID_LENGTH + OBJ_SEQUENCE_ID_LENGTH;
	/**
	 * Length of the alphanumeric form accepted by isValidUUid.
	 */
	private static final int FRS_ID_LENGTH = 22;
	private static final char ID_PADDING_CHAR = '0';
	/**
	 * Largest value that still fits in twelve base-36 digits, so any accepted sequence pads to
	 * exactly OBJ_SEQUENCE_ID_LENGTH characters.
	 */
	private static final long MAX_ID_VALUE = Long.valueOf("zzzzzzzzzzzz", ID_RADIX);
	
	private static final String BUILT_IN_USER_SUPPORT_ENGINEER = "support.engineer";
	private static final String BUILT_IN_USER_MARKET_REMOTE_ACCESS = "market.remote.access";
	private static final String BUILT_IN_USER_ADMIN = "admin";

	static {
		// Each code is two upper-case base-36 characters and must be unique across classes; if two
		// classes shared one, the inverse map built below would keep only one of them, whichever
		// the HashMap iterates last.
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.SystemInfo", "00");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Role", "01");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Package", "02");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.User", "03");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AclEntry", "04");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.UserGroup", "05");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.UserLogin", "06");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.MSAAccept", "07");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Agent", "08");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentConfigCollection",
				"09");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.OutboundMsgUrl", "0A");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Connection", "0B");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.JobCount", "0C");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.JobRowCount", "0D");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.MonitorEntry", "0E");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.TaskRun", "0F");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DRSTask", "0G");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DQATask", "0H");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DSSTask", "0I");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.MetadataBlob",
				"0J");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.PCSTask", "0K");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.CustomFunc", "0L");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.CustomSource", "0M");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Workflow", "0N");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DNBWorkflow", "0O");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DNBTask", "0P");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DNBFile", "0Q");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Dashboard", "0R");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DataFile", "0S");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.View", "0T");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AVSTask", "0U");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.MasterTemplate", "0V");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DITemplate", "0W");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.FileRecord", "0X");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.UITemplate",
				"0Y");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.MTTask", "0Z");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Connector", "10");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ConnectionAttrMetadata",
				"11");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Edition", "12");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ForgotPassword", "13");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DMaskTask", "14");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BundleRequest", "15");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BundleObject", "16");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DTemplate", "17");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentEnv", "18");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BundleObjectMeta", "19");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.RetirementTaskMdl", "20");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ReportTaskMdl", "21");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.PurgeTaskMdl", "22");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BundleObjectAccessCode",
				"23");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentGroup", "25");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.App", "26");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BusinessService", "27");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BusinessOperation", "28");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.FWConfig", "29");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.StructureDiscovery", "30");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ThrottleLimitCount", "31");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Application", "32");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ApplicationConfigCollection",
				"33");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentApplicationItem", "34");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.StateStorage", "35");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.HSchema", "36");

		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Swagger", "37");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Inventory", "38");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ServiceRegistration", "39");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DMapplet", "40");
        TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.udf.UserDefinedFunction", "41");
        TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.SequenceGenerator", "42");
        TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentGroupProviderConfig", "43");

        TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ServerlessAgentHost", "44");

        TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ParamDataObjectSchema", "45");
        TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.MonitorSchemaDelta", "46");

        TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Product", "47");
        TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ProductCategory", "48");

	TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ExternalMappingTask", "49");
		

		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.quality.PlanData", "B0");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.quality.PlanRollup", "B1");

		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AuditEntry", "C0");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.LogEntry", "C1");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentLogEntry", "C2");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentMetrics", "C3");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.LogSchemaDelta", "C4");

		 TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ServerlessMetering", "D0");
		 TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ServerlessMeterUsage", "D1");
		// from 001_com's copy (its D0 and D1, Schedule and Job, clash with the two above and stay out)
		TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.addressdoctor.ADTransactionPool", "A0");
		TYPE_ID_REGISTRY.put("com.valmeto.saas.scheduler.model.ScheduleBlackout", "D2");

		TYPE_ID_REGISTRY.put(FRS_TYPE_CLASS, FRS_TYPE_ID);

		TYPE_ID_REGISTRY.put(SECOND_CLASS_EXTERNAL_TYPE_CLASS, SECOND_CLASS_EXTERNAL_OBJECT_TYPE_ID);

		// Derives the code-to-class map from the entries above, so new types need registering only
		// in TYPE_ID_REGISTRY and before this loop.
		for (Map.Entry<String, String> entry : TYPE_ID_REGISTRY.entrySet())  {
			TYPE_CLASS_REGISTRY.put(entry.getValue(),entry.getKey());
		}

	}

	/**
	 * The following are identifiers of System-defined built-in users.
	 */
	public static final String	ADMIN_USER_ID					= toStringIdentifier("0",
	        TYPE_ID_REGISTRY.get("com.valmeto.saas.repository.model.User"), Long.valueOf("2"));
    /**
     * These fields are declared after the static block, so static initialisation runs them once
     * the registry is filled; moved above it, the User lookup would find an empty map. Each has
     * the form "0" + "03" + sequence, for example sequence 3 gives "003000000000003".
     */
    public static final String MARKET_REMOTE_ACCESS_USER_ID	 = toStringIdentifier("0",
            TYPE_ID_REGISTRY.get("com.valmeto.saas.repository.model.User"), Long.valueOf("3"));
    public static final String SUPPORT_ENGINEER_USER_ID = toStringIdentifier("0",
            TYPE_ID_REGISTRY.get("com.valmeto.saas.repository.model.User"), Long.valueOf("4"));
    public static final String CONTENT_MANAGER_USER_ID           = toStringIdentifier("0",
            TYPE_ID_REGISTRY.get("com.valmeto.saas.repository.model.User"), Long.valueOf("5"));
	
	// convert value to a zero-padded base-36 ID string of the given length
	public static String toStringIdentifier(Long sequence, int stringLength) {
		// Unboxing a null sequence throws NullPointerException here. Zero is accepted, so the
		// check covers 0 through MAX_ID_VALUE inclusive.
		if (sequence < 0 || sequence > MAX_ID_VALUE) {
			throw new IllegalArgumentException("Sequence should be more than 0 and less than " + MAX_ID_VALUE + ". Passed value = "
					+ sequence);
		}

		// Example: 35 becomes "z", then "Z"; with stringLength 4 the format gives "   Z" and the
		// replace gives "000Z". Base-36 digits contain no spaces, so only padding is replaced. The
		// format pads but never truncates, so a value needing more digits than stringLength comes
		// out longer.
		String result = Long.toString(sequence, ID_RADIX).toUpperCase();
		result = String.format("%" + stringLength + "s", result).replace(' ', ID_PADDING_CHAR);

		return result;
	}

	/**
	 * Pads to twelve characters, the sequence part of an object id.
	 */
	public static String toStringIdentifier(Long sequence) {
		return toStringIdentifier(sequence, OBJ_SEQUENCE_ID_LENGTH);
	}
	
	/**
	 * Plain concatenation with no checks on orgId or typeId; the result length depends on the org
	 * prefix given, 20 for a six-character org and 15 for "0".
	 */
	public static String toStringIdentifier(String orgId, String typeId, long sequence) {
		return orgId + typeId + toStringIdentifier(sequence);
	}

	
	@Deprecated
	public static long idStringToValue(String id) {
		if (!isValidId(id)) {
		}

		// Surrounding whitespace is removed before the length tests, so a padded full id is still
		// recognised by its length.
		String sequence = id.trim();

		// strip the org id and type id prefix from full object ids
		if (sequence.length() == OBJ_ID_LENGTH) {
			sequence = sequence.substring(ORG_ID_LENGTH + TYPE_ID_LENGTH);
		} else if (sequence.length() == SYS_OBJ_ID_LENGTH) {
			sequence = sequence.substring(SYS_ORG_ID_LENGTH + TYPE_ID_LENGTH);
		}

		// Long.valueOf throws NumberFormatException if any remaining character is not a base-36
		// digit.
		return Long.valueOf(sequence.toLowerCase(), ID_RADIX);
	}


	public static boolean isValidId(String id) {
		// Accepts an org id ("0" or six alphanumerics), a 15- or 20-character alphanumeric object
		// id, or the 22-character form.
		return (isValidOrgId(id) || isValidObjectId(id)||isValidUUid(id));
	}

	public static boolean isValidUUid(String id) {
		// Letters of either case pass, and no type code or prefix is checked.
		return (id!=null && id.length()==FRS_ID_LENGTH && id.matches("[a-zA-Z0-9]+"));
	}

    public static boolean isUnassignedId(String id) {
        // "-1" is compared exactly, so " -1" or "-01" count as assigned.
        return id == null || id.equals("-1");
    }

	public static boolean isSystemId(String id) {
		if (id == null) {
			return false;
		}

		// Only the system org id itself (length 1) or a system object id (length 15) can qualify.
		int length = id.length();
		if (length != SYS_ORG_ID_LENGTH && length != SYS_OBJ_ID_LENGTH) {
			return false;
		}

		if (!id.startsWith("0")) {
			return false;
		}

		// A lone "0" passes these checks, so the system org id also counts as a system id.
		return id.matches("[a-zA-Z0-9]+");
	}

	/**
	 * A null id fails isValidId, so null is never a valid non-system id.
	 */
	public static boolean isValidNonSysId(String id) {
		return !isSystemId(id) && isValidId(id);
	}

	public static boolean isSystemOrgId(String orgId) {
		return (orgId != null && orgId.equalsIgnoreCase("0"));
	}
	

	/**
	 * Checks whether the id is the system org id or has the length of an org id.
	 * @param orgId
	 * @return
	 */
	public static boolean isICSOrgId(String orgId) {
		// No character check is made, so any six-character string passes.
		if(isSystemOrgId(orgId)|| orgId.length()==ORG_ID_LENGTH) return true;
		return false;
	}

	public static boolean isMarketOrgId(String orgId) {
		// Case-insensitive, so "zzzzzz" also matches.
		return (orgId != null && orgId.equalsIgnoreCase("ZZZZZZ"));
	}

	public static boolean isMarketObjectId(String id) {
		// isValidObjectId also accepts the 22-character form, so such an id starting with six Z's,
		// in either case, counts here too.
		return isValidObjectId(id) && id.toUpperCase().startsWith("ZZZZZZ");
	}

	public static boolean isValidCustomerOrgId(String orgId) {
		if (orgId == null) {
			return false;
		}

		// Length is checked first so the alphanumeric test below only sees six-character strings.
		if (orgId.length() != ORG_ID_LENGTH) { // System org id 0 does not have
											// 6 digits
			return false;
		}

		return (!isSystemOrgId(orgId) && orgId.matches("[a-zA-Z0-9]+"));
	}

	public static boolean isValidOrgId(String orgId) {
		// Either "0" or six alphanumerics; a 15- or 20-character object id is not an org id.
		return (isSystemOrgId(orgId) || isValidCustomerOrgId(orgId));
	}

	public static boolean isValidObjectId(String id) {
		if (id == null) {
			return false;
		}
		// The 22-character form is accepted before the length checks, which would otherwise reject
		// it.
		if(isValidUUid(id)) {
			return true;
		}

		int length = id.length();
		if (length != OBJ_ID_LENGTH && length != SYS_OBJ_ID_LENGTH) {
			return false;
		}

		return id.matches("[a-zA-Z0-9]+");
	}

	/**
	 * Only six-character org ids and 20-character object ids yield an org; system ids of length 1
	 * or 15 leave org null, so any comparison involving them returns false. Example: "ABC123" and
	 * "abc1230B000000000001" compare equal, ignoring case.
	 */
	public static boolean sameOrgIds(String id1, String id2) {
		boolean sameOrg = false;

		if (id1 != null && id2 != null) {
			int len1 = id1.length();
			int len2 = id2.length();
			String org1 = null;
			String org2 = null;
			if (len1 == ORG_ID_LENGTH) {
				org1 = id1;
			}
			else if (len1 == OBJ_ID_LENGTH) {
				org1 = id1.substring(0, ORG_ID_LENGTH);
			}

			if (len2 == ORG_ID_LENGTH) {
				org2 = id2;
			}
			else if (len2 == OBJ_ID_LENGTH) {
				org2 = id2.substring(0, ORG_ID_LENGTH);
			}

			sameOrg = org1 != null && org2 != null && org1.equalsIgnoreCase(org2);
		}

		return sameOrg;
	}
	
	public static boolean equals(String id1, String id2) {
		// Case-insensitive; two nulls are equal, and one null against a value is not, since
		// equalsIgnoreCase(null) returns false.
		return (id1 == null && id2 == null) || (id1 != null && id1.equalsIgnoreCase(id2));
	}

	public static boolean equals(Object id1, Object id2) {
		// Strings go through the case-insensitive overload; any other pair uses the first
		// argument's equals.
		if ((id1 instanceof String) && (id2 instanceof String)) {
			return equals((String) id1, (String) id2);
		}
		
		return (id1 == null && id2 == null) || (id1 != null && id1.equals(id2));
	}
	
	public static String getTypeId(String identifier) {
		// Checked first so 22-character ids get FRS_TYPE_ID rather than being sliced like object
		// ids.
		if(isValidUUid(identifier)) {
			return FRS_TYPE_ID;
		}
		
		if (!isValidObjectId(identifier)) {
			return null;
		}

		// Example: "ABC1230B000000000001" (20 characters) gives "0B"; a 15-character system id
		// such as "003000000000002" gives "03".
		if (identifier.length() == OBJ_ID_LENGTH) {
			return identifier.substring(ORG_ID_LENGTH, ORG_ID_LENGTH + TYPE_ID_LENGTH);
		} 
		else {
			return identifier.substring(SYS_ORG_ID_LENGTH, SYS_ORG_ID_LENGTH + TYPE_ID_LENGTH);
		}
	}

	public static String getObjectClassById(String identifier) {

		String typeId = getTypeId(identifier);

		// If invalid typeId

		if (typeId == null) {
			return null;
		}

		// Returns null too when the code is well formed but not registered.
		return TYPE_CLASS_REGISTRY.get(typeId);

	}

	public static String getObjectClassByType(String typeId) {

		// The lookup is case-sensitive, so "0a" does not find the class for "0A".
		return TYPE_CLASS_REGISTRY.get(typeId);

	}

	public static String getTypeIdByClass(String className) {

		// Needs the exact fully qualified class name.
		return TYPE_ID_REGISTRY.get(className);

	}

	public static boolean isValidTypeCode(String typeCode) {
		if (typeCode == null) {
			return false;
		}

		// Like getObjectClassByType, case-sensitive, so a lower-case code is rejected.
		return (TYPE_CLASS_REGISTRY.get(typeCode)!=null);
	}
	
	public static String getOrgId(String identifier) {
		if (!isValidObjectId(identifier)) {
			return null;
		}

		// A 15-character id yields "0"; every other valid id, including the 22-character form,
		// yields its first six characters.
		return identifier.substring(0, identifier.length() == SYS_OBJ_ID_LENGTH ? SYS_ORG_ID_LENGTH : ORG_ID_LENGTH);
	}

	// if user is builtin user or not
	public static boolean isBuiltInUser(String username) {
		// Matches exact, case-sensitive login names only; these are separate from the numeric
		// built-in user ids above.
		return (BUILT_IN_USER_ADMIN.equals(username)||
				BUILT_IN_USER_MARKET_REMOTE_ACCESS.equals(username) ||
				BUILT_IN_USER_SUPPORT_ENGINEER.equals(username)
				);
	}

}
