package com.valmeto.i18n.text;

/**
 * Constants for sort option
 */
public interface InfaSortConstants
{
    /** The sort direction */
    String SORT_DIRECTION = "sortDir";

    /** The ascending direction */
    String DIR_ASC = "ASC";

    /** The descending direction */
    String DIR_DESC = "DESC";
    
    /** The sort critieria */
    String SORT_CRITERIA = "sortCriteria";

    /** Sort by name */
    String CRITERIA_NAME = "name";

    /** Sort by type */
    String CRITERIA_TYPE = "type";
}
