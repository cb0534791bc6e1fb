/*
 * Each request code is a fixed base plus the constant's ordinal, so REQ_OCR.get() returns 0xf002;
 * reordering constants changes their codes.
 */
package com.garvarel.orchestra.core.extension;

public enum OrchestraXRequestCode {
	REQ_PERMISSON_RESULT,
	REQ_NFILTER,
	REQ_OCR,
	REQ_EFROM_WEB,
	REQ_START_DOCUZEN,
	REQ_SMS_SENT,
	REQ_FILECHOOSER,
	REQ_QR,
	REQ_CERTAPP,
	REQ_ALBUM_CROPPED,
	REQ_GALLERY;
	private static final int MY_REQ_BASE = 0x0000f000;

	public int get() {
		return MY_REQ_BASE + ordinal();
	}
}
