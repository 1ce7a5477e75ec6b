package com.valmeto.dsg.icp.recordFrame;

/**
 * One tag-length-value entry of a record or key holder header.
 */
public class TaggedValue {

    private final int tag;
    private final byte[] value;

    public TaggedValue(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }
}
