package com.valmeto.dsg.icp.infaCrypto;

/**
 * Tags of the values INFACrypto stores in record and key holder headers.
 */
public enum ValueTypeTag {
    KEY_HOLDER_VERSION(1),
    AES256KEY(2),
    AES128KEY(3),
    RECORD_VERSION(4),
    NONCE(5),
    KEY_ID(6);

    private final int id;

    ValueTypeTag(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
