package com.bridalio.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 for encrypted channel links. The key is the first 32 UTF-8 bytes of the key
 * string (zero-padded when shorter), the IV the first 16 bytes of the IV string (so "" gives 16
 * zero bytes); cipher text is Base64.
 */
public class CryptLib {
	
	private Cipher cipher;
	
	public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	}
	
	/**
	 * A wrong key ends in BadPaddingException (or, rarely, text that is not the link); text that is
	 * not Base64 too. A null key gives InvalidKeyException.
	 */
	public String decrypt(String encryptedText, String key, String iv) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		if(key == null)
			throw new InvalidKeyException("No key");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 32), "AES"),
				new IvParameterSpec(Arrays.copyOf((iv == null ? "" : iv).getBytes("UTF-8"), 16)));
		byte[] data;
		try {
			data = Base64.decode(encryptedText, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new BadPaddingException("Not Base64");
		}
		return new String(cipher.doFinal(data), "UTF-8");
	}
	
	/**
	 * Lower-case hex SHA-256 of text, cut to length bits: 256 gives all 64 characters.
	 */
	public static String SHA256(String text, int length) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for(byte b : digest)
			sb.append(String.format("%02x", b & 0xff));
		return sb.substring(0, Math.min(sb.length(), length / 4));
	}
	
	public static String md5(String text){
		return Utils.md5(text);
	}
}
