package com.valmeto.dsg.icp.recordFrame;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes and reads the header that starts a record or a key holder:
 * magic (4 bytes), header size (2 bytes, big-endian, the whole header included), then for each value
 * its tag (1 byte), its length (2 bytes, big-endian) and its bytes. What follows the header is the payload.
 */
public class MetaHandler {

    private static final byte[] MAGIC = {(byte) 0xD5, 0x1C, 0x50, 0x01};
    private static final int PREFIX_SIZE = MAGIC.length + 2;
    private static final int MAX_SIZE = 0xFFFF;

    private MetaHandler() {
    }

    public static byte[] constructHeader(TaggedValue[] values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MAGIC, 0, MAGIC.length);
        out.write(0);
        out.write(0);
        for (TaggedValue tv : values) {
            byte[] v = tv.getValue();
            if (tv.getTag() < 0 || tv.getTag() > 0xFF || v.length > MAX_SIZE) {
                throw new IllegalArgumentException("Tag or value out of range");
            }
            out.write(tv.getTag());
            out.write(v.length >> 8);
            out.write(v.length);
            out.write(v, 0, v.length);
        }
        byte[] header = out.toByteArray();
        if (header.length > MAX_SIZE) {
            throw new IllegalArgumentException("Header too large");
        }
        header[MAGIC.length] = (byte) (header.length >> 8);
        header[MAGIC.length + 1] = (byte) header.length;
        return header;
    }

    public static boolean matchMagic(byte[] data) {
        return data != null && data.length >= MAGIC.length
                && Arrays.equals(data, 0, MAGIC.length, MAGIC, 0, MAGIC.length);
    }

    /**
     * @return the size of the header that starts data, or -1 when data holds no valid header
     */
    public static int getHeaderSize(byte[] data) {
        return parse(data, null);
    }

    /**
     * @return the values of the header that starts data, or null when data holds no valid header
     */
    public static TaggedValue[] parseHeader(byte[] data) {
        List<TaggedValue> values = new ArrayList<>();
        return parse(data, values) < 0 ? null : values.toArray(new TaggedValue[0]);
    }

    public static byte[] getValueByTag(int tag, TaggedValue[] values) {
        for (TaggedValue tv : values) {
            if (tv.getTag() == tag) {
                return tv.getValue();
            }
        }
        return null;
    }

    private static int parse(byte[] data, List<TaggedValue> values) {
        if (!matchMagic(data) || data.length < PREFIX_SIZE) {
            return -1;
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        int size = buf.getShort(MAGIC.length) & 0xFFFF;
        if (size < PREFIX_SIZE || size > data.length) {
            return -1;
        }
        int pos = PREFIX_SIZE;
        while (pos < size) {
            if (pos + 3 > size) {
                return -1;
            }
            int tag = data[pos] & 0xFF;
            int len = buf.getShort(pos + 1) & 0xFFFF;
            pos += 3;
            if (pos + len > size) {
                return -1;
            }
            if (values != null) {
                values.add(new TaggedValue(tag, Arrays.copyOfRange(data, pos, pos + len)));
            }
            pos += len;
        }
        return size;
    }
}
