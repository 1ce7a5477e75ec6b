/*
 * Checks InfaLocaleStringComparator through an anonymous subclass that compares the strings
 * themselves. Order follows the locale's collation and the direction in the sort options, and
 * nulls come first when ascending. InfaCollator treats a precomposed accented letter and its
 * decomposed form as equal.
 */
package com.valmeto.i18n.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class InfaLocaleStringComparatorTest
{
    /**
     * The subclass fills the two hooks the comparator needs: a getter that returns each string as
     * its own sort value, and the name criterion as default. Null options are passed straight
     * through.
     */
    private static List<String> sort(Locale locale, Map<String, String> options, String... names)
    {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list, new InfaLocaleStringComparator<String>(options, locale)
        {
            @Override
            protected InfaStringValueGetter<String> getStringValueGetter(Map<String, String> sortOptions)
            {
                return s -> s;
            }

            @Override
            protected String getDefaultSortCriteria()
            {
                return InfaSortConstants.CRITERIA_NAME;
            }
        });
        return list;
    }

    @Test
    void sortsByTheRulesOfTheLocaleInTheRequestedDirection()
    {
        // In German Ö sorts as a form of O, between apple and zebra, and the null element sorts
        // before all of them.
        assertEquals(Arrays.asList(null, "apple", "\u00d6l", "zebra"), sort(Locale.GERMAN, null, "zebra", "\u00d6l", null, "apple"));
        // Swedish treats Ö as a letter after z, so the same words end with Öl.
        assertEquals(Arrays.asList("apple", "zebra", "\u00d6l"), sort(new Locale("sv"), null, "zebra", "\u00d6l", "apple"));
        // DIR_DESC reverses the German order, putting zebra first.
        assertEquals(Arrays.asList("zebra", "\u00d6l", "apple"),
                sort(Locale.GERMAN, Map.of(InfaSortConstants.SORT_DIRECTION, InfaSortConstants.DIR_DESC), "apple", "zebra", "\u00d6l"));
        // a precomposed letter and its decomposed form are one
        assertEquals(0, InfaCollator.getInstance(Locale.FRENCH).compare("caf\u00e9", "cafe\u0301"));
    }
}
