/*
 * Checks InfaResourceBundle.getBundle against the i18ntest.msgs test bundles. Chinese locales
 * resolve to the simplified or traditional bundle by their country or script. Other locales fall
 * back to their language and then to the root bundle, never to the JVM default locale.
 */
package com.valmeto.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class InfaResourceBundleTest
{
    private static String text(Locale locale)
    {
        return InfaResourceBundle.getBundle("i18ntest.msgs", locale).getString("greeting");
    }

    @Test
    void chineseLocalesMapToSimplifiedOrTraditionalBundles()
    {
        assertEquals("simplified", text(Locale.CHINESE));
        // Singapore resolves to simplified and Hong Kong to traditional, the same as the bare
        // language and Taiwan variants beside them.
        assertEquals("simplified", text(new Locale("zh", "SG")));
        assertEquals("traditional", text(new Locale("zh", "HK")));
        assertEquals("traditional", text(Locale.TRADITIONAL_CHINESE));
    }

    @Test
    void otherLocalesFallToTheirLanguageThenRootNotToTheDefaultLocale()
    {
        Locale saved = Locale.getDefault();
        // A default that has its own bundle shows that lookup for other locales skips it, and
        // finally restores the default for later tests.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        try
        {
            assertEquals("french", text(Locale.CANADA_FRENCH));
            assertEquals("root", text(Locale.GERMANY));
            ResourceBundle bundle = InfaResourceBundle.getBundle("i18ntest.msgs", Locale.JAPAN);
            // Japanese has no bundle, so the root bundle itself comes back, reporting Locale.ROOT
            // as its locale.
            assertEquals(Locale.ROOT, bundle.getLocale());
        }
        finally
        {
            Locale.setDefault(saved);
        }
    }
}
