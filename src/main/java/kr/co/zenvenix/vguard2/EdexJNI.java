/*
 * Declares the engine's native entry points. VGuard creates a fresh instance for each call and,
 * except for the startup ContextCallHIGHT call, reloads the engine library and retries once on
 * UnsatisfiedLinkError.
 */
package kr.co.zenvenix.vguard2;

import android.content.Context;

class EdexJNI {
	public native String GetEngineStatus(int status);
	public native String GetScanAppList(Context context, int type);
	public native int GetScanFileCount(int type);
	public native int GetBreakTime();

	public native String ScanObjectsEx(int type, String param);
	public native String ScanObjectsThreadEx(int type);
	public native String SystemCheck(int type, String param);
	public native String NativeEncrypt(String data);
	public native String NativeDecrypt(String data, String key);	
	
	public native String ContextCallHIGHT(Context context, String enckey);
}
