/*
 * Loads, edits, checks and queries blackout windows stored as a BlackoutWindows XML document. An
 * instance parses either the configured file or a supplied XML string once, then reports which
 * window, if any, contains a given Calendar. The static add, list, delete, test and validate
 * methods reparse the named file on each call, and add and delete write it back through JAXB.
 * Matching and validation rely on BlackoutWindow's shared DateFormat and TimeFormat, and on both
 * parse methods replacing a missing window list with an empty one.
 */
package com.valmeto.saas.common.blackout.windows;

import static com.valmeto.saas.common.blackout.windows.BlackoutWindow.DateFormat;
import static com.valmeto.saas.common.blackout.windows.BlackoutWindow.TimeFormat;

import com.valmeto.saas.common.agent.AgentPropertiesHelper;
import com.valmeto.saas.common.blackout.windows.BlackoutWindow.Repeat_Frequency;
import com.valmeto.saas.common.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

public class BlackoutWindowUtil {
	private static Logger logger = Logger.getLogger(BlackoutWindowUtil.class);
	private static String BLACKOUT_WINDOWS_FILE_PROPERTY = "BlackoutWindowsFile";
	/**
	 * Filled by the constructors from content; the static methods work on files and do not touch
	 * it.
	 */
	ArrayList<BlackoutWindow> windows;
	
	private String content;
	
	/**
	 * Reads the file chosen by getContent and parses it; a document without windows gives an empty
	 * list because parse substitutes one.
	 */
	public BlackoutWindowUtil() throws Exception {
		content = getContent();
		windows =  parse(content).getBlackoutWindows();
	}
	
	public BlackoutWindowUtil(String xml) throws Exception {
		content = xml;
		windows =  parse(content).getBlackoutWindows();
	}

	/**
	 * Returns the toString of the first matching window, so when windows overlap the earliest in
	 * document order wins; null means no window matches.
	 */
	public String getBlackoutWindowForDate(Calendar in) throws Exception {
		if(windows == null) {
			return null;
		} else {
			for(BlackoutWindow window : windows) {
				if(inBlackoutWindow(window, in)) {
					return window.toString();
				}
			}
			
			return null;
		}
	}
	
	public String getText() {
		return content;
	}

	public static String getContent() throws IOException {
		File file = null;
		
		// The BlackoutWindowsFile agent property, when set, overrides the default path
		// APP_DIR/conf/blackoutWindows.dat.
		if(AgentPropertiesHelper.getProperty(BLACKOUT_WINDOWS_FILE_PROPERTY) == null) {
			file = new File(System.getenv("APP_DIR") + File.separator + "conf" + File.separator + "blackoutWindows.dat");
		} else {
			file = new File(AgentPropertiesHelper.getProperty(BLACKOUT_WINDOWS_FILE_PROPERTY));
		}
		String content = FileUtil.readFile(file);
		return content;
	}
	
	public static String add(String file, 
							 String repeatFrequency, 
							 String start,
							 String end) throws Exception {
		File f = new File(file);
		BlackoutWindows bws = null;
		// A missing or zero-length file starts a new empty document instead of failing in the XML
		// parser.
		if(f.exists() && f.length() > 0) {
			bws = parse(f);
		} else {
			bws = new BlackoutWindows();
		}
		
		// Validation runs before anything is written, so an invalid window leaves the file
		// untouched.
		BlackoutWindow input = validateAdd(repeatFrequency, start, end);
		if(bws.getBlackoutWindows() == null) {
			bws.setBlackoutWindows(new ArrayList<BlackoutWindow>());
		}
		bws.getBlackoutWindows().add(input);
		// The whole document is rewritten with formatted output, and the returned text describes
		// the updated set.
		save(f, bws);
		return bws.toString();
	}
	
	public static String list(String file) throws Exception {
		File f = new File(file);
		if(f.exists() && f.length() > 0) {
			BlackoutWindows bws = parse(f);
			return bws.toString();
		} else {
			throw new Exception("The input blackout file doesn't exist or empty: " + file);
		}
	}
	
	public static String delete(String file,
			 					String windowNumber) throws Exception {
		File f = new File(file);
		if(f.exists()) {
			BlackoutWindows bws = parse(f);
			try {
				// windowNumber is 1-based: deleting "2" removes index 1. A non-numeric value
				// throws NumberFormatException, which the catch below rewraps with the same prefix
				// as the range errors.
				int num = Integer.parseInt(windowNumber);
				if(num < 1) {
					throw new Exception("window number starts from 1");
				} else if (bws.getBlackoutWindows() == null) {
					throw new Exception("the blackout windows file is empty.");
				} else if(bws.getBlackoutWindows().size() < num) {
					throw new Exception("the input window number [" +
										windowNumber + 
										"] is greater than the largest window number [" +
										Integer.toString(bws.getBlackoutWindows().size()) +
										"]");
				} else {
					bws.getBlackoutWindows().remove(num - 1);
				}
			}catch(Exception e) {
				throw new Exception("Failed to delete a blackout window, error: " + e.getMessage());
			}
			// Reached only when removal succeeded, so a rejected number never rewrites the file.
			save(f, bws);
			return bws.toString();
		} else {
			throw new Exception("The input blackout file doesn't exist: " + file);
		}
	}
	
	public static String test(String file,
				 			  String in) throws Exception {
		File f = new File(file);
		if(f.exists()) {
			BlackoutWindows bws = parse(f);
			try {
				Calendar inDate = Calendar.getInstance();
				// The probe must be in "yyyy-MM-dd HH:mm:ss" form and is read in the JVM default
				// zone, matching how stored OneTime windows are parsed.
				inDate.setTime(DateFormat.parse(in));
				return getBlackoutWindowForDate(bws, inDate);
			}catch(Exception e) {
				throw new Exception("Failed to test blackout window. Error: " + e.getMessage());
			}
		} else {
			throw new Exception("The input blackout file doesn't exist: " + file);
		}
	}
	
	private static String getBlackoutWindowForDate(BlackoutWindows bws, 
			Calendar in) throws Exception {
		for(BlackoutWindow window : bws.getBlackoutWindows()) {
			if(inBlackoutWindow(window, in)) {
				return window.toString();
			}
		}
		
		return null;
	}
	
	private static boolean inBlackoutWindow(BlackoutWindow win, Calendar in) throws Exception {
		boolean ret = false;
		String start = win.getStart();
		String end = win.getEnd();
		try {
			// OneTime windows are an inclusive range on full timestamps: the probe matches when
			// start <= in <= end.
			if(win.getRepeatFrequency().equalsIgnoreCase(Repeat_Frequency.OneTime.name())) {
				//date format is "yyyy-MM-dd HH:mm:ss"
				Calendar startDate = Calendar.getInstance();
				startDate.setTime(DateFormat.parse(start));
				
				Calendar endDate = Calendar.getInstance();
				endDate.setTime(DateFormat.parse(end));
				
				if((in.equals(startDate) || in.after(startDate)) && (in.equals(endDate) || in.before(endDate))) {
					ret = true;
				}
			} else {
				//date format is "HH:mm:ss"
				Repeat_Frequency d = Repeat_Frequency.valueOf(win.getRepeatFrequency());
				// A weekday constant matches when its ordinal equals DAY_OF_WEEK (Monday has
				// ordinal 2, as Calendar.MONDAY is 2). Daily matches every day, and because &&
				// binds tighter than ||, Weekdays matches any day except 7 (Saturday) and 1
				// (Sunday).
				if(d.ordinal() == in.get(Calendar.DAY_OF_WEEK) || 
						d == Repeat_Frequency.Daily ||
						d == Repeat_Frequency.Weekdays && in.get(Calendar.DAY_OF_WEEK) != 7 && in.get(Calendar.DAY_OF_WEEK) != 1) {
					Calendar startDate = Calendar.getInstance();
					startDate.setTime(TimeFormat.parse(start));
					
					Calendar endDate = Calendar.getInstance();
					endDate.setTime(TimeFormat.parse(end));
					
					// Only the time of day is compared, as seconds since midnight, inclusive at
					// both ends: a window 22:00:00 to 23:30:00 is 79200 to 84600, so 23:00:00
					// (82800) matches. An end earlier than the start can never match.
					int inputInSeconds = in.get(Calendar.HOUR_OF_DAY)*60*60 + 
										 in.get(Calendar.MINUTE)*60 +
										 in.get(Calendar.SECOND);
					int startInSeconds = startDate.get(Calendar.HOUR_OF_DAY)*60*60 + 
							 			 startDate.get(Calendar.MINUTE)*60 +
							 			 startDate.get(Calendar.SECOND);
					int endInSeconds = endDate.get(Calendar.HOUR_OF_DAY)*60*60 + 
			 		 		   		   endDate.get(Calendar.MINUTE)*60 +
			 		 		   		   endDate.get(Calendar.SECOND);
					
					if(inputInSeconds >= startInSeconds && inputInSeconds <= endInSeconds) {
						ret = true;
					}
				}
			}				 
			
			return ret;
		} catch(Exception e) {
			// Any parse or valueOf failure is rewrapped with the window's text, so one malformed
			// entry makes the whole lookup throw instead of being skipped.
			throw new Exception("Failed to check date being in blackout window: " + 
								win.toString() + 
								". " + 
								e.getMessage());
		}
	}
	
	private static BlackoutWindow validateAdd(String repeatFrequency, String start, String end) throws Exception {
		BlackoutWindow bw = new BlackoutWindow();

		Repeat_Frequency repeat = null;

		// The match is case-insensitive, and the canonical constant name is stored so later
		// case-sensitive valueOf calls succeed.
		for(Repeat_Frequency r : Repeat_Frequency.values()) {
			if(repeatFrequency.equalsIgnoreCase(r.name())) {
				repeat = r;
				break;
			}
		}

		if(repeat == null) {
			throw new Exception("Failed to add blackout window, invalid repeat frequency: " + repeatFrequency);
		} else {
			bw.setRepeatFrequency(repeat.name());
			
			Date startDate = null;
			Date endDate = null;
			
			try {
				// Parsing here only validates the value; the caller's original string is what gets
				// stored.
				if(repeat == Repeat_Frequency.OneTime) {
					startDate = DateFormat.parse(start);
				} else {
					startDate = TimeFormat.parse(start);
				}
				
				bw.setStart(start);
			} catch(Exception e) {
				throw new Exception("Failed to add blackout window, invalid start time [" + 
									start + 
									"]. Error: " + e.getMessage());
			}
			
			try {
				if(repeat == Repeat_Frequency.OneTime) {
					endDate = DateFormat.parse(end);
				} else {
					endDate = TimeFormat.parse(end);
				}
				
				bw.setEnd(end);
			} catch(Exception e) {
				throw new Exception("Failed to add blackout window, invalid end time [" + 
									end + 
									"]. Error: " + e.getMessage());
			}
			
			// A start equal to the end is accepted; such a window matches exactly that instant or
			// that second.
			if(startDate.after(endDate)) {
				throw new Exception("Failed to add blackout window, start date [" + 
									start + 
									"] is after end date [" + 
									end + "]");
			}
			
			return bw;
		}
	}
	
	public static void validate(String file) throws Exception {
		File f = new File(file);
		if(f.exists() && f.length() > 0) {
			BlackoutWindows bws = parse(f);
			
			// Applies the same format and ordering rules as validateAdd to entries already in the
			// file, stopping at the first failing entry.
			for(BlackoutWindow win : bws.getBlackoutWindows()) {
				String start = win.getStart();
				String end = win.getEnd();
				Calendar startDate = Calendar.getInstance();
				Calendar endDate = Calendar.getInstance();
				
				try {
					if(win.getRepeatFrequency().equalsIgnoreCase(Repeat_Frequency.OneTime.name())) {
						//date format is "yyyy-MM-dd HH:mm:ss"
						startDate.setTime(DateFormat.parse(start));
						endDate.setTime(DateFormat.parse(end));
					} else {
						//date format is "HH:mm:ss"
						Repeat_Frequency.valueOf(win.getRepeatFrequency());
						startDate.setTime(TimeFormat.parse(start));
						endDate.setTime(TimeFormat.parse(end));
					}				 
				} catch(Exception e) {
					throw new Exception("Validation error. " + e.getMessage());
				}
				if(startDate.after(endDate)){
					throw new Exception("Validation error, start date [" + 
										start + 
										"] is after end date [" + 
										end + "]");
				}
			}
		}else {
			throw new Exception("The input blackout file doesn't exist or empty: " + file);
		}
	}
	
	private static void save(File f, BlackoutWindows bws) throws Exception {
		JAXBContext jaxbContext = JAXBContext.newInstance(BlackoutWindows.class );
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		jaxbMarshaller.marshal(bws, f);
		if (bws.getBlackoutWindows() == null)
			bws.setBlackoutWindows(new ArrayList<BlackoutWindow>());
	}
	
	// Reader with DTDs and external entities disabled.
	private static XMLStreamReader createSafeReader(InputStream stream) throws XMLStreamException {
		// Both parse overloads unmarshal through this reader rather than letting JAXB open the
		// stream itself.
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		return xif.createXMLStreamReader(stream);
	}
	
	/**
	 * Used by the constructors; a document with no windows yields an empty list, not null.
	 */
	public static BlackoutWindows parse(String xml) throws Exception {
		JAXBContext jaxbContext = JAXBContext.newInstance(BlackoutWindows.class );
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		InputStream stream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
		BlackoutWindows bws = (BlackoutWindows) jaxbUnmarshaller.unmarshal(createSafeReader(stream));
		if (bws.getBlackoutWindows() == null)
			bws.setBlackoutWindows(new ArrayList<BlackoutWindow>());
		
		return bws;
	}

	/**
	 * File variant used by the static commands; I/O and stream errors are wrapped in
	 * JAXBException, and try-with-resources closes the file even when unmarshalling fails.
	 */
	private static BlackoutWindows parse(File f) throws JAXBException {
		JAXBContext jaxbContext = JAXBContext.newInstance(BlackoutWindows.class );
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		BlackoutWindows bws;
		try (InputStream stream = new FileInputStream(f)) {
			bws = (BlackoutWindows) jaxbUnmarshaller.unmarshal(createSafeReader(stream));
		} catch (IOException | XMLStreamException e) {
			throw new JAXBException(e);
		}
		if (bws.getBlackoutWindows() == null)
			bws.setBlackoutWindows(new ArrayList<BlackoutWindow>());
		
		return bws;
	}
}
