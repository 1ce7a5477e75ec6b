/*
 * Describes the configuration files a serverless agent uses for each cloud format, and tests
 * whether a platform string names one of those formats. Each configuration type constant holds
 * per-OS file paths, its format, and a map from subtype to a value. The map is built once when the
 * enum class initializes. For the AWS format it is filled from the AWS configuration subtype list.
 */
package com.valmeto.saas.common.serverlessagent;

import com.valmeto.saas.common.agent.BaseConfigurationManager;
import com.valmeto.saas.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ServerlessAgentConfigurationManager extends BaseConfigurationManager {

    public enum SERVERLESSAGENT_CONFIGURATION_SUBTYPE {
        STRING, URI, SENSITIVE,
    }

    /**
     * The constant names are also the only platform strings isServerlessAgentPlatform accepts,
     * matched case-sensitively.
     */
    public enum SERVERLESSAGENT_CONFIGURATION_FORMAT {
        AWS, AZURE, GCP,
    }

    public enum SERVERLESSAGENT_CONFIGURATION_TYPE {
        /**
         * All three paths are the same file name here, so the Win32 path, the Linux32 path and the
         * URI subtype entry all hold "aws.cfg".
         */
        AWS_CONFIG("aws.cfg", "aws.cfg", "aws.cfg",
                SERVERLESSAGENT_CONFIGURATION_FORMAT.AWS);

        /**
         * Values are a file path for URI or an AWS type name for the AWS subtypes; getSubTypes
         * exposes only the keys.
         */
        private Map<SERVERLESSAGENT_CONFIGURATION_SUBTYPE, String> m_subtypes;
        private SERVERLESSAGENT_CONFIGURATION_FORMAT m_format;
        private String m_filePathInAgentWin32;
        private String m_filePathInAgentLinux32;

        SERVERLESSAGENT_CONFIGURATION_TYPE(String filePathInAgentWin32,
                String filePathInAgentLinux32, String filePathInAgentOthers,
                SERVERLESSAGENT_CONFIGURATION_FORMAT format) {
            m_subtypes = new HashMap<>();
            m_format = null;
            m_filePathInAgentWin32 = null;
            m_filePathInAgentLinux32 = null;

            // The path for other platforms is kept only as this URI entry, not in a field.
            m_subtypes.put(SERVERLESSAGENT_CONFIGURATION_SUBTYPE.URI, filePathInAgentOthers);

            // Platform-specific subtypes are added on top of the default URI entry
            switch (format) {
                case AWS:
                    // HashMap.put replaces the value for a repeated key, so an AWS subtype equal
                    // to URI would overwrite the path stored above.
                    for (ServerlessAWSConfigurationUtil.AWS_CONFIGURATION_SUBTYPE awsType : ServerlessAWSConfigurationUtil.AWS_CONFIGURATION_SUBTYPE
                            .values()) {
                        m_subtypes.put(awsType.getSubtype(), awsType.getType().name());
                    }
                    break;
                default:
                    break;
            }

            setM_format(format);
            setM_filePathInAgentWin32(filePathInAgentWin32);
            setM_filePathInAgentLinux32(filePathInAgentLinux32);
        }

        SERVERLESSAGENT_CONFIGURATION_TYPE(String filePathInAgentWin32,
                String filePathInAgentLinux32,
                SERVERLESSAGENT_CONFIGURATION_FORMAT format,
                Object[][] subtypes) {
            m_subtypes = new HashMap<>();
            m_format = null;
            m_filePathInAgentWin32 = null;
            m_filePathInAgentLinux32 = null;

            m_format = format;
            // Each row must be a subtype followed by a String. A shorter row or other types throw
            // when the enum class initializes, and a repeated subtype keeps its last value.
            for (Object[] subtype : subtypes) {
                m_subtypes.put(((SERVERLESSAGENT_CONFIGURATION_SUBTYPE) subtype[0]),
                        ((String) subtype[1]));
            }
            m_filePathInAgentWin32 = filePathInAgentWin32;
            m_filePathInAgentLinux32 = filePathInAgentLinux32;
        }

        public String getM_filePathInAgentWin32() {
            return m_filePathInAgentWin32;
        }

        public void setM_filePathInAgentWin32(String m_filePathInAgentWin32) {
            this.m_filePathInAgentWin32 = m_filePathInAgentWin32;
        }

        public String getM_filePathInAgentLinux32() {
            return m_filePathInAgentLinux32;
        }

        public void setM_filePathInAgentLinux32(String m_filePathInAgentLinux32) {
            this.m_filePathInAgentLinux32 = m_filePathInAgentLinux32;
        }

        public SERVERLESSAGENT_CONFIGURATION_FORMAT getM_format() {
            return m_format;
        }

        public void setM_format(SERVERLESSAGENT_CONFIGURATION_FORMAT m_format) {
            this.m_format = m_format;
        }

        /**
         * Returns the map's key set view rather than a copy, so removing through it changes the
         * map.
         */
        public Set<SERVERLESSAGENT_CONFIGURATION_SUBTYPE> getSubTypes() {
            return m_subtypes.keySet();
        }
    }

    public static final String CDI = "CDI";
    public static final String CDIE = "CDI-E";

    /**
     * Example: "AWS" gives true, while "aws" or "CDI" gives false, because valueOf needs an exact
     * constant name.
     */
    public static boolean isServerlessAgentPlatform(String platform) {
        // Null and empty input return false here before valueOf is called.
        if (StringUtil.isNullOrEmpty(platform))
            return false;
        try {
            SERVERLESSAGENT_CONFIGURATION_FORMAT.valueOf(platform);
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
        return true;
    }

}
