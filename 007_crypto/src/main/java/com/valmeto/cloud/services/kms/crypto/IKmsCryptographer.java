package com.valmeto.cloud.services.kms.crypto;

import com.valmeto.cloud.services.kms.crypto.ope.OPE;
import com.valmeto.cloud.services.kms.crypto.ope.model.OPEAttributes;

/**
 * Envelope encryption of an org's data with its master key or its exportable keys, and order preserving
 * encryption.
 */
public interface IKmsCryptographer {

    String encryptInSituWithMasterKey(String pt, String orgId);

    byte[] encryptInSituWithMasterKey(byte[] pt, String orgId);

    String encryptInSituWithExportableKey(String pt, String orgId);

    byte[] encryptInSituWithExportableKey(byte[] pt, String orgId);

    byte[] decryptInSitu(byte[] ct, String orgId);

    OPE initializeOPE(OPEAttributes attr, byte[] keyBytes, String orgId);

    Object encryptOPE(OPE o, Object pt);
}
