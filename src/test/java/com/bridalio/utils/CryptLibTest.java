/*
 * Checks CryptLib's SHA-256 helper against the known digest of "abc", and checks that decrypt
 * opens a link only with the same password hash it was locked with.
 */
package com.bridalio.utils;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptLibTest {

	/** A link locked as a channel's owner locks it: AES-256-CBC, key = the hash's first 32 bytes, zero IV, Base64. */
	public static String lock(String link, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key is the UTF-8 bytes of the hex hash cut to 32, so only the first 32 hex
		// characters matter; Arrays.copyOf would zero-fill a shorter string.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32), "AES"),
				new IvParameterSpec(new byte[16]));
		return Base64.getEncoder().encodeToString(cipher.doFinal(link.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void sha256IsTheLowerHexDigestCutToTheBitsAsked() throws Exception {
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptLib.SHA256("abc", 256));
		// 128 bits keep the first 32 hex characters, at 4 bits each.
		assertEquals("ba7816bf8f01cfea414140de5dae2223", CryptLib.SHA256("abc", 128));
	}

	@Test
	public void linkLockedWithThePasswordHashOpensWithItAndNotWithAnother() throws Exception {
		String link = "http://streams.example/den/live.m3u8?token=\u00e9t\u00e9";
		String locked = lock(link, CryptLib.SHA256("open sesame", 256));
		assertEquals(link, new CryptLib().decrypt(locked, CryptLib.SHA256("open sesame", 256), ""));
		try {
			// A different hash gives a different key, and the test expects the padding check to
			// fail.
			new CryptLib().decrypt(locked, CryptLib.SHA256("open sesame!", 256), "");
			fail("a wrong key opened the link");
		} catch (BadPaddingException expected) {
		}
	}
}
