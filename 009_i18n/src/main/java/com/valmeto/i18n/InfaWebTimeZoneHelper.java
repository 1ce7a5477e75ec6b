package com.valmeto.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Class to map web time zone IDs to Infa TZIDs
 */
public class InfaWebTimeZoneHelper
{
    /**  Propertybundle to store time zone mapping */
    private static final Properties TIME_ZONE_LOOKUP = new Properties();

    /** Logger */
    private static final Logger LOGGER = Logger.getLogger(InfaWebTimeZoneHelper.class);

    //initialize constants.
    static
    {
        InputStream is = InfaWebTimeZoneHelper.class.getResourceAsStream("/timezones.properties");

        // A missing resource leaves the lookup empty without logging, so getTZID returns null for
        // every key.
        if (is != null)
        {
            try
            {
                TIME_ZONE_LOOKUP.load(is);
            }
            catch (IOException ioe)
            {
                // Entries read before the failure stay in the lookup.
                LOGGER.error("Unable to load timezones.properties file in classpath");
            }
            finally
            {
                try { is.close(); } catch (IOException e) {}
            }
        }
    }

    /**
     * Method to pull Infa TZID from web Time Zone ID
     * @param tzKey
     * @return the Infa TZID, or null if there is no mapping
     */
    public static String getTZID(String tzKey)
    {
        // A null key throws NullPointerException instead of returning null.
        return TIME_ZONE_LOOKUP.getProperty(tzKey);
    }
}
