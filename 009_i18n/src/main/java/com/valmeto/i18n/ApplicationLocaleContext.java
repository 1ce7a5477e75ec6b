package com.valmeto.i18n;

import java.util.Locale;

/**
 * Holds the application locale, the effective UI locale, the time zone id
 * and the code page id.
 */
public class ApplicationLocaleContext
{
    private Locale appLocale;           //Application Locale
    private Locale UILocale;            //Effective UI Locale
    private String timezoneID;          //the time zone id
    private String codepageID = "UTF-8"; //the code page id to which the output will be written.

    /**
     * Every field except the code page id stays null until its setter is called; the code page id
     * starts as UTF-8.
     */
    public ApplicationLocaleContext()
    {
        
    }

    /**
     * get the application Locale.
     * @return the application Locale
     */
    public Locale getAppLocale() {
        return appLocale;
    }

    /**
     * Get the Effective UI Locale.
     * @return the Effective User Interface Locale.
     */
    public Locale getEffectUILocale() {
        // No fallback to the application locale: this returns null until setEffectUILocale is
        // called.
        return UILocale;
    }

    /**
     * Get the time zone id.
     * @return the time zone id
     */
    public  String getTimeZoneID() {
        return timezoneID;
    }

    /**
     * Get the code page id.
     * @return the code page id
     */
    public String getCodepageID() {
        return codepageID;
    }

    /**
     * Set the Application Locale
     * @param appLocale
     */
    public void setAppLocale(Locale appLocale) {
        this.appLocale = appLocale;
    }

    /**
     * Set the Effective Locale
     * @param UILocale
     */
    public void setEffectUILocale(Locale UILocale) {
        this.UILocale = UILocale;
    }

    /**
     * Set the Time Zone ID
     * @param timezoneID
     */
    public void setTimeZoneID(String timezoneID) {
        this.timezoneID = timezoneID;
    }

    /**
     * set the Code Page ID
     * @param codepageID
     */
    public void setCodepageID(String codepageID) {
        // The value is stored as given, so null or an unknown name replaces the UTF-8 default
        // without any check.
        this.codepageID = codepageID;
    }
}
