/*
 * Tracks each application version, keyed "name#version" in appStatusTable, as reported by the ICS
 * app list and by LCM lifecycle callbacks, and keeps per-state counts of them. Each table change
 * becomes a StatsDelta on statusQ. checkAndDrainStatsDeltaQ() folds the queue into appStats once
 * it reaches the threshold, and readStatsDeltaQ() folds it in fully when
 * isEveryAppRunningAsItSupposedTo() asks for health. updateLock and the hasSeenAL flag order LCM
 * callbacks that arrive before the first ICS list against that list's arrival. Separately, under
 * the object's monitor, lcmLiveApps and lcmDeadApps record which versions LCM saw alive or
 * finished. reconcileReplaceApps() uses these maps, plus a startup file-cache list it waits for
 * once, to filter replace-policy apps.
 */
package com.valmeto.saas.discovery;

import com.google.common.collect.Sets;
import com.google.common.util.concurrent.SettableFuture;
import com.valmeto.messages.InfaMessage;
import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecification;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observer to understand the health of the data plane services
 */

public class ApplicationStatusObserver {

    // volatile - setHasSeenAppListFromICS() is done after taking the lock, within the ICS-AL thread.
    // The LCM-Callback thread re-checks hasSeenAppListFromICS() under the lock before touching the table.

    volatile boolean hasSeenAL;

    /**
     * Held by update(List) while setting hasSeenAL and by update(AppContext) for its whole
     * pre-list path. A callback that re-checks the flag under this lock either finishes its table
     * update before the flag flips or sees the flag already set.
     */
    Lock updateLock = new ReentrantLock();
    /**
     * Guards draining statusQ into appStats; only holders of this lock remove entries from the
     * queue.
     */
    Lock statLock = new ReentrantLock();

    /**
     * Running totals per state, changed only by draining statusQ; readers call readStatsDeltaQ()
     * first to bring it up to date.
     */
    Stats appStats = new Stats();

    private static final Logger _logger = LoggerFactory.getLogger(ApplicationStatusObserver.class);
    protected int deployingCnt = 0;
    protected int runningCnt = 0;
    protected int stoppedCnt = 0;
    protected int restartingCnt = 0;
    protected int errorCnt = 0;
    /**
     * Minimum queue length before checkAndDrainStatsDeltaQ() drains; below it, deltas wait for a
     * later drain or for readStatsDeltaQ().
     */
    protected int STATUSQ_DRAIN_THRESHOLD = 10;


    /**
     * Current state per "name#version" key. Keys from the ICS list start as UNKNOWN, and once the
     * list is seen, LCM events only change keys already present.
     */
    ConcurrentHashMap < String, AppLifeCycleState > appStatusTable = new ConcurrentHashMap< String, AppLifeCycleState > ();
    /**
     * Pending count changes, each covering one table edit or a batch of them; appStats is the sum
     * of all entries drained so far.
     */
    ConcurrentLinkedQueue < StatsDelta > statusQ = new ConcurrentLinkedQueue < StatsDelta >();

    /* This map tracks the live application-versions reported by LCM callbacks, the startup file cache
     * and apps started through reconcileReplaceApps().
     */
    Map<String/*name*/, Set<String>/*versions*/> lcmLiveApps = new HashMap<String, Set<String>>();

    /* This maps app names to the last version that reached a final state (ERROR or STOPPED).
     * Such apps are not added to lcmLiveApps again. An app added to this map is also removed
     * from lcmLiveApps (if it's in there).
     */
    Map<String/*name*/, String/*versions*/> lcmDeadApps = new HashMap<String, String>();

    /**
     * Must be set through setAppListFromFileCacheAtStartupFuture() before the first
     * reconcileReplaceApps() call, which blocks on it.
     */
    private SettableFuture<List<Application>> appListFromFileCacheAtStartupFuture;

    //TODO make thread safe?
    private boolean appListFromFileCacheAtStartupFutureDone = false;


    /**
     * Per-state counters; as a delta they may go negative, as appStats they are sums of deltas.
     * isUpdated marks that accumulate() ran since the last getTotal(), so the counts are logged
     * once per change.
     */
    static class Stats {
        protected int deploy = 0;
        protected int running = 0;
        protected int stop = 0;
        protected int restart = 0;
        protected int error = 0;
        protected int unknown = 0;

        protected boolean isUpdated = false;

        private static final Logger _logger = LoggerFactory.getLogger(Stats.class);

        void accumulate(Stats s) {
            _logger.debug("Current State:" + this.toString());
            _logger.debug("Adding:" + s.toString());
            deploy += s.deploy;
            running += s.running;
            stop += s.stop;
            restart += s.restart;
            error += s.error;
            unknown += s.unknown;
            isUpdated = true;
        }

        public String toString()
        {
            String formatStr = "Service Status Distribution: [ Deploying: %d Running: %d Stop: %d Restart:%d, Unknown:%d ]";
            return String.format(formatStr, deploy, running, stop, restart, unknown);
        }

        /**
         * Puts each label left-justified in 45 columns, followed by its count right-justified in 5
         * columns, one state per line.
         */
        public String prettyMsg() {
            String formatStr = "%-45s:  %5d\n";
            String deployFormat = String.format( formatStr, "Deploying", deploy);
            String runningFormat = String.format( formatStr, "Running", running);
            String stoppedFormat = String.format( formatStr, "Stopped(services completed successfully)", stop);
            String restartFormat = String.format( formatStr, "Restart(services recovering from failure)", restart);
            String unknownFormat = String.format( formatStr, "Unknown(services might be deploying)", unknown);

            return ("Service Status Distribution:\n"
                    + deployFormat
                    + runningFormat
                    + stoppedFormat
                    + restartFormat
                    + unknownFormat
            );
        }


        /**
         * Sums all six counters, error included. As a side effect it clears isUpdated, logging the
         * counts at debug level the first time after an accumulate().
         */
        int getTotal() {
            if ( this.isUpdated) {
                this.isUpdated = false;
                _logger.debug(this.toString());
            }
            return (deploy + running + stop + restart + error + unknown);

        }

        /**
         * Counts the apps regarded as settled: running or stopped.
         */
        int getRunningAndStop() {
            return ( running + stop);
        }
    }

    /**
     * Observer thinks everything is running as Observer thinks it should?
     * If Yes:
     *     return true
     * else
     *     return false
     * @return true if everything is running as observer thinks it should be
     */
    public boolean isEveryAppRunningAsItSupposedTo() {

        boolean retVal = false;

        // Drains every queued delta under statLock so the comparison sees all table changes made
        // so far.
        this.readStatsDeltaQ();

        // True only when nothing is counted as deploying, restarting, error or unknown. E.g.
        // running 3, stop 1, unknown 1 gives 4 against a total of 5, so false; with no apps both
        // sides are 0 and the result is true.
        if (appStats.getRunningAndStop() == appStats.getTotal()) {
            retVal = true;
        }
        return retVal;

    }



    /**
     * Returns a string describing the distribution of service states seen by the observer.
     */
    public String getDetails()
    {
        return appStats.prettyMsg();
    }



    /**
     * Counter changes for one batch of table edits; a transition is -1 on the old state and +1 on
     * the new one, so the total stays the same.
     */
    static class StatsDelta extends Stats {

        void update(AppLifeCycleState st, int delta) {
            switch(st) {
                case DEPLOYING: deploy += delta;
                    break;
                case RUNNING: running += delta;
                    break;
                case STOPPED: stop += delta;
                    break;
                case RESTARTING: restart += delta;
                    break;
                case ERROR: error += delta;
                    break;
                case UNKNOWN: unknown += delta;
                    break;
                // States not named above leave every counter unchanged.
                default:
            }

        }

        void decr(AppLifeCycleState st) {
            update(st, -1);
        }

        void incr(AppLifeCycleState st) {
            update(st, 1);
        }

        /**
         * E.g. UNKNOWN to RUNNING gives unknown -1 and running +1.
         */
        public void updateDelta(AppLifeCycleState from, AppLifeCycleState to) {
            decr(from);
            incr(to);
        }

        public void add(AppLifeCycleState st) {
            incr(st);
        }

        public void delete(AppLifeCycleState st) {
            decr(st);
        }
    }


    void lock() {
        updateLock.lock();
    }

    void unlock() {
        updateLock.unlock();
    }

    boolean hasSeenAppListFromICS() {
        return hasSeenAL;
    }

    void setHasSeenAppListFromICS() {
        hasSeenAL = true;
    }

    public void setAppListFromFileCacheAtStartupFuture(
            SettableFuture<List<Application>> appListFromFileCacheAtStartupFuture) {
        this.appListFromFileCacheAtStartupFuture = appListFromFileCacheAtStartupFuture;
    }

    public void update(List<Application> apps)  {
        update(apps, null);
    }
    /**
     * Makes the table's key set equal the given list's "name#version" keys. Keys no longer listed
     * are removed and their states subtracted from the counts, new keys enter as UNKNOWN, and keys
     * in both keep their state. Audit messages are sent only after the table is updated, and a
     * non-null agentCoreVersion turns an added agentcore key into an upgrade message.
     */
    public void update(List<Application> apps, String agentCoreVersion)  {

        Set<String> appSet = new HashSet<String>();
        String key;

        for ( Application a : apps ) {
            // Duplicate name/version pairs collapse into one key.
            key = (a.getName() + "#" + a.getVersion());
            appSet.add(key);
            if ( _logger.isTraceEnabled() ) {
                _logger.trace("ICL-AL: Received AppList item:" + key);
            }
        }

        // The first list sets hasSeenAL while updateLock is held, so the flag cannot flip in the
        // middle of an LCM callback's pre-list update.
        if ( !(this.hasSeenAppListFromICS()) ) {
            try {
                lock();
            }
            finally {
                this.setHasSeenAppListFromICS();
                unlock();
            }
        }


        StringBuilder applicationStatusBefore = new StringBuilder("Agent applications and status entries before applying appsec update");
        // Captured before any change and logged only if something changed.
        applicationStatusBefore.append(appStatusTable);

        StringBuilder latestAppSet = new StringBuilder("Latest applications to apply in agent ");
        latestAppSet.append(appSet);


        // Both difference views are live over this copy and the local appSet, neither of which
        // changes afterwards, so they stay fixed while the table is edited.
        Set<String> current = new HashSet<String> (appStatusTable.keySet());
        Sets.SetView<String> deleteList = Sets.difference(current, appSet);
        Sets.SetView<String> addList = Sets.difference(appSet, current);
        List<InfaMessage> audit = null;
        if (addList.size() > 0 || deleteList.size() > 0)
        {
            // Built before the table changes; auditList() returns null on any exception, which
            // skips the audit step below.
            audit = auditList( addList, deleteList, agentCoreVersion);
        }

        StatsDelta sd = new StatsDelta();

        boolean isThereAnyUpdate = false;

        for (String d : deleteList) {
            // If another thread removed the key first this is null, and nothing is subtracted.
            AppLifeCycleState alc = appStatusTable.remove(d);
            if (alc != null) {
                _logger.info("ICS-AL removing: key" + d +  " its state is:" + alc);
                sd.decr(alc);
                isThereAnyUpdate = true;
            }
        }

        for (String a: addList) {
            appStatusTable.put(a, AppLifeCycleState.UNKNOWN);
            _logger.info("ICS-AL adding key:" + a + " its initial state is UNKNOWN" );
            sd.incr(AppLifeCycleState.UNKNOWN);
            isThereAnyUpdate = true;
        }

        // At most one delta is queued per call, and only if something changed; the drain runs only
        // once the queue reaches the threshold.
        if (isThereAnyUpdate) {
            statusQ.add(sd);
            checkAndDrainStatsDeltaQ();
        }



        StringBuilder applicationStatusAfter = new StringBuilder("Agent applications and status entries after applying appsec update");
        applicationStatusAfter.append(appStatusTable);


        if(isThereAnyUpdate) {
            _logger.info(applicationStatusBefore.toString());
            _logger.info(latestAppSet.toString());
            _logger.info(applicationStatusAfter.toString());
        }


        if (audit != null && audit.size() > 0 )
        {
            try
            {
                // If AuditLog throws partway through, every message in the list is written to the
                // local log at info level instead.
                for (InfaMessage im : audit)
                {
                    AuditLog.info(im);
                }
            }
            catch( Exception e)
            {
                _logger.error("ApplicationStatusObserver: can not send audit messages:" + e.getMessage());
                for (InfaMessage i : audit)
                {
                    _logger.info(i.getMessage());
                }
            }

        }



    }

    /**
     * Turns each added key into a status message with state RUNNING and each removed key into one
     * with state STOP, using the second '#'-separated field as the version. Names starting with
     * "agentcore" are relabelled. An added agentcore key with a known current version yields
     * AGENTCORE_UPGRADE_REQUIRED instead: "agentcore#2.0" with current "1.0" gives ("agentcore
     * upgrade ", "1.0", "2.0"). Returns null if building any message throws.
     */
    List<InfaMessage> auditList ( Sets.SetView<String> addList, Sets.SetView<String> deleteList, String currentAgentCoreVersion )
    {
        try {

            List<InfaMessage> auditListMsg = new ArrayList<InfaMessage>();

            for (String s : addList) {
                boolean isUpgrade = false;
                String[] kv = s.split("#");

                String serviceName = "";
                if (kv[0].startsWith("agentcore") ) {
                    serviceName = "agentcore upgrade ";
                    isUpgrade = true;
                }
                else {
                    serviceName = kv[0];
                }

                if(isUpgrade && currentAgentCoreVersion != null)
                {
                    // the upgrade audit message carries the current agent core version as well as the new one
                    auditListMsg.add(ServiceMsg.AGENTCORE_UPGRADE_REQUIRED.getInfaMessage(serviceName, currentAgentCoreVersion, kv[1]));
                    continue;
                }
                auditListMsg.add(ServiceMsg.AGENTCORE_SERVICE_STATUS_CHANGE.getInfaMessage(serviceName, kv[1], "RUNNING"));
                }
                for (String s : deleteList) {
                    String[] kv = s.split("#");

                    String serviceName = "";
                    if (kv[0].startsWith("agentcore") ) {
                        serviceName = "agentcore upgrade process";
                    }
                    else {
                        serviceName = kv[0];
                    }

                    auditListMsg.add(ServiceMsg.AGENTCORE_SERVICE_STATUS_CHANGE.getInfaMessage(serviceName, kv[1], "STOP"));
                }


            return auditListMsg;
            } catch (Exception e)
            {
                _logger.error ("auditList function call run into error:" + e.getMessage());

            }

        return null;

    }



    /**
     * Applies one LCM event for name#version. Before the first ICS list, under updateLock, it
     * inserts an unseen key with the event's state or moves an existing key to it. After the list,
     * it only changes keys already in the table, so events for unlisted apps leave the table
     * alone. Either way it then records the version as live or, for ERROR and STOPPED, as dead.
     */
    public void update(AppContext ctx)  {
        boolean processInHasSeenAppListMode = false;

        String key = ctx.getName() + "#" + ctx.getVersion();
        if (_logger.isDebugEnabled()) {
            _logger.debug("Received LCM Event for:" + key + " new state:" + ctx.getState().toString());
        }
        if (! this.hasSeenAppListFromICS() ){

            try {
                lock();
                /* The app list from ICS may not have arrived yet; re-check under the lock
                 * so the table and the stats queue are not updated concurrently with it.
                 */

                if (!this.hasSeenAppListFromICS()) {
                    AppLifeCycleState st = appStatusTable.get(key);

                    if (st != null) {
                        if (st != ctx.getState()) {
                            StatsDelta sd = new StatsDelta();
                            sd.updateDelta(st, ctx.getState());
                            _logger.info("LCM-Callback [ Before ICS-AL, under lock ] updating state for key" + key + " FROM:" + st + " TO:" +  ctx.getState() );
                            statusQ.add(sd);
                        }
                        appStatusTable.replace(key, ctx.getState());
                    } else {
                        StatsDelta sd = new StatsDelta();
                        sd.incr(ctx.getState());
                        // Deltas queued on this pre-list path are not drained here; a later drain
                        // folds them in.
                        statusQ.add(sd);
                        _logger.info("LCM-Callback: [ Before ICS-AL, under lock ] key" + key + " has not seen AL from ICS: Inserting with state:" + ctx.getState());
                        appStatusTable.put(key, ctx.getState());
                    }
                } else {
                    /* The app list from ICS arrived meanwhile; handle as an update after seeing it */
                    processInHasSeenAppListMode = true;
                }

            } finally {
                unlock();
            }


        }
        else {
            processInHasSeenAppListMode = true;
        }

        if (processInHasSeenAppListMode) {
            // replace() stores only when the key exists and returns null otherwise, so this path
            // adds no key and queues no delta for an unknown one.
            AppLifeCycleState old = appStatusTable.replace(key, ctx.getState());
            if (old != null && old != ctx.getState()) {
                StatsDelta sd = new StatsDelta();
                _logger.info("LCM-Callback: [Update after seeing AL from ICS ] Change of state:" + key + " FROM:" + old + " TO:" + ctx.getState());
                sd.updateDelta(old, ctx.getState());
                statusQ.add(sd);
                checkAndDrainStatsDeltaQ();
            }
        }
        
        // Live/dead bookkeeping runs for every event, whichever path handled the table, under the
        // same monitor that reconcileReplaceApps() holds.
        synchronized (this) {
            Set<String> thisAppVersions = lcmLiveApps.get(ctx.getName());
            if(isAppLifeCycleStateFinal(ctx.getState()) ) {
                // Only the latest final version per name is kept; an earlier dead version for the
                // name is overwritten.
                lcmDeadApps.put(ctx.getName(), ctx.getVersion());
                _logger.info("lcmDeadApps: added [" + ctx.getName() + "] [" + ctx.getVersion() + "]" );

                if (thisAppVersions != null) {
                    thisAppVersions.remove(ctx.getVersion());
                    _logger.info("lcmLiveApps: removed version [" + ctx.getName() + "] [" + ctx.getVersion() + "]");
                    // When a name's last live version ends, the name is dropped entirely, so
                    // reconcileReplaceApps() treats it as not running.
                    if (thisAppVersions.size() == 0) {
                         lcmLiveApps.remove(ctx.getName());
                        _logger.info("lcmLiveApps: removed app [" + ctx.getName() + "]");
                    }
                }
            }
            else {  // anything but a final state indicates running
                // DEPLOYING, RUNNING, RESTARTING, UNKNOWN and any other non-final state all count
                // as live.
                addLiveAppVersion(ctx.getName(), ctx.getVersion());
            }
        }
    }

    /**
     * Returns whether state is whats considered final.
     * @param st
     * @return
     */
    private boolean isAppLifeCycleStateFinal(AppLifeCycleState st) {
        return (AppLifeCycleState.ERROR == st
                || AppLifeCycleState.STOPPED == st);
    }

    /**
     * Adds the version to the version list (in a set) associated with app name key
     * in map lcmLiveApps.
     * @param name app name
     * @param version app version
     */
    private void addLiveAppVersion(String name, String version) {
        // Callers hold this object's monitor, since the map and its sets are plain HashMap and
        // HashSet.
        Set<String> thisAppVersions = lcmLiveApps.get(name);
        if (thisAppVersions == null) {
            thisAppVersions = new HashSet<String>();
            _logger.info("lcmLiveApps: added app [" + name + "]" );
            lcmLiveApps.put(name, thisAppVersions);
        }

        if (!thisAppVersions.contains(version)) {
            _logger.info("lcmLiveApps: added version [" + name + "] [" + version + "]" );
            thisAppVersions.add(version);
        }
    }
    
    /**
     * Waits for the list of apps that were in the agent's filecache file when this
     * agent instance started up and adds those not already dead to lcmLiveApps.
     * 
     * @throws IOException 
     */
    private void appListFromFileCacheAtStartupFuture() throws IOException {
        // Blocks until the startup future completes and skips any app whose version equals the
        // dead version recorded for its name. The done flag is set only on success; on
        // interruption or failure an IOException is thrown and the next reconcile call waits on
        // the future again.
        try {
            _logger.info("appListFromFileCacheAtStartupFuture() calling get()");

            List<Application> apps = appListFromFileCacheAtStartupFuture.get();
            if (apps != null) {
                for (Application app : apps) {
                    String deadAppVers = lcmDeadApps.get(app.getName());
                    if (deadAppVers != null && deadAppVers.equals(app.getVersion())) {
                        _logger.info("appListFromFileCacheAtStartupFuture() NOT adding to lcmLiveApps. name [" + app.getName() + "] version [" + app.getVersion() + "] - app already in dead list");
                    }
                    else {
                        _logger.info("appListFromFileCacheAtStartupFuture() adding to lcmLiveApps. name [" + app.getName() + "] version [" + app.getVersion() + "]");
                        addLiveAppVersion(app.getName(), app.getVersion());
                    }
                }
            }
            appListFromFileCacheAtStartupFutureDone = true;
            _logger.info("appListFromFileCacheAtStartupFuture() done");
        } catch (InterruptedException | ExecutionException e) {
            String errorMsg = ServiceMsg.AGENTCORE_LCM_INIT_CALLBACK_ERROR.getInfaMessage(e.getLocalizedMessage()).getMessage();
            _logger.error("appListFromFileCacheAtStartupFuture failed. Error: " + errorMsg);
            throw new IOException(errorMsg);
        } 
    }
    
    /**
     * This reconciles the apps in the list returned from ICS with the apps being tracked in
     * lcmLiveApps. A replace-policy app is left out of the result if another version of it is
     * already live or if this version is already dead.
     *  
     * @param fromICSApps
     * @return
     * @throws IOException 
     */
    public List<Application> reconcileReplaceApps(List<Application> fromICSApps) throws IOException {

        List<Application> reconciled = new ArrayList<Application>(); 

        synchronized(this) {
            // The startup list is merged once, on the first successful call, and under the monitor
            // so LCM callbacks cannot change the maps meanwhile.
            if (!appListFromFileCacheAtStartupFutureDone) {
                appListFromFileCacheAtStartupFuture();
            }
            
            for (Application fromICSApp : fromICSApps) {
                ApplicationSpecification.Replace appReplace = (ApplicationSpecification.Replace) fromICSApp.getProperty("replace_policy");
                // Any other policy value, null included, sends the app to the pass-through branch
                // at the end.
                if (ApplicationSpecification.Replace.REPLACE == appReplace || ApplicationSpecification.Replace.REPLACE_VERSION == appReplace) {
                        /*
                         * With replace installs, we only allow one application (name) to be running at a time.  So it doesn't
                         * matter if it's the same version.. if it's running, then don't start another one.
                         */
                    Set<String> appVersions =  lcmLiveApps.get(fromICSApp.getName());

                    // E.g. with lcmLiveApps {svc=[1.0]}, an ICS entry svc 1.0 is kept and svc 2.0
                    // is left out.
                    if (appVersions != null) {
                        if (appVersions.contains(fromICSApp.getVersion())) {
                            /*
                             * The version in the list from ICS is already running. keep it in the reconciled
                             * list to prevent it from being "not started", but don't actually start it again.
                             */
                            reconciled.add(fromICSApp);
                        }
                        else {
                            /*
                             * We have an existing live app, but not the same version as the version in the
                             * list from ICS. The list app is left out of the reconciled list.
                             */
                            _logger.info("Stopping application [" + fromICSApp.getName() + "] version " + appVersions.toString() + ".");
                        }
                    }
                    else {
                        // With no live version, the name's recorded dead version is dropped. Any
                        // other version is marked live now, so a repeat of it later in the same
                        // list takes the kept branch above.
                        String l_deadAppVersion = lcmDeadApps.get(fromICSApp.getName());
                        if(l_deadAppVersion != null && l_deadAppVersion.equals(fromICSApp.getVersion()) ) {
                            if (_logger.isDebugEnabled()) {
                                _logger.debug("application [" + fromICSApp.getName() + "] version [" + fromICSApp.getVersion() + "] is already dead.");
                            }
                        }
                        else {
                            addLiveAppVersion(fromICSApp.getName(), fromICSApp.getVersion());
                            _logger.info("Starting application [" + fromICSApp.getName() + "] version [" + fromICSApp.getVersion() + "].");
                            reconciled.add(fromICSApp);
                        }
                    }
                }
                else {
                    // Apps without a replace policy are always passed through.
                    reconciled.add(fromICSApp);
                }
            }                    
        }
        return reconciled;
    }

    /**
     * tryLock makes the caller skip the drain, rather than wait, when another thread holds
     * statLock; the queued deltas are picked up by that thread's drain or a later one.
     */
    void checkAndDrainStatsDeltaQ() {

        if ( statusQ.size() < STATUSQ_DRAIN_THRESHOLD )
            return;

        if (statLock.tryLock()) {
            try {
                drainStatsDeltaQ();
            } finally {
                statLock.unlock();
            }
        }
    }

    void drainStatsDeltaQ() {
        // Drains only the entries present now, and entries added meanwhile wait for the next
        // drain. Since only statLock holders remove, each remove() finds an entry.
        int sz = statusQ.size();

        boolean isUpdated = (sz > 0) ;

        while ( sz-- > 0) {
            StatsDelta sd = statusQ.remove();
            appStats.accumulate(sd);
        }

        if (isUpdated) {
            _logger.info("readStatsDeltaQ:" + appStats.toString());
        }
    }

    /**
     * Blocking drain, used before reading appStats.
     */
    void readStatsDeltaQ() {
        try {
            statLock.lock();
            drainStatsDeltaQ();

        }
        finally {
            statLock.unlock();
        }
    }

}
