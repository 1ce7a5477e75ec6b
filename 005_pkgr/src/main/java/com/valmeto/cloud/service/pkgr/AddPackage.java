/*
 * Stores a package in the repository as content-addressed chunks and writes a meta file that lists
 * them. The public add methods check an optional SHA-256 and skip known duplicates. They download
 * http(s) sources into a temporary .zip file, retrying on failure, and pass a local path to the
 * private add. That method streams the package, or a tar rebuilt from its zip entries, through an
 * LbfsOutputStream that takes this instance as its chunk handler, so each chunk reaches addChunk.
 * addChunk hashes the chunk with SHA-1, stores new chunks gzip-compressed in repo.db and records
 * every hash in objects, which then goes into the PackageMeta written at the meta path.
 */
package com.valmeto.cloud.service.pkgr;

import com.valmeto.cloud.service.pkgr.util.DigestUtil;
import com.valmeto.cloud.service.pkgr.util.FileUtil;
import com.valmeto.cloud.service.pkgr.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.utils.CountingOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.eclipse.jgit.lib.ObjectId;

/**
 * Add packages to the repository. The content is divided into a series of
 * byte array slices (chunks) via the LbfsOutputStream class.
 */
public class AddPackage implements LbfsOutputStream.ChunkHandler {

    private static final Logger log = Logger.getLogger(AddPackage.class);

    final Repository repo;
    /**
     * One SHA-1 instance serves every chunk; calculateSHA1 resets it before each use, so calls on
     * one instance must not interleave.
     */
    final MessageDigest digest;

    /**
     * Statistics updated by addChunk: each chunk adds to exactly one of the added or skipped pairs
     * and always to the totals, so totalBytes equals bytesAdded plus bytesSkipped; bytesWritten
     * counts gzip output for new chunks only.
     */
    private long bytesSkipped = 0;
    private long objectsSkipped = 0;
    private long bytesWritten = 0;
    private long bytesAdded = 0;
    private long objectsAdded = 0;
    private long totalBytes = 0;
    private long totalObjects = 0;

    /**
     * SHA-1 of every chunk in the order produced, duplicates included; it becomes the meta's blob
     * list, and ExtractPackage concatenates objects in this same order.
     */
    final List<byte[]> objects = new ArrayList<>();

    /**
     * SHA-1 is an algorithm every Java platform must provide, so the checked exception is rethrown
     * unchecked rather than declared.
     */
    AddPackage(Repository repo) {
        this.repo = repo;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the path itself as the meta name and passes no SHA-256, so the hash is computed from
     * the content later.
     */
    void add(String packagePathString) throws IOException {
        add(packagePathString, packagePathString, "");
    }

    void add(String packagePath, String metaString) throws IOException {
        add(packagePath, metaString, "");
    }

    /**
     * A non-empty sha256 must be a valid SHA-256 string, and if repo reports this meta name and
     * hash as a duplicate the call returns before any download or chunking.
     */
    void add(String packagePathString, String metaString, String sha256) throws IOException {

        if (!StringUtil.isNullOrEmpty(sha256)) {
            if (!DigestUtil.isValidSha256String(sha256)) {
                throw new IOException("Invalid sha256 string.");
            }
            // if everything checks out, only process the package if it is
            // not a duplicate
            if (repo.isDuplicate(metaString, sha256)) {
                return;
            }
        }

        if (packagePathString.matches("^https?://.*")) {
            // handle http URLs
            Path tempfile = File.createTempFile("pkgr",".zip").toPath();
            // The temp file always has a .zip suffix, so the private add always takes the
            // zip-to-tar branch for downloaded packages.
            try {
                boolean downloadComplete = false;
                // 200 sets downloadComplete, and other statuses below 500 or above 599 log and
                // stop. A 5xx status (for example 503, since 503 / 100 = 5) or an exception sets
                // retry. No attempt cap exists here: retrying stops only when FileUtil.sleep
                // returns false.
                while (true) {

                    // A fresh GetMethod is built for each attempt, with
                    // Repository.defaultNoRetryHandler installed as its retry handler; the only
                    // retry policy visible here is this loop.
                    GetMethod httpget = new GetMethod(packagePathString);
                    httpget.getParams().setParameter("http.method.retry-handler", Repository.defaultNoRetryHandler);

                    // 5xx responses and exceptions are retried, other errors are not
                    boolean retry = false;
                    try {

                        int status = repo.httpClient.executeMethod(
                                httpget);
                        if (status == 200) {
                            // write to temp file
                            try (InputStream is = new BufferedInputStream(httpget.getResponseBodyAsStream())) {
                                // REPLACE_EXISTING is needed because createTempFile already
                                // created the file, and a later attempt overwrites whatever a
                                // failed copy left.
                                Files.copy(is, tempfile, StandardCopyOption.REPLACE_EXISTING);
                            }
                            downloadComplete = true;

                        } else if (status / 100 == 5) {
                            log.info(String.format("%s got %d, going to retry",
                                    packagePathString, status));
                            retry = true;

                        } else {
                            log.error("error [" + packagePathString + "]: "
                                    + status
                                    + " " + httpget.getStatusText());
                        }
                    } catch (Exception e) {
                        log.warn(String.format(
                                "%s got exception, going to retry",
                                packagePathString), e);
                        retry = true;
                    } finally {
                        // Releasing in finally returns the connection on every path, including
                        // after an exception during the body copy.
                        httpget.releaseConnection();
                    }

                    if (retry && FileUtil.sleep(30000L)) {
                        continue;
                    }
                    break;
                }
                if(downloadComplete) {
                    // Runs while the temp file still exists; the outer finally deletes it after
                    // both success and failure.
                    add(tempfile, metaString, sha256);
                } else {
                    // Reached after a non-retryable status, or when sleep returned false during
                    // retrying.
                    throw new IOException("error [" + packagePathString + "]: "
                            + "Failed to download.");
                }
            } finally {
                Files.delete(tempfile);
            }
        } else {
            // NOT handling http URLs but only file/local paths.
            Path packagePath = Paths.get(packagePathString);
            add(packagePath, metaString, sha256);
        }
    }

    /**
     * Chunks a local file and writes its meta. An existing meta file at
     * repo.getMetaPath(metaString) is overwritten, and repo.gc runs afterwards.
     */
    private void add(Path packagePath, String metaString, String sha256) throws IOException {

        boolean isUpdate = false;
        Path metaPath = repo.getMetaPath(metaString);
        if (Files.exists(metaPath)) {
            log.info(String.format("Going to overwrite %s", metaPath));
            isUpdate = true;
        }

        // Without a caller hash the SHA-256 is computed from the file; with one, a mismatch aborts
        // before anything is chunked or stored.
        if (StringUtil.isNullOrEmpty(sha256)) {
            sha256 = DigestUtil.getSha256HexString(packagePath);
        } else {
            // validate sha with the package
            if (!DigestUtil.validateSha256(packagePath, sha256)) {
                throw new IOException("sha256 mismatch");
            }
        }

        // This checksum is fed with the bytes stored (the tar stream built from a zip, or the
        // package as it is), the same bytes that extraction reassembles and checks.
        CRC32 crc32 = new CRC32();

        // objects and the counters are read below only after this stream has been closed.
        try (LbfsOutputStream lbfs = new LbfsOutputStream(this);) {
            // add zip to LbfsOutputStream
            if (packagePath.getFileName().toString().toLowerCase()
                    .endsWith(".zip")) {
                // The extension check ignores case, so a.ZIP is rewritten as a tar stream, while
                // any other file is stored byte for byte.
                extractZipToLbfsOutputStreamUsingTar(packagePath, lbfs, crc32);
            } else {
                Files.copy(packagePath, new CheckedOutputStream(lbfs, crc32));
            }
        }

        // Path from the meta file's directory to the object store: a meta at home/a/b/x with
        // objects at home/objects gives ../../objects. GetPackage resolves it against the meta URL
        // for file: sources.
        String objectsRef = metaPath.getParent().relativize(repo.objects)
                .toString();

        // fullname is the meta path relative to repo home, which GetPackage resolves under its own
        // home when no meta path is given.
        PackageMeta meta = new PackageMeta(packagePath.getFileName()
                .toString(), repo.getHome().relativize(metaPath).toString(),
                repo.getHomeUrl(), sha256,
                crc32.getValue(), objectsRef, objects);

        meta.writeTo(metaPath);

        if (isUpdate) {
            // Runs only when an older meta was overwritten, and only after the new meta is
            // written.
            repo.gc();
        }

        // The ratio is chunk bytes over compressed bytes written, e.g. 1,000,000 / 250,000 = 4.0.
        // When every chunk was a duplicate nothing is written and Infinity is logged instead of
        // dividing by zero.
        log.info(String.format(
                "%s[%s]: %,d/%,d/%,d total/new/duplicate objects, %,d/%,d/%,d total/new/duplicate bytes, %,d bytes written, %f compression ratio",
                meta.name, meta.fullname,
                totalObjects, objectsAdded, objectsSkipped,
                totalBytes,
                bytesAdded, bytesSkipped, bytesWritten,
                ((bytesWritten > 0) ? (totalBytes / (double) bytesWritten)
                        : Double.POSITIVE_INFINITY)));
    }

    /**
     * Resetting first discards state left by an earlier chunk; only size() bytes from getStart are
     * hashed, not the whole backing array.
     */
    byte[] calculateSHA1(final ByteArraySlice input) {
        digest.reset();
        digest.update(input.getData(), input.getStart(), input.size());
        return digest.digest();
    }

    /**
     * Rewrites every zip entry as a tar entry into lbfs through a CheckedOutputStream, so the
     * checksum covers exactly the tar bytes, and returns the tar byte count. The PAX settings keep
     * non-ASCII names, long names and large numeric fields representable.
     */
    static long extractZipToLbfsOutputStreamUsingTar(Path zipFilePath,
            LbfsOutputStream lbfs,
            Checksum checksum) throws IOException {

        // the streams are not closed here; the caller closes lbfs
        CheckedOutputStream cos = new CheckedOutputStream(lbfs, checksum);
        TarArchiveOutputStream tarOutputStream = new TarArchiveOutputStream(cos);
        tarOutputStream
                .setAddPaxHeadersForNonAsciiNames(true);
        tarOutputStream
                .setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
        tarOutputStream
                .setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);

        try (ZipFile zipFile = new ZipFile(zipFilePath.toFile())) {
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {

                ZipArchiveEntry zipEntry = entries.nextElement();

                if (zipEntry.isDirectory()) {
                    TarArchiveEntry tarEntry = new TarArchiveEntry(
                            zipEntry.getName());
                    // When getUnixMode is zero the tar entry keeps its default mode.
                    if (zipEntry.getUnixMode() != 0) {
                        tarEntry.setMode(zipEntry.getUnixMode());
                    }
                    tarEntry.setModTime(zipEntry.getTime());
                    tarOutputStream.putArchiveEntry(tarEntry);
                } else if (zipEntry.isUnixSymlink()) {
                    TarArchiveEntry tarEntry = new TarArchiveEntry(
                            zipEntry.getName(), TarArchiveEntry.LF_SYMLINK);
                    if (zipEntry.getUnixMode() != 0) {
                        tarEntry.setMode(zipEntry.getUnixMode());
                    }
                    // The link target comes from getUnixSymlink; the tar entry carries no size or
                    // content.
                    tarEntry.setLinkName(
                            zipFile.getUnixSymlink(zipEntry));
                    tarEntry.setModTime(zipEntry.getTime());
                    tarOutputStream.putArchiveEntry(tarEntry);
                } else {
                    // regular file
                    TarArchiveEntry tarEntry = new TarArchiveEntry(
                            zipEntry.getName());
                    if (zipEntry.getUnixMode() != 0) {
                        tarEntry.setMode(zipEntry.getUnixMode());
                    }
                    tarEntry.setModTime(zipEntry.getTime());
                    // The size must be set before putArchiveEntry, and the copied bytes must match
                    // it, or closeArchiveEntry fails.
                    tarEntry.setSize(zipEntry.getSize());
                    // fileBoundary is signalled after this header and again after
                    // closeArchiveEntry, so each regular file's data sits between two boundary
                    // marks.
                    tarOutputStream.putArchiveEntry(tarEntry);
                    // inform LbfsOutputStream about file boundary
                    lbfs.fileBoundary();
                    // write file contents to tarOutputStream
                    try (InputStream is = zipFile
                            .getInputStream(zipEntry)) {
                        IOUtils.copy(is, tarOutputStream);
                    }
                }
                tarOutputStream.closeArchiveEntry();

                // inform LbfsOutputStream about file boundary
                lbfs.fileBoundary();
            }

        }

        // indicate that we are done writing to OS
        tarOutputStream.finish();

        // finish writes the end-of-archive blocks without closing lbfs; the count includes
        // headers, padding and the trailer.
        return tarOutputStream.getBytesWritten();

    }

    /**
     * Records the chunk's SHA-1 in objects whether or not it is new. If repo.db.get finds the
     * object, the chunk counts as skipped; otherwise it is written gzip-compressed into the file
     * returned by repo.db.add.
     */
    @Override
    public void addChunk(ByteArraySlice chunk, long fingerprint)
            throws IOException {

        byte[] sha1 = calculateSHA1(chunk);
        objects.add(sha1);

        ObjectId objId = ObjectId.fromRaw(sha1);
        Path objFile = repo.db.get(objId);
        boolean preExisting = objFile != null;

        if (preExisting) {
            bytesSkipped += chunk.size();
            objectsSkipped += 1;
        } else {
            // get new objectid file from database
            objFile = repo.db.add(objId);

            try {
                try (OutputStream os = Files
                        .newOutputStream(objFile);
                        BufferedOutputStream bos = new BufferedOutputStream(
                                os);
                        CountingOutputStream cos = new CountingOutputStream(
                                bos);
                        GzipCompressorOutputStream gzos = new GzipCompressorOutputStream(
                                cos);) {
                    gzos.write(chunk.getData(),
                            chunk.getStart(),
                            chunk.size());
                    gzos.finish();
                    // Read after finish, so the count includes the gzip trailer; it measures
                    // compressed bytes, not chunk bytes.
                    bytesWritten += cos.getBytesWritten();
                }
            } catch (Exception e) {
                // On a failed write the object is removed from repo.db before rethrowing, and no
                // counter is updated for this chunk.
                log.error("Exception writing object file " + objFile, e);
                // delete if exists
                repo.db.delete(objId);
                throw e;
            }

            bytesAdded += chunk.size();
            objectsAdded += 1;
        }

        log.debug(String.format(
                "%s %18x: %6d byte chunk at [%d:%d]%s",
                objId.name(),
                fingerprint,
                chunk.size(),
                totalBytes + chunk.getStart(), totalBytes + chunk.getEnd(),
                preExisting ? "SKIPPED" : ""));

        // Totals grow after the log line, so its offsets are based on the bytes before this chunk.
        totalObjects += 1;
        totalBytes += chunk.size();
    }

    public long getBytesSkipped() {
        return bytesSkipped;
    }

    public long getBytesAdded() {
        return bytesAdded;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public long getObjectsSkipped() {
        return objectsSkipped;
    }

    public long getObjectsAdded() {
        return objectsAdded;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getTotalObjects() {
        return totalObjects;
    }

}
