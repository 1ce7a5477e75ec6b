/*
 * Serves localized strings, images and documentation URLs to the GUI from class-loader resources.
 * Loading the class sets the locale from the agent config, or from the system format locale, and
 * loads the matching resource bundle. Image getters resolve a name under the images folder through
 * toURL and getURL, and can keep results in static per-name maps so later calls return the same
 * object.
 */
package com.valmeto.saas.infaagentv3.gui;

import com.valmeto.saas.infaagentv3.agentmgr.Common;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResourceManager
{
    private static Logger _LOGGER = LoggerFactory.getLogger(ResourceManager.class);
    
    static final String AGENTMGR_BUNDLE = "agentmgr_bundle";

    /**
     * The singleton instance.
     */
    private static ResourceManager _instance;

    /**
     * Hold the path for this app.
     */
    private final static String GUI_PATH = "./";

    /**
     * Hold the path for the images.
     */
    private final static String IMAGES_PATH = GUI_PATH + "images/";
    private final static String DOCS_PATH = GUI_PATH + "docs/";

    /**
     * The map to hold the icons.
     */
    private final static Map<String, ImageIcon> IMAGE_ICONS = new HashMap<String, ImageIcon>();
    /**
     * Both caches are keyed by the image name as passed in, without the folder prefix, and only
     * hold images that loaded successfully.
     */
    private final static Map<String, BufferedImage> BUFFERED_IMAGES = new HashMap<String, BufferedImage>();

    /**
     * The bundle for the different resources.
     */
    private static ResourceBundle _bundle;
    private static Locale _locale;

    /**
     * Default constructor.
     */
    private ResourceManager()
    {
    }

    /**
     * Runs once when the class loads, so _bundle and _locale are set before any static getter can
     * use them.
     */
    static
    {
        setLocale();
    }
    
    static void setLocale()
    {
    	String lang = Common.AGENTMGR_CONFIG.getProperty("infa_agent_language");
    	String loc = Common.AGENTMGR_CONFIG.getProperty("infa_agent_locale");
    	// A blank language makes both language and country come from the system, replacing any
    	// configured locale; for example, a blank language on an en_US system builds the locale
    	// en-US.
    	if(lang.trim().isEmpty()) {
    		Locale sysLocale = Locale.getDefault(Locale.Category.FORMAT);
    		lang = sysLocale.getLanguage();
			loc = sysLocale.getCountry();
    	}
    	// Locale.Builder rejects ill-formed language or region values with
    	// IllformedLocaleException, which would make class loading fail.
    	_locale = new Locale.Builder().setLanguage(lang).setRegion(loc).build();
        // ResourceBundle.getBundle falls back to less specific bundles when no exact match for the
        // locale exists.
        _bundle = ResourceBundle.getBundle(AGENTMGR_BUNDLE, _locale);
    }
    
    static Locale getLocale()
    {
    	return _locale;
    }

    /**
     * The accessor for the unique instance.
     * 
     * @return ResourceManager
     */
    public static final synchronized ResourceManager instance()
    {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (_instance == null)
        {
            _instance = new ResourceManager();
        }
        return _instance;
    }

    /**
     * Used to get a localized String.
     * 
     * @param key
     * @return String
     */
    static final String getLocalizedString(String key)
    {
        // A missing key is logged as a warning and yields null rather than an exception, so
        // callers must handle null.
        String value = null;
        try
        {
            value = _bundle.getString(key);
        }
        catch (MissingResourceException ex)
        {
        	_LOGGER.warn("Key was not found for String: " + key, ex);
        }
        return value;
    }

    static final ImageIcon getImageIcon(String name, boolean useCache)
    {
        if (name == null)
        {
            throw new NullPointerException("null image name");
        }

        ImageIcon icon = null;
        if (useCache)
        {
            icon = IMAGE_ICONS.get(name);
        }
        // A cache hit returns at once; with useCache false the image is loaded again on every call
        // and never stored.
        if (icon != null)
        {
            return icon;
        }

        URL imgURL = toURL(ResourceManager.IMAGES_PATH + name, false);
        icon = imgURL != null ? new ImageIcon(imgURL) : null;
        // Only icons whose image is present are cached; otherwise an error is logged and the built
        // icon is returned, or null if the resource wasn't found.
        if (icon != null && icon.getImage() != null)
        {
            if (useCache)
            {
                IMAGE_ICONS.put(name, icon);
            }
        }
        else
        {
        	_LOGGER.error("Image: " + name + " doesn't exist.");
        }
        return icon;
    }

    static final BufferedImage getBufferedImage(String name, boolean useCache)
    {
        if (name == null)
        {
            throw new NullPointerException("null image name");
        }

        BufferedImage bi = null;
        if (useCache)
        {
            bi = BUFFERED_IMAGES.get(name);
        }
        if (bi != null)
        {
            return bi;
        }

        URL imgURL = toURL(ResourceManager.IMAGES_PATH + name, false);

        try
        {
            // A resource that wasn't found leaves bi null, which reaches the error log below.
            if (imgURL != null)
            {
                bi = ImageIO.read(imgURL);
            }
        }
        catch (IOException e)
        {
        	// imgURL is non-null here, because ImageIO.read only runs after that check.
        	_LOGGER.error("Cannot read the image " + imgURL.toString(), e);
        }
        if (bi != null)
        {
            if (useCache)
            {
                BUFFERED_IMAGES.put(name, bi);
            }
        }
        else
        {
        	_LOGGER.error("Image: " + name + " doesn't exist.");
        }
        return bi;
    }

    static final URL getDocURL(String docFileName)
    {
        URL docURL = toURL(ResourceManager.DOCS_PATH + docFileName, false);
        return docURL;
    }

    private static final URL toURL(String location, boolean file)
    {
        // The file branch runs only when file is true; the callers here pass false and use the
        // class loader lookup.
        if (file)
        {
            File f = new File(location);
            if (f.exists())
            {
                try
                {
                    return f.toURL();
                }
                catch (MalformedURLException murl)
                {
                    return null;
                }
            }
            return null;
        }
        return getURL(location);
    }

    private static URL getURL(String PATH)
    {
        ClassLoader cl = ResourceManager.class.getClassLoader();
        // A null class loader means the bootstrap loader, so the system class loader is asked
        // instead.
        if (cl == null)
        {
            return ClassLoader.getSystemResource(PATH);
        }
        URL url = cl.getResource(PATH);
        if (url == null)
        { // fallback on system
            return ClassLoader.getSystemResource(PATH);
        }
        else
        {
            return url;
        }
    }
}
