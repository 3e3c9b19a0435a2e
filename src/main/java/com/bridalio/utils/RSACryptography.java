package com.bridalio.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Checks pro-version keys: a key is text encrypted with the vendor's RSA private key, so only the
 * public key in the assets can open it. Without that asset nothing opens.
 */
public class RSACryptography {
	
	/**
	 * Reads an X.509 (DER) RSA public key from the assets; throws when the file is missing or is
	 * not such a key.
	 */
	public static PublicKey readPublicKeyFromAssetFile(Context context, String fileName) throws IOException, GeneralSecurityException {
		InputStream input = context.getAssets().open(fileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len;
			while((len = input.read(buffer)) != -1)
				bytes.write(buffer, 0, len);
		} finally {
			input.close();
		}
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes.toByteArray()));
	}
	
	/**
	 * Opens a Base64 key with the public key (RSA/ECB/PKCS1); null when it was not made with the
	 * matching private key or is not Base64.
	 */
	public static String decryptWithPublicKey(Context context, String encrypted, PublicKey key){
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
		} catch (GeneralSecurityException | IllegalArgumentException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
