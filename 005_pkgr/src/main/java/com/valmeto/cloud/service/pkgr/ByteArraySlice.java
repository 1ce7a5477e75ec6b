/*
 * Describes a range of a shared byte array without copying it, used to pass chunks to hashing and
 * storage.
 */
package com.valmeto.cloud.service.pkgr;

import com.google.common.base.Preconditions;

import java.util.Arrays;

/**
 * A slice of a backing data array, given by start and end positions.
 */
class ByteArraySlice {

    private final byte[] data;
    private final int start;
    private final int end;

    ByteArraySlice(byte[] data, int start, int end) {
        // Guava rejects the range unless 0 <= start <= end <= data.length.
        Preconditions.checkPositionIndexes(start, end, data.length);
        this.data = data;
        this.start = start;
        this.end = end;
    }

    byte[] getData() {
        return data;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }

    /**
     * Both bounds count as inside, e.g. start 2 and end 5 give 4 bytes.
     */
    int size() {
        return 1 + end - start;
    }

    @Override
    public String toString() {
        return "ByteArraySlice [data=" + Arrays.toString(data) + ", [" + start + ", " + end + "]]";
    }
}
