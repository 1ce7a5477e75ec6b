/*
 * Deploys application packages as an actor: the LCMComponents message creates a fixed set of
 * single-thread executors and fixes the symlink mode. Each ReadManifest request is sent to one
 * executor, chosen by a hash of the application's qualified name, so deployments of the same
 * application run one after another while different applications may run in parallel. On its
 * executor thread, a task reads packageInfo.xml and walks every file map. It symlinks or copies
 * each file and renders listed .mustache templates with the application's properties. The outcome
 * is returned to the original sender as a ReadManifestResult through two chained futures. Rendered
 * templates can also be recorded in mustache.cache so that a subclass can render them again later.
 */
package com.valmeto.saas.lcm.lcmnative;

import akka.actor.ActorRef;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.google.common.base.Charsets;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.AssignablePort;
import com.valmeto.saas.common.file.FileUtil;
import com.valmeto.runtime.common.thread.ThreadUtil;
import com.valmeto.saas.infaagent.packages.AgentPackageException;
import com.valmeto.saas.infaagent.packages.AgentPackageManager;
import com.valmeto.saas.infaagent.packages.DomException;
import com.valmeto.saas.infaagent.packages.PackageInfo;
import com.valmeto.saas.infaagentv3.agentcore.Messages;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ManifestSupervisor extends AbstractLCMActor {

    private static final Logger logger = LoggerFactory.getLogger(ManifestSupervisor.class);

    @Override
    Logger getLogger() {
        return logger;
    }

    /**
     * Set once from configuration, but deployFileFor, running on executor threads, switches it off
     * for the rest of the actor's life if the file system rejects symbolic links.
     */
    private boolean use_symlinks = false;

    /**
     * Reply to a ReadManifest: when succeeded is true, only result is set; otherwise only error is
     * set.
     */
    static class ReadManifestResult {
        final boolean succeeded;
        final ReadManifest readManifest;
        final String result;
        final Throwable error;

        private ReadManifestResult(ReadManifest readManifest, String result) {
            this(true, readManifest, result, null);
        }

        private ReadManifestResult(ReadManifest readManifest, Throwable error) {
            this(false, readManifest, null, error);
        }

        private ReadManifestResult(boolean succeeded, ReadManifest readManifest, String result, Throwable error) {
            this.succeeded = succeeded;
            this.readManifest = readManifest;
            this.result = result;
            this.error = error;
        }

        public boolean isSucceeded() {
            return succeeded;
        }

        public ReadManifest getReadManifest() {
            return readManifest;
        }

        public String getResult() {
            return result;
        }

        public Throwable getError() {
            return error;
        }
    }

    /**
     * src is the unpacked package root holding packageInfo.xml and a package directory, and dest
     * is the root that each file map's target is resolved against.
     */
    static class ReadManifest {
        final Path src;
        final Path dest;
        final Application application;
        final Map<String, String> extraEnvProperties;

        ReadManifest(Application app, Path src, Path dest, Map<String, String> extraEnvProperties) {
            this.application = app;
            this.src = src;
            this.dest = dest;
            this.extraEnvProperties = extraEnvProperties;
        }
    }

    /**
     * Stays null until LCMComponents arrives, so that message must come before any ReadManifest,
     * which indexes into this array.
     */
    ListeningExecutorService[] manifestExecutors = null;
    /**
     * Name of the per-destination file that lists the source and destination of each rendered
     * template, one pair per line.
     */
    public static final String MUSTACHE_CACHE = "mustache.cache";


    @Override
    public void postStop() throws Exception {
        // shutdown lets tasks already queued finish but accepts no new ones, and the daemon
        // threads do not keep the JVM alive.
        if (manifestExecutors != null) {
            for (ListeningExecutorService manifestExecutor : manifestExecutors) {
                manifestExecutor.shutdown();
            }
        }
    }

    @Override
    void onRcv(Object msg) {
        if (msg instanceof LCMComponents) {
            lcmComponents = (LCMComponents) msg;

            int threads;
            try {
                // A non-numeric value falls back to 2 threads, and so does a missing property,
                // because parseInt(null) also throws NumberFormatException.
                threads = Integer.parseInt(lcmComponents.getProperty("lcm.manifest.threads"));
            } catch (NumberFormatException e) {
                LoggerUtil.warnLog(logger, e, LcmMsg.PROPERTY_READ_ERROR, "lcm.manifest.threads");
                threads = 2;
            }
            manifestExecutors = new ListeningExecutorService[threads];
            for (int i = 0; i < threads; i++) {
                // Each executor has exactly one thread, so the hash-based choice below runs tasks
                // for the same application in order.
                manifestExecutors[i] = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(ThreadUtil.createDaemonThreadFactory("ManifestSupervisor")));
            }
            // Only the exact string "true" turns symlink mode on; any other value keeps copying.
            if(lcmComponents.getProperty("lcm.manifest.use.symlinks").equals("true")) {
                this.use_symlinks = true;
            }
        } else if(msg instanceof ReadManifest) {
            handleReadManifest((ReadManifest)msg);
        } else {
            unhandled(msg);
        }
    }

    /**
     * The sender is captured here because the callbacks run later on other threads, where
     * getSender no longer refers to this request.
     */
    void handleReadManifest(final ReadManifest readManifest) {
        final SettableFuture<String> result = SettableFuture.create();
        final ActorRef sender = getSender();

        // The remainder is taken before abs, so it lies between -(length-1) and length-1 and abs
        // gives a valid index; for example, hash -7 with 2 executors gives -7 % 2 = -1, which
        // becomes index 1.
        int executorIndex = Math.abs(readManifest.application.getQualifiedName().hashCode() % manifestExecutors.length);
        ListenableFuture<?> taskStatus = manifestExecutors[executorIndex].submit(new Runnable() {
            @Override
            public void run() {
                try {
                    deployPackageFor(readManifest.src, readManifest.dest, readManifest.application, readManifest.extraEnvProperties);
                    result.set("everything deployed like a champ!!!");
                } catch (Exception e) {
                    LoggerUtil.warnLog(logger, e, LcmMsg.READ_PACKAGE_INFO_FAILED, readManifest.src.toString());
                    // Exceptions from the deployment are recorded in result, so the task itself
                    // still completes normally.
                    result.setException(e);
                }
            }
        });

        // This covers a task that fails without going through the catch above, such as a thrown
        // Error; if result is already set, setException has no effect, so only the first outcome
        // counts.
        Futures.addCallback(taskStatus, new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result1) {

            }

            @Override
            public void onFailure(Throwable t) {
                result.setException(t);
            }
        }, MoreExecutors.directExecutor());

        // Whichever thread completes result sends the reply directly, using the executor-safe
        // references captured above.
        Futures.addCallback(result, new FutureCallback<String>() {
            @Override
            public void onSuccess(String result) {
                sender.tell(new ManifestSupervisor.ReadManifestResult(readManifest, result), self());
            }

            @Override
            public void onFailure(Throwable t) {
                sender.tell(new ManifestSupervisor.ReadManifestResult(readManifest, t), self());
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * File maps are processed in the order packageInfo returns them; the first failure throws and
     * stops the loop, and files already deployed for earlier maps stay in place.
     */
    private void deployPackageFor(Path srcPath, Path destPath, Application application, Map<String, String> extraEnvProperties) throws AgentPackageException {
        FileSystem fs = FileSystems.getDefault();

        LoggerUtil.debugLog(logger, "deploy package in [" + srcPath + "] to [" + destPath + "] for app " + application);
        PackageInfo packageInfo;
        try {
            packageInfo = AgentPackageManager.loadPackageInfo(fs.getPath(srcPath.toString(), "packageInfo.xml").toString());
        } catch (IOException | DomException e) {
            throw new AgentPackageException(Messages.getFailToLoadPackageInfoFromPackage(e.getLocalizedMessage()));
        }

        for (PackageInfo.FileMap fileInfo : packageInfo.getFileMaps()) {
            // Sources are read from src/package/<from> and targets are written to dest/<to>; for
            // example, from "bin" and to "app/bin" with dest /opt/x becomes /opt/x/app/bin.
            Path fromPath = fs.getPath(srcPath.toString(), "package", fileInfo.getFrom());
            File toFile = fs.getPath(destPath.toString(), fileInfo.getTo()).toFile();

            //If toFile exists and is not a directory, delete it
            if (toFile.exists()) {
                // An existing directory is kept, so the package contents are merged into it rather
                // than replacing it.
                if (!toFile.isDirectory()) {
                    //toFile exists and is not a directory; we delete it to allow overwriting
                    LoggerUtil.debugLog(logger, LcmMsg.REMOVE_FILE.getInfaMessage(toFile.getAbsolutePath().toString()).getMessage());
                    if (!FileUtil.deletePath(toFile.toString())) {
                        throw new AgentPackageException(com.valmeto.runtime.common.message.Messages.getFailedToRemoveFile(fileInfo.getTo()));
                    }
                }
            }

            File toDir = toFile.getParentFile();
            if (!toDir.exists()) {
                // mkdirs returning false fails the deployment, since the copy below would have no
                // parent directory.
                if (!toDir.mkdirs()) {
                    throw new AgentPackageException(com.valmeto.runtime.common.message.Messages.getCannotCreateDir(toDir.getPath()));
                }
            }

            LoggerUtil.infoLog(logger, LcmMsg.COPY_FILE, fromPath.toString(), toFile.getAbsolutePath());
            try {
                deployFilesFor(fromPath.toFile(), toFile, destPath, application, extraEnvProperties);
            } catch (IOException e) {
                // When lcm_ignore_symlink_create_exception is "true", a copy or link failure for
                // this map is only logged and the loop moves on to the next map.
                handleExceptionForServerless(e, fromPath.toString(), toFile.getAbsolutePath(),
                        lcmComponents.getProperty("lcm_ignore_symlink_create_exception"));
            }
        }
    }

    /**
     * Any value other than the exact string "true", including null, turns the IOException into an
     * AgentPackageException.
     */
    static void handleExceptionForServerless(IOException ex, String from, String to,
                                             String lcm_ignore_symlink_create_exception) throws AgentPackageException {
        if ("true".equals(lcm_ignore_symlink_create_exception)) {
            LoggerUtil.warnLog(logger, ex, LcmMsg.SYMLINKS_UNSUPPORTED);
        } else {
            throw new AgentPackageException(Messages.getFailToCopyFromToMessage(from, to), ex);
        }
    }

    /**
     * Recurses over the source tree and mirrors it under dest; the order of children follows
     * File.list, which the file system decides.
     */
    private void deployFilesFor(File src, File dest, Path rootDestPath, Application application, Map<String, String> extraEnvProperties) throws IOException {
        if (!src.exists()) throw new IOException(com.valmeto.runtime.common.message.Messages.getCannotFindSource(src.getAbsolutePath()));
        if (!src.canRead()) throw new IOException(com.valmeto.runtime.common.message.Messages.getCannotReadSource(src.getAbsolutePath()));

        if (src.isDirectory()) {
            if (!dest.exists()) {
                if (!dest.mkdirs()) {
                    throw new IOException(com.valmeto.runtime.common.message.Messages.getCannotCreateDir(dest.getAbsolutePath()));
                }
            }

            String[] list = src.list();

            for (int i = 0; i < list.length; i++) {
                File destFile = new File(dest, list[i]);
                File src1File = new File(src, list[i]);
                deployFilesFor(src1File, destFile, rootDestPath, application, extraEnvProperties);
            }
        } else {
            deployFileFor(src, dest, rootDestPath, application, extraEnvProperties);
        }
    }

    /**
     * Equal Path objects return true at once; otherwise both are canonicalized, which resolves
     * ".." and symbolic links and may throw IOException.
     */
    public static boolean pathsAreEquivalent(Path a, Path b) throws IOException {
        return a.equals(b) || a.toFile().getCanonicalPath().equals(b.toFile().getCanonicalPath());
    }

    /**
     * Any error, including a SecurityException, is reported as "not a symbolic link".
     */
    private static boolean isSymbolicLink(Path p) {
        boolean symlink = false;
        try {
            symlink = Files.isSymbolicLink(p);
        } catch (Throwable e) {
            // do nothing
        }
        return symlink;
    }

    /**
     * The boolean result of delete is ignored, so a failed delete shows up only when the link is
     * created afterwards.
     */
    private static void deleteFile(File f) {
        try {
            f.delete();
        } catch (Throwable e) {
            // do nothing
        }
    }

    /**
     * A .mustache destination listed in the application's templates is rendered to the same path
     * without the extension and then returns. An unlisted template, or any other file, falls
     * through: an existing destination is deleted, and the source is then symlinked or copied to
     * it.
     */
    void deployFileFor(File src, File dest, Path rootDestPath, Application application, Map<String, String> extraEnvProperties) throws IOException {
        Path destPath = dest.toPath();
        Path srcPath = src.toPath();
        String relativeDestString;
        // The extension check is case-sensitive, so "x.MUSTACHE" is treated as an ordinary file.
        if (FilenameUtils.getExtension(destPath.toString()).equals("mustache")) {

            List<String> templates = (List<String>) application.getProperty("templates");
            // This relative form is used only in the warning about unlisted templates.
            relativeDestString = rootDestPath.relativize(destPath).toString();

            // check if destPath is in templates list
            Iterator iter = templates.iterator();
            while (iter.hasNext()) {

                String template = (String) iter.next();
                // Template entries are relative to the deploy root; for example, root /opt/app
                // with entry conf/a.yml.mustache matches the destination
                // /opt/app/conf/a.yml.mustache.
                Path templatePath = rootDestPath.resolve(template);
                if (pathsAreEquivalent(destPath, templatePath)) {
                    // Any non-null value of lcm_docker_deploy records this pair in mustache.cache,
                    // so ManifestSupervisorForK8 can render it again.
                    if (lcmComponents.getProperty("lcm_docker_deploy")  != null) {
                        writeToCache(src.toPath(), dest.toPath(), rootDestPath);
                    }

                    // Later puts overwrite earlier ones, so precedence runs from lowest to
                    // highest: _self, default properties, application properties, the
                    // extra-properties map, port numbers, and then LCM app properties.
                    Map<String, Object> properties = new HashMap<>();

                    //inserting app properties
                    Map<String, String> defaultProperties = lcmComponents.generateDefaultAppProperties(application);
                    properties.put("_self", application.getProperty("_self"));
                    properties.putAll(defaultProperties);
                    properties.putAll((Map<String, String>) application.getProperty("properties"));
                    properties.put("_AGENTCORE_EXTRA_PROPERTIES_MAP_", extraEnvProperties);

                    //inserting ports
                    List<AssignablePort> ports = (List<AssignablePort>) application.getProperty("ports");
                    for (AssignablePort port : ports) {
                        properties.put(port.getName(), Integer.toString(port.getAssignedPort()));
                    }

                    //inserting LCM app properties
                    for (Map.Entry<String, String> appProperty : lcmComponents.getAppProperties().entrySet()) {
                        properties.put(appProperty.getKey(), appProperty.getValue());
                    }

                    MustacheFactory mf = new DefaultMustacheFactory();
                    // Strips only the last extension; for example, /opt/app/conf/a.yml.mustache
                    // becomes /opt/app/conf/a.yml.
                    Path shavedFile = Paths.get(FilenameUtils.removeExtension(destPath.toString()));

                    // render the template into the file without the .mustache extension
                    try (Reader reader = Files.newBufferedReader(srcPath, Charsets.UTF_8);
                         Writer writer = Files.newBufferedWriter(shavedFile, Charsets.UTF_8)) {
                        Mustache mustache = mf.compile(reader, destPath.toString());
                        mustache.execute(writer, properties);
                    }

                    if (SystemUtils.IS_OS_UNIX) {
                        try {
                            // The rendered file takes the template's POSIX permissions, so an
                            // executable template produces an executable file; if copying them
                            // fails, only a warning is logged.
                            Set<PosixFilePermission> perms = Files.getPosixFilePermissions(srcPath);
                            Files.setPosixFilePermissions(shavedFile, perms);
                        } catch (Exception e) {
                            LoggerUtil.warnLog(logger, e, LcmMsg.FILE_PERMISSION_TRANSFER_ERROR, srcPath, shavedFile);
                        }
                    }

                    LoggerUtil.debugLog(logger, "Create file [" + shavedFile + "] from template [" + srcPath + "]");
                    // Returning here means the .mustache file itself is never linked or copied
                    // into the destination.
                    return;
                }
            }

            LoggerUtil.warnLog(logger, LcmMsg.UNLISTED_TEMPLATE_FILE, relativeDestString);
        }

        LoggerUtil.debugLog(logger, "Create symlink from [" + srcPath + "] to [" + destPath + "]");
        // exists() follows links, so a dangling symlink reports false; the second branch removes
        // such a link before a new one is created.
        if (destPath.toFile().exists()) {
            // if dest exists always remove it
            LoggerUtil.debugLog(logger, LcmMsg.REMOVE_FILE.getInfaMessage(destPath.toString()).getMessage());
            if (!FileUtil.deletePath(destPath.toString())) {
                throw new IOException(com.valmeto.runtime.common.message.Messages.getFailedToRemoveFile(destPath.toString()));
            }
        } else if (this.use_symlinks && isSymbolicLink(destPath)) {
            // if dest exists as a symlink remove it - even if the file it
            // points to does not exist
            LoggerUtil.debugLog(logger, LcmMsg.REMOVE_FILE.getInfaMessage(destPath.toString()).getMessage());
            deleteFile(destPath.toFile());
        }
        if (this.use_symlinks) {
            try {
                // The link is created at destPath and points to srcPath; if the file system does
                // not support links, symlink mode is switched off and the copy below runs instead.
                Files.createSymbolicLink(destPath, srcPath);
            } catch (UnsupportedOperationException e) {
                LoggerUtil.warnLog(logger, e, LcmMsg.SYMLINKS_UNSUPPORTED);
                use_symlinks = false;
            }
        }
        if (!this.use_symlinks) {
            // REPLACE_EXISTING is used even though the destination was removed above.
            Files.copy(srcPath, destPath, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Appends one line in the form "absoluteSrc,absoluteDest" to rootDest/mustache.cache; I/O
     * errors are only printed, so deployment carries on without the entry.
     */
    void writeToCache(Path src, Path dest, Path rootDest) {
        LoggerUtil.debugLog(logger, String.format("writeToCache: src: %s, dest: %s, rootDest: %s", src.toString(), dest.toString(), rootDest.toString()));
        File toWrite = new File(rootDest.toFile(), "mustache.cache");
        // The stream is opened in append mode, which creates the file if it is missing;
        // Files.write with only APPEND needs the file to exist already.
        try (FileOutputStream outputStream = new FileOutputStream(toWrite, true)) {
            // getBytes uses the platform default charset, and ManifestSupervisorForK8 reads the
            // file back with readAllLines.
            byte[] strToBytes = String.format("%s,%s\n", src.toAbsolutePath(), dest.toAbsolutePath()).getBytes();
            Files.write(toWrite.toPath(), strToBytes, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
