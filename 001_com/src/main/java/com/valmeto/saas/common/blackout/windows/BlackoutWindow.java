/*
 * Describes one blackout window as XML: a repeat frequency name plus start and end strings,
 * written in that element order. JAXB reads and writes through the annotated setters, so the
 * element names live there. The two shared static formats define how start and end are parsed
 * elsewhere.
 */
package com.valmeto.saas.common.blackout.windows;

import java.text.SimpleDateFormat;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "repeatFrequency", "start", "end" })
@XmlRootElement(name = "BlackoutWindow")
public class BlackoutWindow {
	// Declaration order matters: OneTime has ordinal 0, so Sunday through Saturday get ordinals 1
	// to 7, matching the Calendar.DAY_OF_WEEK values that BlackoutWindowUtil compares against.
	public enum Repeat_Frequency {
		OneTime, Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Daily, Weekdays
	}

	// Full date-time pattern, used for OneTime windows; TimeFormat below is the time-of-day
	// pattern used for every other frequency.
	public static SimpleDateFormat DateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat TimeFormat = new SimpleDateFormat(
			"HH:mm:ss");
	// All three are plain strings: repeatFrequency holds an enum name, and start and end hold text
	// in one of the two formats; nothing here checks them.
	private String repeatFrequency;
	private String start;
	private String end;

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

	public String toString() {
		return "RepeatFrequency: " + repeatFrequency + ", Start: " + start
				+ ", End: " + end;
	}
}
