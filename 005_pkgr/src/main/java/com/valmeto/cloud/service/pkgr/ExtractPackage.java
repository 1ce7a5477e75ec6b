/*
 * Rebuilds a package on disk from a meta file. The meta's blob hashes are mapped to object files
 * in repo.db, their streams are concatenated in blob order, and the result is unpacked as a tar
 * into the destination. A CRC32 over the consumed bytes is compared with the value AddPackage
 * stored.
 */
package com.valmeto.cloud.service.pkgr;

import com.valmeto.cloud.service.pkgr.util.CompressionUtil;
import com.valmeto.cloud.service.pkgr.util.PathToInputStreamEnumeration;

import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.commons.compress.utils.CountingInputStream;

public class ExtractPackage {

    private final Repository repo;

    ExtractPackage(Repository repo) {
        this.repo = repo;
    }

    public long extract(Path metafile) throws IOException {
        return extract(metafile, Paths.get("."));
    }

    /**
     * The checksum is compared only after extraction, so on a mismatch the files are already in
     * dest when the IOException is thrown. The return value counts bytes read from the
     * concatenated stream.
     */
    public long extract(Path metafile, Path dest) throws IOException {

        long bytesRead = 0;

        /*
         * First read the package meta data.
         */
        CRC32 crc32 = new CRC32();
        PackageMeta meta = PackageMeta.readFrom(metafile);
        List<Path> paths = repo.db.get(meta.blobs);

        PathToInputStreamEnumeration enumeration = new PathToInputStreamEnumeration(
                paths, true);

        try (InputStream is = new SequenceInputStream(enumeration);
                CountingInputStream cis = new CountingInputStream(is);
                CheckedInputStream crcis = new CheckedInputStream(cis, crc32);) {

            CompressionUtil.extractTarInputStream(crcis, dest);
            bytesRead = cis.getBytesRead();

        }

        if (meta.crc32 != crc32.getValue()) {
            throw new IOException(
                    String.format("Checksum failed, expected %d got %d",
                            meta.crc32, crc32.getValue()));
        }

        return bytesRead;
    }

}
