/*
 * Log4j filter that compares the event's tags MDC value with the categories set through
 * setCategories: the first category LogHelper.hasTag finds decides, denying or accepting by
 * denyOnMatch, and with no match or no tags the filter stays neutral so later filters decide.
 */
package com.valmeto.saas.common.log;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class Log4JCategoryFilter extends Filter {
  private String[] categories;
  private boolean denyOnMatch = false;

  @Override
  public int decide(LoggingEvent event) {
    String categories = (String) event.getMDC("tags");

    if (categories != null) {
      for (String category : this.categories) {
        boolean matched = LogHelper.hasTag(categories, category);

        if (matched) {
          return this.denyOnMatch ? Filter.DENY : Filter.ACCEPT;
        }
      }
    }

    return Filter.NEUTRAL;
  }

  /******************** Getter Setter ********************/

  public String getCategory() {
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < categories.length; i++) {
      if (i != 0) {
        sb.append(",");
      }
      sb.append(categories[i]);
    }

    return sb.toString();
  }

  public void setCategories(String categories) {
    // Null gives an empty list, so decide stays neutral; spaces around the commas are kept in the
    // names.
    this.categories = (categories == null) ? new String[0] : categories.split(",");
  }

  public boolean isDenyOnMatch() {
    return denyOnMatch;
  }

  public void setDenyOnMatch(String denyOnMatch) {
    // Only true, in any letter case, enables denying; null or other text gives false.
    this.denyOnMatch = Boolean.valueOf(denyOnMatch);
  }
}
