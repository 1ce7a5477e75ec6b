/*
 * Builds envelope contents from tagged artifacts and wraps a sealed envelope and a payload into a
 * record. Both write a zero length first and patch in the final size. findArtifact walks a content
 * and returns the first artifact with the asked tag.
 */
package com.valmeto.cloud.services.kms.crypto;

import com.valmeto.cloud.services.kms.crypto.shared.EnvelopeArtifactTag;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Lays out envelope contents and records.
 *
 * Content: [total length 4][tag 1][length 4][value] ... (lengths big-endian, the total counts itself).
 * Record: [total length 4][encrypted seal, which starts with its own length][payload content].
 */
public class EnvelopeFactory {

    private EnvelopeFactory() {
    }

    public static byte[] buildContent(EnvelopeArtifact... artifacts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // This is a placeholder for the total length, which withLength fills in once the size is
        // known; for example, one artifact with a 3-byte value gives 4 + 1 + 4 + 3 = 12.
        out.writeInt(0);
        for (EnvelopeArtifact artifact : artifacts) {
            // writeByte keeps only the low 8 bits of the tag id.
            out.writeByte(artifact.getTag().getId());
            out.writeInt(artifact.getValue().length);
            out.write(artifact.getValue());
        }
        out.flush();
        return withLength(bytes.toByteArray());
    }

    public static byte[] buildRecord(byte[] ctEnv, byte[] payload) {
        // Bytes 0 to 3 stay zero until withLength fills them.
        byte[] record = new byte[4 + ctEnv.length + payload.length];
        System.arraycopy(ctEnv, 0, record, 4, ctEnv.length);
        System.arraycopy(payload, 0, record, 4 + ctEnv.length, payload.length);
        return withLength(record);
    }

    /**
     * @return the value of the artifact tagged tag
     * @throws IllegalArgumentException when content is malformed or holds no such artifact
     */
    public static byte[] findArtifact(byte[] content, EnvelopeArtifactTag tag) {
        ByteBuffer buf = ByteBuffer.wrap(content);
        // length < 4 is tested first, so getInt never runs on an array that is too short.
        if (content.length < 4 || buf.getInt() != content.length) {
            throw new IllegalArgumentException("Invalid envelope content length");
        }
        while (buf.remaining() > 0) {
            if (buf.remaining() < 5) {
                throw new IllegalArgumentException("Truncated envelope artifact");
            }
            int id = buf.get();
            int len = buf.getInt();
            // Rejecting a negative or oversized length keeps both the copy and the skip inside the
            // array.
            if (len < 0 || len > buf.remaining()) {
                throw new IllegalArgumentException("Invalid envelope artifact length");
            }
            if (id == tag.getId()) {
                // This returns a copy, so changing the result leaves content unchanged; when a tag
                // repeats, the first artifact wins.
                return Arrays.copyOfRange(content, buf.position(), buf.position() + len);
            }
            buf.position(buf.position() + len);
        }
        throw new IllegalArgumentException("Missing envelope artifact " + tag);
    }

    private static byte[] withLength(byte[] bytes) {
        ByteBuffer.wrap(bytes).putInt(0, bytes.length);
        return bytes;
    }
}
