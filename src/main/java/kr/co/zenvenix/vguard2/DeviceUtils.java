/*
 * Static helpers that report the active network type, format the local time, fetch and parse an
 * app scan list through the native bridge, hash strings with MD5, delete files through the media
 * provider and derive a 16-hex-digit device id. Only getScanAppList stores a context into the
 * shared appContext field, and parseScanResult then prefers that stored context over its own
 * argument, so the scan list call is expected to run first. getDeviceId first asks
 * isDeviceIdAvailable, then picks one of three UUID sources by SDK level and folds the 32-digit
 * UUID into 16 digits. deleteMediaFile relies on getMediaUri to find or create the provider row
 * for a path.
 */
package kr.co.zenvenix.vguard2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

class DeviceUtils {
	/**
	 * Set from the first non-null context passed to getScanAppList and never cleared;
	 * parseScanResult reads it in preference to its own argument.
	 */
	private static Context appContext = null;
	
	/**
	 * 네트워크 상태 체크
	 *
	 * 0 : UNKNOWN
	 * 1 : WIMAX
	 * 2 : MOBILE
	 * 3 : WIFI
	 */
	public static int getNetworkType(Context context){
		if(context == null){
			System.err.println("Can't found context, return error");
			return 0;
		}//if(context == null)
		
		// Each flag stays false if its NetworkInfo is null, or if the lookup throws a
		// NullPointerException, for example when getSystemService returns null.
		boolean	connect_mobile	= false;
		boolean	connect_wifi	= false;
		boolean connect_wimax	= false;
		
		try{
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo wimax = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if (mobile != null){
				connect_mobile = mobile.isConnected();
			}
			if (wimax != null){
				connect_wimax = wimax.isConnected();
			}
			if (wifi != null){
				connect_wifi = wifi.isConnected();
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}

		// Priority is mobile, then WiMAX, then Wi-Fi, so a device connected to both mobile and
		// Wi-Fi reports 2, not 3.
		if (connect_mobile == true) { // 3G & LTE network
			return 2;
		}//if (connect_mobile == true) // 3G & LTE network
		else if (connect_wimax == true) { // WIMAX network
			return 1;
		}//if (connect_wimax == true) // WIMAX network
		else if (connect_wifi == true) { // WIFI network
			return 3;
		}//if (connect_wifi == true) // WIFI network
		else {
			return 0;
		}//else //Unknown network
	}//public int getNetworkType(Context context)
	
	public static String getCurrentDateTime() {
		Date date = new Date();
		// A formatter is built per call rather than shared, since SimpleDateFormat is not
		// thread-safe; the result is local time with no zone marker.
		SimpleDateFormat iso8601Format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return iso8601Format.format(date);
	}// public static String getCurrentDateTime()
	
	public static String getScanAppList(Context context, int  scan_feature){
		String scan_list = "";
		
		// A null context is accepted only when an earlier call already stored one; otherwise the
		// empty string is returned.
		if(appContext == null) {
			if(context == null)
				return scan_list;
			else
				appContext = context;
		}//if(appContext == null)
		
		try{
			scan_list = new EdexJNI().GetScanAppList(appContext, scan_feature);
			// The last character of a non-empty native result is dropped, so a five-character
			// result becomes its first four; an empty result is returned unchanged.
			if (scan_list.length() > 0)
				scan_list = scan_list.substring(0, scan_list.length()-1);
		}
		catch (NullPointerException e){
			Log.e("EXCEPTION", "GetAppList NullPointerException"); 
			e.printStackTrace();
			
		} 
		catch (UnsatisfiedLinkError e) {
			Log.e("EXCEPTION", "GetAppList UnSatisfiedLinkError");
			
			// After an UnsatisfiedLinkError the engine library is loaded and the native call
			// retried once; a second failure or a null result here is not caught and reaches the
			// caller.
			DeviceHelper.loadEngineLibrary(appContext);
			
			scan_list = new EdexJNI().GetScanAppList(appContext, scan_feature);
			if (scan_list.length() > 0)
				scan_list = scan_list.substring(0, scan_list.length()-1);
		}
		

		return scan_list;
	}// public static String getScanAppList(Context context, int scan_feature)
	
	public static String md5(String in) {
		String result = "";
		// Null and empty input both give an empty string instead of a digest.
		if(in == null || in.equals(""))
			return result;
		
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes encodes with the platform default charset, so the digest depends on it for
            // non-ASCII input.
            digest.update(in.getBytes());
            byte messageDigest[] = digest.digest();
            
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(String.format("%02x", (char)messageDigest[i] & 0xFF));
            result = hexString.toString(); 
        } catch (NoSuchAlgorithmException e) {
        	System.out.println("make md5");
            e.printStackTrace();
        } 
        
        return result;
    }
	
	/**
	 * @param sPath		absolute file path
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	public static boolean deleteMediaFile(Context context, String sPath) {
		// Returns false for missing arguments, when no provider row can be found or created, or
		// when the update or delete throws.
		if( context == null || sPath == null || sPath.equals("") ) {
			return false;
		}//if( context == null || sPath == null || sPath.equals("") )
		
		boolean result = false;
		Uri urifile = getMediaUri(context, sPath);
		if( urifile != null ) {
			try {
				ContentValues values = new ContentValues();
				// The row's media type is rewritten first, then the row is deleted through the
				// same URI.
				values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 4);
				context.getContentResolver().update(urifile, values, null, null);
				context.getContentResolver().delete(urifile, null, null);
				
				// Success means both calls returned without throwing; the row counts they return
				// are not checked.
				result = true;
			} catch (Throwable t) {
				result = false;
			}//catch (Throwable t)
		}//if( urifile != null )
		
		return result;
	}// public boolean deleteMediaFile(String sPath)

	/**
	 * Queries the external-volume Files table for the row whose DATA equals the path; if found,
	 * its URI is built from its _ID, otherwise a row holding only the path is inserted and the
	 * insert's URI returned. Any exception yields null.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Uri getMediaUri(Context context, String sPath) {
		if( context == null || sPath == null || sPath.equals("") ) {
			return null;
		}//if( context == null || sPath == null || sPath.equals("") )
		
		Uri uri = null;
		try {
			ContentResolver cr = context.getContentResolver();
			if( cr == null )
				return uri;
			
			Uri volumeUri = MediaStore.Files.getContentUri("external");
			
			String[] proj = new String[]{ MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA };
			String name = MediaStore.MediaColumns.DATA;
			Cursor c = cr.query(volumeUri, proj, name+" = ? ", new String[]{sPath}, MediaStore.Files.FileColumns._ID);

			if( c != null ) {
				try {
					// Rows are sorted by _ID, so with several matches the lowest _ID is used, and
					// only if its DATA equals the path exactly; otherwise uri stays null.
					if(c.getCount() > 0) {
						c.moveToFirst();
						String cur_fn = c.getString(c.getColumnIndex(name));
						if(cur_fn.equals(sPath)) {
							// 이미 운영중에 등록된 데이터이다. 
							long lid = c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
							uri = MediaStore.Files.getContentUri("external", lid);
						}//if(cur_fn.equals(sPath))
					}//if(c.getCount() > 0)
					else {
						// 기존에 등록된 데이터가 아닐 경우 새로 추가 한다.
						ContentValues v = new ContentValues();
						v.put(MediaStore.MediaColumns.DATA, sPath);
						uri = cr.insert(MediaStore.Files.getContentUri("external"), v);
					}//else
				} catch (Throwable t) {
					uri = null;
				}//catch (Throwable t)
				finally {
					// The cursor is closed whether the lookup or the insert succeeds or throws.
					c.close();
					c = null; 
				}//finally
			}//if( c != null )
		} catch (Throwable t) {
			uri = null;
		}//catch (Throwable t)
		return uri;
	}// private Uri getMediaUri( String sPath )

	@SuppressLint("NewApi")
	public static boolean isDeviceIdAvailable(Context context){
			
		// From Android O on, an id counts as available if a serial was saved earlier or
		// READ_PHONE_STATE is granted now, the two inputs getFallbackUuid can use; below O it is
		// always true. context must be non-null on O and later.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			boolean device_id = DeviceSettings.getSavedSerial() != null && !DeviceSettings.getSavedSerial().equals("");
			
			int permissionCheck = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			boolean gps_permission = (permissionCheck == PackageManager.PERMISSION_GRANTED);
			
			return device_id || gps_permission;
		}
		else{
			return true;
		}
		
	}//public static boolean isDeviceIdAvailable(Context context)
	
	

	@SuppressWarnings("deprecation")
	public static String getDeviceId( Context context ) {
		if( !isDeviceIdAvailable(context) ) {
			return null;
		}
		else {
			String deviceId = null;
			try{
				// Three sources by SDK level: below Gingerbread a UUID from telephony ids and
				// ANDROID_ID, up to O one from Build.SERIAL, from O on one from the current or
				// saved serial; each yields 32 hex digits with dashes removed.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {		
					TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	
					final String tmDevice, tmSerial, androidId;
					// Prefixing "" turns a null value into the text "null", so the hash codes
					// below never see null.
					tmDevice = "" + tm.getDeviceId();
					tmSerial = "" + tm.getSimSerialNumber();
					androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

					UUID uuid = new UUID((long)androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
					deviceId = uuid.toString().replace("-", "");
				}//if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) 
				else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					deviceId = getSerialUuid(context);
				}//else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) 
				else{//if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					deviceId = getFallbackUuid(context);
				}
				
				// The 32 hex digits are split into eight 4-digit groups, each parsed as an int
				// from 0 to 0xffff.
				int[] idInt = new int[8];
				
				for(int i=0; i<deviceId.length(); i+=4){
					if( i == 0 ){
						idInt[0] = Integer.parseInt(deviceId.substring(0, 4), 16);
					} else {
						idInt[i/4] = Integer.parseInt(deviceId.substring(i, i+4), 16);
					}//else
				}//for
				
				// Group k is XORed with group k+4, folding 32 digits into 16; groups 1234 and 00ff
				// give 12cb.
				deviceId = 	String.format("%04x%04x%04x%04x", 
						idInt[0]^idInt[4], 
						idInt[1]^idInt[5], 
						idInt[2]^idInt[6], 
						idInt[3]^idInt[7]);
			}
			catch(NullPointerException e)
			{
				// A null UUID from the helpers fails at deviceId.length() and lands here, so the
				// method returns null.
				e.printStackTrace();
				deviceId = null;
			}
			
			return deviceId;
		}//if( !isDeviceIdAvailable() )
		
	}// public String getDeviceId()
	
	public static ArrayList<ScanItem> parseScanResult(Context context, String scanResult) {
		int fileCount = 0;
		ArrayList<ScanItem> list = new ArrayList<ScanItem>();
		// The stored appContext, when present, is used for the package manager lookup instead of
		// the argument.
		if(appContext != null) {
			context = appContext;
		}//if(appContext != null)
		
		if(scanResult != null && !scanResult.equals("")) {
			try {
				// Each line is read as comma-separated fields name, path and a third value; the
				// loop stops before the last line, so with three lines only the first two are
				// parsed.
				String[] lines = scanResult.split("\\n");
				for(int i=0; i<lines.length-1; i++) {
					String path = lines[i].split(",")[1];
					// Paths outside the three package directories keep their reported name and get
					// flag "0".
					if(!path.startsWith("/data/app/") && !path.startsWith("/system/app/") && !path.startsWith("/mnt/asec/")) {
						list.add(new ScanItem(lines[i].split(",")[0], lines[i].split(",")[1], lines[i].split(",")[2], "0"));
					}//if not an installed package path
					else {
						// Paths inside them are read as archives: the archive's package name
						// replaces the reported one, or "FILE" when it cannot be parsed, and the
						// item gets flag "1".
						PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
						String packageName = "FILE";
						if(info != null) {
							packageName = info.packageName;
						}//if(info != null)
						if(!packageName.equals(lines[i].split(",")[0])) {
							lines[i].split(",")[0] = packageName;
						}
						list.add(new ScanItem(packageName, lines[i].split(",")[1], lines[i].split(",")[2], "1"));
						fileCount++;
					}//else
				}//for
			}
			catch(Exception e) {
				// A line with fewer than three fields throws and stops the loop; the list built up
				// to that point is returned.
				System.err.println("Fail to make re-processing scanresult, return empty ArrayList");
			}
		}//if(scanResult != null && !scanResult.equals(""))
		
		return list;
	}// public static ArrayList<ScanItem> parseScanResult(Context context, String scanResult)
	
	/**
	 * Lowercases Build.SERIAL and uses its hash code for both UUID halves: the high 64 bits are
	 * the sign-extended hash, the low 64 bits the hash shifted left 32 and ORed with the
	 * sign-extended hash. Returns null if anything throws.
	 */
	@SuppressLint("NewApi")
	private static String getSerialUuid(Context context){
		String UUID = null;
		
		try{
			  String m_szAndroidID = Build.SERIAL.toLowerCase(Locale.getDefault());
				
			  UUID uuid = new UUID( (long)m_szAndroidID.hashCode(), ((long)m_szAndroidID.hashCode() << 32) | m_szAndroidID.hashCode());
			  UUID = uuid.toString().replace("-", "");
			  
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return UUID;
		
	}//private static String getSerialUuid()
	
	/**
	 * Uses Build.getSerial when READ_PHONE_STATE is granted, otherwise the saved serial, and
	 * returns the dash-free name-based UUID of its bytes, so the same serial always maps to the
	 * same id. A null saved serial throws inside the try and yields null.
	 */
	@SuppressLint("NewApi")
	private static String getFallbackUuid(Context context){
		
		String UUID = null;
		System.err.println("generated uuid for above And 8.0");
		
		try{
			int permissionCheck;
			String serial = "";
			permissionCheck = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			
			if(permissionCheck == PackageManager.PERMISSION_GRANTED){
				serial = Build.getSerial().toLowerCase(Locale.getDefault());
				// Saving the serial lets later calls still derive the same id, and lets
				// isDeviceIdAvailable return true, if the permission is later withdrawn.
				DeviceSettings.saveSerial(serial);
			}
			else{
				serial = DeviceSettings.getSavedSerial();
			}
			
			UUID = java.util.UUID.nameUUIDFromBytes(serial.getBytes()).toString().replace("-", "");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return UUID;
		
	}
}//class DeviceUtils
