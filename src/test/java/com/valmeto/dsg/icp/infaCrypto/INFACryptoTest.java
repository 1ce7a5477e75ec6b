/*
 * Checks INFACrypto records. A random 256-bit AES key round-trips bytes, and an annotated key
 * holder round-trips text with a random IV, the empty string included. Text encrypted with a key
 * id decrypts through decryptText from its Base64 form. A record whose header, tag or trailing
 * bytes were altered is refused.
 */
package com.valmeto.dsg.icp.infaCrypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.valmeto.dsg.icp.recordFrame.MetaHandler;

class INFACryptoTest {

    private static final byte[] PT = "agent password".getBytes(StandardCharsets.UTF_8);

    @Test
    void recordsAndKeyHoldersRoundTrip() throws Exception {
        byte[] key = INFACrypto.generateRandomAESKey(256);
        assertArrayEquals(PT, INFACrypto.decrypt(key, INFACrypto.encrypt(key, PT)));

        String holder = INFACrypto.annotateAESKey(key);
        String ct = INFACrypto.encryptTextWithRandomIV(holder, "secret text");
        assertEquals("secret text", INFACrypto.decryptTextWithRandomIV(holder, ct));
        assertEquals("", INFACrypto.decryptTextWithRandomIV(holder, INFACrypto.encryptTextWithRandomIV(holder, "")));
        byte[] withId = INFACrypto.encryptTextWithKeyId(holder, "key-7", "secret text");
        // The key id is passed as null on decryption, yet the record encrypted under "key-7" still
        // decrypts with the holder.
        assertEquals("secret text", INFACrypto.decryptText(holder, null, Base64.getEncoder().encodeToString(withId)));
    }

    @Test
    void refusesARecordWhoseHeaderOrTagWasAltered() {
        byte[] key = INFACrypto.generateRandomAESKey(256);
        byte[] record = INFACrypto.encrypt(key, PT);
        // getHeaderSize reads from the record how many leading bytes are header, so the last
        // header byte can be flipped.
        int headerSize = MetaHandler.getHeaderSize(record);

        byte[] nonceChanged = record.clone();
        nonceChanged[headerSize - 1] ^= 1;
        byte[] tagIdChanged = record.clone();
        // Writes the KEY_ID tag's id over one header byte.
        tagIdChanged[6 + 3 + 1] = (byte) ValueTypeTag.KEY_ID.getId();
        byte[] gcmTagChanged = record.clone();
        gcmTagChanged[record.length - 1] ^= 1;
        byte[] sizeChanged = record.clone();
        // Byte 5 gets the record length plus one, cast to a byte, so the stored size disagrees
        // with the real one.
        sizeChanged[5] = (byte) (record.length + 1);

        for (byte[] bad : new byte[][] {nonceChanged, tagIdChanged, gcmTagChanged, sizeChanged}) {
            // Each alteration must end in some RuntimeException rather than returned plaintext.
            assertThrows(RuntimeException.class, () -> INFACrypto.decrypt(key, bad));
        }
    }
}
