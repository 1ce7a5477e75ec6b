package com.valmeto.i18n.text;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Generic Comparator which does string Comparision according to the locale.
 * @param <T>
 */
public abstract class InfaLocaleStringComparator<T> implements Comparator<T>
{
    //The collator object is allocated once per comparator
    private final Collator localeCollator;

    /** The sort direction */
    private String sortDirection;
    
    /** The sort criteria */
    private String sortCriteria;
    
    /** Value getter*/
    private InfaStringValueGetter<T> stringValueGetter;

    /**
     * Constructor
     * @param sortOptions sort constraints, may be null
     * @param loc String sort locale
     */
    public InfaLocaleStringComparator(Map<String, String> sortOptions, Locale loc)
    {        
        if (sortOptions == null)
        {
            sortDirection = getDefaultsortDirection();
            setSortCriteria(getDefaultSortCriteria());
        }
        else
        {
            sortDirection = sortOptions.get(InfaSortConstants.SORT_DIRECTION);
            setSortCriteria(sortOptions.get(InfaSortConstants.SORT_CRITERIA));
            
            // Each missing key falls back on its own, so an options map with only a direction
            // still gets the default criteria.
            if (sortDirection == null)
            {
                sortDirection = getDefaultsortDirection();
            }
            
            if (getSortCriteria() == null)
            {
                setSortCriteria(getDefaultSortCriteria());
            }
        }
    
        // Called from the constructor before subclass fields are set, and given the raw options,
        // which may be null. Sort criteria are already resolved, so getSortCriteria() can be used
        // here.
        stringValueGetter = getStringValueGetter(sortOptions);
        localeCollator = InfaCollator.getInstance(loc);
    }

    /**
     * Get the default sort direction
     * @return the default sort direction
     */
    protected String getDefaultsortDirection()
    {
        return InfaSortConstants.DIR_ASC;
    }
    
    /**
     * Compares two strings based on the locale
     */
    @Override
    public int compare(T o1, T o2)
    {
        String o1Value = stringValueGetter.getStringValue(o1);
        String o2Value = stringValueGetter.getStringValue(o2);

        // Treat null values as empty strings.
        o1Value = o1Value == null ? "" : o1Value;
        // A null value and an empty string therefore compare equal.
        o2Value = o2Value == null ? "" : o2Value;
        
        //Compare the strings, account for sortdir if desc
        if (InfaSortConstants.DIR_ASC.equals(sortDirection))
        {
            return localeCollator.compare(o1Value, o2Value);
        }
        else
        {
            // Swapping arguments instead of negating the result avoids overflow when the collator
            // returns Integer.MIN_VALUE.
            return localeCollator.compare(o2Value, o1Value);
        }
    }
    
    /**
     * Set the Sort criteria
     * @param sortCriteria Sort Criteria 
     */
    protected void setSortCriteria(String sortCriteria)
    {
        this.sortCriteria = sortCriteria;
    }
    
    /**
     * Get the sort criteria
     * @return The sort Criteria
     */
    protected String getSortCriteria()
    {
        return sortCriteria;
    }
    
    /**
     * Return the string value getter
     * @param sortOptions
     * @return the value getter
     */
    protected abstract InfaStringValueGetter<T> getStringValueGetter(Map<String, String> sortOptions);
    
    /**
     * Get the default sort criteria
     * @return The default sort criteria
     */
    protected abstract String getDefaultSortCriteria();
}
