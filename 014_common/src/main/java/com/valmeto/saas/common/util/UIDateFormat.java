/*
 * Defines a fixed set of named date formats held in three parallel arrays: names, Java patterns
 * and PC patterns, joined by index. A static block builds one UIDateFormat per name and maps each
 * Java pattern to its PC counterpart. Instances can only be made here, so getDateFormats is the
 * only source of them.
 */
package com.valmeto.saas.common.util;

import java.util.HashMap;
import java.util.Map;

public final class UIDateFormat {
	
	/**
	 * Entry i here, in DATE_PATTERNS and in PC_DATE_PATTERNS describes the same format. The three
	 * arrays must keep equal length and order.
	 */
	private static final String[] FORMAT_NAMES={
			
		"us1"
		,"us2"
		,"us3"
			
		,"euro1"
		,"euro2"
		,"euro3"
			
		,"us1mid"
		,"us2mid"
		,"us3mid"
			
		,"euro1mid"
		,"euro2mid"
		,"euro3mid"
			
		,"us1ext"
		,"us2ext"
		,"us3ext"
			
		,"euro1ext"
		,"euro2ext"
		,"euro3ext"
			
		,"iso1"
		,"iso1mid"
		,"iso1ext"
		,"iso1ext2"
			
		,"jpn1"
		,"jpn1mid"
		,"jpn1ext"

	};
	private static final String[] DATE_PATTERNS={
		
		"MM/dd/yyyy"
		,"MM-dd-yyyy"
		,"MM.dd.yyyy"
		   
		,"dd/MM/yyyy"
		,"dd-MM-yyyy"
		,"dd.MM.yyyy"
		  
		,"MM/dd/yyyy HH:mm"
		,"MM-dd-yyyy HH:mm"
		,"MM.dd.yyyy HH:mm"
		    
		,"dd/MM/yyyy HH:mm"
		,"dd-MM-yyyy HH:mm"
		,"dd.MM.yyyy HH:mm"
		    
		,"MM/dd/yyyy HH:mm:ss"
		,"MM-dd-yyyy HH:mm:ss"
		,"MM.dd.yyyy HH:mm:ss"
		    
		,"dd/MM/yyyy HH:mm:ss"
		,"dd-MM-yyyy HH:mm:ss"
		,"dd.MM.yyyy HH:mm:ss"
		    
		,"yyyy-MM-dd"
		,"yyyy-MM-dd HH:mm"
		,"yyyy-MM-dd HH:mm:ss"
		,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
		   
		,"yyyy/MM/dd"
		,"yyyy/MM/dd HH:mm"
		,"yyyy/MM/dd HH:mm:ss"
	};
	
	/*
	 * This is for PC usage. The value may be different from Java
	 * Java: MM for month, mm for minute, ss for second
	 * PC: mm for month, mi for minute, ss for second
	 * The number after the type is the field length, the rest is the format string.
	 */
	private static final String[] PC_DATE_PATTERNS={
		
		"A  10 mm/dd/yyyy"
		,"A  10 mm-dd-yyyy"
		,"A  10 mm.dd.yyyy"
		   
		,"A  10 dd/mm/yyyy"
		,"A  10 dd-mm-yyyy"
		,"A  10 dd.mm.yyyy"
		  
		,"A  16 mm/dd/yyyy hh24:mi"
		,"A  16 mm-dd-yyyy hh24:mi"
		,"A  16 mm.dd.yyyy hh24:mi"
		    
		,"A  16 dd/mm/yyyy hh24:mi"
		,"A  16 dd-mm-yyyy hh24:mi"
		,"A  16 dd.mm.yyyy hh24:mi"
		    
		,"A  19 mm/dd/yyyy hh24:mi:ss"
		,"A  19 mm-dd-yyyy hh24:mi:ss"
		,"A  19 mm.dd.yyyy hh24:mi:ss"
		    
		,"A  19 dd/mm/yyyy hh24:mi:ss"
		,"A  19 dd-mm-yyyy hh24:mi:ss"
		,"A  19 dd.mm.yyyy hh24:mi:ss"
		    
		,"A  10 yyyy-mm-dd"
		,"A  16 yyyy-mm-dd hh24:mi"
		,"A  19 yyyy-mm-dd hh24:mi:ss"
		,"A  25 yyyy-mm-dd\"T\"hh24:mi:ss.ms\"Z\""
		   
		,"A  10 yyyy/mm/dd"
		,"A  16 yyyy/mm/dd hh24:mi"
		,"A  19 yyyy/mm/dd hh24:mi:ss"
	};
	
	/**
	 * Index 12 is the first "ext" entry, "MM/dd/yyyy HH:mm:ss", so reordering DATE_PATTERNS
	 * changes the default.
	 */
	public static final String DEFAULT_PATTERN = DATE_PATTERNS[12];
	
	/**
	 * create mapping from java date format to PC format
	 */
	private static final Map<String, String> DATE_PATTERNS_MAP = new HashMap<String, String>();
	/**
	 * The static loop is bounded by FORMAT_NAMES.length. A shorter pattern array would throw
	 * ArrayIndexOutOfBoundsException while the class loads.
	 */
	private static final UIDateFormat[] DATE_FORMATS=new UIDateFormat[FORMAT_NAMES.length];
	static {
		for(int i=0;i<FORMAT_NAMES.length;i++){
			DATE_FORMATS[i]=new UIDateFormat(FORMAT_NAMES[i],DATE_PATTERNS[i]);
			DATE_PATTERNS_MAP.put(DATE_PATTERNS[i], PC_DATE_PATTERNS[i]);
		}
	}
	
	public static String[] getPatterns(){
		return DATE_PATTERNS;
	}
	
	public static String[] getFormatNames(){
		return FORMAT_NAMES;
	}
	
	public static UIDateFormat[] getDateFormats(){
		return DATE_FORMATS;
	}
	
	/**
	 * Lookup is by exact string, so only the Java patterns in DATE_PATTERNS match. For example,
	 * "MM/dd/yyyy" gives "A  10 mm/dd/yyyy", while "yyyy.MM.dd" gives null.
	 */
	public static String getPCDateFormat(String javaDateFormat){
		if(DATE_PATTERNS_MAP.containsKey(javaDateFormat)) {
			return DATE_PATTERNS_MAP.get(javaDateFormat);
		} else {
			return null;
		}
	}
	
	private String name;
	private String pattern;
	
	/**
	 * Kept private so that no unnamed, pattern-less instance can be created.
	 */
	@SuppressWarnings("unused") //exclude the default constructor out
	private UIDateFormat(){}
	
	private UIDateFormat(String name, String pattern){
		this.name=name;
		this.pattern=pattern;
	}
	
	public String getName(){
		return name;
	}
	
	public String getPattern(){
		return pattern;
	}
}
