package com.valmeto.cloud.services.kms.crypto.ope.model;

/**
 * What an OPE instance encrypts: the type of its plaintext values.
 */
public class OPEAttributes {

    public enum ValueType {
        INTEGER,
        LONG
    }

    private final ValueType valueType;

    public OPEAttributes(ValueType valueType) {
        this.valueType = valueType;
    }

    public ValueType getValueType() {
        return valueType;
    }
}
