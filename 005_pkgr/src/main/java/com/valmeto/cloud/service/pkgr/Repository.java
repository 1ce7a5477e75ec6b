/*
 * Entry point to a package repository on disk: a "meta" tree of PackageMeta JSON files and an
 * "objects" store managed by ObjectDatabase. Adding packages, getting packages, gc and fsck run
 * under this class's write lock, and extraction runs under the read lock. As a result, several
 * extractions can run at once, but never alongside a change. gc finds live objects by reading
 * every meta file's blob list and asks the database to drop the rest. A shared HttpClient and a
 * small download thread pool are created here.
 */
package com.valmeto.cloud.service.pkgr;

import com.valmeto.cloud.service.pkgr.util.FileUtil;
import com.valmeto.cloud.service.pkgr.util.StringUtil;

import java.io.IOException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.eclipse.jgit.lib.ObjectId;

public class Repository {
	
	private final Path home;    // Top level home
	final Path meta;    // Meta directory storing Server's package meta information.
	final Path objects; // Objects directory
	final String homeUrl;
	final ObjectDatabase db;
	final HttpClient httpClient;
	// Retry handler that never retries a failed request
	final static HttpMethodRetryHandler defaultNoRetryHandler = (method, e, code) -> false;
	/**
	 * This lock guards whole repository operations and is separate from the ObjectDatabase's own
	 * lock.
	 */
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock r = rwl.readLock();
	private final Lock w = rwl.writeLock();
	final ExecutorService downloadExecutor;
	
	public Repository(Path home) throws IOException {
		this(home, null);
	}
	
	public Repository(Path home, String homeUrl) throws IOException  {
		this(home, homeUrl, null);
	}
	
	public Repository(Path home, String homeUrl, HttpClient httpClient) throws IOException {
		this.home = home;
		this.homeUrl = homeUrl;
		// objects must be assigned before the ObjectDatabase is built, because its constructor
		// reads this field.
		objects = home.resolve("objects");
		db = new ObjectDatabase(this);
		meta = home.resolve("meta");
		Files.createDirectories(meta);
	    // Four threads with an unbounded queue. Idle threads, including core threads, exit after
	    // 60 seconds. They are daemon threads, so they do not keep the JVM alive.
	    ThreadPoolExecutor tpe = new ThreadPoolExecutor(4, 4, 60L, TimeUnit.SECONDS, 
	    		new LinkedBlockingQueue<Runnable>(), r -> { Thread t = Executors.defaultThreadFactory().newThread(r); t.setDaemon(true);
	    				t.setName("pkgr-download-"+t.getName()); return t;
	    		});
	    tpe.allowCoreThreadTimeOut(true);	    	
		downloadExecutor = tpe;
		// When no client is given, one with a multi-threaded connection manager is created, so the
		// client can be shared between threads.
		if (httpClient == null) {
			this.httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
		} else {
			this.httpClient = httpClient;
		}
	}

	public Path getMetaFile(String name) {
		r.lock();
		try {
			return meta.resolve(name);
		} finally {
			r.unlock();
		}
	}
	
	public Path getMetaPath(String packagePath) {
		// ".json" is appended to the package path before it is placed under the meta directory.
		return FileUtil.rootPathAt(meta, Paths.get(packagePath+".json"));
	}

	public Path getHome() {
		return home;
	}
	
	public String getHomeUrl() {
		return homeUrl;
	}
	
	public void gc() throws IOException {
		w.lock();
		try {
			db.gc();
		} finally {
			w.unlock();
		}
	}
	
	/**
	 * A package counts as a duplicate only if its meta file exists and holds the same SHA-256,
	 * compared case-insensitively. A missing meta file means not a duplicate.
	 */
	public boolean isDuplicate(String metaString, String sha256) throws IOException {
		final Path metaPath = getMetaPath(metaString);
		if (!Files.exists(metaPath)) 
			return false;
		final PackageMeta meta = PackageMeta.readFrom(metaPath);
		return StringUtil.equalsCaseInsensitive(meta.origSha256, sha256);
	}
	
	/**
	 * The write lock is taken, so no add or get can change objects while they are checked.
	 */
	public boolean fsck()  {
		w.lock();
		try {
			return db.fsck();
		} finally {
			w.unlock();
		}
	}
	
	/**
	 * Every file under meta is parsed as PackageMeta. A file that fails to parse throws out of the
	 * walk and aborts the caller, which means gc deletes nothing in that case.
	 */
	Set<ObjectId> inUseObjectSet() throws IOException {
		final Set<ObjectId> inuse = new HashSet<>();
		Files.walkFileTree(meta, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				PackageMeta meta = PackageMeta.readFrom(file);
				inuse.addAll(meta.blobs.stream().map(o -> ObjectId.fromRaw(o)).collect(Collectors.toList()));
				return FileVisitResult.CONTINUE;
			}
		});			
		return inuse;
	}
	
	public AddPackage addPackage(String arg) throws IOException {
		w.lock();
		try {		
			final AddPackage ap = new AddPackage(this);
			ap.add(arg);
			return ap;
		} finally {
			w.unlock();
		}		
	}
	
	public AddPackage addPackage(String packagePath, String metaPath, String sha256) throws IOException {
		w.lock();
		try {	
			final AddPackage ap = new AddPackage(this);
			ap.add(packagePath, metaPath, sha256);
			return ap;
		} finally {
			w.unlock();
		}
	}
	
	public GetPackage getPackage(URL url, Path path) throws IOException {
		w.lock();
		try {
			final GetPackage gp = new GetPackage(this);
			gp.getPackage(url, path);
			return gp;
		} finally {
			w.unlock();
		}
	}
	
	public GetPackage getPackage(URL url, String metaPath, Path path) throws IOException {
		w.lock();
		try {
			final GetPackage gp = new GetPackage(this);
			gp.getPackage(url, metaPath, path);
			return gp;
		} finally {
			w.unlock();
		}
	}
	
	/**
	 * Only the read lock is taken, so extractions can overlap each other but wait for any add,
	 * get, gc or fsck.
	 */
	public ExtractPackage extractPackage(Path path) throws IOException {
		r.lock();
		try {
			final ExtractPackage ep = new ExtractPackage(this);
			ep.extract(path);
			return ep;
		} finally {
			r.unlock();
		}
	}
}
