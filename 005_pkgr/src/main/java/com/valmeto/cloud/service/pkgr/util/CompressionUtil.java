package com.valmeto.cloud.service.pkgr.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.log4j.Logger;

public class CompressionUtil {

	private static final Logger log = Logger.getLogger(CompressionUtil.class);

	/**
	 * Extracts a tar stream into dest: directories, regular files and symbolic links, with their
	 * modes and modification times. The stream is read to its end (so a checksum over it covers
	 * every byte) and is not closed. An entry whose path leaves dest is refused.
	 */
	public static void extractTarInputStream(InputStream is, Path dest) throws IOException {
		final Path root = dest.toAbsolutePath().normalize();
		Files.createDirectories(root);
		final Path realRoot = root.toRealPath();
		final boolean posix = root.getFileSystem().supportedFileAttributeViews().contains("posix");
		// Directory modes and times are set last, so a read-only directory still takes its files.
		final Map<Path, TarArchiveEntry> dirs = new LinkedHashMap<>();
		final TarArchiveInputStream tis = new TarArchiveInputStream(is);
		TarArchiveEntry entry;
		while ((entry = tis.getNextEntry()) != null) {
			final Path path = root.resolve(entry.getName()).normalize();
			// Neither the name nor a symbolic link extracted before may lead out of dest.
			Path existing = path.getParent();
			while (!Files.exists(existing) && !existing.equals(root)) {
				existing = existing.getParent();
			}
			if (!path.startsWith(root) || !path.equals(root) && !existing.toRealPath().startsWith(realRoot)) {
				throw new IOException("entry " + entry.getName() + " is outside of " + dest);
			}
			if (entry.isDirectory()) {
				Files.createDirectories(path);
				if (!path.toRealPath().startsWith(realRoot)) {
					throw new IOException("entry " + entry.getName() + " is outside of " + dest);
				}
				dirs.put(path, entry);
				continue;
			}
			Files.createDirectories(path.getParent());
			if (entry.isSymbolicLink()) {
				Files.deleteIfExists(path);
				Files.createSymbolicLink(path, Paths.get(entry.getLinkName()));
			} else if (entry.isFile()) {
				Files.copy(tis, path, StandardCopyOption.REPLACE_EXISTING);
				setModeAndTime(path, entry, posix);
			} else {
				log.warn("skipping tar entry " + entry.getName() + " of type " + (char) entry.getLinkFlag());
			}
		}
		for (Map.Entry<Path, TarArchiveEntry> dir : dirs.entrySet()) {
			setModeAndTime(dir.getKey(), dir.getValue(), posix);
		}
		is.transferTo(OutputStream.nullOutputStream());
	}

	private static void setModeAndTime(Path path, TarArchiveEntry entry, boolean posix) throws IOException {
		if (posix) {
			final Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
			// PosixFilePermission lists owner, group, others, each as read, write, execute:
			// the same order as the mode bits from 0400 down to 0001.
			final PosixFilePermission[] all = PosixFilePermission.values();
			for (int i = 0; i < all.length; i++) {
				if ((entry.getMode() & (0400 >> i)) != 0) {
					perms.add(all[i]);
				}
			}
			Files.setPosixFilePermissions(path, perms);
		}
		Files.setLastModifiedTime(path, FileTime.fromMillis(entry.getModTime().getTime()));
	}
}
