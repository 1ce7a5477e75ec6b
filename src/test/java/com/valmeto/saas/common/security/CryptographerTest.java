/*
 * Exercises Cryptographer through its command-line main and its static helpers. Output from main
 * is captured by swapping System.out for a UTF-8 buffer. Encrypting and then decrypting must
 * round-trip both ASCII and non-ASCII text. URL encryption must produce only letters, digits,
 * underscore and hyphen, and must decrypt back. Decrypting text that is not a cipher text must
 * raise SaasException with the COMMON_10002 message naming a javax.crypto exception.
 */
package com.valmeto.saas.common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.saas.common.exception.SaasException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CryptographerTest {

	private static String run(String... args) {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush and UTF-8, so the non-ASCII text survives the capture unchanged.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			Cryptographer.main(args);
		} finally {
			// Restores System.out even if main throws, so later output is not swallowed.
			System.setOut(saved);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void mainEncryptsAndDecryptsPasswords() {
		for (String text : new String[] {"s3cret!", "Gr\u00fc\u00dfe \u5bc6\u7801 with spaces"}) {
			String encrypted = run("-encrypt", text);
			assertTrue(encrypted.startsWith("Encrypted Password="), encrypted);
			String cipherText = encrypted.substring("Encrypted Password=".length());
			assertNotEquals(text, cipherText);
			// Compared as the whole captured output, so main must print the decrypted line with no
			// trailing newline.
			assertEquals("Decrypted Password=" + text, run("-decrypt", cipherText));
		}
	}

	@Test
	void urlTextsAreUrlSafeAndATextThatIsNoCipherTextIsRefusedWithItsMessage() throws SaasException {
		String url = Cryptographer.encryptUrl("a/b?c=d");
		// The regex allows no padding, slash or plus, so the text can sit in a URL unescaped.
		assertTrue(url.matches("[A-Za-z0-9_-]+"), url);
		assertEquals("a/b?c=d", Cryptographer.decryptUrl(url));

		SaasException e = assertThrows(SaasException.class, () -> Cryptographer.decryptSystem("AAAA"));
		assertTrue(e.getMessage().matches(
				"\\[COMMON_10002\\] An exception \\(class javax\\.crypto\\.\\w+\\) was caught with the message: \\S.*"),
				e.getMessage());
	}
}
