/*
 * Encrypts and decrypts text with a 16-byte key that is made once per install and stored as Base64
 * in private preferences. encrypt draws a fresh 16-byte IV on every call, puts it before the
 * cipher text and Base64-encodes both. decrypt splits the first 16 bytes back off as the IV.
 * Callers get the key string from loadStr and pass that same string to both methods.
 */
package com.garvarel.orchestra.extension.util.face.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with a random IV put before the cipher text; text in and out is Base64.
 */
public class AES128Crypto {

	private static final String PREFERENCES = "AES128Crypto";
	private static final String KEY = "key";

	private final SecureRandom random = new SecureRandom();

	/**
	 * The key of this install: made at random on first use and kept in the app's private
	 * preferences.
	 */
	public String loadStr() {
		// The preferences come from the current application, because no Context is passed in.
		SharedPreferences preferences = ActivityThread.currentApplication()
				.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String key = preferences.getString(KEY, null);
		if (key == null) {
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			key = Base64.encodeToString(bytes, Base64.NO_WRAP);
			// commit writes synchronously, so the key is stored before it is returned and used.
			preferences.edit().putString(KEY, key).commit();
		}
		return key;
	}

	public String encrypt(String key, String plain) throws Exception {
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		// The output is 16 IV bytes followed by the cipher text. For example, 5 bytes of plain
		// text pad to one 16-byte block, which makes 32 bytes, or 44 characters after Base64.
		byte[] out = new byte[iv.length + cipherText.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String key, String text) throws Exception {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(in, 16));
		// Decrypts from offset 16, just past the IV, for the rest of the decoded input.
		return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key string is Base64-decoded into raw bytes, and 16 bytes give AES-128.
		cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
