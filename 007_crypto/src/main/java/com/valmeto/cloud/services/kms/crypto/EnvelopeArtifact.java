/*
 * Pairs an artifact tag with its value bytes. EnvelopeFactory.buildContent writes each pair as a
 * tag byte, a 4-byte length and the value, and findArtifact looks one up by its tag.
 */
package com.valmeto.cloud.services.kms.crypto;

import com.valmeto.cloud.services.kms.crypto.shared.EnvelopeArtifactTag;

/**
 * One tagged part of an envelope content.
 */
public class EnvelopeArtifact {
    private final EnvelopeArtifactTag tag;
    private final byte[] value;

    public EnvelopeArtifact(EnvelopeArtifactTag tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public EnvelopeArtifactTag getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }
}
