/*
 * Loads, edits, checks and evaluates lists of blackout windows stored as XML. The instance
 * constructors unmarshal XML text, either from the configured file or from a given string, into a
 * cached list, and getBlackoutWindowForDate reports the first window containing a given moment.
 * The static add, list, delete, test and validate operations each parse a named file with JAXB
 * before acting; add and delete then rewrite the whole list through save. Both parse overloads
 * replace a missing list with an empty one, so callers can iterate without a null check.
 */
package com.valmeto.saas.common.blackout.windows;

import com.valmeto.saas.common.agent.AgentPropertiesHelper;
import com.valmeto.saas.common.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

public class BlackoutWindowUtil {
	private static Logger logger = Logger.getLogger(BlackoutWindowUtil.class);

	/**
	 * Agent property naming the blackout file; when it is unset, getContent falls back to
	 * conf/blackoutWindows.dat under APP_DIR.
	 */
	private static String BLACKOUT_WINDOWS_FILE_PROPERTY = "BlackoutWindowsFile";
	/**
	 * Raw XML the instance was built from, returned unchanged by getText.
	 */
	private String content;
	/**
	 * Windows parsed from content, scanned in list order.
	 */
	ArrayList<BlackoutWindow> windows;

	/**
	 * Reads the configured file and parses it; read and parse failures propagate to the caller.
	 */
	public BlackoutWindowUtil() throws Exception {
		this.content = getContent();

		BlackoutWindows bws = parse(this.content);
		windows = bws.getBlackoutWindows();
	}

	public BlackoutWindowUtil(String xml) throws Exception {
		this.content = xml;

		BlackoutWindows bws = parse(this.content);

		windows = bws.getBlackoutWindows();
	}

	/**
	 * Returns the toString of the first matching window, or null when none matches; when windows
	 * overlap, the earlier one in the list wins.
	 */
	public String getBlackoutWindowForDate(Calendar in) {
		if (windows == null) {
			return null;
		}
		for (BlackoutWindow window : windows) {
			if (inBlackoutWindow(window, in)) {
				return window.toString();
			}
		}
		return null;
	}

	public String getText() {
		return content;
	}

	/**
	 * Example: with the property unset and APP_DIR set to /opt/app, the file read is
	 * /opt/app/conf/blackoutWindows.dat.
	 */
	public static String getContent() throws IOException {
		File file = null;
		if (AgentPropertiesHelper
				.getProperty(BLACKOUT_WINDOWS_FILE_PROPERTY) == null) {
			file = new File(System.getenv("APP_DIR") + File.separator + "conf"
					+ File.separator + "blackoutWindows.dat");
		} else {
			file = new File(AgentPropertiesHelper
					.getProperty(BLACKOUT_WINDOWS_FILE_PROPERTY));
		}
		String content = FileUtil.readFile(file);
		return content;
	}

	/**
	 * Appends one window at the end of the list and returns the updated list as text. A missing or
	 * zero-length file starts a new list. Validation runs before save, so bad input leaves the
	 * file untouched.
	 */
	public static String add(String file, String repeatFrequency, String start,
			String end) throws Exception {
		File f = new File(file);
		BlackoutWindows bws = null;
		if (f.exists() && f.length() > 0) {
			bws = parse(f);
		} else {
			bws = new BlackoutWindows();
		}

		BlackoutWindow input = validateAdd(repeatFrequency, start, end);

		// A freshly constructed BlackoutWindows has not gone through parse, so its list may still
		// be null here.
		if (bws.getBlackoutWindows() == null) {
			bws.setBlackoutWindows(new ArrayList<BlackoutWindow>());
		}

		bws.getBlackoutWindows().add(input);

		save(f, bws);

		return bws.toString();
	}

	/**
	 * An absent or empty file is reported as an error rather than as an empty list.
	 */
	public static String list(String file) throws Exception {
		File f = new File(file);
		if (f.exists() && f.length() > 0) {
			BlackoutWindows bws = parse(f);
			return bws.toString();
		}
		throw new Exception("The input blackout file doesn't exist or empty: "
				+ file);
	}

	/**
	 * Positions are 1-based, so "2" removes list index 1; the file is rewritten only after a
	 * successful removal.
	 */
	public static String delete(String file, String windowNumber)
			throws Exception {
		File f = new File(file);
		if (f.exists()) {
			BlackoutWindows bws = parse(f);

			// Every failure inside, including a NumberFormatException from parseInt, is rethrown
			// with a common prefix, so save is skipped.
			try {
				int num = Integer.parseInt(windowNumber);
				if (num < 1) {
					throw new Exception("window number starts from 1");
				}

				if (bws.getBlackoutWindows() == null) {
					throw new Exception("the blackout windows file is empty.");
				}

				// Example: with 3 windows, "4" fails here, while "3" removes the last one.
				if (bws.getBlackoutWindows().size() < num) {
					throw new Exception(
							"the input window number ["
									+ windowNumber
									+ "] is greater than the largest window number ["
									+ Integer.toString(bws.getBlackoutWindows()
											.size()) + "]");
				}

				bws.getBlackoutWindows().remove(num - 1);
			} catch (Exception e) {

				throw new Exception(
						"Failed to delete a blackout window, error: "
								+ e.getMessage());
			}

			save(f, bws);

			return bws.toString();
		}
		throw new Exception("The input blackout file doesn't exist: " + file);
	}

	/**
	 * Parses the input with the full date-time pattern and returns the first window of the file
	 * that contains it, or null; errors from that parse are reported as an invalid input time.
	 */
	public static String test(String file, String in) throws Exception {
		File f = new File(file);
		if (f.exists()) {
			BlackoutWindows bws = parse(f);
			try {
				Calendar inDate = Calendar.getInstance();
				inDate.setTime(BlackoutWindow.DateFormat.parse(in));

				return getBlackoutWindowForDate(bws, inDate);
			} catch (Exception e) {
				throw new Exception(
						"Failed to test blackout window, invalid input time ["
								+ in + "]. Error: " + e.getMessage());
			}
		}
		throw new Exception("The input blackout file doesn't exist: " + file);
	}

	/**
	 * Same first-match scan as the instance method, but over a freshly parsed list.
	 */
	private static String getBlackoutWindowForDate(BlackoutWindows bws,
			Calendar in) {
		for (BlackoutWindow window : bws.getBlackoutWindows()) {
			if (inBlackoutWindow(window, in)) {
				return window.toString();
			}
		}
		return null;
	}

	/**
	 * OneTime windows compare full date-times. Other frequencies first check the day (the exact
	 * weekday, every day, or Monday to Friday) and then compare seconds since midnight.
	 */
	private static boolean inBlackoutWindow(BlackoutWindow win, Calendar in) {
		boolean ret = false;

		String start = win.getStart();
		String end = win.getEnd();

		try {
			// OneTime is matched ignoring case, while the other names go through valueOf, which
			// needs the exact enum spelling.
			if (win.getRepeatFrequency().equalsIgnoreCase(
					BlackoutWindow.Repeat_Frequency.OneTime.name())) {
				Calendar startDate = Calendar.getInstance();
				startDate.setTime(BlackoutWindow.DateFormat.parse(start));
				Calendar endDate = Calendar.getInstance();
				endDate.setTime(BlackoutWindow.DateFormat.parse(end));
				// Inclusive bounds: a moment equal to start or end counts as inside.
				if ((in.equals(startDate) || in.after(startDate))
						&& (in.equals(endDate) || in.before(endDate))) {
					ret = true;
				}
			} else {
				// For an unknown name, valueOf throws IllegalArgumentException, which the
				// ParseException handler does not catch, so it leaves this method.
				BlackoutWindow.Repeat_Frequency d = BlackoutWindow.Repeat_Frequency
						.valueOf(win.getRepeatFrequency());
				// ordinals Sunday..Saturday line up with Calendar.DAY_OF_WEEK values
				if (d.ordinal() == in.get(Calendar.DAY_OF_WEEK)
						|| d == BlackoutWindow.Repeat_Frequency.Daily
						|| (d == BlackoutWindow.Repeat_Frequency.Weekdays
								&& in.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && in
								.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)) {
					// Only the hour, minute and second of the parsed start and end are used; their
					// date parts are ignored.
					Calendar startDate = Calendar.getInstance();
					startDate.setTime(BlackoutWindow.TimeFormat.parse(start));
					Calendar endDate = Calendar.getInstance();
					endDate.setTime(BlackoutWindow.TimeFormat.parse(end));

					// Example: 13:05:30 gives 13*3600 + 5*60 + 30 = 47130 seconds.
					int inputInSeconds = in.get(Calendar.HOUR_OF_DAY) * 60 * 60
							+ in.get(Calendar.MINUTE) * 60
							+ in.get(Calendar.SECOND);

					int startInSeconds = startDate.get(Calendar.HOUR_OF_DAY)
							* 60 * 60 + startDate.get(Calendar.MINUTE) * 60
							+ startDate.get(Calendar.SECOND);

					int endInSeconds = endDate.get(Calendar.HOUR_OF_DAY) * 60
							* 60 + endDate.get(Calendar.MINUTE) * 60
							+ endDate.get(Calendar.SECOND);

					// Inclusive at both ends. A start later than the end, such as 22:00:00 to
					// 02:00:00, matches nothing, and validateAdd rejects such windows.
					if (inputInSeconds >= startInSeconds
							&& inputInSeconds <= endInSeconds) {
						ret = true;
					}
				}
			}
		} catch (ParseException e) {
			// An unparsable start or end is logged and treated as not matching, so the scan moves
			// on to the next window.
			logger.warn("Failed to parse date string for blackout window: "
					+ win.toString() + ". Error: " + e.getMessage());
		}

		return ret;
	}

	/**
	 * The frequency is matched ignoring case and stored in its enum spelling, e.g. "daily" becomes
	 * "Daily". Start and end must parse with DateFormat for OneTime and with TimeFormat otherwise.
	 */
	private static BlackoutWindow validateAdd(String repeatFrequency,
			String start, String end) throws Exception {
		BlackoutWindow bw = new BlackoutWindow();
		BlackoutWindow.Repeat_Frequency repeat = null;
		for (BlackoutWindow.Repeat_Frequency r : BlackoutWindow.Repeat_Frequency
				.values()) {
			if (repeatFrequency.equalsIgnoreCase(r.name())) {
				repeat = r;
				break;
			}
		}
		if (repeat == null) {
			throw new Exception(
					"Failed to add blackout window, invalid repeat frequency: "
							+ repeatFrequency);
		}
		bw.setRepeatFrequency(repeat.name());

		Date startDate = null;
		try {
			if (repeat == BlackoutWindow.Repeat_Frequency.OneTime) {
				startDate = BlackoutWindow.DateFormat.parse(start);
			} else {
				startDate = BlackoutWindow.TimeFormat.parse(start);
			}
			// The caller's original text is stored, not a reformatted version of the parsed date.
			bw.setStart(start);
		} catch (Exception e) {
			throw new Exception(
					"Failed to add blackout window, invalid start time ["
							+ start + "]. Error: " + e.getMessage());
		}

		Date endDate = null;
		try {
			if (repeat == BlackoutWindow.Repeat_Frequency.OneTime) {
				endDate = BlackoutWindow.DateFormat.parse(end);
			} else {
				endDate = BlackoutWindow.TimeFormat.parse(end);
			}
			bw.setEnd(end);
		} catch (Exception e) {
			throw new Exception(
					"Failed to add blackout window, invalid end time [" + end
							+ "]. Error: " + e.getMessage());
		}

		// Equal start and end pass; only a start strictly later than the end is rejected.
		if (startDate.after(endDate)) {
			throw new Exception(
					"Failed to add blackout window, start date [" + start
							+ "] is after end date [" + end + "]");
		}

		return bw;
	}

	/**
	 * Checks each stored window the way add does, except that non-OneTime names need the exact
	 * enum spelling. Parse errors propagate unwrapped.
	 */
	public static void validate(String file) throws Exception {
		File f = new File(file);

		if (f.exists() && f.length() > 0) {
			BlackoutWindows bws = parse(f);

			for (BlackoutWindow win : bws.getBlackoutWindows()) {
				String start = win.getStart();
				String end = win.getEnd();
				Calendar startDate = null;
				Calendar endDate = null;
				if (win.getRepeatFrequency().equalsIgnoreCase(
						BlackoutWindow.Repeat_Frequency.OneTime.name())) {
					startDate = Calendar.getInstance();
					startDate.setTime(BlackoutWindow.DateFormat.parse(start));
					endDate = Calendar.getInstance();
					endDate.setTime(BlackoutWindow.DateFormat.parse(end));
				} else {
					// throws if the repeat frequency is unknown
					BlackoutWindow.Repeat_Frequency.valueOf(win
							.getRepeatFrequency());
					startDate = Calendar.getInstance();
					startDate.setTime(BlackoutWindow.TimeFormat.parse(start));
					endDate = Calendar.getInstance();
					endDate.setTime(BlackoutWindow.TimeFormat.parse(end));
				}

				if (startDate.after(endDate)) {
					throw new Exception("Validation error, start date ["
							+ start + "] is after end date [" + end + "]");
				}
			}
		} else {
			throw new Exception(
					"The input blackout file doesn't exist or empty: " + file);
		}
	}

	/**
	 * Marshals the whole list over the file with indented output, replacing its previous content.
	 */
	private static void save(File f, BlackoutWindows bws) throws Exception {
		JAXBContext jaxbContext = null;
		jaxbContext = JAXBContext.newInstance(BlackoutWindows.class);

		Marshaller jaxbMarshaller = null;
		jaxbMarshaller = jaxbContext.createMarshaller();
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

		jaxbMarshaller.marshal(bws, f);

		if (bws.getBlackoutWindows() == null) {
			bws.setBlackoutWindows(new ArrayList<BlackoutWindow>());
		}
	}

	/**
	 * Used by the instance constructors; the text is encoded as UTF-8 bytes before unmarshalling.
	 */
	public static BlackoutWindows parse(String xml) throws Exception {

		JAXBContext jaxbContext = JAXBContext
				.newInstance(BlackoutWindows.class);

		Unmarshaller jaxbUnmarshaller = null;
		jaxbUnmarshaller = jaxbContext.createUnmarshaller();

		InputStream stream = new ByteArrayInputStream(
				xml.getBytes(StandardCharsets.UTF_8));

		BlackoutWindows bws = (BlackoutWindows) jaxbUnmarshaller
				.unmarshal(stream);

		if (bws.getBlackoutWindows() == null) {
			bws.setBlackoutWindows(new ArrayList<BlackoutWindow>());
		}

		return bws;
	}

	/**
	 * File variant used by the static operations; malformed content surfaces as JAXBException.
	 */
	private static BlackoutWindows parse(File f) throws JAXBException {
		JAXBContext jaxbContext = JAXBContext
				.newInstance(BlackoutWindows.class);

		Unmarshaller jaxbUnmarshaller = null;

		jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		BlackoutWindows bws = (BlackoutWindows) jaxbUnmarshaller.unmarshal(f);

		if (bws.getBlackoutWindows() == null) {
			bws.setBlackoutWindows(new ArrayList<BlackoutWindow>());
		}

		return bws;
	}
}
