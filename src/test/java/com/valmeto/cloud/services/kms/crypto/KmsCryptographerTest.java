/*
 * Checks KmsCryptographer against a CloudStandIn server started once for the class in a JUnit
 * temporary folder. Text encrypted with the master key or with an exportable key must decrypt back
 * for the same org. Altered, truncated, foreign-org or meaningless records must be refused with
 * KmsCryptographerException. Order-preserving encryption of numbers must be keyed, deterministic
 * and strictly increasing, and must refuse a value of the wrong type. The server and the
 * cryptographer are static fields shared by every test.
 */
package com.valmeto.cloud.services.kms.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

import com.valmeto.cloud.services.kms.crypto.ope.OPE;
import com.valmeto.cloud.services.kms.crypto.ope.model.OPEAttributes;
import com.valmeto.cloud.services.kms.exception.KmsCryptographerException;

import cloudstub.CloudStandIn;

class KmsCryptographerTest {

    @TempDir
    static Path folder;
    static CloudStandIn cloud;
    static KmsCryptographer kms;

    @BeforeAll
    static void start() throws Exception {
        cloud = CloudStandIn.start(0, folder);
        // The URL uses the port the server reports after being started with port 0.
        kms = new KmsCryptographer(new RestTemplate(), "http://127.0.0.1:" + cloud.port() + "/", true);
    }

    @AfterAll
    static void stop() {
        cloud.stop();
    }

    /**
     * The String form of encryption returns Base64 text, so this helper decodes it to the bytes
     * decryptInSitu takes and reads the result as UTF-8.
     */
    private static String decrypt(String ct, String orgId) {
        return new String(kms.decryptInSitu(Base64.getDecoder().decode(ct), orgId), StandardCharsets.UTF_8);
    }

    @Test
    void roundTripsWithTheMasterKeyAndWithAnExportableKey() {
        assertEquals("db password", decrypt(kms.encryptInSituWithMasterKey("db password", "org1"), "org1"));
        assertEquals("db password", decrypt(kms.encryptInSituWithExportableKey("db password", "org1"), "org1"));
    }

    @Test
    void refusesAlteredRecordsAndOtherOrgs() {
        byte[] bulk = kms.encryptInSituWithMasterKey("secret".getBytes(StandardCharsets.UTF_8), "org1");
        byte[] batch = kms.encryptInSituWithExportableKey("secret".getBytes(StandardCharsets.UTF_8), "org1");
        for (byte[] record : new byte[][] {bulk, batch}) {
            // Each record is spoiled three ways: its last byte flipped, a byte a third of the way
            // in flipped, and its last byte dropped. Each must be refused rather than decrypted to
            // wrong text.
            byte[] payloadChanged = record.clone();
            payloadChanged[record.length - 1] ^= 1;
            byte[] sealChanged = record.clone();
            sealChanged[record.length / 3] ^= 1;
            byte[] truncated = Arrays.copyOf(record, record.length - 1);
            for (byte[] bad : new byte[][] {payloadChanged, sealChanged, truncated}) {
                assertThrows(KmsCryptographerException.class, () -> kms.decryptInSitu(bad, "org1"));
            }
            // The untouched record must still be refused when another org asks.
            assertThrows(KmsCryptographerException.class, () -> kms.decryptInSitu(record, "org2"));
        }
        // 64 bytes that were never produced by encryption must be refused too.
        assertThrows(KmsCryptographerException.class, () -> kms.decryptInSitu(new byte[64], "org1"));
    }

    @Test
    void opeIsKeyedDeterministicAndKeepsOrder() {
        byte[] key = new byte[32];
        OPE ope = kms.initializeOPE(new OPEAttributes(OPEAttributes.ValueType.LONG), key, "org1");
        // The values cover both ends of the long range, zero and small steps around it, so the
        // order check crosses the sign change and the extremes.
        long[] values = {Long.MIN_VALUE, -1000, -1, 0, 1, 2, 999, Long.MAX_VALUE};
        BigInteger previous = null;
        for (long v : values) {
            BigInteger enc = (BigInteger) kms.encryptOPE(ope, v);
            // Each ciphertext must be strictly greater than the one before, and encrypting the
            // same value again must give an equal BigInteger.
            assertTrue(previous == null || previous.compareTo(enc) < 0, "order kept at " + v);
            assertEquals(enc, kms.encryptOPE(ope, v));
            previous = enc;
        }
        // After one byte of the key changes, a new OPE must encrypt 5 differently from the first
        // one.
        key[0] = 1;
        OPE other = kms.initializeOPE(new OPEAttributes(OPEAttributes.ValueType.LONG), key, "org1");
        assertNotEquals(kms.encryptOPE(ope, 5L), kms.encryptOPE(other, 5L));

        OPE ints = kms.initializeOPE(new OPEAttributes(OPEAttributes.ValueType.INTEGER), key, "org1");
        assertTrue(((BigInteger) kms.encryptOPE(ints, 3)).compareTo((BigInteger) kms.encryptOPE(ints, 4)) < 0);
        // An INTEGER OPE refuses a long argument with KmsCryptographerException instead of
        // accepting it.
        assertThrows(KmsCryptographerException.class, () -> kms.encryptOPE(ints, 3L));
    }
}
