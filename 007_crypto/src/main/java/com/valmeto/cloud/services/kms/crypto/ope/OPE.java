package com.valmeto.cloud.services.kms.crypto.ope;

import com.valmeto.cloud.services.kms.crypto.ope.model.OPEAttributes;

/**
 * An initialized order preserving encryption: its attributes and the key derived for it.
 */
public class OPE {
    private final OPEAttributes attributes;
    final byte[] key;

    OPE(OPEAttributes attributes, byte[] key) {
        this.attributes = attributes;
        this.key = key;
    }

    public OPEAttributes getAttributes() {
        return attributes;
    }
}
