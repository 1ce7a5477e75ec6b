package com.valmeto.cloud.services.kms.crypto.shared;

/**
 * The parts of an envelope content: the payload's IV and ciphertext, and the seal's ephemeral key and digest.
 */
public enum EnvelopeArtifactTag {
    IV(1),
    PAYLOAD(2),
    EPHEMERAL_KEY(3),
    DIGEST(4);

    private final int id;

    EnvelopeArtifactTag(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
