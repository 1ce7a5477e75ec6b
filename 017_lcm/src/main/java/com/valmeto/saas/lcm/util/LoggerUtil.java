/*
 * Static helpers that write messages through SLF4J at a chosen level. Every public method passes
 * its level through `isEnabledFor` first, so nothing is formatted when that level is off. Messages
 * come either from `String.format` templates or from an `LcmMsg` built with arguments, and the
 * `Loggable` overloads put the caller's prefix in front. All writes end in `checked_log`, which
 * logs with a fixed caller class name and remembers, per thread, the text of the last ERROR
 * written. A separate helper sends audit messages either to a dispatcher actor or straight to the
 * audit log.
 */
package com.valmeto.saas.lcm.util;

import akka.actor.ActorRef;

import com.valmeto.messages.InfaMessage;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.lcmnative.LifecycleEventsDispatcher;

import org.slf4j.Logger;
import org.slf4j.event.Level;
import org.slf4j.spi.LocationAwareLogger;

public class LoggerUtil {

    /**
     * Passed to the logger as the wrapper class name, so SLF4J backends that report caller
     * location skip the frames of this class and show the code that called it.
     */
    private final static String logger_name = LoggerUtil.class.getCanonicalName();

    /**
     * Supplies both the logger and a prefix; the `Loggable` overloads prepend the prefix to every
     * message they write.
     */
    public interface Loggable {
        Logger getLogger();
        String getPrefix();
    }

    /**
     * Kept per thread, so each thread sees only the errors it logged itself.
     */
    private final static ThreadLocal<String> lastErrorMessage = new ThreadLocal<String>(){
        @Override
        protected String initialValue() {
            return "";
        }
    };

    /**
     * Returns the full text, prefix included, of the last ERROR written on the calling thread, or
     * the initial value if none has been written yet.
     */
    public static String getLastErrorMessage() {
        return lastErrorMessage.get();
    }

    private static void _log(Loggable loggable, Level level, Throwable t, String msgTemplate, Object... msgTemplateArgs ) {
        if( isEnabledFor(loggable.getLogger(), level)) {
            // The template always goes through String.format, even with no arguments, so a plain
            // message is passed as the argument of a "%s" template.
            checked_log(loggable.getLogger(), level, loggable.getPrefix() + String.format(msgTemplate, msgTemplateArgs), t);
        }
    }

    /**
     * The text is produced by the `LcmMsg` from the given arguments, so no format template is
     * applied here.
     */
    private static void _log(Loggable loggable, Level level, Throwable t, LcmMsg msg, Object... msgTemplateArgs ) {
        if( isEnabledFor(loggable.getLogger(), level)) {
            checked_log(loggable.getLogger(), level, loggable.getPrefix() + msg.getInfaMessage(msgTemplateArgs).getMessage(), t);
        }
    }

    public static void debugLog(Loggable loggable, String msg) {
        _log(loggable, Level.DEBUG, null, "%s", msg);
    }

    public static void infoLog(Loggable loggable, LcmMsg msg, Object... msgTemplateArgs) {
        _log(loggable, Level.INFO, null, msg, msgTemplateArgs);
    }

    public static void errorLog( Loggable loggable, LcmMsg msg, Object... msgTemplateArgs ){
        _log(loggable, Level.ERROR, null, msg, msgTemplateArgs);
    }

    public static void errorLog( Loggable loggable, Throwable t, LcmMsg msg, Object... msgTemplateArgs ){
        _log(loggable, Level.ERROR, t, msg, msgTemplateArgs);
    }

    /**
     * Generic entry point with no prefix; `msgTemplate` is always treated as a format string, so a
     * literal percent sign must be written as %%.
     */
    public static void log(Logger log, Level level, Throwable t, String msgTemplate, Object... msgTemplateArgs ){
        if( isEnabledFor(log, level)) {
            checked_log(log, level, String.format(msgTemplate, msgTemplateArgs), t);
        }
    }

    /**
     * Any failure, including a `ClassCastException` when the logger is not a
     * `LocationAwareLogger`, is caught, so logging never throws to the caller. In that case the
     * message is lost and the last-error text is left unchanged, because it is set only after a
     * successful write.
     */
    private static void checked_log(Logger logger, Level level, String msg, Throwable throwable) {
        try {
            ((LocationAwareLogger) logger).log( null, logger_name, level.toInt(), msg, null, throwable );
            if (level == Level.ERROR) {
                lastErrorMessage.set(msg);
            }
        }catch (Exception e){
            //fall back to printing the stack trace
            e.printStackTrace();
        }
    }

    /**
     * A null logger or null level gives false, so every helper in this class quietly writes
     * nothing in that case; the switch covers all five SLF4J levels.
     */
    public static boolean isEnabledFor(Logger logger, Level level) {
        boolean res = false;
        if( logger != null && level != null ) {
            switch( level ) {
                case TRACE: res = logger.isTraceEnabled(); break;
                case DEBUG: res = logger.isDebugEnabled(); break;
                case INFO:  res = logger.isInfoEnabled(); break;
                case WARN:  res = logger.isWarnEnabled(); break;
                case ERROR: res = logger.isErrorEnabled(); break;
            }
        }

        return res;
    }

    public static void debugLog(Logger log, String msg){
        log(log, Level.DEBUG, null, "%s", msg);
    }

    public static void debugLog(Logger log, String msg, Throwable t){
        log(log, Level.DEBUG, t, "%s", msg);
    }

    /**
     * Overload choice matters here: `debugLog(log, "50%")` picks the single-string version and
     * prints literally, while `debugLog(log, "rate %d%%", 5)` formats to "rate 5%"; a `Throwable`
     * as third argument selects the `Throwable` overload, not this one.
     */
    public static void debugLog(Logger log, String msgTemplate, Object... msgTemplateArgs){
        log(log, Level.DEBUG, null, msgTemplate, msgTemplateArgs);
    }

    public static void traceLog(Logger log, String msg){
        log(log, Level.TRACE, null, "%s", msg);
    }

    public static void traceLog(Logger log, String msg, Throwable t){
        log(log, Level.TRACE, t, "%s", msg);
    }

    public static void traceLog(Logger log, String msgTemplate, Object... msgTemplateArgs){
        log(log, Level.TRACE, null, msgTemplate, msgTemplateArgs);
    }

    private static void _log(Logger log, Level level, Throwable t, LcmMsg msg, Object... msgTemplateArgs ) {
        if( isEnabledFor(log, level)) {
            checked_log(log, level, msg.getInfaMessage(msgTemplateArgs).getMessage(), t);
        }
    }

    public static void errorLog( Logger log, LcmMsg msg, Object... msgTemplateArgs ){
        _log(log, Level.ERROR, null, msg, msgTemplateArgs);
    }

    public static void errorLog( Logger log, Throwable t, LcmMsg msg, Object... msgTemplateArgs ){
        _log(log, Level.ERROR, t, msg, msgTemplateArgs);
    }

    public static void warnLog(Logger log, LcmMsg msg, Object... msgTemplateArgs ){
        _log(log, Level.WARN, null, msg, msgTemplateArgs);
    }

    public static void warnLog( Logger log, Throwable t, LcmMsg msg, Object... msgTemplateArgs ){
        _log(log, Level.WARN, t, msg, msgTemplateArgs);
    }

    /**
     * No template arguments are passed, so the `LcmMsg` is built from an empty argument array.
     */
    public static void infoLog(Logger log, Throwable t, LcmMsg msg){
        _log(log, Level.INFO, t, msg);
    }

    public static void infoLog(Logger log, LcmMsg msg, Object... msgTemplateArgs){
        _log(log, Level.INFO, null, msg, msgTemplateArgs);
    }


    /**
     * With a dispatcher actor the audit message is sent asynchronously with `self` as sender;
     * without one it is written synchronously through `AuditLog`.
     */
    public static void infoAuditLogAsync(ActorRef lifeCycleEventsDispatchActor, ActorRef self, InfaMessage infaMessage) {
        if( lifeCycleEventsDispatchActor != null ) {
            lifeCycleEventsDispatchActor.tell( new LifecycleEventsDispatcher.AuditLogMessage( infaMessage ), self );
        } else {
            AuditLog.info(infaMessage);
        }
    }
}
