/*
 * Fetches a package described by a remote or file: meta URL into the local repository and unpacks
 * it. Objects missing locally are fetched in parallel on repo.downloadExecutor, and each is
 * checked against its id before repo.db.add registers it. getPackage waits for all of them, writes
 * the meta file locally and then runs ExtractPackage on it. isWithinHome keeps a meta path taken
 * from the meta itself inside the repository home.
 */
package com.valmeto.cloud.service.pkgr;

import com.valmeto.cloud.service.pkgr.util.DigestUtil;
import com.valmeto.cloud.service.pkgr.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.eclipse.jgit.lib.ObjectId;

public class GetPackage {

    private final static Logger log = Logger.getLogger(GetPackage.class);

    private final Repository repo;

    GetPackage(Repository repo) {
        this.repo = repo;
    }

    void getPackage(URL packageMetaURL)
            throws URISyntaxException, IOException {
        getPackage(packageMetaURL, Paths.get("."));
    }

    void getPackage(URL packageMetaURL, Path packageDest) throws IOException {
        getPackage(packageMetaURL, null, packageDest);
    }

    void getPackage(URL packageMetaURL, String metaPath, Path packageDest) throws IOException {
        final PackageMeta meta = PackageMeta.readFrom(packageMetaURL,
                repo.httpClient);

        final AtomicLong atomicBytesTransferred = new AtomicLong();

        // distinct avoids fetching a repeated chunk twice, and the filter skips objects already
        // stored, so only missing ones are transferred.
        final List<CompletableFuture<Path>> downloadFutures = meta.blobs.stream()
                .map(rawObjectId -> ObjectId.fromRaw(rawObjectId))
                .distinct()
                .filter(objId -> repo.db.get(objId) == null)
                .map(objId -> CompletableFuture.supplyAsync(() -> {
                    try {
                        final Path dest = repo.db.prepObjectIdPath(objId);
                        URL url = null;
                        // For file: meta URLs, meta.objectsPath is resolved against the meta URL.
                        // The object name, the two hex digits of the first id byte plus the
                        // remaining digits (e.g. 3f/a9c0... for id 3fa9c0...), is then resolved
                        // against that.
                        if (packageMetaURL.getProtocol().equals("file")) {
                            // for local file scheme we need to copy the file
                            // and not download it
                            url = new URL(new URL(packageMetaURL,
                                    meta.objectsPath),
                                    String.format("%02x/%s",
                                            objId.getFirstByte(),
                                            objId.name().substring(2)));
                            log.debug(String.format("%s: copy %s",
                                    Thread.currentThread().getName(),
                                    url));
                            try (InputStream is = url.openStream()) {
                                atomicBytesTransferred.addAndGet(
                                        Files.copy(is,
                                                dest,
                                                StandardCopyOption.REPLACE_EXISTING));
                            } catch (Exception e) {
                                log.error("Error [" + url + "] copying to " + dest,
                                        e);
                                throw e;
                            }
                        } else {
                            // Remote objects are fetched from meta.pkgrHome followed by /objects/
                            // and the same 3f/a9c0... layout.
                            url = new URL(String.format(
                                    "%s/objects/%02x/%s",
                                    meta.pkgrHome,
                                    objId.getFirstByte(),
                                    objId.name().substring(2)));
                            log.debug(String.format("%s: download %s",
                                    Thread.currentThread().getName(),
                                    url));
                            GetMethod httpget = new GetMethod(url.toString());
                            httpget.getParams().setParameter(
                                    "http.method.retry-handler",
                                    Repository.defaultNoRetryHandler);

                            try {
                                int status = repo.httpClient.executeMethod(
                                        httpget);
                                // Any status other than 200 fails this object at once; no retry
                                // loop exists on this path.
                                if (status != 200) {
                                    throw new IOException("error ["
                                            + url + "]: "
                                            + status
                                            + " "
                                            + httpget.getStatusText());
                                }

                                try (InputStream is = httpget.getResponseBodyAsStream();
                                        InputStream bis = new BufferedInputStream(
                                                is)) {
                                    atomicBytesTransferred.addAndGet(
                                            Files.copy(is,
                                                    dest,
                                                    StandardCopyOption.REPLACE_EXISTING));
                                }

                            } finally {
                                httpget.releaseConnection();
                            }
                        }

                        // validate the object id with the downloaded content
                        if (!DigestUtil.validateGzShaOne(dest, objId)) {
                            throw new IOException("error ["
                                    + url + "]: "
                                    + "SHA-1 digest does not match content.");
                        }

                        // validateGzShaOne must accept dest for objId before repo.db.add registers
                        // the object; a mismatch throws, so the object is not added.
                        return repo.db.add(objId);
                    } catch (Exception e) {
                        // The error is logged with the meta URL and object id, then wrapped
                        // unchecked because the supplier cannot throw checked exceptions.
                        log.error("Error for meta[ " + packageMetaURL + "] obj["
                                + objId.getName() + "]",
                                e);
                        throw new RuntimeException(e);
                    }
                }, repo.downloadExecutor))
                .collect(Collectors.toList());

        // handle files transfers in parallel and wait for all of them to
        // complete before moving ahead

        if (!downloadFutures.isEmpty()) {
            // The count is distinct missing objects, not the meta's blob count.
            log.info(
                    "Downloading " + packageDest + " in "
                            + downloadFutures.size() + " chunks");
            CompletableFuture<Void> allDoneFuture = CompletableFuture
                    .allOf(downloadFutures.toArray(
                            new CompletableFuture[downloadFutures.size()]));
            // join waits for every future. If any failed it throws a CompletionException, so no
            // meta is written and nothing is extracted.
            allDoneFuture.join();
        }

        boolean metaPathFromMeta = false;
        // With no metaPath given, the meta's own fullname is resolved against repo home and
        // checked by isWithinHome; a caller-supplied name goes through repo.getMetaFile without
        // that check.
        if (StringUtil.isNullOrEmpty(metaPath)) {
            metaPath = meta.fullname;
            metaPathFromMeta = true;
        }
        // write meta file to local; the meta's fullname is relative to the repository home
        Path localMeta = metaPathFromMeta ? repo.getHome().resolve(metaPath)
                : repo.getMetaFile(metaPath);
        if (metaPathFromMeta && !isWithinHome(localMeta)) {
            throw new IOException("error [" + packageMetaURL + "]: "
                    + "meta file path " + metaPath
                    + " is outside of the repository home.");
        }
        // Written before extraction because ExtractPackage reads the meta from this local file.
        meta.writeTo(localMeta);
        log.info(packageDest + " metafile written to " + localMeta);

        ExtractPackage ep = new ExtractPackage(repo);
        long totalBytes = ep.extract(localMeta, packageDest);

        // The ratio is bytes read by ExtractPackage over bytes transferred for missing objects.
        // When every object was already local nothing is transferred and Infinity is logged.
        log.info(String.format(
                "%s: %,d/%,d bytes written/transferred, %f compression ratio",
                meta.name,
                totalBytes,
                atomicBytesTransferred.get(),
                ((atomicBytesTransferred.get() > 0)
                        ? (totalBytes / (double) atomicBytesTransferred.get())
                        : Double.POSITIVE_INFINITY)));

    }

    private boolean isWithinHome(Path path) {
        // Both paths are made absolute and normalized so .. segments are resolved first: home
        // /srv/repo with fullname ../x.meta gives /srv/x.meta, which fails. Path.startsWith
        // compares whole name elements, so /srv/repo2 does not count as inside /srv/repo.
        Path home = repo.getHome().toAbsolutePath().normalize();
        return path.toAbsolutePath().normalize().startsWith(home);
    }

}
