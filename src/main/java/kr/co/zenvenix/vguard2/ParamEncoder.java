/*
 * URL-encodes values for server requests and turns byte pieces into a lowercase hex name. The two
 * configuration methods hand their input back unchanged.
 */
package kr.co.zenvenix.vguard2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes the values sent to the servers, and assembles and reads the pattern configuration.
 */
class ParamEncoder {

	/**
	 * A null value is encoded as the empty string. UTF-8 is a charset every Java platform must
	 * support, so the wrapped exception is not expected in practice.
	 */
	static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Joins the pieces of a file name as they are stored, in hex: they are not decoded here.
	 */
	static String buildName(byte[][] pieces) {
		StringBuilder sb = new StringBuilder();
		for (byte[] piece : pieces) {
			for (byte b : piece) {
				// Masking with 0xFF keeps negative bytes at two digits, e.g. -1 gives "ff" rather
				// than a sign-extended value. Pieces are appended in array order, and an empty
				// array gives "".
				sb.append(String.format("%02x", b & 0xFF));
			}
		}
		return sb.toString();
	}

	/** The configuration is kept plain: its text is the hash line and the body as they are. */
	static String decryptConfig(String content) {
		return content;
	}

	static String decodeContent(String content) {
		return content;
	}
}
