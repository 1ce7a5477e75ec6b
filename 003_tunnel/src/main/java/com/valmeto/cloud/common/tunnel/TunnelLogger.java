package com.valmeto.cloud.common.tunnel;

import org.slf4j.Logger;
import org.slf4j.event.Level;

public class TunnelLogger {

	public interface Loggable {
		public Logger getLogger();
		public String getContext();
	}

	
	private String context;
	private Level level;
	private Loggable loggable;
	public TunnelLogger(Loggable loggable, String appName, String level) {
		this.context = "["+appName+"] - ";
		this.loggable = loggable;
		this.level = Level.valueOf(level.toUpperCase());
	}

	public void info(String message, Object... arg){
		if(isInfoEnabled())
			loggable.getLogger().info(context + message, arg);
	}
	public void warn(String message, Object... arg){
		if(isWarnEnabled())
		loggable.getLogger().warn(context + message, arg);
	}
	public void debug(String message, Object... arg){
		if(isDebugEnabled())
			loggable.getLogger().info(context + message, arg);
	}
	public void error(String message, Object... arg){
		if(isErrorEnabled())
			loggable.getLogger().error(context + message, arg);
	}

	public void error(String message, Throwable throwable){
		if(isErrorEnabled())
			loggable.getLogger().error(context + message, throwable);
	}
	
	public void trace(String message, Object... arg){
		if(isTraceEnabled())
			loggable.getLogger().info(context + message, arg);
	}
	
	/**
	 * Is trace enabled for the tunnel.
	 * @return Returns true if the tunnel as trace enabled.
	 */
	public boolean isTraceEnabled() {
		return level.compareTo(Level.TRACE) >=0;
	}
	/**
	 * Is debug enabled for the tunnel.
	 * @return Returns true if the tunnel as debug enabled.
	 */
	public boolean isDebugEnabled() {
		return level.compareTo(Level.DEBUG) >=0;
	}
	/**
	 * Is info enabled for the tunnel.
	 * @return Returns true if the tunnel as info enabled.
	 */
	public boolean isInfoEnabled() {
		return level.compareTo(Level.INFO) >=0;
	}
	/**
	 * Is error enabled for the tunnel.
	 * @return Returns true if the tunnel as error enabled.
	 */
	public boolean isErrorEnabled() {
		return level.compareTo(Level.ERROR) >=0;
	}

	/**
	 * Is warn enabled for the tunnel.
	 * @return Returns true if the tunnel as warn enabled.
	 */
	public boolean isWarnEnabled() {
		return level.compareTo(Level.WARN) >=0;
	}
	
	/**
	 * Get the log level for the tunnel.
	 * @return Returns the tunnel log level. 
	 */
	public String getLogLevel(){
		return level.name();
	}
}
