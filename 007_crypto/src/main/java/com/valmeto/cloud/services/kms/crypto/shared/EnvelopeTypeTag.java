package com.valmeto.cloud.services.kms.crypto.shared;

/**
 * How a seal is protected: BULK by the org's master key, BATCH by one of the org's exportable keys.
 * UNKNOWN stands for a record that carries no CYOK seal.
 */
public enum EnvelopeTypeTag {
    UNKNOWN(0),
    BULK(1),
    BATCH(2);

    private final int id;

    EnvelopeTypeTag(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static EnvelopeTypeTag fromId(int id) {
        for (EnvelopeTypeTag tag : values()) {
            if (tag.id == id) {
                return tag;
            }
        }
        return UNKNOWN;
    }
}
