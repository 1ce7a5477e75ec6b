/*
 * Describes one blackout window as three strings: a repeat frequency naming a Repeat_Frequency
 * constant, a start and an end, bound to XML through the annotated setters in propOrder order.
 * OneTime windows hold full "yyyy-MM-dd HH:mm:ss" timestamps, and the other frequencies hold
 * "HH:mm:ss" times of day. The shared static formats are also used by BlackoutWindowUtil for
 * parsing, and toString renders the window with its times converted to UTC.
 */
package com.valmeto.saas.common.blackout.windows;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.log4j.Logger;

@XmlType(propOrder = {"repeatFrequency", "start", "end"})
@XmlRootElement(name = "BlackoutWindow")
public class BlackoutWindow {
	// Ordinal order matters: BlackoutWindowUtil compares a constant's ordinal with
	// Calendar.DAY_OF_WEEK, so Sunday (1) through Saturday (7) must stay directly after OneTime.
	public static enum Repeat_Frequency {
		OneTime,
	    Sunday,
	    Monday,
	    Tuesday,
	    Wednesday,
	    Thursday,
	    Friday,
	    Saturday,
	    Daily,
	    Weekdays;
	}

    private static Logger logger = Logger.getLogger(BlackoutWindow.class);

    private String repeatFrequency;
    
    private String start;
    
    private String end;
    
    /**
     * Constant string format used for parsing date.
     */
    public static final SimpleDateFormat DateFormat;

    static {
        // Non-lenient, so out-of-range fields such as month 13 or hour 25 fail to parse instead of
        // rolling over into the next unit.
        DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat.setLenient(false);
    };
    
    /**
     * Constant string format used for formatting dates in UTC.
     */
    public static final SimpleDateFormat UTCDateFormat;

    static {
        UTCDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        UTCDateFormat.setLenient(false);
        // Only this format is pinned to UTC; DateFormat and TimeFormat parse in the JVM default
        // zone, so formatting a parsed Date here shifts it by that zone's offset.
        UTCDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    };
    
    /**
     * Constant string format used for parsing start and end time.
     */
    public static final SimpleDateFormat TimeFormat;

    static {
        TimeFormat = new SimpleDateFormat("HH:mm:ss");
        TimeFormat.setLenient(false);
    };

	public String getRepeatFrequency() {
		return repeatFrequency;
	}
	
	@XmlElement(name = "RepeatFrequency")
	public void setRepeatFrequency(String repeatFrequency) {
		this.repeatFrequency = repeatFrequency;
	}

	public String getStart() {
		return start;
	}
	
	@XmlElement(name = "Start")
	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	@XmlElement(name = "End")
	public void setEnd(String end) {
		this.end = end;
	}
	
	@Override
	public String toString() {
		String utcStart = null;
		String utcEnd = null;
		Date startDate = null;
		Date endDate = null;
		
		// Recurring windows carry only a time of day, so today's date is prefixed to let
		// DateFormat parse it; start 22:00:00 becomes today's date followed by 22:00:00 before
		// conversion to UTC.
		if(getRepeatFrequency().equalsIgnoreCase(Repeat_Frequency.OneTime.name())) {
			utcStart = toUTCString(start);
			utcEnd = toUTCString(end);
		} else {
			String localDateStr = LocalDate.now().toString();
			String startDateStr = localDateStr + " " + start;
			String endDateStr = localDateStr + " " + end;
			utcStart = toUTCString(startDateStr);
			utcEnd = toUTCString(endDateStr);
		}
			 
		return "RepeatFrequency: " + repeatFrequency + ", Start: " + utcStart + ", End: " + utcEnd;
	}
	
	private String toUTCString(String dateStr) {
		Date date = null;
		try {
			date = BlackoutWindow.DateFormat.parse(dateStr);
		} catch (ParseException e) {
			logger.warn("An error occured while parsing date: " + dateStr, e);
		}
		
		// On a parse failure a warning is logged and the raw string is returned unchanged, so
		// toString does not throw on a malformed time.
		return (date == null) ? dateStr : UTCDateFormat.format(date);
	}
}
