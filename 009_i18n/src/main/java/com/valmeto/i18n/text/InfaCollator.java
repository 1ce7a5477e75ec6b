package com.valmeto.i18n.text;

import java.text.Collator;
import java.util.Locale;

/**
 * Generic utility class to return the collator instance with full decomposition
 */
public class InfaCollator
{
    /**
     * Get a String collator with the default locale
     * @return Collator
     */
    public static Collator getInstance()
    {
        Locale loc = Locale.getDefault();
        return getInstance(loc);
    }

    /**
     * Get a String collator with given locale
     * @param loc The locale of the collator
     * @return Collator String collator
     */
    public static Collator getInstance(Locale loc)
    {
        Collator col = Collator.getInstance(loc);
        // Full decomposition makes equivalent forms, such as a precomposed accent and base letter
        // plus combining accent, compare equal at some speed cost.
        col.setDecomposition(Collator.FULL_DECOMPOSITION);
        return col;
    }
}
