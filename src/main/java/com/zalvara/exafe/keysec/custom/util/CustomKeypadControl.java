/*
 * Keeps one shared buffer of pressed keys, each byte XORed with a random mask byte for its
 * position, in static state that every instance reads and writes. append masks a key and records
 * it in both the working buffer and a backup, and backspace and restoreBuffer copy that backup
 * over the working buffer. exportTo XORs the mask off to get the plain bytes and copies them out,
 * and finish turns them into a string. reset wipes both buffers and draws a new mask. The masked,
 * pending and autoReset flags decide whether an export removes the mask and whether it wipes
 * everything afterwards.
 */
package com.zalvara.exafe.keysec.custom.util;

import com.zalvara.exafe.enc.common.crypto.CryptoHelper;

public class CustomKeypadControl {

	private static boolean ready = true;
	// Key buffer, stored XORed with the mask
	private static byte[] keyBytes = new byte[256];
	private static byte[] keyBackup = new byte[256];
	// Number of keys in the key buffer
	public static int length = 0;
	// Random mask XORed over the key buffer
	private static byte[] mask = new byte[256];
	// Save result of entire key value from the mixed key buffer
	private static String result = null;
	// Controller of keypad
	private static CustomKeypadControl instance = null;

	// Reset controller after processing the result of this controller
	public static boolean autoReset = true;
	// True once the mask has been removed from the key buffer
	public static boolean masked = false;
	// True while key input is in progress
	private static boolean pending = false;
	// Keypad security mode, checked against the license type
	public static int mode = 1;
	// Key bytes exported by exportTo
	public byte[] output;

	public static void setPending(boolean value) {
		pending = value;
	}

	public static boolean getPending() {
		return pending;
	}

	/**
	 * The mask is drawn only when the shared controller is first created, and again on every
	 * reset.
	 */
	public static CustomKeypadControl getInstance() {
		if (instance == null) {
			instance = new CustomKeypadControl();
			initMask(); // Set initial mask of key buffer
		}
		return instance;
	}

	public static void setMasked(boolean value) {
		masked = value;
	}

	public static void clearResult() {
		result = null;
	}

	public static void restoreBuffer() {
		System.arraycopy(keyBackup, 0, keyBytes, 0, length + 1);
	}

	// Reset mask of current key buffer and buffer
	public static void reset() {
		for (int i = 0; i < keyBytes.length; i++) {
			keyBytes[i] = 0;
			keyBackup[i] = 0;
		}
		length = 0;
		initMask();
	}

	// Generate initial mask of key buffer, one random byte for each place in it
	private static void initMask() {
		mask = new byte[keyBytes.length];
		CryptoHelper.createSecureRandom().nextBytes(mask);
	}

	// Export entire result of this controller to a given controller
	public void exportTo(CustomKeypadControl target) {
		// Only a false masked flag removes the mask, and while input is still pending the flag is
		// left false; for example, key byte 0x35 stored with mask byte 0xA0 is 0x95, and 0x95 ^
		// 0xA0 gives 0x35 again.
		if (!masked) {
			if (!getPending()) {
				masked = true;
			}
			// XOR with the mask again to remove it
			for (int i = 0; i < length; i++) {
				keyBytes[i] = (byte) (keyBytes[i] ^ mask[i]);
			}
		}

		// Copy entire key value
		target.output = new byte[length];
		System.arraycopy(keyBytes, 0, target.output, 0, length);

		// Reset this controller
		if (autoReset)
			reset();
	}

	private String text = "";
	public boolean active = true;
	public int index = 0;

	public int extra = 0;

	public void setText(String text) {
		this.text = text;
	}

	// Stores a pressed key, masked, in the key buffer
	public void append(String key) {
		// The key must be non-empty, and only its first byte is kept, so each call stores one
		// byte; length must stay below 256, the size of the buffers.
		byte[] buf = key.getBytes();

		keyBytes[length] = (byte) (buf[0] ^ mask[length]);
		keyBackup[length] = (byte) (buf[0] ^ mask[length]);
		System.arraycopy(keyBackup, 0, keyBytes, 0, length + 1);
		length++;
	}

	// Save entire process result and returns result of the key string pressed
	public String finish() {
		if (instance == null) {
			instance = new CustomKeypadControl();
		}
		instance.exportTo(instance);
		result = new String(instance.output);

		return result;
	}

	// Removes the last key from the key buffer
	public void backspace() {
		if (length > 0) {
			// Removing the only remaining key resets everything, including drawing a fresh mask.
			if (--length == 0) {
				reset();
			} else {
				System.arraycopy(keyBackup, 0, keyBytes, 0, length + 1);
			}
		}
	}
}
