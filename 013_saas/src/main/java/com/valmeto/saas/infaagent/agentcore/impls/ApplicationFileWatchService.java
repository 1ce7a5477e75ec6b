/*
 * Keeps a list of applications in step with the application spec files found under a directory
 * tree. The constructor opens a WatchService and registers every directory under the root. On its
 * first call, poll() loads every existing file; on each call it then waits up to the polling
 * period for one watch key, loads created files and drops deleted ones. It returns every
 * application currently held and also passes that list to the status observer when one was given.
 * The file-to-application map is the state that the directory walk, the event handler and poll()
 * share.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.runtime.common.retry.TimeBoundedConstantBackOffPolicy;
import com.valmeto.saas.discovery.ApplicationStatusObserver;
import com.valmeto.saas.infaagent.agentcore.ApplicationWatchService;
import com.sun.nio.file.SensitivityWatchEventModifier;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationFileWatchService implements ApplicationWatchService, Closeable {
	private static final Logger LOG = LoggerFactory.getLogger(ApplicationFileWatchService.class);
	
	/**
	 * Maps each registered watch key to the directory it watches, so that an event's relative file
	 * name can be resolved to a full path; keys whose reset fails are removed.
	 */
	private final Map<WatchKey, Path> watchKeys = new HashMap<>();
	/**
	 * Holds the loaded application for each spec file that parsed; a file that failed to load has
	 * no entry, and a deleted file's entry is removed.
	 */
	private final Map<File, Application> appSpecFileToApp = new HashMap<>();
	/**
	 * Reused as poll()'s return value and cleared and refilled on each call, so a caller holding
	 * an earlier result sees it change.
	 */
	private final List<Application> applications = new ArrayList<>();
	private final long pollingPeriod;
	private final String watchDirectory;
    private final ApplicationStatusObserver appStatusObserver;
    
   
	public ApplicationStatusObserver getAppStatusObserver() {
		return appStatusObserver;
	}

	/**
	 * Time the last poll() finished, in epoch milliseconds; zero means poll() has not run yet,
	 * which triggers the initial directory scan.
	 */
	private long lastBackOffTime = 0L;
    
    private WatchService watcher;
    
    /**
     * All subdirectories are registered before the constructor returns; an IOException from
     * opening the watch service or walking the tree propagates, and a null observer is accepted.
     */
    public ApplicationFileWatchService(String watchDirectory, ApplicationStatusObserver appStatusObserver, long pollingPeriod) throws IOException {
		this.pollingPeriod = pollingPeriod;
		this.watchDirectory = watchDirectory;
		
	    watcher = FileSystems.getDefault().newWatchService();	
	    register(Paths.get(watchDirectory));
	    
	    this.appStatusObserver = appStatusObserver;
    }
    
	@Override
	public List<Application> poll() throws IOException {
		
		if(lastBackOffTime == 0L) {
			readExistingAppspecs(); // if this is the first time polling, read existing appspecs first
		}
		
		// Counts the rest of the polling period since the last poll ended: with a 5000 ms period
		// and a poll that ended 2000 ms ago, it waits 3000 ms. On the first call lastBackOffTime
		// is zero, so the value is hugely negative and the non-blocking poll() is used.
		long waitTime = pollingPeriod - (System.currentTimeMillis() - lastBackOffTime);
		try {
			// Wait for key to be signaled
            WatchKey key = waitTime > 0 ? watcher.poll(waitTime, TimeUnit.MILLISECONDS) : watcher.poll();
            if (key != null) {
               processWatchEvent(key);
            }
        } catch (InterruptedException ie) {
        	// Restores the interrupt flag for the caller; the method still goes on and returns the
        	// current applications.
        	Thread.currentThread().interrupt();
        }
		lastBackOffTime = System.currentTimeMillis();
        
        applications.clear(); // as we monitor file change all applications should be included.
        applications.addAll(appSpecFileToApp.values());
        
    	if(appStatusObserver != null) {
    		appStatusObserver.update(applications);
    	}
    	
        return applications;
	}

	
	private void readExistingAppspecs() throws IOException {
		Path start = Paths.get(watchDirectory);
		// Only regular files are loaded; directories are walked into but not parsed.
		Files.walkFileTree(start, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path path, BasicFileAttributes attr) {
               if (attr.isRegularFile()) {
                   File file = path.toFile();
            	   // A file already in the map keeps its loaded application and is not parsed
            	   // again.
            	   if(!appSpecFileToApp.containsKey(file)) {
            		    LOG.info("New Application detected " + file);
 						try {
 							appSpecFileToApp.put(file, loadApplication(file));
 						} catch (Exception e) {
							LOG.error("[" + file + "] is an invalid AppSpec due to [" + e.getMessage() + "]");
 						}
	                }
               }
               return FileVisitResult.CONTINUE;
            }
         });
    }
    
	
	/**
     * Register the given directory with the WatchService
     */
    private void register(Path start) throws IOException {
    	// Walks the whole tree under start, so a newly created directory that already holds
    	// subdirectories gets all of them registered.
    	Files.walkFileTree(start, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs) throws IOException {
               if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            	  LOG.info("Watching directory " + path.toFile());
                  
                  // Only creation and deletion events are requested; the HIGH sensitivity modifier
                  // asks polling-based watch implementations to check more often.
                  WatchKey key = path.register(watcher, 
                		  					   new WatchEvent.Kind[] {StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE}, 
                		  					   SensitivityWatchEventModifier.HIGH);
                  watchKeys.put(key, path);
               }
               return FileVisitResult.CONTINUE;
            }
         });
    }
    
    /**
     * Parses the file with ApplicationFactory. A FileNotFoundException is retried for as long as
     * the policy's doBackOff() returns true and is then rethrown; any other exception leaves the
     * loop at once.
     */
    private Application loadApplication(File file) throws Exception {
    	
    	TimeBoundedConstantBackOffPolicy policy = new TimeBoundedConstantBackOffPolicy(5, 1000);
    	
		do {
			try(InputStream fs = new FileInputStream(file)) {
				return ApplicationFactory.readFrom(fs);
			} catch (FileNotFoundException fnf) {
	        	if(!policy.doBackOff()) throw fnf;
	        } catch (Exception e) {
				throw e;
	        }
		} while(true);
	}
    
    private void processWatchEvent(WatchKey key) {
    	
    	for (WatchEvent<?> event: key.pollEvents()) {
            WatchEvent.Kind<?> kind = event.kind();

            // Context for directory entry event is the file name of entry
            @SuppressWarnings("unchecked")
			WatchEvent<Path> ev = (WatchEvent<Path>)event;
            Path name = ev.context();
            Path dir = watchKeys.get(key);
            
            if (dir == null) {
            	LOG.warn("Skipped a watch event for unknown path " + name);
                return;
            } 
            Path child = dir.resolve(name);
            
            LOG.info("Polling event type ["+event.kind().name()+"] occured with child path [" + child + "]");
            
            if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
                // With NOFOLLOW_LINKS, a symbolic link to a directory is not treated as a
                // directory and is loaded as a spec file.
                if (Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS)) {
                    try {
                        // Registering covers the new subdirectory tree; files that were already
                        // inside it get no create event of their own and are not loaded here.
                        register(child);
                    } catch (IOException x) {
                        LOG.error("Failed to register child directory " + child.toString(), x);
                    }
                } else {
                	File file = child.toFile();
                	LOG.info("New Application detected " + file);
 					try {
 							// A create event for a path already in the map replaces its
 							// application; a parse failure leaves the old entry in place.
 							appSpecFileToApp.put(file, loadApplication(file));
 					   } catch (Exception e) {
 							LOG.error("[" + file + "] is an invalid AppSpec due to [" + e.getMessage() + "]");
 					  }
                }
            } else if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
            	// Only a deleted path that is itself a map key removes an application; other
            	// deleted paths change nothing.
            	File appSpecFile = child.toFile();
            	Application app = appSpecFileToApp.remove(appSpecFile);
                if(app != null) {
                	LOG.info("AppSpec file [" + appSpecFile + "] for application [" + app.getQualifiedName() + "] was removed.");                	
                }
            }
        }

        // reset key and remove from set if directory no longer accessible
        boolean valid = key.reset();
        if (!valid) {
            watchKeys.remove(key);
        }
        
        // A watch key may remain valid even if a directory was moved
        // or if a file or directory is created or deleted in that directory
    }

	@Override
	public void close() throws IOException {
		// Closing the watch service cancels every registered key.
		watcher.close();
	}
}
