/*
 * Exercises Repository end to end. Packages built as zip and tar archives are added to one
 * repository, then fetched into a second one through the meta file's URL and extracted. The
 * extracted files are checked for bytes, POSIX modes and symbolic links. Adding the same zip again
 * must add no objects, and after one meta is deleted, gc must keep exactly the object files the
 * remaining meta references. fsck must notice an object rewritten with other content, and the HTTP
 * test serves the repository folder with the JDK HttpServer so the second repository fetches over
 * the network.
 */
package com.valmeto.cloud.service.pkgr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.UnixStat;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.io.TempDir;

class RepositoryTest {

	// Large enough to be cut into several chunks.
	private static final byte[] DATA = new byte[300_000];
	static {
		// The fixed seed gives the same 300,000 bytes on every run, so a failing run can be
		// reproduced exactly.
		new Random(7).nextBytes(DATA);
	}

	@TempDir
	Path tmp;

	@Test
	void addGetExtractRoundTripKeepsBytesModesAndLinksAndStoresEachChunkOnce() throws Exception {
		final Path zip = zip();
		final Path tar = tmp.resolve("plain.tar");
		try (TarArchiveOutputStream tos = new TarArchiveOutputStream(Files.newOutputStream(tar))) {
			TarArchiveEntry e = new TarArchiveEntry("notes.txt");
			// 0100000 is the regular-file type bit of the tar mode field and 0600 gives the owner
			// read and write, which the extracted notes.txt must show as rw-------.
			e.setMode(0100600);
			// The size must equal the 6 bytes of the text written next, or commons-compress fails
			// when the entry is closed.
			e.setSize(6);
			tos.putArchiveEntry(e);
			tos.write("plain\n".getBytes(StandardCharsets.UTF_8));
			tos.closeArchiveEntry();
		}
		// Both packages go into this one repository so they share its object store, which later
		// lets gc be checked against the meta that remains.
		final Repository repo = new Repository(tmp.resolve("repo"));
		final AddPackage first = repo.addPackage(zip.toString());
		repo.addPackage(tar.toString());

		final Repository copy = new Repository(tmp.resolve("copy"));
		final Path outZip = tmp.resolve("out-zip");
		final Path outTar = tmp.resolve("out-tar");
		// getPackage gets the meta's location as a file: URL plus an output folder, into which the
		// package is extracted.
		copy.getPackage(repo.getMetaPath(zip.toString()).toUri().toURL(), outZip);
		copy.getPackage(repo.getMetaPath(tar.toString()).toUri().toURL(), outTar);

		assertArrayEquals(DATA, Files.readAllBytes(outZip.resolve("data.bin")));
		// The 0640 set on the zip entry must come back as rw-r-----, so the unix mode in the zip
		// survives add, get and extract.
		assertEquals("rw-r-----", mode(outZip.resolve("data.bin")));
		assertEquals("rwxr-xr-x", mode(outZip.resolve("bin/run.sh")));
		assertEquals(Path.of("bin/run.sh"), Files.readSymbolicLink(outZip.resolve("run")));
		assertEquals("plain\n", Files.readString(outTar.resolve("notes.txt")));
		assertEquals("rw-------", mode(outTar.resolve("notes.txt")));
		// the copy keeps each meta where the repository it came from keeps it
		assertTrue(Files.exists(copy.getMetaPath(zip.toString())));

		// Re-adding unchanged content must report the same object count and add none, so content
		// already stored is not stored again.
		final AddPackage again = repo.addPackage(zip.toString());
		assertEquals(first.getTotalObjects(), again.getTotalObjects());
		assertEquals(0, again.getObjectsAdded());

		// Snapshot of every object file before gc, used to show that gc removed some.
		final Set<Path> before = objectFiles(repo);
		// Without the tar's meta, the objects only it referenced are no longer referenced, so gc
		// may drop them.
		Files.delete(repo.getMetaPath(tar.toString()));
		repo.gc();
		// db.get turns the zip meta's blob list into object file paths, and these must be exactly
		// the files left after gc.
		final Set<Path> zipObjects = new HashSet<>(repo.db.get(PackageMeta.readFrom(repo.getMetaPath(zip.toString())).blobs));
		assertEquals(zipObjects, objectFiles(repo));
		// The tar brought objects the zip lacks, so gc must have shrunk the set.
		assertTrue(before.size() > zipObjects.size());
	}

	@Test
	void getsOverHttpWithTheDownloadThreadsSharingOneClient() throws Exception {
		final Path zip = zip();
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the URL.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets the server answer several requests at once instead of one at a time
		// on its dispatcher thread.
		server.setExecutor(Executors.newCachedThreadPool());
		final Path home = tmp.resolve("repo");
		server.createContext("/", ex -> {
			// The request path without its leading slash is resolved against the repository
			// folder, so URLs mirror the on-disk layout.
			final byte[] body = Files.readAllBytes(home.resolve(ex.getRequestURI().getPath().substring(1)));
			// Sending the exact length gives the client a fixed-length body, and close ends the
			// exchange.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			final String url = "http://127.0.0.1:" + server.getAddress().getPort();
			final Repository repo = new Repository(home, url);
			repo.addPackage(zip.toString());
			final Path out = tmp.resolve("out");
			new Repository(tmp.resolve("copy"), url).getPackage(
					new URL(url + "/" + home.relativize(repo.getMetaPath(zip.toString()))), out);
			assertArrayEquals(DATA, Files.readAllBytes(out.resolve("data.bin")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void fsckReportsADamagedObject() throws Exception {
		final Path zip = zip();
		final Repository repo = new Repository(tmp.resolve("repo"));
		repo.addPackage(zip.toString());
		assertTrue(repo.fsck());

		// The first object file is overwritten with a well-formed gzip stream of different
		// content, so it still decompresses but no longer matches what it should hold.
		try (OutputStream os = new GZIPOutputStream(Files.newOutputStream(objectFiles(repo).iterator().next()))) {
			os.write("not this chunk".getBytes(StandardCharsets.UTF_8));
		}
		assertFalse(repo.fsck());
		// a repository opened afterwards leaves the damaged object out and so refuses to extract
		final Repository reopened = new Repository(tmp.resolve("repo"));
		assertThrows(FileNotFoundException.class, () -> new ExtractPackage(reopened)
				.extract(reopened.getMetaPath(zip.toString()), tmp.resolve("out")));
	}

	/**
	 * Builds pkg.zip with a directory, an executable script, the DATA file and a symbolic link
	 * named run whose stored content is its target path bin/run.sh.
	 */
	private Path zip() throws IOException {
		final Path zip = tmp.resolve("pkg.zip");
		try (ZipArchiveOutputStream zos = new ZipArchiveOutputStream(zip.toFile())) {
			entry(zos, "bin/", UnixStat.DIR_FLAG | 0755, new byte[0]);
			entry(zos, "bin/run.sh", UnixStat.FILE_FLAG | 0755, "#!/bin/sh\necho hi\n".getBytes(StandardCharsets.UTF_8));
			entry(zos, "data.bin", UnixStat.FILE_FLAG | 0640, DATA);
			entry(zos, "run", UnixStat.LINK_FLAG | 0777, "bin/run.sh".getBytes(StandardCharsets.UTF_8));
		}
		return zip;
	}

	/**
	 * The unix mode, file-type flag included, is set before putArchiveEntry so it goes out with
	 * the entry header.
	 */
	private static void entry(ZipArchiveOutputStream zos, String name, int mode, byte[] content) throws IOException {
		final ZipArchiveEntry e = new ZipArchiveEntry(name);
		e.setUnixMode(mode);
		zos.putArchiveEntry(e);
		zos.write(content);
		zos.closeArchiveEntry();
	}

	private static String mode(Path path) throws IOException {
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(path));
	}

	/**
	 * Only regular files count, so subfolders of the object store are skipped, and the stream is
	 * closed because Files.walk keeps directory handles open.
	 */
	private static Set<Path> objectFiles(Repository repo) throws IOException {
		try (Stream<Path> files = Files.walk(repo.objects)) {
			return files.filter(Files::isRegularFile).collect(Collectors.toSet());
		}
	}
}
