/*
 * Keeps a map from object id to file under a two-level fanout directory (two hex digits, then the
 * rest of the id), filled at startup by scanning the directory. An object is only added to the map
 * if its gzip contents pass a SHA-1 check against the name. Reads take the read lock, while add,
 * prepObjectIdPath, delete and gc take the write lock. The lock is reentrant, so gc can call
 * delete and add can call prepObjectIdPath while already holding it. gc removes every object that
 * Repository.inUseObjectSet no longer lists.
 */
package com.valmeto.cloud.service.pkgr;

import com.valmeto.cloud.service.pkgr.util.DigestUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.eclipse.jgit.lib.ObjectId;

class ObjectDatabase {

	private static final Logger log = Logger.getLogger(ObjectDatabase.class);	
	private final Path objHome;
	// Cache of fanout directories generation
	private final boolean[] fanout = new boolean[256];
	// Initial objects has been drafted from the file system's object hierarchy by recursively scanning it
	final Map<ObjectId, Path> objects = new HashMap<>(16*1024);
	
	private final Repository repo;
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock r = rwl.readLock();
	private final Lock w = rwl.writeLock();
	
	/**
	 * objHome is taken from repo.objects, so the Repository must set that field before creating
	 * this database.
	 */
	ObjectDatabase(Repository repo) throws IOException  {
		this.repo = repo;
		objHome = repo.objects;
		Files.createDirectories(objHome);
		long startTsp = System.currentTimeMillis();
		// Finds / adds any initial directories to fanout and puts any valid object under the objects map.
		Files.walkFileTree(objHome, new SimpleFileVisitor<Path>() {
		
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				if (objHome.equals(dir)) {
					return FileVisitResult.CONTINUE;
				}
				try {
					// A directory named "ab" marks slot 171. A non-hex name, a nested path such as
					// "ab/cd", or a value above 255 throws; the error is logged and the scan goes
					// on.
					int fanoutByte = Integer.parseInt(objHome.relativize(dir).toString(), 16);
					fanout[fanoutByte] = true;
					
				} catch (Exception e) {
					log.error("invalid directory " + dir + " encountered, skipping: " + e.getMessage());
				}
				return FileVisitResult.CONTINUE;
			}
	
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				try {
					// The object id is rebuilt from the parent directory name plus the file name.
					// A file whose content hash does not match is skipped and left on disk.
					String fanoutString = file.getName(file.getNameCount() - 2).toString();
					String leafString = file.getFileName().toString();
					if (!DigestUtil.validateGzShaOne(file, fanoutString + leafString)) {
						log.warn("file " + file + " contents don't match SHA-1 hash. Skipping.");
						return FileVisitResult.CONTINUE;
					}
					objects.put(ObjectId.fromString(fanoutString + leafString), file);
				} catch (Exception e) {
					log.error("invalid file " + file + " encountered, skipping: " + e.getMessage());
				}
				return FileVisitResult.CONTINUE;
			}
		});
		long objScanTime = System.currentTimeMillis()-startTsp; 
		// The scan time is only logged when it exceeds 100 ms.
		if (objScanTime > 100) {
			log.info(String.format ("initial object scan took %f seconds", objScanTime / 1000.0));
		}
	}
	
	Path get(ObjectId o) {
		r.lock();
		try {
			return objects.get(o);
		} finally {
			r.unlock();
		}
	}
	
	/**
	 * Reserves a path for an id without writing any file. A second call for the same id returns
	 * the first path unchanged.
	 */
	Path add(ObjectId o) throws IOException {
		Path objPath = null;
		w.lock();
		try {
			if ((objPath = objects.get(o)) != null) {
				return objPath;
			}
			objPath = prepObjectIdPath(o);
			objects.put(o, objPath);
			return objPath;
		} finally {
			w.unlock();
		}
	}
	
	Path prepObjectIdPath(ObjectId o) throws IOException {
		Path objPath = null;
		w.lock();
		try {
			// The first id byte, 0 to 255, indexes the fanout cache, so each fanout directory is
			// created at most once per process.
			int fanoutByte = o.getFirstByte();
			String fanoutString = String.format("%02x", fanoutByte);
			
			if (!fanout[fanoutByte]) {
				Files.createDirectories(objHome.resolve(fanoutString));
				fanout[fanoutByte] = true;
			}		
			objPath = resolveObjectIdPath(o);			
			return objPath;
			
		} finally {
			w.unlock();
		}
	}
	
	Path resolveObjectIdPath(ObjectId o) {
		// For an id whose name starts with "ab12", this gives objHome/ab/12 followed by the other
		// 36 hex digits.
		return objHome.resolve(String.format("%02x/%s", o.getFirstByte(), o.getName().substring(2)));
	}
	
	/**
	 * The map entry is removed under the lock, but the file is deleted after the lock is released.
	 */
	void delete(ObjectId o) throws IOException {
		Path p = null;
		w.lock();
		try {
			p = objects.remove(o);
		} finally {
			w.unlock();
		}
		if (p != null) {
			Files.deleteIfExists(p);
		}
	}

	/**
	 * Transforms a list of raw (byte[]) object id names into list of corresponding 
	 * paths if found in this database. Throws FileNotFoundException if any of the 
	 * object names don't exist locally.
	 */
	List<Path> get(List<byte[]> blobs) throws FileNotFoundException {
		List<Path> list = new ArrayList<>(blobs.size());
		for (byte[] rawObjectId : blobs) {
			ObjectId objId = ObjectId.fromRaw(rawObjectId);
			Path objFile = get(objId);
			if (objFile == null) {
				throw new FileNotFoundException(objId.name());
			}
			list.add(objFile);
		}
		return list;
	}
	
	/**
	 * All entries are checked even after one fails. One 20-byte buffer holds each raw id in turn.
	 */
	boolean fsck() {
		r.lock();
		try {
			// Assume that everything's going to be ok. 
			boolean result = true;
			byte[] objIdByteArr = new byte[20];
			for (Map.Entry<ObjectId, Path> entry : objects.entrySet()) {
				entry.getKey().copyRawTo(objIdByteArr, 0);
				Path path = entry.getValue();
				try {
					if (!DigestUtil.validateGzShaOne(entry.getValue(), objIdByteArr)) {
						log.warn("SHA-1 validation failed for: " + path);
						result = false;
					}
				} catch (IOException e) {
					log.error("Error validating " + path, e);
					result = false;
				}
			}
			return result;
		} finally {
			r.unlock();
		}	
	}

	void gc() throws IOException {
		w.lock();
		try {
			final Set<ObjectId> inuse = repo.inUseObjectSet();
			// Ids to drop are collected into a list first, so the map is not changed while its key
			// set is being streamed.
			final List<ObjectId> todelete = objects.keySet().stream().filter(o -> !inuse.contains(o)).collect(Collectors.toList());
			for (ObjectId o : todelete) {
				delete(o);
			}
		} finally {
			w.unlock();
		}	
	}

}
