package com.valmeto.saas.common.id;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that contains helper methods to deal with Identifiers
 *
 */
public class IdentifierUtil {

	/**
	 * This map contains mapping on common object types that can be used anywhere to get proper type Ids.
	 * <p>
	 * Any model class that wishes to be included in this list will need to be added here.
	 * 
	 */
	public static Map<String, String> TYPE_ID_REGISTRY = new HashMap<String, String>();
	/**
	 * This map is a reverse of what TYPE_ID_REGISTRY maps, it will contain same results but just reversed
	 * 
	 */
	public static Map<String, String> TYPE_CLASS_REGISTRY = new HashMap<String, String>();

	/**
	 * Digits 0-9 and A-Z. The org, type and sequence lengths must add up to OBJ_ID_LENGTH (6 + 2 +
	 * 12 = 20), and idStringToValue repeats 20 and 8 as literals.
	 */
	public static final int ID_RADIX = 36;
	public static final int ORG_ID_LENGTH = 6;
	public static final int TYPE_ID_LENGTH = 2;
	public static final int OBJ_SEQUENCE_ID_LENGTH = 12;
	// Object id = org id + type id + sequence
	public static final int OBJ_ID_LENGTH = 20;

	public static final String BUILT_IN_USER_SUPPORT_ENGINEER = "support.engineer";
	public static final String BUILT_IN_USER_MARKET_REMOTE_ACCESS = "market.remote.access";
	public static final String BUILT_IN_USER_ADMIN = "admin";

	// Static block to populate Type ID registry.
	// This block is placed above all other static members since TYPE_ID_REGISTRY registry used in other static members
	// and we need to make sure those members are initialized after the TYPE_ID_REGISTRY is initialized.
	static {
	    // Convention: each class is identified by two base-36 characters (upper case).
	    // Make sure the same class does not have 2 entries...
	    // (please keep this list sorted by type id).

	    // 00: System
	    TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.SystemInfo", 						"00");
	
	    // 01: Role
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Role", 								"01");
            // 02: Package (bundle source).
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Package", 							"02");
            // 03: User.
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.User", 								"03");
            // 04: AclEntry
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AclEntry", 							"04");
            //05: Group
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.UserGroup",							"05");
            //06: UserLogin
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.UserLogin",							"06");
            //07: MSAAccept
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.MSAAccept",							"07");

            //08: Agent
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Agent",							    "08");
            //09: AgentConfigCollection
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentConfigCollection", 			"09");
            //0A: OutboundMsgUrl
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.OutboundMsgUrl",					"0A");
            //0B: Connection
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Connection",						"0B");
            //0C: #job
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.JobCount",							"0C");
            //0D: #job row
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.JobRowCount",						"0D");
            // 0E: monitor
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.MonitorEntry",						"0E");
            // 0F: imtask
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.TaskRun", 							"0F");
            //0G: drs task
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DRSTask",							"0G");
            //0H: dqa task
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DQATask",							"0H");
            //0I: dss task
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DSSTask",							"0I");
            //0J: Metadata Blob
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.MetadataBlob",						"0J");
            //0K: PCS Task
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.PCSTask",							"0K");
            //0L: Custom func
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.CustomFunc",						"0L");
            //0M: Custom source
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.CustomSource",						"0M");
            
            // 0N: Workflow
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Workflow",							"0N");
            
            // 0O: DNB Workflow
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DNBWorkflow",							"0O");
            
            // 0P: DNB Task
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DNBTask",							"0P");
            
            // 0Q: DNBFile
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DNBFile",							"0Q");

            // 0R: Dashboard
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Dashboard",							"0R");
            // 0S: Datafile
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DataFile",							"0S");
            // 0T: View
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.View",								"0T");

            // 0U: AVS Task
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AVSTask", 							"0U");
            // 0V: MasterTemplate
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.MasterTemplate", 					"0V");
            // 0W: IntegrationTemplate
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DITemplate", 						"0W");
            // 0X: FileRecord
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.FileRecord", 						"0X");
            // 0Y: UITemplate
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.UITemplate",						"0Y");
            // 0Z: MT Task
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.MTTask",							"0Z");

            // 10: Connector
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Connector",							"10");
            // 11: ConnectionAttrMetadata
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ConnectionAttrMetadata",			"11");
            // 12: Edition
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Edition",        "12");

            // 13: Forgot Password Tokens repository
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ForgotPassword",					"13");
            // 14: DMask Task (Data Masking Task)
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DMaskTask",							"14");
            // 15: Bundle Request
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BundleRequest",										"15");
            // 16: Bundle Object
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BundleObject",										"16");
            // 17: DTemplate (Data template)
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.DTemplate",												"17");
            // 18: AgentEnv (Agent environment)
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentEnv",									"18");
            // 19: BundleObjectMeta (Metadata for bundled objects (e.g. mapping)
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BundleObjectMeta",			"19");
            // 20: RetirementTask (Data Retirement Task)
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.RetirementTaskMdl",			"20");
            // 21: ReportTask (data Retirement Task)
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ReportTaskMdl",			"21");
            // 22: PurgeTask (Data Retirement Task)
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.PurgeTaskMdl",			"22");
            // 23: Bundle Code (Marketplace content code)
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BundleObjectAccessCode", 			"23");
            // 25: AgentGroup (Agent Group)
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentGroup",										"25");

            // 26: Application 
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.App",										    "26");

            // 27: BusinessService
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BusinessService",										    "27");

            // 28: BusinessOperation
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.BusinessOperation",						"28");

            // 29: FWConfig
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.FWConfig",									"29");

            // 30: StructureDiscovery
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.StructureDiscovery",						"30");

            // 31: ThrottleLimitCount (This to keep track on resource limitation)
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ThrottleLimitCount",						"31");

            // 32: Application
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Application",						"32");

            // 33: ApplicationConfigCollection
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.ApplicationConfigCollection",		"33");

            // 34: AgentApplicationItem
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentApplicationItem",				"34");

            // 35: StateStorage
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.StateStorage",						"35");
            
            // 36: HSchema
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.HSchema",							"36");
            
            // 37: Swagger
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.Swagger",							"37");

	    // A0: ADTransactionPool (address doctor transaction counter)
	    TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.addressdoctor.ADTransactionPool", 		"A0");

            // B0: PlanData (data quality plan)
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.quality.PlanData", 						"B0");
            TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.quality.PlanRollup", 						"B1");

            // C0: AuditEntry
	    TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AuditEntry", 						"C0");
            // C1: LogEntry
	    TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.LogEntry", 							"C1");
            // C2: AgentLogEntry
	    TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentLogEntry", 					"C2");
        // C3: AgentMetrics
	    TYPE_ID_REGISTRY.put("com.valmeto.saas.repository.model.AgentMetrics", 					"C3");

           
            //D0 : Scheduler schedule
            TYPE_ID_REGISTRY.put("com.valmeto.saas.scheduler.model.Schedule", "D0");
            //D1 : Scheduler job
            TYPE_ID_REGISTRY.put("com.valmeto.saas.scheduler.model.Job", "D1");
            //D2 : Scheduler Blackout
            TYPE_ID_REGISTRY.put("com.valmeto.saas.scheduler.model.ScheduleBlackout", "D2");

    	}
	
	// Static block to populate the reverse (type id to class name) registry.
	static {
            // This creates the reverse mapping of the registry above
            for (Map.Entry<String, String> entry : TYPE_ID_REGISTRY.entrySet()) {
				// The reverse map holds one class per type id. If two classes shared an id, only
				// one would survive, chosen by HashMap iteration order, so type ids in the
				// registry must stay unique. This block must stay below the one that fills
				// TYPE_ID_REGISTRY.
				TYPE_CLASS_REGISTRY.put(entry.getValue(), entry.getKey());
            }
	}

	// There are two kinds of identifiers: SYSTEM and NORMAL ones. SYSTEM identifiers use the short system org id "0".
	public final static int SYS_ORG_ID_LENGTH = "0".length(); // Org Id length for system id = 1
	public final static int SYS_OBJ_ID_LENGTH = SYS_ORG_ID_LENGTH + TYPE_ID_LENGTH
	        + OBJ_SEQUENCE_ID_LENGTH; // length for system object id = 15

	/**
	 * Twelve base-36 digits hold at most 36^12 - 1 = 4738381338321616895, which still fits in a
	 * long. This must stay above the built-in user ids: it is not a compile-time constant, so if
	 * it were declared below them it would still be 0 when they call toStringIdentifier, and that
	 * call would throw during class initialisation.
	 */
	private static final long MAX_ID_VALUE = Long.valueOf("zzzzzzzzzzzz", ID_RADIX);

	/**
	 * The following are identifiers of System-defined built-in users.
	 */
	public static final String	ADMIN_USER_ID					= toStringIdentifier("0",
	        TYPE_ID_REGISTRY.get("com.valmeto.saas.repository.model.User"), Long.valueOf("2"));
    /**
     * System user ids are "0" + the User type "03" + a 12-digit sequence. For example, sequence 3
     * gives "003000000000003", which is SYS_OBJ_ID_LENGTH = 15 characters.
     */
    public static final String MARKET_REMOTE_ACCESS_USER_ID	 = toStringIdentifier("0",
            TYPE_ID_REGISTRY.get("com.valmeto.saas.repository.model.User"), Long.valueOf("3"));
    public static final String SUPPORT_ENGINEER_USER_ID = toStringIdentifier("0",
            TYPE_ID_REGISTRY.get("com.valmeto.saas.repository.model.User"), Long.valueOf("4"));
    public static final String CONTENT_MANAGER_USER_ID           = toStringIdentifier("0",
            TYPE_ID_REGISTRY.get("com.valmeto.saas.repository.model.User"), Long.valueOf("5"));


	// Padding character used to left-fill string identifiers
	private final static char ID_PADDING_CHAR = '0';

	/**
	 * Accepts 0 up to MAX_ID_VALUE. A null sequence throws NullPointerException when it is unboxed
	 * for the range check.
	 */
	public static String toStringIdentifier(Long sequence, int idStrLength) {
		if (sequence < 0 || sequence > MAX_ID_VALUE) {
			throw new IllegalArgumentException("Sequence should be more than 0 and less than " + MAX_ID_VALUE
			        + ". Passed value = " + sequence);
		}

		// Long.toString with radix 36 yields lower-case letters, and the registry and padded ids
		// use upper case.
		String result = Long.toString(sequence, ID_RADIX).toUpperCase();
		// The width is only a minimum, so values needing more digits than idStrLength come back
		// longer and are not truncated. For example, 36 with width 12 becomes "000000000010".
		result = String.format("%" + idStrLength + "s", result).replace(' ', ID_PADDING_CHAR);
		return result;
	}

	public static String toStringIdentifier(Long sequence) {
		return toStringIdentifier(sequence, OBJ_SEQUENCE_ID_LENGTH);
	}

	/**
	 * The parts are concatenated as given, without any check. For example, "ABC123", "03" and 36
	 * give "ABC12303000000000010".
	 */
	public static String toStringIdentifier(String orgId, String typeId, long sequence) {
		return orgId + typeId + toStringIdentifier(sequence);
	}

	/**
	 * Converts identifier strings used in RESTful URLs to the corresponding numeric identifiers used in the database
	 * 
	 * @param id
	 *            - Identifier String
	 * @return Identifier number
	 */
	@Deprecated
	// Use the string id utility funtions rather this function which just returns the last part of the string
	public static long idStringToValue(String id) {

		if (!isValidId(id)) {
		}

		String sequence = id.trim();

		// Remove the leading org id and type id. Then convert it from base-36 to base-10
		if (sequence.length() == OBJ_ID_LENGTH) {
			// A full object id drops its org and type id. Ids of any other length except 15 are
			// parsed whole.
			sequence = sequence.substring(ORG_ID_LENGTH + TYPE_ID_LENGTH);
		} else if (sequence.length() == SYS_OBJ_ID_LENGTH) {
			sequence = sequence.substring(SYS_ORG_ID_LENGTH + TYPE_ID_LENGTH);
		}

		// Characters outside 0-9 and A-Z make Long.valueOf throw NumberFormatException.
		return Long.valueOf(sequence.toLowerCase(), ID_RADIX);
	}

	/**
	 * Accepts org ids of length 1 or 6 and object ids of length 15 or 20.
	 */
	public static boolean isValidId(String id) {
		return isValidOrgId(id) || isValidObjectId(id);
	}

	public static boolean isValidUUid(String id) {
		// A 22-character alphanumeric form, unrelated to the org and object id lengths.
		return id != null && id.length() == 22 && id.matches("[a-zA-Z0-9]+");
	}

	public static boolean isUnassignedId(String id) {
		// Both null and the literal "-1" count as unassigned.
		return id == null || id.equals("-1");
	}

	// Notice that if you want to validate both SYSTEM and NORMAL identifiers
	// you should use isValidOrgId or isValidId methods instead
	public static boolean isSystemId(String id) {
		if (id == null) {
			return false;
		}

		int length = id.length();
		// A system id is either the bare org id "0" (1 character) or a 15-character object id. A
		// 20-character id is never a system id, even when it starts with '0'.
		if (length != SYS_ORG_ID_LENGTH && length != SYS_OBJ_ID_LENGTH) {
			return false;
		}

		if (!id.startsWith("0")) {
			return false;
		}

		return id.matches("[a-zA-Z0-9]+");
	}

	public static boolean isValidNonSysId(String id) {
		// Excludes the 1- and 15-character system forms, so it keeps 6-character org ids and
		// 20-character object ids.
		return !isSystemId(id) && isValidId(id);
	}

	public static boolean isSystemOrgId(String orgId) {
		return orgId != null && orgId.equalsIgnoreCase("0");
	}
	public static boolean isMarketOrgId(String orgId) {
		// Matching ignores case, so "zzzzzz" also counts as the market org.
		return orgId != null && orgId.equalsIgnoreCase("ZZZZZZ");
	}
	public static boolean isMarketObjectId(String id) {
		// Applies to both 15- and 20-character object ids that begin with the market org id,
		// ignoring case.
		return isValidObjectId(id) && id.toUpperCase().startsWith("ZZZZZZ");
	}

	// Notice that if you want to validate both SYSTEM and NORMAL identifiers
	// you should use isValidOrgId method instead
	public static boolean isValidCustomerOrgId(String orgId) {
		if (orgId == null) {
			return false;
		}

		if (orgId.length() != ORG_ID_LENGTH) {
			return false;
		}

		// Exactly six letters or digits, upper or lower case.
		return !isSystemOrgId(orgId) && orgId.matches("[a-zA-Z0-9]+");
	}

	public static boolean isValidOrgId(String orgId) {
		return isSystemOrgId(orgId) || isValidCustomerOrgId(orgId);
	}

	// Notice that if you want to validate both SYSTEM and NORMAL identifiers
	// you should use isValidId method instead
	public static boolean isValidObjectId(String id) {
		if (id == null) {
			return false;
		}

		int length = id.length();
		// Only the length and the character set are checked, in either case. The org part and the
		// type part are not validated.
		if (length != OBJ_ID_LENGTH && length != SYS_OBJ_ID_LENGTH) {
			return false;
		}

		return id.matches("[a-zA-Z0-9]+");
	}

	/**
	 * Only 6-character org ids and 20-character object ids take part. System ids and any other
	 * length give false, even when compared with themselves. The comparison ignores case, so
	 * "ABC123" matches "abc12303000000000010".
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
			} else if (len1 == OBJ_ID_LENGTH) {
				org1 = id1.substring(0, ORG_ID_LENGTH);
			}

			if (len2 == ORG_ID_LENGTH) {
				org2 = id2;
			} else if (len2 == OBJ_ID_LENGTH) {
				org2 = id2.substring(0, ORG_ID_LENGTH);
			}

			sameOrg = org1 != null && org2 != null && org1.equalsIgnoreCase(org2);
		}

		return sameOrg;
	}

	public static boolean equals(String id1, String id2) {
		// Two nulls are equal. Otherwise the comparison ignores case.
		return (id1 == null && id2 == null) || (id1 != null && id1.equalsIgnoreCase(id2));
	}

	public static boolean equals(Object id1, Object id2) {
		// Only a pair of Strings is compared ignoring case. Any other pair uses Object.equals.
		if ((id1 instanceof String) && (id2 instanceof String)) {
			return equals((String) id1, (String) id2);
		}
		return (id1 == null && id2 == null) || (id1 != null && id1.equals(id2));
	}

	/**
	 * The type id is returned as it appears in the id, without changing case. It is not checked
	 * against the registry.
	 */
	public static String getTypeId(String identifier) {
		if (!isValidObjectId(identifier)) {
			return null;
		}

		String typeId = null;
		if (identifier.length() == OBJ_ID_LENGTH) {
			// A customer object id has its type at characters 6-7.
			typeId = identifier.substring(ORG_ID_LENGTH, ORG_ID_LENGTH
			        + TYPE_ID_LENGTH);
		} else {
			// A system object id has its type at characters 1-2. For example, "003000000000002"
			// gives "03".
			typeId = identifier.substring(SYS_ORG_ID_LENGTH, SYS_ORG_ID_LENGTH
			        + TYPE_ID_LENGTH);
		}
		return typeId;
	}
	
	
	/**
	 * Get object class based on its identifier. Currently it matches the type ID from identifier with class from TYPE_ID_REGISTRY 
	 * @param identifier
	 * @return class name or null if not found or matching class does not exist  
	 */
	public static String getObjectClassById(String identifier) {
		String typeId = getTypeId(identifier);
		if (typeId == null) {
			return null;
		}

		// Lookups are case-sensitive and registry keys are upper case, so a type id taken from a
		// lower-case id such as "0a" finds no class.
		return TYPE_CLASS_REGISTRY.get(typeId);
	}
	
	/**
	 * Get object class based on its type. Currently it matches the type ID with class from TYPE_ID_REGISTRY 
	 * @param typeId
	 * @return class name or null if not found or matching class does not exist  
	 */
	public static String getObjectClassByType(String typeId) {
		return TYPE_CLASS_REGISTRY.get(typeId);
	}

	/**
	 * Get type ID based on a class name, looked up in TYPE_ID_REGISTRY
	 * 
	 * @param className
	 * @return - type ID or null if the class is not registered
	 */
	public static String getTypeIdByClass(String className) {
		return TYPE_ID_REGISTRY.get(className);
	}
	
	/**
	 * Validates a type code.
	 * 
	 * @param typeCode
	 * @return true if so, false otherwise
	 */
	public static boolean isValidTypeCode(String typeCode) {
		if (typeCode == null) {
			return false;
		}
		
		// Registry keys are upper case, so a lower-case code is reported as invalid.
		return TYPE_CLASS_REGISTRY.get(typeCode) != null;
	}

	public static String getOrgId(String identifier) {
		// Returns null for anything that is not a 15- or 20-character object id, including a bare
		// 6-character org id.
		if (!isValidObjectId(identifier)) {
			return null;
		}
		return identifier.substring(0, identifier.length() == SYS_OBJ_ID_LENGTH ? SYS_ORG_ID_LENGTH : ORG_ID_LENGTH);
	}
	
	public static boolean isBuiltInUser(String username) {
		// Exact, case-sensitive match on the built-in usernames. Null gives false.
		return BUILT_IN_USER_ADMIN.equals(username) ||
				BUILT_IN_USER_MARKET_REMOTE_ACCESS.equals(username) ||
				BUILT_IN_USER_SUPPORT_ENGINEER.equals(username);
	}

}
