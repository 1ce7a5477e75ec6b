/*
 * Checks DeviceEncryption across agent restarts. Each newStart writes the core config with ICP
 * encryption on or off, clears the singleton by reflection and builds it again from the conf
 * folder. Text encrypted with ICP on carries the MetaHandler magic and decrypts after a restart.
 * After updateKey the old text no longer decrypts, while text encrypted afterwards does after
 * another restart. Text in the older format still decrypts once ICP is switched on.
 */
package com.valmeto.runtime.common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.dsg.icp.recordFrame.MetaHandler;

class DeviceEncryptionTest {

    @TempDir
    Path conf;

    @BeforeEach
    void agentConf() throws Exception {
        // Seeds the conf folder with a token file holding an agent UUID and an empty network id
        // file.
        Files.writeString(conf.resolve("agent_token.dat"), "InfaAgent.UUID=0f1e2d3c4b5a69788796a5b4c3d2e1f0\n");
        Files.writeString(conf.resolve("agent_nwid.dat"), "");
        // Points the credential store into the temporary folder.
        System.setProperty("AGENT_CREDENTIAL_STORE", conf.resolve("infaagent.ini").toString());
    }

    @AfterEach
    void forget() throws Exception {
        System.clearProperty("AGENT_CREDENTIAL_STORE");
        // With the property cleared, newStart only resets the singleton and returns null, so the
        // next test starts from nothing.
        newStart(false);
    }

    /** A new start of the agent core: the singleton is made anew from the conf folder. */
    private DeviceEncryption newStart(boolean icp) throws Exception {
        Files.writeString(conf.resolve(DeviceEncryption.AGENT_CORE_CFG), "enable-icp-encryption=" + icp + "\n");
        // The singleton field is private, so reflection sets it to null and forces getInstance to
        // build a new instance that reads the config just written.
        Field instance = DeviceEncryption.class.getDeclaredField("deviceEncryption");
        instance.setAccessible(true);
        instance.set(null, null);
        return System.getProperty("AGENT_CREDENTIAL_STORE") == null ? null : DeviceEncryption.getInstance();
    }

    @Test
    void passwordSurvivesARestartAndKeyRotation() throws Exception {
        DeviceEncryption first = newStart(true);
        String ct = first.encrypt("agent password");
        // Decoded from Base64, the ICP ciphertext starts with the record magic MetaHandler
        // recognises.
        assertTrue(MetaHandler.matchMagic(Base64.getDecoder().decode(ct)));
        assertEquals("agent password", first.decrypt(ct));
        assertEquals("", first.decrypt(first.encrypt("")));

        DeviceEncryption second = newStart(true);
        assertEquals("agent password", second.decrypt(ct));

        // rotateDeviceKey: decrypt with the old key, switch, encrypt with the new one
        String key = Files.readString(conf.resolve("agent_key.dat"));
        String pw = second.decrypt(ct);
        // updateKey replaces the key in agent_key.dat, so the password is decrypted before the
        // switch and encrypted again after it.
        second.updateKey("OS_ARC", "site=lab");
        String rotated = second.encrypt(pw);
        assertNotEquals(key, Files.readString(conf.resolve("agent_key.dat")));
        // The ciphertext made before the switch fails under the new key.
        assertThrows(Exception.class, () -> second.decrypt(ct));
        assertEquals("agent password", newStart(true).decrypt(rotated));
    }

    @Test
    void legacyFormatRoundTripsAndStillDecryptsOnceIcpIsOn() throws Exception {
        DeviceEncryption legacy = newStart(false);
        String ct = legacy.encrypt("agent password");
        assertFalse(MetaHandler.matchMagic(Base64.getDecoder().decode(ct)));
        // A null byte array encrypted in the older format decrypts back to null.
        assertNull(legacy.decrypt(legacy.encryptLegacy((byte[]) null)));
        assertEquals("agent password", newStart(true).decrypt(ct));
    }
}
