package com.valmeto.i18n;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resource bundle utility which uses a custom Control to look up resource bundles.
 */
public class InfaResourceBundle
{
    //Static constants for locales not defined in Locale
    private static final Locale SINGAPORE_CHINESE = new Locale("zh", "SG");
    private static final Locale MACAU_CHINESE = new Locale("zh", "MO");
    private static final Locale HONGKONG_CHINESE = new Locale("zh", "HK");
    //Candidate lookup ends at Locale.ROOT; there is no fallback to the default locale
    public static ResourceBundle.Control Control = new ResourceBundle.Control()
        {
            @Override
            public List<Locale> getCandidateLocales(String baseName, Locale locale)
            {
                if (baseName == null)
                {
                    throw new NullPointerException();
                }
                
                String language = locale.getLanguage();
                String country = locale.getCountry();
                
                // Script and variant are dropped here, so the Chinese checks and the default list
                // see only language and country.
                Locale tgtLocale = new Locale(language, country);
                
                //Chinese variants map to simplified or traditional Chinese, then Locale.ROOT
                if (tgtLocale.equals(Locale.CHINESE))
                {
                    // Bare zh resolves to zh_CN, and a plain zh bundle is never a candidate.
                    return Arrays.asList(Locale.SIMPLIFIED_CHINESE, Locale.ROOT);
                }
                else if (tgtLocale.equals(SINGAPORE_CHINESE))
                {
                    // zh_SG tries zh_SG, then zh_CN, and skips plain zh.
                    return Arrays.asList(tgtLocale, Locale.SIMPLIFIED_CHINESE, Locale.ROOT);
                }
                else if (tgtLocale.equals(HONGKONG_CHINESE) || tgtLocale.equals(MACAU_CHINESE))
                {
                    // zh_HK and zh_MO try their own bundle, then zh_TW.
                    return Arrays.asList(tgtLocale, Locale.TRADITIONAL_CHINESE, Locale.ROOT);
                }
                else if (tgtLocale.equals(Locale.TRADITIONAL_CHINESE))
                {
                   return Arrays.asList(tgtLocale, Locale.ROOT); 
                }
                
                // Default list for other locales, e.g. fr_CA gives fr_CA, fr, ROOT.
                return super.getCandidateLocales(baseName, tgtLocale);
            }
            
            @Override
            public Locale getFallbackLocale(String baseName, Locale locale)
            {
                if (baseName == null)
                {
                    throw new NullPointerException();
                }
                
                // With no candidate bundle found, getBundle throws MissingResourceException
                // instead of retrying another locale.
                return null;
            }
        };
    
    /**
     * Get ResourceBundle with locale:Locale.getDefault() and Custom Control
     * @param name Resource Bundle name
     * @return ResourceBundle
     */
    public static ResourceBundle getBundle(String name)
    {
        // This overload uses Locale.getDefault() and the caller's class loader, unlike the
        // two-argument form below.
        return ResourceBundle.getBundle(name, Control);
    }
    
    /**
     * Get ResourceBundle with this class's class loader and Custom Control
     * @param name ResourceBundle name
     * @param locale Locale
     * @return ResourceBundle
     */
    public static ResourceBundle getBundle(String name, Locale locale)
    {
        return ResourceBundle.getBundle(name, locale, InfaResourceBundle.class.getClassLoader(), Control);
    }
    
    /**
     * Get ResourceBundle with Custom Control
     * @param name ResourceBundle name
     * @param locale Locale
     * @param loader Class Loader
     * @return ResourceBundle
     */
    public static ResourceBundle getBundle(String name, Locale locale, ClassLoader loader)
    {
        return ResourceBundle.getBundle(name, locale, loader, Control);
    }
}
