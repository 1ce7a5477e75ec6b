/*
 * Stores text blobs as flat files in one directory, one file per key. Each file name is built as
 * base.checksum.suffix, with a digest of the content in the middle part. Writing a key first
 * deletes any existing files for that key, so one file per key remains. Reading scans the
 * directory, keeps names with exactly three dot-separated parts ending in the configured suffix,
 * and recomputes each content digest. It keeps only files whose stored checksum matches or is the
 * literal "ignorechecksum". The same charset is used for hashing, writing and reading, so a
 * written file checks out when read back.
 */
package com.valmeto.saas.lcm.lcmnative;

import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FlatFileCache {

    private static final Logger logger = LoggerFactory.getLogger(FlatFileCache.class);

    /**
     * Dots become hyphens because a dot in the base would break the three-part split; for example
     * "my.app" becomes "my-app".
     */
    public static String convertToValidFilenameBase(String filenameBase) {
        return filenameBase.replace(".", "-");
    }

    private final Path cacheLocation;
    private final String fileSuffix;
    private final Charset charset;
    private final MessageDigest md;

    /**
     * If the requested digest algorithm is unavailable, MD5 is used instead.
     */
    public FlatFileCache(Path cacheLocation, String fileSuffix, String charsetName, String algorithm) {
        this.cacheLocation = cacheLocation;
        this.fileSuffix = fileSuffix;
        charset = Charset.forName(charsetName);

        MessageDigest tempMD = null;
        try {
            tempMD = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            algorithm = "MD5";
        }
        try {
            tempMD = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // this can't happen
        }
        md = tempMD;
    }

    /**
     * The digest instance is a shared field, so it is reset before each use. Each byte is written
     * as two lowercase hex digits, with values below 16 padded with a zero: byte 0x0a becomes
     * "0a", not "a".
     */
    private String readChecksum(String aString) throws IOException {
        md.reset();
        md.update(charset.newEncoder().encode(CharBuffer.wrap(aString)));
        byte[] hash = md.digest();

        final StringBuilder hexBuffer = new StringBuilder();
        for (int i = 0; i < hash.length; i += 1) {
            hexBuffer.append(((0xff & hash[i]) < 16 ? "0" : "") + Integer.toHexString((0xff & hash[i])));
        }

        return hexBuffer.toString();
    }

    private String readFile(String filename) throws IOException {
        return new String(Files.readAllBytes(Paths.get(filename)), charset);
    }

    private interface FileIterator {
        void processFile(File file, String[] pieces) throws IOException;
    }

    /**
     * Names are split on every dot, so the suffix itself must contain no dot for any file to
     * match. Subdirectories and unreadable files are skipped.
     */
    private void allFilesDo(FileIterator iter) throws IOException {
        for (final File file : cacheLocation.toFile().listFiles()) {
            if (!file.isDirectory()) {
                final String[] pieces = file.getName().split("[.]");
                if (pieces.length == 3 && pieces[2].equals(fileSuffix)) {
                    if (file.canRead())
                        iter.processFile(file, pieces);
                }
            }
        }
    }

    /**
     * A base containing a dot is rejected, so callers pass it through convertToValidFilenameBase
     * first.
     */
    public void writeFile(String filenameBase, String fileContents) throws IOException {
        if (filenameBase.indexOf(".") != -1) {
            throw new IOException("filename base must not contain a '.'");
        }
        deleteFile(filenameBase);
        Path path = Paths.get(cacheLocation.toString(), filenameBase + "." + readChecksum(fileContents) + "." + fileSuffix);
        try (PrintWriter out = new PrintWriter(path.toFile(), charset.name())) {
            out.print(fileContents);
        }
    }

    public void deleteFile(String filenameBase) throws IOException {
        allFilesDo(new FileIterator() {
            public void processFile(File file, String[] pieces) throws IOException {
                // Matches on the base only, so every checksum version of the key is removed. A
                // file that cannot be deleted is logged and the scan continues.
                if (pieces[0].equals(filenameBase)) {
                    try {
                        Files.delete(file.toPath());
                    } catch (Exception e) {
                        LoggerUtil.warnLog(logger, LcmMsg.UNABLE_TO_DELETE_FILE, file, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The returned map is keyed by filename base, not by the original name. A file whose checksum
     * does not match is logged and left out.
     */
    public Map<String, String> readFiles() throws IOException {
        final Map<String, String> theMap = new HashMap<String, String>();

        allFilesDo(new FileIterator() {
            public void processFile(File file, String[] pieces) throws IOException {
                String fileContents = readFile(file.toString());
                String contentCheckSum = readChecksum(fileContents);

                if (pieces[1].equals(contentCheckSum) || pieces[1].equals("ignorechecksum")) {
                    theMap.put(pieces[0], fileContents);
                } else {
                    LoggerUtil.warnLog(logger, LcmMsg.BAD_FILE_CHECKSUM, file.toString(), pieces[1], contentCheckSum);
                }
            }
        });

        return theMap;
    }
}
