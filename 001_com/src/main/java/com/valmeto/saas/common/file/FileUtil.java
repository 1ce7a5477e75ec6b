/*
 * Static helpers for files, directories, properties, zip archives, checksums and POSIX permission
 * bits. Text and properties are read and written in whole files, and directories are copied,
 * deleted and listed by walking the tree recursively. The zip helpers feed the copyFile stream
 * loop or library copy calls, and both extractors pass every entry through checkInside so nothing
 * is written outside the target directory. getFileListing supplies the depth-first file order used
 * by the directory checksum and two of the zip builders. The only shared state is the logger and
 * the permission-to-bit map, which the static block fills once.
 */
package com.valmeto.saas.common.file;

import com.valmeto.saas.common.CommonMsg;
import com.valmeto.saas.common.exception.SaasException;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.log4j.Logger;

/**
 * This is a utility class to provide some common file and path manipulation
 * functions.
 */
@SuppressWarnings({"unused"})
public final class FileUtil {

    // Buffer length in bytes for readFile and the copyFile loop; the checksum methods and addToZip
    // allocate their own buffers instead.
    private static final int BLOCK_SIZE = 8192;

    // Algorithm name passed to MessageDigest.getInstance by both checksum methods; SHA-256 gives a
    // 32-byte digest, so their hex strings are 64 characters long.
    private static final String CHECKSUM_FUNCTION = "SHA-256";

    private static Logger _LOGGER = Logger.getLogger(FileUtil.class);

    /**
     * This helper function will read the contents of a file and return it to
     * the caller as a string.
     * 
     * @param file
     *            The file to read.
     * @return A string containing the contents of the file.
     * @throws IOException
     */
    public static String readFile(File file) throws IOException {
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        String result = null;

        try {
            in = new FileInputStream(file);
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BLOCK_SIZE];

            int len;
            // read returns -1 at end of stream; each pass appends only the len bytes actually
            // read, so a short final read of 100 bytes writes just those 100.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
                // The string is built only after the copy loop; if opening or reading throws, the
                // exception propagates instead. toString() decodes with the platform default
                // charset.
                result = out.toString();
            }
        }

        return result;
    }

    public static void createFile(String filepath, String content) throws IOException {
        createFile(new File(filepath), content);
    }

    public static void createFile(File file, String content) throws IOException {
        BufferedWriter bw = null;

        try {
            // FileWriter truncates an existing file or creates a missing one, and encodes the text
            // with the platform default charset.
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(content);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    // Nothing to do.
                }
            }
        }
    }

    public static boolean deletePath(String pathStr) {
        File path = new File(pathStr);
        return deletePath(path);
    }

    // A null Path maps to a null File, which the File overload treats as nothing to delete and
    // answers true.
    public static boolean deletePath(Path path) {
        return deletePath(path == null ? null : path.toFile());
    }

    // Recursive delete: regular files are removed as they are met, subdirectories are emptied by
    // recursion, then the directory itself goes. Returns true when the path is null or does not
    // exist.
    public static boolean deletePath(File path) {
        if (path != null && path.exists()) {
            File[] files = path.listFiles();
            // listFiles returns null for a plain file or a directory that cannot be listed, so
            // that path is deleted directly.
            if (files == null) {
                return path.delete();
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    // The recursive result is not checked here; if anything in the subdirectory
                    // remains, the final path.delete() of this directory fails and that false is
                    // what the caller sees.
                    deletePath(file);
                } else {
                    // The first file that cannot be deleted stops the walk, leaving its remaining
                    // siblings and the directory in place.
                    if (!file.delete()) {
                        return false;
                    }
                }
            }
            return path.delete();
        }
        return true;
    }

    /**
     * Renames (moves) a file.
     * 
     * @param src
     *            path of the source file
     * @param target
     *            new path of the file
     * @return true if the rename succeeded
     */
    public static boolean rename(String src, String target) {
        File srcFile = new File(src);
        File dest = new File(target);
        // File.renameTo signals failure with false instead of an exception; whether it can cross
        // file systems or replace an existing target depends on the platform.
        return srcFile.renameTo(dest);
    }

    public static int copyFiles(String srcPath, String destPath, boolean preserveFileTimestamp)
        throws IOException {
        return copyFiles(new File(srcPath), new File(destPath), preserveFileTimestamp);
    }
    
    public static int copyFiles(String srcPath, String destPath)
            throws IOException {
            return copyFiles(srcPath, destPath, false);
    }
    
    public static int copyFiles(File src, File dest) throws IOException {
        return copyFiles(src, dest, false);
    }

    /**
     * Copies all files under srcDir to dstDir. If dstDir does not exist, it
     * will be created.
     * 
     * @param src
     *            The source directory.
     * @param dest
     *            The destination directory.
     * @param preserveFileTimestamp
     *            whether to copy the file timestamps to the copied files.
     * @return the number of files copied.
     * @exception IOException
     *                if an error occurs copying the files.
     */
    public static int copyFiles(File src, File dest, boolean preserveFileTimestamp) throws IOException {
        // Only regular files are counted; directories, created or not, add zero. A src holding
        // a.txt and sub/b.txt returns 2.
        int count = 0;

        // These checks run on every recursive call, so a missing or unreadable child aborts the
        // copy with the files copied so far left in dest.
        if (!src.exists()) {
            throw new IOException(CommonMsg.getInfaMessage(
                    CommonMsg.ERROR_CANNOT_FIND_SOURCE, src.getAbsolutePath()).getMessage());
        }

        if (!src.canRead()) {
            throw new IOException(CommonMsg.getInfaMessage(
                    CommonMsg.ERROR_CANNOT_READ_SOURCE, src.getAbsolutePath()).getMessage());
        }

        if (src.isDirectory()) {
            // mkdirs also creates missing parents of dest; an existing dest directory is reused
            // and files inside it may be overwritten one by one.
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException(CommonMsg.getInfaMessage(
                        CommonMsg.ERROR_CANNOT_CREATE_DIR, dest.getAbsolutePath()).getMessage());
            }

            for (final String childName : src.list()) {
                count += copyFiles(new File(src, childName), new File(dest, childName), preserveFileTimestamp);
            }
        } else {
            try {
                try (FileInputStream srcIn = new FileInputStream(src)) {
                    // copyFile closes both streams, and try-with-resources closes srcIn once more;
                    // the FileOutputStream truncates any existing dest file.
                    copyFile(srcIn, new FileOutputStream(dest), true, true);
                }
                if(preserveFileTimestamp){                	
                   try {
                       // Copy the source file's timestamps to the copied file,
                       // after the streams have been closed.
                       BasicFileAttributes attrs;
                       attrs = Files.readAttributes(src.toPath(),
                                        BasicFileAttributes.class);
                       Files.getFileAttributeView(dest.toPath(), BasicFileAttributeView.class)
                            .setTimes(attrs.lastModifiedTime(),
                                   attrs.lastAccessTime(),
                                   attrs.creationTime());                	   
                   } catch (Exception e) {
                       // Failures to read or set timestamps are only logged; they neither stop the
                       // copy nor reduce count.
                       _LOGGER.error("Unable to copy file timestamp: " + e.getMessage());                	
                   }
               }
                count++;
            } catch (IOException e) {
                // The wrapper names both paths and the cause text, keeps the original as cause and
                // copies its stack trace, so the trace points at the failing copy rather than at
                // this line.
                IOException wrapper = new IOException(CommonMsg.getInfaMessage(
                        CommonMsg.ERROR_UNABLE_COPY_FILE, src.getAbsolutePath(),
                        dest.getAbsolutePath(), e.getLocalizedMessage()).getMessage());
                wrapper.initCause(e);
                wrapper.setStackTrace(e.getStackTrace());
                throw wrapper;
            }
        }
        
        return count;
    }

    /**
     * Reads from the in stream and writes to the out stream.
     * 
     * @param in
     *            The input stream.
     * @param out
     *            The output stream.
     * @exception IOException
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Both streams are closed when the copy ends or fails.
        copyFile(in, out, true, true);
    }

    /**
     * 
     * @param in
     *            the input stream to read.
     * @param out
     *            the output stream to write.
     * @param closeIn
     *            whether to close the input stream.
     * @param closeOut
     *            whether to close the output stream.
     * @throws IOException
     */
    public static void copyFile(InputStream in, OutputStream out, boolean closeIn, boolean closeOut)
        throws IOException {
        // Neither stream is buffered here; callers wrap the output in BufferedOutputStream where
        // wanted. read returns 0 only for a zero-length buffer, which BLOCK_SIZE rules out, so the
        // loop ends only at -1.
        byte[] buffer = new byte[BLOCK_SIZE];
        int len;

        try {
            while ((len = in.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Streams are closed even when read or write throws, but only if the matching flag is
            // set; createZipHelper passes closeOut false so the shared ZipOutputStream stays open
            // for later entries.
            if (in != null && closeIn) {
                in.close();
            }
            if (out != null && closeOut) {
                out.close();
            }
        }
    }
    
    // Same checks, recursive walk, counting and error wrapping as copyFiles, but each file goes
    // through Files.copy, so copyOptions decide overwriting and attribute copying; without
    // REPLACE_EXISTING an existing target raises FileAlreadyExistsException, wrapped like any
    // other IOException.
    public static int copyFilesUsingNIO(File src, File dest, CopyOption[] copyOptions ) throws IOException {
        int count = 0;

        if (!src.exists()) {
            throw new IOException(CommonMsg.getInfaMessage(
                    CommonMsg.ERROR_CANNOT_FIND_SOURCE, src.getAbsolutePath()).getMessage());
        }

        if (!src.canRead()) {
            throw new IOException(CommonMsg.getInfaMessage(
                    CommonMsg.ERROR_CANNOT_READ_SOURCE, src.getAbsolutePath()).getMessage());
        }

        if (src.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException(CommonMsg.getInfaMessage(
                        CommonMsg.ERROR_CANNOT_CREATE_DIR, dest.getAbsolutePath()).getMessage());
            }

            for (final String childName : src.list()) {
                count += copyFilesUsingNIO(new File(src, childName), new File(dest, childName), copyOptions);
            }
        } else {
            try {
                Files.copy(src.toPath(), dest.toPath(), copyOptions);
                count++;
            } catch (IOException e) {
                IOException wrapper = new IOException(CommonMsg.getInfaMessage(
                        CommonMsg.ERROR_UNABLE_COPY_FILE, src.getAbsolutePath(),
                        dest.getAbsolutePath(), e.getLocalizedMessage()).getMessage());
                wrapper.initCause(e);
                wrapper.setStackTrace(e.getStackTrace());
                throw wrapper;
            }
        }

        return count;
    }

    @SuppressWarnings("resource")
    public static boolean explodeZip(String zipfileDir, String destDir) {
        // Answers false for null arguments and for any failure during extraction, which is logged
        // rather than thrown; entries written before the failure stay on disk.
        if (zipfileDir == null || destDir == null) {
            return false;
        }

        File file = null;
        ZipFile zipFile = null;

        try {
            if (_LOGGER.isDebugEnabled()) {
                _LOGGER.debug("Extracting files from zip "
                    + zipfileDir + " to " + destDir);
            }

            // A trailing separator is added so destDir plus entry name forms a child path: "out"
            // with "a/b.txt" gives "out/a/b.txt", not "outa/b.txt". An empty destDir is left
            // alone, making entries relative to the working directory.
            if (!destDir.isEmpty() && !destDir.endsWith(File.separator)) {
                destDir = destDir + File.separator;
            }

            zipFile = new ZipFile(zipfileDir);
            Enumeration<? extends ZipEntry> entriesEnum = zipFile.entries();
            while (entriesEnum.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entriesEnum.nextElement();
                
                // Only file entries are extracted; directories are created as parents.
                if(!entry.isDirectory()) {
	                if (_LOGGER.isDebugEnabled()) {
	                    _LOGGER.debug("  extracting file - "
	                        + entry.getName());
	                }
	                String destFile = destDir + entry.getName();
	                file = new File(destFile);
	                // Rejects names that normalize outside destDir, such as "../x.txt" under /d
	                // resolving to /x.txt; the IOException is caught below and the method returns
	                // false.
	                checkInside(Paths.get(destDir), file.toPath(), entry.getName());
	
	                // if file already exists, does not overwrite
	                if (file.exists()) {
	                    // Any existing target file aborts the whole extraction, so this method
	                    // will not extract over an earlier run; the exception is caught below and
	                    // turned into false.
	                    throw new RuntimeException("File directory already exists. " + 
	                    		"Dir:" + file.getAbsolutePath());
	                }
	
	                // Create the parent directories of the file
	                file.getAbsoluteFile().getParentFile().mkdirs();
	                // Each entry gets its own buffered output stream, and copyFile closes both it
	                // and the entry's input stream.
	                copyFile(zipFile.getInputStream(entry),
	                    new BufferedOutputStream(new FileOutputStream(file)), true, true);
                }
            }            
        } catch (Exception ex) {
        	_LOGGER.warn("Error extracting zip "
                    + zipfileDir + " to " + destDir);
            _LOGGER.warn(ex, ex);            
        	return false;
        }
        finally{
        	if(zipFile != null){
        		// close ZipFile input stream
                try {
                	zipFile.close();
                } catch (IOException ex) {
                	_LOGGER.warn("Unable to close zip file input stream.");
                }
        	}        	
        }

        return true;
    }

    @SuppressWarnings("resource")
    public static boolean createZip(String zipfile, String srcDir) {
        // Writes every regular file under srcDir into zipfile, truncating an existing file; errors
        // are logged and reported as false.
        ZipOutputStream zos = null;

        try {
            if (_LOGGER.isDebugEnabled()) {
                _LOGGER.debug("Creating zip " + zipfile
                    + " from " + srcDir);
            }
            zos = new ZipOutputStream(new FileOutputStream(zipfile));
            // Passing "" makes createZipHelper start entry names with "/", so srcDir/a/b.txt is
            // stored as "/a/b.txt".
            createZipHelper(zos, new File(srcDir), "");
        } catch (Exception ex) {
        	_LOGGER.warn("Error creating zip "
                    + zipfile + " from " + srcDir);
            _LOGGER.warn(ex, ex);  
            return false;
        } finally{
        	if(zos != null) {
        		try {
        			// Closing the ZipOutputStream writes the zip's central directory and closes
        			// the underlying file stream.
        			zos.close();
        		}catch(Exception e){
        			//Ignore...
        		}        		
        	}        	
        }

        return true;
    }

    // Depth-first: directories recurse with their name and "/" appended to path, files become
    // entries named path plus file name. Empty or unlistable directories add no entries, since
    // listFiles gives an empty array or null.
    private static void createZipHelper(ZipOutputStream zos, File srcDir,
        String path) throws IOException {
    	// A null or empty path becomes "/", the root prefix for every entry name.
    	if(path == null || path.isEmpty()){
    		path = "/";
    	}
        File[] files = srcDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (File f : files) {
            if (f.isDirectory()) {
                String nextPath = path + f.getName() + '/';
                createZipHelper(zos, f, nextPath);
            } else {
                String zname = path + f.getName();
                if (_LOGGER.isDebugEnabled()) {
                    _LOGGER.debug("  writing file to zip - "
                        + zname);
                }

                ZipEntry entry = new ZipEntry(zname);
                zos.putNextEntry(entry);
                // copyFile closes the file stream but keeps zos open, and closeEntry finishes this
                // entry before the next putNextEntry.
                copyFile(new FileInputStream(f), zos, true, false);
                zos.closeEntry();
            }
        }
    }

    public static void loadProperties(File file, Properties props)
        throws IOException {
        FileReader rf = null;

        try {
            rf = new FileReader(file);
            // FileReader decodes with the platform default charset, and Properties.load applies
            // its usual escape rules, so a backslash in a value starts an escape sequence.
            props.load(rf);
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException e) {
                    // Nothing to do.
                }
            }
        }
    }

    public static void loadQuasiProperties(String filePath, Properties props)
        throws IOException {
        loadQuasiProperties(new File(filePath), props);
    }

    public static void loadQuasiProperties(File file, Properties props)
        throws IOException {
        StringReader sr = null;

        try {
            // Every backslash is doubled before Properties.load, so backslashes survive literally:
            // dir=C:\temp becomes dir=C:\\temp and loads as C:\temp instead of a tab escape. A
            // trailing backslash therefore no longer continues a line. Pattern.quote and
            // Matcher.quoteReplacement stop the backslash being read as regex or replacement
            // syntax.
            sr =
                new StringReader(readFile(file).replaceAll(
                    Pattern.quote("\\"),
                    Matcher.quoteReplacement("\\\\")));
            props.load(sr);
        } finally {
            if (sr != null) {
                sr.close();
            }
        }
    }

    public static void loadProperties(String filePath, Properties props) throws IOException {
        loadProperties(new File(filePath), props);
    }

    public static void storeProperties(Properties props, File file, String comments) throws IOException {
        OutputStream os = null;

        try {
            os = new FileOutputStream(file);
            // FileOutputStream truncates the file; Properties.store writes ISO 8859-1 text with
            // escapes, after the comments line and a timestamp comment line.
            props.store(os, comments);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // Nothing to do.
                }
            }
        }
    }

    public static void storeProperties(Properties props, String filePath, String comments)
        throws IOException {
        storeProperties(props, new File(filePath), comments);
    }

    public static void storeQuasiProperties(Properties properties, String filePath) throws IOException {
        storeQuasiProperties(properties, new File(filePath));
    }

    public static void storeQuasiProperties(Properties properties, File file)
        throws IOException {
        BufferedWriter bw = null;

        try {
            bw = new BufferedWriter(new FileWriter(file));

            // Writes raw name=value lines with no escaping and no header, the form
            // loadQuasiProperties reads; line order follows stringPropertyNames, which guarantees
            // no order.
            for (String propName : properties.stringPropertyNames()) {
                bw.write(String.format("%s=%s", propName, properties.getProperty(propName)));
                bw.newLine();
            }
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    // nothing we can do
                }
            }
        }
    }

    /**
     * Moves oldFile to a temporary place then tries to move newFile to oldFile.
     * If it fails, it tries to move the temp place file back to oldFile, otherwise
     * it deletes the temp place file if deleteTemp is set.
     * 
     * @param oldFile
     * @param tempPlace
     * @param newFile
     * @param deleteTemp
     * @throws SaasException
     * @throws IOException
     */
    public static void atomicSwapFile (File oldFile, File tempPlace, File newFile, boolean deleteTemp) throws SaasException, IOException {
        // tempPlace is cleared first because File.renameTo may refuse to overwrite an existing
        // target; a stale file there that cannot be deleted stops the swap before anything moves.
        if (tempPlace.exists() && !tempPlace.delete()) {
            throw new SaasException(CommonMsg.getInfaMessage( CommonMsg.ERROR_FAILED_TO_REMOVE_FILE, 
                    tempPlace.getCanonicalPath() ));
        }

        // From here oldFile's path is empty and its content sits at tempPlace.
        if (!oldFile.renameTo( tempPlace )) {
            throw new SaasException(CommonMsg.getInfaMessage( CommonMsg.ERROR_FAILED_TO_MOVE_FILE, 
                    oldFile.getCanonicalPath(), tempPlace.getCanonicalPath() ));
        }
        
        // If newFile cannot take oldFile's place, the content is moved back from tempPlace and
        // SaasException is thrown either way; if that move back also fails, only a warning is
        // logged and the content stays at tempPlace.
        if (!newFile.renameTo( oldFile )) {
            // Try to roll back...
            if (!tempPlace.renameTo( oldFile )) {
                _LOGGER.warn( CommonMsg.getInfaMessage( CommonMsg.ERROR_FAILED_TO_MOVE_FILE, 
                        newFile.getCanonicalPath(), oldFile.getCanonicalPath() ).getMessage() );

            }
            
            throw new SaasException(CommonMsg.getInfaMessage( CommonMsg.ERROR_FAILED_TO_MOVE_FILE, 
                    newFile.getCanonicalPath(), oldFile.getCanonicalPath() ));
        }

        // No rollback point after this.
        if (!deleteTemp) {
            // With deleteTemp false, the previous content stays at tempPlace as a backup.
            return;
        }
        
        // Try to delete the temp place file... ignore failure.
        if (!tempPlace.delete()) {
            // A failed delete only logs a warning; the swap itself has already succeeded.
            _LOGGER.warn( CommonMsg.getInfaMessage( CommonMsg.ERROR_FAILED_TO_REMOVE_FILE, 
                    tempPlace.getCanonicalPath() ).getMessage() );
        }
    }

    /**
     * Takes a file path and returns the SHA-256 checksum of that file
     * 
     * @param filepath
     * @return the checksum in hex, or null on failure
     */
    public static String calculateChecksum(String filepath) {
        MessageDigest md;
        // Unknown algorithm, missing file and read errors all end in the catch below, which logs
        // and returns null instead of throwing.
        try {
            md = MessageDigest.getInstance(CHECKSUM_FUNCTION);
            FileInputStream fis = new FileInputStream(filepath);
            byte[] dataBytes = new byte[1024 * 64];
            int nread = 0;
            try {
                // The file is digested in 64 KiB chunks, so memory use stays flat whatever the
                // file size.
                while ((nread = fis.read(dataBytes)) != -1) {
                    md.update(dataBytes, 0, nread);
                }
            } finally {
                fis.close();
            }
            byte[] mdbytes = md.digest();

            // convert the byte to hex format
            StringBuilder sb = new StringBuilder("");
            for (byte mdbyte : mdbytes) {
                // Zero-padded hex: & 0xff turns a negative byte such as -1 into 255, and adding
                // 0x100 forces three hex digits, so 0x0a gives 266, "10a", then "0a" after
                // substring(1).
                sb.append(Integer.toString((mdbyte & 0xff) + 0x100, 16).substring(1));
            }
            _LOGGER.info("CHECKSUM for \"" + filepath + "\": " + sb.toString());
            fis.close();
            return sb.toString();
        } catch (Exception e) {
            _LOGGER.error("Failed to calculate checksum for file at: " + filepath + " error ["
                + e.getLocalizedMessage() + "]");
        }
        return null;
    }

    public static String calculateChecksumForDirectory(String directory) throws Exception {
        File dir = new File(directory);
        // A missing path or a non-directory ends in IllegalArgumentException; other failures
        // propagate as the declared Exception.
        if (dir.exists() && dir.isDirectory()) {
            // One running digest covers the whole tree in getFileListing's depth-first order, so
            // the result depends on that order as well as on the bytes.
            List<File> filelist = getFileListing(dir);
            MessageDigest md = MessageDigest.getInstance(CHECKSUM_FUNCTION);

            byte[] dataBytes = new byte[1024 * 64];
            for (File file : filelist) {
                if (_LOGGER.isDebugEnabled())
                    _LOGGER.debug("calculateChecksumForDirectory() for file [" + file.getName() + "]");
                // Regular files feed their bytes; anything else, such as a directory, feeds only
                // its simple name encoded with the platform default charset, so an empty directory
                // still changes the result.
                if (file.isFile()) {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        int nread = 0;
                        while ((nread = fis.read(dataBytes)) != -1) {
                            md.update(dataBytes, 0, nread);
                        }
                    }
                } else {
                    md.update(file.getName().getBytes());
                }
            }

            byte[] mdbytes = md.digest();

            // convert the byte to hex format
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < mdbytes.length; i++) {
                // Same zero-padded hex conversion as calculateChecksum.
                sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            _LOGGER.info("CHECKSUM for \"" + directory + "\": " + sb.toString());
            return sb.toString();
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static boolean isInvalidFileExtension(String fileName) {
        String[] invalid_extensions = {".exe", ".dll", ".bat", ".cmd", ".sh", ".zip", ".jar",
                ".pdf", ".png", ".gif", ".bmp", ".jpg", ".jpeg", ".tif", ".tiff"};

        for (String ext : invalid_extensions) {
            // A lowercase suffix test, so "Report.PDF" and "setup.EXE" count as invalid while
            // "archive.zip.txt" does not.
            if (fileName.toLowerCase().endsWith(ext))
                return true;
        }

        return false;
    }

    public static boolean doesZipEntryStartWithOneOfDirectoryName(ZipFile zip, List<String> dirNames) {
        Enumeration<? extends ZipEntry> zipEntries = zip.entries();
        while (zipEntries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) zipEntries.nextElement();
            String currentEntry = entry.getName();
            for (String dirName : dirNames) {
                // The appended "/" makes this a whole-segment prefix: dirName "lib" matches
                // "lib/a.jar" but not "library/a.jar" or "x/lib/a.jar". The first match returns
                // true; an empty list or zip gives false.
                if (currentEntry.startsWith(dirName + "/")) {
                    return true;
                }
            }
        }
        return false;
    }
    
    // Zips every regular file under sourceDirectory through addToZip, with entry names relative to
    // it; directories serve only to reach their files, so empty ones leave no trace.
    public static void createZipForDirectoryOld (String sourceDirectory, String zipName) throws IOException {
        File zipPath = new File(sourceDirectory);
        FileOutputStream fos = new FileOutputStream(zipName);
        ZipOutputStream zos = new ZipOutputStream(fos);
        List<File> fileList = getFileListing(zipPath);
        for (File file : fileList) {
            if (!file.isDirectory()) {
                addToZip(zipPath, file, zos);
            }
        }
        zos.close();
        fos.close();
    }
    
    // Same file selection as createZipForDirectoryOld, written through Commons Compress so each
    // entry can carry Unix permission bits; try-with-resources closes both streams whether or not
    // a file fails.
    public static void createZipForDirectory (String sourceDirectory, String zipName) throws IOException {
        File zipPath = new File(sourceDirectory);
        try (FileOutputStream fos = new FileOutputStream(zipName);
                ZipArchiveOutputStream archive = new ZipArchiveOutputStream(fos)) {
            List<File> fileList = getFileListing(zipPath);
            for (File file : fileList) {
                if (!file.isDirectory()) {
                    try (FileInputStream fileToAddStream = new FileInputStream(file)) {
                            // The entry name is the canonical file path with the canonical base
                            // path and one separator cut off: base /data/src and file
                            // /data/src/a/b.txt give "a/b.txt".
                            String zipFilePath = file.getCanonicalPath().substring(zipPath.getCanonicalPath().length() + 1, 
                                    file.getCanonicalPath().length());
                            ZipArchiveEntry archiveEntry = new ZipArchiveEntry(file, zipFilePath);
                            //It's always deflated.
                            archiveEntry.setMethod(ZipOutputStream.DEFLATED);
                            if (isPosix(file.toPath())) {
                                // getPosixPermissionBits returns the nine permission bits, such as
                                // 0644 for rw-r--r--, which unzipFile turns back into permissions
                                // for Unix-platform entries.
                                archiveEntry.setUnixMode(getPosixPermissionBits(file));
                            }
                            archive.putArchiveEntry(archiveEntry);
                            // IOUtils.copy leaves fileToAddStream open; the enclosing
                            // try-with-resources closes it.
                            IOUtils.copy(fileToAddStream, archive);
                            archive.closeArchiveEntry();
                    }
                }
            }
        }
    }
    // Pre-order depth-first listing: each entry is added before its contents, so a directory comes
    // before its files. Anything that is not a regular file is listed recursively, and if that
    // listing gives null the whole call fails with FileNotFoundException naming that path. Order
    // within a directory is whatever listFiles returns.
    public static List<File> getFileListing(File aStartingDir) throws FileNotFoundException {
        List<File> result = new ArrayList<File>();

        File[] filesAndDirs = aStartingDir.listFiles();
        if (filesAndDirs == null) {
            throw new FileNotFoundException(aStartingDir.getAbsolutePath());
        }
        List<File> filesDirs = Arrays.asList(filesAndDirs);
        for (File file : filesDirs) {
            result.add(file); // always add, even if directory
            if (!file.isFile()) {
                // must be a directory
                // recursive call!
                List<File> deeperList = getFileListing(file);
                result.addAll(deeperList);
            }

        }
        return result;
    }

    public static void addToZip(File directoryToZip, File file, ZipOutputStream zos) throws IOException {
        addToZip(directoryToZip, file, zos, null);
    }
    
    public static void addToZip(File directoryToZip, File file, ZipOutputStream zos, String prefixForZipEntry) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
        // we want the zipEntry's path to be a relative path that is relative
        // to the directory being zipped, so chop off the rest of the path
        String zipFilePath = file.getCanonicalPath().substring(
                directoryToZip.getCanonicalPath().length() + 1,
                file.getCanonicalPath().length());
        // The name is relative to directoryToZip, which file must lie beneath for the substring to
        // line up; a non-blank prefix is joined with File.separator, while a null or blank one is
        // ignored.
        if (prefixForZipEntry != null && !"".equals(prefixForZipEntry.trim())) {
            zipFilePath = prefixForZipEntry + File.separator + zipFilePath;
        }
        ZipEntry zipEntry = new ZipEntry(zipFilePath);
        zos.putNextEntry(zipEntry);
        _LOGGER.debug("Adding [" + zipFilePath + file.getName() + "to zip");

        byte[] bytes = new byte[1024];
        int length;
        while ((length = fis.read(bytes)) >= 0) {
            zos.write(bytes, 0, length);
        }

        zos.closeEntry();
        } finally {
            // Only the file stream is closed; zos stays open for the caller's next entry.
            fis.close();
        }
    }
    
	/**
	 * Delete the file
	 * 
	 * @param filename
	 *            File path
	 */
	public static void deleteFile(String filename) {
		File file = new File(filename);
		// The result of delete is discarded, so a missing or undeletable file passes silently.
		file.delete();
	}

	/**
	 * Create full path filename
	 * 
	 * @param parent parent path
	 * @param file  file name
	 * @return full path file name in String
	 * @throws IOException
	 */
	public static String getFullPathFile(String parent, String... file)
			throws IOException {
		// Paths.get joins parent and each extra segment, so ("/opt", "conf", "a.xml") gives
		// /opt/conf/a.xml; getCanonicalPath then resolves "." and ".." and symbolic links, and may
		// throw IOException.
		Path path = Paths.get(parent, file);
		return path.toFile().getCanonicalPath();
	}
    
    // Callback that unzipFile calls with each entry before anything is written for it.
    public interface ZipArchiveEntryVisitor{
    	public void visit(ZipArchiveEntry ze);
    }
    
    public static void unzipFile(Path srcFile, Path destDir) throws IOException{
    	// The empty lambda visits each entry and does nothing.
    	unzipFile(srcFile, destDir, ze -> {} );    	
    }

    /**
     * Unzip the given zip file.
     * @param srcFile The source zip file.
     * @param destDir The zip file's destination directory.
     * @param visitor Used to visit each zip entry.
     * @throws IOException
     */
    public static void unzipFile(Path srcFile, Path destDir, ZipArchiveEntryVisitor visitor) throws IOException{
    	// All checks run before any writing: srcFile must be a readable regular file and destDir
    	// must not be a regular file; a missing destDir is fine because directories are created as
    	// needed.
    	if(!Files.isRegularFile(srcFile)){
    		throw new IllegalArgumentException(String.format("srcFile[%s] is not a regular file.", srcFile));
    	}

    	if(!Files.isReadable(srcFile)){
    		throw new IllegalArgumentException(String.format("srcFile[%s] is not readable.", srcFile));
    	}

    	// destDir must not be an existing regular file.
    	if(Files.isRegularFile(destDir))
    		throw new IllegalArgumentException(String.format("destDir[%s] exists and is not a directory.", destDir));
    	
    	// Decided once from destDir's file system and reused for every entry.
    	boolean isPosix = FileUtil.isPosix(destDir);

        try (org.apache.commons.compress.archivers.zip.ZipFile zipFile = new org.apache.commons.compress.archivers.zip.ZipFile(srcFile.toFile())) {
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                
                // Visit the zip entry...
                visitor.visit(entry);

                Path dest = destDir.resolve(entry.getName());
                // A name like "../../etc/x" normalizes outside destDir, throws IOException and
                // stops extraction, leaving earlier entries in place.
                checkInside(destDir, dest, entry.getName());
                if( entry.isDirectory()){
                    Files.createDirectories(dest);
                }
                else if( entry.isUnixSymlink() ){
                    // The target is checked after resolving it against the link's own directory,
                    // but the link is created with the stored target text unchanged; entry
                    // "bin/tool" with target "../lib/x" resolves to destDir/lib/x and passes.
                    // createSymbolicLink throws if dest already exists.
                    Path target = Paths.get(zipFile.getUnixSymlink(entry));
                    Path linkParent = dest.toAbsolutePath().normalize().getParent();
                    Path resolvedTarget = linkParent == null ? target : linkParent.resolve(target);
                    checkInside(destDir, resolvedTarget, entry.getName());
                    Files.createSymbolicLink(dest, target);
                }
                else{
                    // Creates parents for files whose directory entries come later in the archive
                    // or are absent.
                    Path parent = dest.getParent();
                    if(parent != null && !Files.exists(parent))
                        Files.createDirectories(parent);

                    try(InputStream is = zipFile.getInputStream(entry)){
                        // REPLACE_EXISTING overwrites files left by an earlier run, whereas
                        // explodeZip refuses to.
                        Files.copy(is, dest, StandardCopyOption.REPLACE_EXISTING);
                    }                    
                }
               
                // Fix modification time.
                if (!entry.isUnixSymlink())
                    Files.setLastModifiedTime(dest, FileTime.fromMillis(entry.getLastModifiedDate().getTime()));
                
                // Set 'unix' file permissions if the file system is posix and the zip entry is from unix.
                if(isPosix && entry.getPlatform() == ZipArchiveEntry.PLATFORM_UNIX && !entry.isUnixSymlink()){
                	// Only the low nine bits of the stored mode count, so 0100755 gives rwxr-xr-x.
                	// Symlinks skip times and permissions because both calls would follow the link
                	// to its target.
                	int mode = entry.getUnixMode();
                	Files.setPosixFilePermissions(dest, getPosixFilePermissionsFromModeBits(mode));
                }
            }
        }
    }
    
    public static boolean isPosix(Path path){
    	// True when the path's file system offers the "posix" attribute view, which the Files
    	// POSIX permission calls need.
    	return path.getFileSystem().supportedFileAttributeViews().contains("posix");
    }

    private static void checkInside(Path base, Path path, String entryName) throws IOException {
        // Both sides are made absolute and normalized so ".." segments are gone before comparing;
        // Path.startsWith compares whole name elements, so /d2/x does not count as inside /d.
        Path normalizedBase = base.toAbsolutePath().normalize();
        if (!path.toAbsolutePath().normalize().startsWith(normalizedBase)) {
            throw new IOException(String.format("Zip entry[%s] is outside of destDir[%s].", entryName, base));
        }
    }
    
    // Maps each permission to its octal mode bit; filled once in the static block and read by
    // getPosixPermissionBits.
    private static EnumMap<PosixFilePermission, Integer> posixPermissionToInteger = new EnumMap<>(PosixFilePermission.class);

    static {
    	posixPermissionToInteger.put(PosixFilePermission.OWNER_EXECUTE, 0100);
    	posixPermissionToInteger.put(PosixFilePermission.OWNER_WRITE, 0200);
    	posixPermissionToInteger.put(PosixFilePermission.OWNER_READ, 0400);
    	posixPermissionToInteger.put(PosixFilePermission.GROUP_EXECUTE, 0010);
    	posixPermissionToInteger.put(PosixFilePermission.GROUP_WRITE, 0020);
    	posixPermissionToInteger.put(PosixFilePermission.GROUP_READ, 0040);
    	posixPermissionToInteger.put(PosixFilePermission.OTHERS_EXECUTE, 0001);
    	posixPermissionToInteger.put(PosixFilePermission.OTHERS_WRITE, 0002);
    	posixPermissionToInteger.put(PosixFilePermission.OTHERS_READ, 0004);
     }
    
    public static int getPosixPermissionBits(File f){
        int number = 0;
        
        try {
            // Files.getPosixFilePermissions throws UnsupportedOperationException on non-POSIX file
            // systems, which is why createZipForDirectory checks isPosix first; an IOException is
            // rethrown unchecked.
            Set<PosixFilePermission> permissions = 
              Files.getPosixFilePermissions(f.toPath());
            for (PosixFilePermission permission : permissions) {
                // The bits never overlap, so adding equals OR-ing: OWNER_READ, OWNER_WRITE,
                // GROUP_READ and OTHERS_READ give 0400+0200+0040+0004 = 0644, which is 420
                // decimal.
                number += posixPermissionToInteger.get(permission);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        
        return number;
      }
    
    // Inverse of getPosixPermissionBits for the nine permission bits; higher bits such as
    // file-type bits are ignored, so 0100644 gives rw-r--r-- and 0 gives an empty set.
    public static Set<PosixFilePermission> getPosixFilePermissionsFromModeBits(int mode){
    	Set<PosixFilePermission> result = EnumSet.noneOf(PosixFilePermission.class);
    	
    	if((mode & 0400) != 0) result.add(PosixFilePermission.OWNER_READ);
    	if((mode & 0200) != 0) result.add(PosixFilePermission.OWNER_WRITE);
    	if((mode & 0100) != 0) result.add(PosixFilePermission.OWNER_EXECUTE);
    	if((mode & 0040) != 0) result.add(PosixFilePermission.GROUP_READ);
    	if((mode & 0020) != 0) result.add(PosixFilePermission.GROUP_WRITE);
    	if((mode & 0010) != 0) result.add(PosixFilePermission.GROUP_EXECUTE);
    	if((mode & 0004) != 0) result.add(PosixFilePermission.OTHERS_READ);
    	if((mode & 0002) != 0) result.add(PosixFilePermission.OTHERS_WRITE);
    	if((mode & 0001) != 0) result.add(PosixFilePermission.OTHERS_EXECUTE);
    	
    	return result;
    }
        
    public static void zipSourceDir(String directoryPath, String zipFilePath) throws IOException {
		// Files.createFile fails with FileAlreadyExistsException if the zip exists and does not
		// create missing parent directories.
		final Path zipPath = Files.createFile(Paths.get(zipFilePath));
		
		try (final ZipOutputStream zipStream = new ZipOutputStream(Files.newOutputStream(zipPath))) {

			final Path srcDir = Paths.get(directoryPath);

			// The stream from Files.walk holds open directory handles, so it is closed by its own
			// try.
			try (Stream<Path> paths = Files.walk(srcDir)) {
			paths
					.filter(path -> !Files.isDirectory(path))
					.forEach(path -> {
						// Entry names are relative to srcDir and use the platform separator that
						// Path.toString() produces.
						final ZipEntry zipEntry = new ZipEntry(srcDir
								.relativize(path).toString());
						try {
							zipStream.putNextEntry(zipEntry);
							Files.copy(path, zipStream);
							zipStream.closeEntry();
						} catch (IOException e) {
							// forEach cannot throw checked exceptions, so an IOException leaves
							// the lambda as UncheckedIOException and reaches the caller unchecked.
							throw new UncheckedIOException(e);
						}
					});
			}
		}
    }
    
    public static void replaceFile(File src, File dst, boolean preserveTimestamp) throws IOException{
    	// Delegates to copyFiles, so a directory src is copied recursively into dst without
    	// clearing dst first, and existing dst files are truncated and rewritten.
    	copyFiles(src, dst, preserveTimestamp);
    	_LOGGER.info("replaced file [" + dst.getName() + "] with [" + src.getName() + "]");
    }
}
