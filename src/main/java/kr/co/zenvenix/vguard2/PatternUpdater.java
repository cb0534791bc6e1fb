/*
 * Keeps a local set of pattern and engine files in the app's data directory matched to a
 * server-issued configuration list. The configuration arrives as one encrypted file, which
 * checkState decrypts, checks against a leading SHA-256 and rewrites as a plain CSV list.
 * syncPatternFiles and checkLicense then walk that list, download missing or mismatched entries
 * over HTTP and re-verify each file's SHA-256. runPatternCheck drives an update and then either
 * backs the fresh set up into a cache folder or restores the cached set through
 * rollbackPatternFiles. The device hash, package name and data path are set first, because every
 * request and file path depends on them.
 */
package kr.co.zenvenix.vguard2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * The device hash is static, so it is computed once and shared by all instances; dataDirPath and
 * packageName are per instance and stay null until a Context is supplied.
 */
class PatternUpdater {
	public static String symFileName = "dexsym.zip";
	public static String cfgFileName = "dexcfg.zip";
	public static String skyDbxFileName = "dexsky.dbx";
	public static String skyIniFileName = "dexsky.ini";
	public static String verFileName = "dexver.zip";
	public static String skyDbaFileName = "dexsky.dba";
	public static String libFileName = "libedex.so";
	public static String preCfgFileName = "dexprecfg.zip";
	public static String pubFileName = "dexpub.zip";
	private static String smsFileName = "dexsms.zip";
	
	/**
	 * Cached result of computeMachineId, sent as the MID header on every download.
	 */
	private static String deviceHash;
	private String packageName;
	private String dataDirPath;
	
	// Update URL
	private static String updateUrl = "http://" + VGuard.m_UpdateDomain + ":" + Integer.toString(VGuard.m_UpdatePort) + "/PatternServer/update.jsp";
	/**
	 * Both URLs are built once from VGuard settings when the class loads; the constructors may
	 * overwrite them for every instance, since they are static.
	 */
	private static String updateCheckUrl = "http://" + VGuard.m_UpdateDomain + ":" + Integer.toString(VGuard.m_UpdatePort) + "/PatternServer/updatecheck.jsp";
	
	// 설정 파일 이름을 구성하는 바이트 조각
	private static final byte[][] encodedSuffixParts = {
				{100, 101},
				{120, 99},
				{102, 103},
				{72, 97},
				{115, 104}
	};

	/**
	 * Without a Context, dataDirPath and packageName stay null, so checkLicense or runPatternCheck
	 * must run before downloadFile or syncPatternFiles is used.
	 */
	public PatternUpdater() {
		if(VGuard.m_UpdateDomain.equals("update.vendor.example")) {
			updateUrl = "http://update.vendor.example:8080/PatternServer/update.jsp";
			updateCheckUrl = "http://update.vendor.example:8080/PatternServer/updatecheck.jsp";
		}
	}
	
	public PatternUpdater(Context context) {
		if(VGuard.m_UpdateDomain.equals("update.vendor.example")) {
			updateUrl = "http://update.vendor.example:8080/PatternServer/update.jsp";
			updateCheckUrl = "http://update.vendor.example:8080/PatternServer/updatecheck.jsp";
		}
		
		if(context != null) {
			// 컨텍스트로부터 패키지명과 기기값을 알아낸다.
			dataDirPath = context.getApplicationInfo().dataDir+"/";
			
			// The hash is only computed when absent, so later instances reuse the first device's
			// value.
			if(deviceHash == null || deviceHash.length() == 0) {
				deviceHash = computeMachineId(context);
			}
			dataDirPath = context.getApplicationInfo().dataDir+"/"; //패턴 파일 저장 경로(Cache 포함)	
			// For the "SDK" product name the host app's package is reported; otherwise the product
			// name itself is sent as PKG.
			if(VGuard.productName.equals("SDK"))
				packageName = context.getApplicationContext().getPackageName();
			else
				packageName = VGuard.productName;
		}		
	}
	
	/**
	 * Returns 0 on failure, 1 when the set is valid and something was downloaded, and 2 when it is
	 * valid and nothing needed downloading. cfgtype 88453 uses the pre-config list and 88454 uses
	 * the main list; any other value returns 0.
	 */
	private int syncPatternFiles(Context context, String license, int cfgtype, boolean bno_sms){
		BufferedReader br = null;
		
		String fileName;
		int patternPreCfgCheck = 0;
		int hdrNum = 0;
		
		int retVal = 1;
		
		if(context == null)
			return 0;
		
		if(license == null || license.equals(""))
			return 0;
		
		LogReporter lr = new LogReporter();
		String errorMsg="";
		
		byte patternFileNum=0;
		int engineNum = 0;
		
		try {
			//패턴 파일 목록을 수신하기 위해 사용하는 사전 정의된 파일 이름
			
			if (cfgtype == 88453) {
				// verifyPatternFiles downloads the encrypted list and, through checkState, writes
				// the decrypted pre-config list to dataDirPath before it is opened here.
				if (verifyPatternFiles(88456, license)) {
					Log.d("Precfg파일 다운로드", "완료");
					
					br = new BufferedReader(new FileReader(dataDirPath + preCfgFileName));
				} else
					return 0;
			} else if (cfgtype == 88454) {
				System.err.println("[VGuard-MFCheck] CheckingPhase - Update");
				
				if (verifyPatternFiles(88455, license)) {
					// 패턴 목록 로딩
					Log.d("cfg파일 다운로드", "완료");
					
					br = new BufferedReader(new FileReader(dataDirPath + cfgFileName));
				} else
					return 0;
			} else {
				System.out.println("Update Mode value is invalid");
				return 0;
			}			
					
			// The counters are reset before parsing, so the final check only sees what this list
			// contains.
			patternFileNum=0;	
			patternPreCfgCheck = 0;
			hdrNum = 0;
			retVal = 1;
			engineNum = 0;
			
			String line1= "";
			for (int i = 0 ; i < 4 ; i++ ){
				line1 = br.readLine();
				if(i == 0){
					if(DeviceHelper.isHashMatch(line1))
						hdrNum++;
				}
			}
			//Line 5 부터는 패턴 파일 목록
			for (;;) {
				String line = br.readLine();
				
				if (line == null)// EOF
					break;

				// Each entry is "name,...,...,sha256"; only field 0 and field 3 are used.
				String[] dexfields = line.split(",");
				
				// 파일명과 함께 파일의 정상성과 패턴엔진의 업데이트를 위해 Hash를 검사한다.
				if(dexfields.length < 4 || dexfields[0].startsWith("dex") == false || !isPlainFileName(dexfields[0])){
					retVal = 0;
					break;
				}
				
				// Entries are counted before the mode filter below, so the totals reflect the
				// whole list even when files are skipped.
				if(dexfields.length >= 4 && (dexfields[0].equals("dexsym.zip") || dexfields[0].equals(skyDbaFileName)))
					patternPreCfgCheck++;
				
				if(dexfields[0].equals(DeviceHelper.getEngineFileNameAlt()) || dexfields[0].equals(DeviceHelper.getEngineFileName()))
					engineNum++;
					
				// Entries filtered out by mode are neither downloaded nor hash-checked.
				if(shouldProcessFile(cfgtype, dexfields[0], bno_sms) == false) continue;
					
				File file = null;
				fileName = dexfields[0];
				// Any name containing "dexsky.db" is skipped here, so neither the dba nor the dbx
				// copy is fetched; both are produced later by copying the engine files.
				if(fileName.contains("dexsky.db"))
					continue;
				else
					file = new File(dataDirPath + fileName);				

				// patternFileNum counts download attempts, missing files and hash mismatches
				// alike; a nonzero count later triggers the result report and the engine copy.
				if(!file.exists()) {
					byte idx=0;
					++patternFileNum;
					//파일이 없을 경우 다운로드를 두번까지 시도한다.
					for(idx=0; idx<2; idx++) {
						//해당 파일을 다운로드 한다.
						if(downloadFile(dexfields[0], license)) {
							//다운로드 과정에서 예외가 없을 경우 Loop를 빠져나간다.
							break;
						}
					}
					
					//두번 다운로드를 시도했지만 모두 실패한 경우
					if(idx==2){
						// A failed download does not stop the loop, so later entries are still
						// processed and errorMsg keeps only the last failure.
						retVal = 0;
						errorMsg = "Download "+dexfields[0]+" Error!";
					}
				}
				
				// computeFileHash returns an empty string for a file that cannot be read, which
				// never equals field 3, so a file still missing here is fetched again.
				String sha256 = computeFileHash(dataDirPath + fileName, "SHA-256");
				
				//해시가 다르면 다시 다운로드 한다.
				if(dexfields[3] != null && !dexfields[3].equals(sha256)){
					// This is a second pair of attempts for a file present but stale; a missing
					// file can therefore get up to four downloads.
					++patternFileNum;
					 byte idx = 0;
					
					for(idx=0; idx<2; idx++) {
						if(downloadFile(dexfields[0], license)) {
							break;
						}
					}
					
					if(idx==2){
						retVal = 0;
						errorMsg = "Different"+dexfields[0]+"SHA Error!";
					}
				}
				
				// 패턴 파일 무결성 검사
				sha256 = computeFileHash(dataDirPath + dexfields[0], "SHA-256");
				
				// This final hash check decides success for the entry, whatever the download
				// results were.
				if(dexfields[3] != null && !dexfields[3].equals(sha256)){
					retVal = 0;
					errorMsg = "Different "+dexfields[0]+"SHA-256 Error!";					
				}
			}
			
			// Only main-list updates are reported, and only when something failed or changed; a
			// pass that downloaded nothing sends no report.
			dataDirPath = context.getApplicationInfo().dataDir+"/";
			
			// 실패했거나 새로 받은 파일이 있으면 결과를 보고한다.
			if(cfgtype == 88454 && (retVal == 0 || patternFileNum != 0))
				lr.reportResult(retVal, license, deviceHash, packageName, retVal == 0 ? errorMsg : "SUCC");

		} catch (MalformedURLException e) {
			// Every exception path forces failure, but the structural check below still runs on
			// whatever counts were gathered before the exception.
			System.out.println("update err 1");
			if(cfgtype == 88454)
				lr.reportResult(0, license, deviceHash, packageName, ":"+e.getMessage());
			retVal = 0;

		} catch  (FileNotFoundException e) {
			System.out.println("update err 2");
			retVal = 0;
			if(cfgtype == 88454)
				lr.reportResult(0, license, deviceHash, packageName, ":"+e.getMessage());

		} catch (IOException e) {
			System.out.println("update err 3");
			e.printStackTrace();
			retVal = 0;
			if(cfgtype == 88454)
				lr.reportResult(0, license, deviceHash, packageName, ":"+e.getMessage());

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("update err 4");
			if(cfgtype == 88454)
				lr.reportResult(retVal, license, deviceHash, packageName, ":"+e.getMessage());
			retVal = 0;

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					System.out.println("update err 5");
					e.printStackTrace();
				}
			}
		}
		// A valid set needs exactly one matching header, exactly two of dexsym.zip and dexsky.dba,
		// and exactly two engine entries; duplicates push a count past its target and fail.
		if(	(patternPreCfgCheck == 2) &&
				(engineNum == 2) &&
				(hdrNum==1) ){
		// The version file is written only after a fully successful main update; a version
		// starting with "*" is not recorded.
		if(cfgtype == 88454 && retVal==1) {
			String verInfo = "";
			// 패치 후 로컬라이징된 버전이 있다면 기록.
			try {
				VersionChecker verChecker = new VersionChecker(context);
				verInfo = verChecker.getVersion();
				
				if(verInfo.startsWith("*") == false) {
						writeVersionFile(verInfo);
				}
			} catch (Exception e1) {
				System.out.println("Version Write error");
			}
		}
		
		//엔진 파일을 dba/dbx 이름으로 복사한다.
		if( retVal != 0 && patternFileNum != 0){
			// Copying the engine binaries to the dba and dbx names is what supplies the files
			// skipped during download; it runs only when something was downloaded.
			String dexBinEngine = dataDirPath + DeviceHelper.getEngineFileName();
			String dexBinSky = dataDirPath + DeviceHelper.getEngineFileNameAlt();
			String dexDbaEngine = dataDirPath + skyDbaFileName;
			String dexDbxEngine = dataDirPath + skyDbxFileName;
			int engineDbaCheckRes = -1;
			int engineDbxCheckRes = -1;
			
			if(new File(dexBinEngine).exists() && !dexBinEngine.equals(dexDbaEngine))
			{
				engineDbaCheckRes = copyFile(dexBinEngine, dexDbaEngine);
			}
			
			if(new File(dexBinSky).exists() && !dexBinSky.equals(dexDbxEngine))
			{
				engineDbxCheckRes = copyFile(dexBinSky, dexDbxEngine);
			}
					
			System.err.println("Filecopy Engine1 result "+ Integer.toString(engineDbaCheckRes));
			System.err.println("Filecopy Engine2 result "+ Integer.toString(engineDbxCheckRes));
			
			// A copy result of 0 means a copy was attempted and failed; -1 means no copy was
			// needed, which is not an error.
			if(engineDbaCheckRes == 0 || engineDbxCheckRes == 0)
				return 0;
		}
			
			// Returning 2 tells runPatternCheck that no cache backup is needed.
			if(retVal == 1 && patternFileNum == 0)
				return 2;
		} else {
			// After a failed pre-config pass the decrypted pre-config list is removed so it is not
			// reused.
			if(cfgtype == 88453) {
				File preCfg = new File(dataDirPath + preCfgFileName);

				if(preCfg.exists())
					preCfg.delete();
			}
			
			retVal = 0;
		}
		return retVal;			
	}	
	
	/**
	 * Streams the server's response into dataDirPath+filename and returns true only if the whole
	 * body was read; it can still throw if closing the streams fails.
	 */
	public boolean downloadFile(String filename, String license) throws IOException {
		HttpURLConnection con = null;
    	InputStream is = null;
    	FileOutputStream fos = null;
    	
    	// Rejecting names with separators or dot segments keeps the output file inside
    	// dataDirPath.
    	if(filename == null || filename.equals("") || !isPlainFileName(filename)) {
    		System.err.println("Can't download file!");
    		return false;
    	}
    	
    	if(license == null || license.equals(""))
    		return false;
    	
    	try {
    		URL url = new URL(updateUrl+"");
    		
	    	con = (HttpURLConnection)url.openConnection();
	    	
		    // The timeouts are in milliseconds, roughly 3 seconds to connect and 5 seconds per
		    // read.
		    con.setConnectTimeout(3072);
		    con.setReadTimeout(5120);
		    con.setDoOutput(true);
		    con.setInstanceFollowRedirects(true);
		    con.setRequestProperty("Connection", "close");
		    // License, file name, device hash and package are all passed as request headers
		    // encoded by ParamEncoder.encode, not in the URL or body.
		    con.setRequestProperty("KEY", ParamEncoder.encode(license));
		    // precfg 파일은 cfg 파일 이름으로 요청한다.
		    if(filename.equals(preCfgFileName)){
		    	con.setRequestProperty("FILE", ParamEncoder.encode(cfgFileName));
		    } else
		    	con.setRequestProperty("FILE", ParamEncoder.encode(filename));
		    con.setRequestProperty("MID", ParamEncoder.encode(deviceHash));// machine ID
		    con.setRequestProperty("PKG", ParamEncoder.encode(packageName));
		    	
		    // The output file is created and truncated before the response is opened, so a failed
		    // request leaves an empty or partial file; callers check the length or the hash
		    // afterwards.
		    fos = new FileOutputStream(new File(dataDirPath+filename));
			is = con.getInputStream();
			byte[] buffer = new byte[8192];
				
			for (;;) {
				int count = is.read(buffer);
				
				// EOF
				if(count == -1)
					break;
	
				// Each chunk is flushed as it arrives, so the file on disk grows with the
				// download.
				fos.write(buffer, 0, count);
				fos.flush();
			}
    	} catch (IOException e) {
    		// a timeout or an error answer fails this try, so that the caller can try again
    		e.printStackTrace();
    		return false;
    	} finally {
	        if (con != null) { 
	        	con.disconnect(); 
	        }
	        
			if (fos != null) {
				fos.close();
			}
			
			if(is != null)
				is.close();
		}
    	
    	return true;
	}	
	
	// 설정파일 읽기 모드와 어떤 파일을 제외하고 다운로드 할 것인지에 대한 모드를 주입 받는다.
	private boolean shouldProcessFile(int cfgtype, String parsedFileName, boolean bno_sms) {
		// Decides whether an entry is fetched in the given mode. 88453 keeps only names
		// DeviceHelper.isDbFileName accepts; 88454 drops only dexsms.zip when bno_sms is set and
		// drops every "dexsms" name otherwise; any other mode keeps everything.
		boolean retValue = true;
		if(parsedFileName == null || parsedFileName.equals("")) {
			retValue = false;
		} else if(cfgtype == 88453) {
			if(!DeviceHelper.isDbFileName(parsedFileName)) {
				retValue =false;
			}
		} else if(cfgtype == 88454) {
			if(bno_sms) {
				if(parsedFileName.equals(smsFileName))
					retValue = false;
			} else{
				if(parsedFileName.startsWith("dexsms"))
					retValue = false;
			}
		}
		return retValue;
	}
	
	/**
	 * Builds a 32-character hex id from the lower-cased Build.SERIAL and ANDROID_ID; it returns
	 * null if anything throws.
	 */
	@SuppressLint("NewApi")
	private String buildDeviceId(Context context){
		String devId = null;
		
		try{
			String DevSN = Build.SERIAL.toLowerCase(Locale.getDefault());
			// Concatenating with "" turns a null ANDROID_ID into the text "null" rather than
			// throwing.
			String AndroidID = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			// ANDROID_ID's hash fills the high 64 bits, and the serial's hash is placed in both
			// halves of the low 64 bits.
			UUID utemp = new UUID(AndroidID.hashCode(), ((long)DevSN.hashCode() << 32) | DevSN.hashCode());
			devId = utemp.toString().replace("-", "");
		}catch (Exception e){
			e.printStackTrace();
		}
		return devId;
	}
	
	/**
	 * Reduces a 32-hex-digit UUID string to 16 hex digits. For example, with groups 0x1234 and
	 * 0x00ff in positions 0 and 4, the first output group is 0x1234 ^ 0x00ff = 0x12cb, formatted
	 * as "12cb".
	 */
	public String computeMachineId(Context context) {
		String result = null;
				
		try{
			String str = "";
	
			// Below API 9 the id comes from the telephony device id, SIM serial and ANDROID_ID;
			// otherwise buildDeviceId is used.
			if(Build.VERSION.SDK_INT < 9)
			{
				TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				
				String tmDevice, tmSerial,androidId;
				tmDevice = "" + tm.getDeviceId();			
				tmSerial = "" + tm.getSimSerialNumber();
				androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				
				UUID utemp = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
				
				
				str = utemp.toString().replace("-", "");
			}
			else
			{
				str = buildDeviceId(context);
			}
			
			// A dash-free UUID gives 32 characters, so tempBuf holds eight 16-bit values, each
			// from 0 to 0xffff.
			int tempLen = str.length();
			int[] tempBuf = new int[tempLen/4];
			int tempValue=0;
			
			// 숫자로 읽기 위해 분리 합니다.
			for ( int i = 0 ; i < tempLen ; i=i+4 ) {
				if(i == 0) {
					tempValue = Integer.parseInt(str.substring(0, 4),16);
				}
				else {
					tempValue = Integer.parseInt(str.substring(i, i+4),16);
				}
				tempBuf[i/4] = tempValue;
			}
			
			// 앞쪽 절반과 뒤쪽 절반을 XOR 합니다.
			int tempA1 = tempBuf[0] ^ tempBuf[0+4];
			int tempA2 = tempBuf[1] ^ tempBuf[1+4];
			int tempA3 = tempBuf[2] ^ tempBuf[2+4];
			int tempA4 = tempBuf[3] ^ tempBuf[3+4];
			
			// Each XOR of two 16-bit values fits in four hex digits, so the result is always 16
			// lowercase characters.
			result = String.format("%04x%04x%04x%04x",tempA1,tempA2,tempA3,tempA4);		
			
		}catch(NullPointerException e){
			e.printStackTrace();
			// A null id from buildDeviceId surfaces here as a NullPointerException and yields a
			// null hash.
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Returns 1 only if the decrypted pre-config list is well formed and its pubFileName entry is
	 * present with a matching SHA-256; otherwise 0. The pre-config file is deleted afterwards in
	 * every case.
	 */
	public int checkLicense(Context context, String license){
		if(context == null) return 0;
		
		if(license == null || license.equals("")) return 0;
		
		if(deviceHash == null || deviceHash.length() == 0)
			deviceHash = computeMachineId(context);
		
		dataDirPath = context.getApplicationInfo().dataDir+"/"; //패턴 파일 저장 경로(Cache 포함)
		
		if(VGuard.productName.equals("SDK"))
			packageName = context.getApplicationContext().getPackageName();
		else
			packageName = VGuard.productName;
		
		BufferedReader br = null;
		int readhdrNum = 0;
		int patternFileNum=0; // 기능성 파일(dexsym.zip / dexsky.dba) 개수
		int engienNum=0;
		int retValue =1;
		try {
			System.err.println("[VGuard-MFCheck] CheckingPhase - LicenseCheck");
			// verifyPatternFiles with 88456 writes the decrypted pre-config list into dataDirPath
			// before it is read.
			if (verifyPatternFiles(88456, license)) {
				Log.d("Precfg for Pubkey파일 다운로드", "완료");
				
				br = new BufferedReader(new FileReader(dataDirPath + preCfgFileName));
			}else
				return 0;
			String line = "";
			for (int i = 0 ; i < 4 ; i++ ){
				line = br.readLine();
				if(i == 0){
					if(DeviceHelper.isHashMatch(line))
						readhdrNum++;
				}
			}
			
			// Every entry is counted, but only the pubFileName entry is downloaded and verified;
			// the others are ignored.
			while ((line = br.readLine()) != null) {
				String[] dexfields = line.split(",");
				
				if(dexfields.length < 4 || dexfields[0].startsWith("dex") == false || !isPlainFileName(dexfields[0])){
					retValue = 0;
					break;
				}
				
				if(dexfields.length >= 4 && (dexfields[0].equals("dexsym.zip") || dexfields[0].equals(skyDbaFileName)))
					patternFileNum++;
				
				if(dexfields[0].equals(DeviceHelper.getEngineFileNameAlt()) || dexfields[0].equals(DeviceHelper.getEngineFileName()))
					engienNum++;
				
				if(dexfields[0].equals(pubFileName)) {
					
					String fileName = dexfields[0];
					File file = new File(dataDirPath + fileName);
					
					// Each failure gets two attempts; the final hash check below decides the
					// result regardless of what the downloads returned.
					if(!file.exists()) {
	    				if(!downloadFile(dexfields[0], license)) {
	    					if(!downloadFile(dexfields[0], license)) {
				    			retValue = 0;
			    			}
		    			}
			    	}
					
		    		String sha256 = computeFileHash(dataDirPath + fileName, "SHA-256");
		    		
		    		// 파일 무결성 체크
		    		if(dexfields[3] != null && !dexfields[3].equals(sha256)) {
		    			if(!downloadFile(dexfields[0], license)) {
	    					if(!downloadFile(dexfields[0], license)){
					    		retValue = 0;
		    				}	
	    				}
		    		}
		    		
		    		// 파일 무결성 검사
		    		sha256 = computeFileHash(dataDirPath + dexfields[0], "SHA-256");
		    		
		    		if(dexfields[3] != null && !dexfields[3].equals(sha256)){
		    			retValue = 0;
			    	}
				}
			}
		} catch (Exception e) {
			// 예외가 발생해도 아래의 파일 개수 검사 결과를 따른다.
		} finally {	
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		
		// The decrypted list is removed even on success, so each check starts from a fresh
		// download.
		File precfgFile = new File(dataDirPath + preCfgFileName);
		if(precfgFile.exists())
			precfgFile.delete();
		
		// Exceptions are swallowed above, so these counts alone decide validity; an exception
		// before any line is read leaves them at zero and the result is 0.
		if(	readhdrNum == 1 &&
			patternFileNum == 2 &&
			engienNum == 2)
		{
			
		}
		else
			retValue = 0;
		
		return retValue;			
	}
	
	/**
	 * Returns 0 if the update failed, 1 if new files were applied and backed up, or 2 if nothing
	 * changed.
	 */
	public int runPatternCheck(Context context, String license,boolean bno_sms){
		int retVal = 0;
		if(context == null || license==null || license.equals("")) {
			return 0;
		}
		
		if(deviceHash == null || deviceHash.length() == 0)
			deviceHash = computeMachineId(context);
		dataDirPath = context.getApplicationInfo().dataDir+"/"; //패턴 파일 저장 경로(Cache 포함)
		if(VGuard.productName.equals("SDK"))
			packageName = context.getApplicationContext().getPackageName();
		else
			packageName = VGuard.productName;
		
		// DeviceSettings must hold the SMS flag before initialize, and rollbackPatternFiles reads
		// it back through DeviceSettings.isNoSms.
		DeviceSettings.setNoSms(bno_sms);
		DeviceSettings.initialize(context);
					
		retVal = syncPatternFiles(context, license, 88454, bno_sms); // 패턴파일 동기화
		
		if (retVal == 0) {
			// On failure the cached copy in dataDirPath/cache/ is restored; if that also fails,
			// DeviceHelper.copyEngineFiles with mode 2 is the last resort.
			if (rollbackPatternFiles(dataDirPath + "cache/", dataDirPath, context, 1) == 0) {
				if (DeviceHelper.copyEngineFiles(context, 2) == 0 ) {
					System.err.println("VGuard2-Pattern file set are invalid");
				}
			}
		}
		else if (retVal == 1) {
			// On success the new set is copied into the cache as the next fallback; if that copy
			// fails, the result becomes 0 even though the files in use are current.
			if (rollbackPatternFiles(dataDirPath, dataDirPath + "cache/", context, 1) == 0){
				if(DeviceHelper.copyEngineFiles(context, 2) == 0 )
				{
					System.err.println("VGuard2-Pattern file set are invalid");
				}
				retVal = 0;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the digest as lowercase hex, for example 64 characters for "SHA-256", or an empty
	 * string on any failure, so an unreadable file never matches an expected hash.
	 */
	public static String computeFileHash(String filePath, String method) {
		if(filePath == null || filePath.equals("")) {
			return "";
		}
		
		String retVal = "";
		MessageDigest digest = null;
		FileInputStream fis = null;
		try {
			digest = MessageDigest.getInstance(method);
			fis = new FileInputStream(filePath);
			
			byte[] buffer = new byte[1024];
	        for (;;) {
	            int rc = fis.read(buffer);
	            if (rc == -1) {
	            	break;
	            }
	            digest.update(buffer, 0, rc);
	        }
	        
	        byte[] fileHash = digest.digest();
	        
	        StringBuffer flHexString = new StringBuffer();
	    	for (int i = 0; i < fileHash.length; i++) {
	    		// Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
	    		// byte 0x0a becomes "10a" and then "0a", with the leading zero kept.
	    		flHexString.append(Integer.toString((fileHash[i] & 0xff) + 0x100, 16).substring(1));
			}

	        retVal = flHexString.toString();
		} catch (Exception ex) {
			String mesg = null;
        	for (StackTraceElement stel: ex.getStackTrace()) {
				mesg += stel.toString();
			}
			
			Log.d("filecheck", " Exception : " + mesg);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Writes three lines to the version file: the trimmed version text, the CRC32 of the main cfg
	 * file in hex, and the current time in milliseconds. Errors are only printed.
	 */
	private void writeVersionFile(String version) {
		BufferedWriter out;

		try {
			String vfName = dataDirPath + verFileName;
			out = new BufferedWriter(new FileWriter(vfName));
			
			version = version.trim();
			out.write(version);
			
			//체크섬 기록
			Long checksumvalue = checksumFile(dataDirPath + cfgFileName);
	        // The checksum is taken from the plain cfg list written by checkState, which ties the
	        // recorded version to that exact list.
	        out.write("\n");
	        out.write(Long.toHexString(checksumvalue));
	        
	        long nowcal= Calendar.getInstance().getTimeInMillis();
	        
	        out.write("\n"+nowcal);
			
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		} 

		return;
	}
	
	/**
	 * Copies a verified pattern set from fromPath to toPath and returns 1 on success or 0 on
	 * failure. The source list is first decrypted and rewritten by checkState, so fromPath must
	 * hold the encrypted list file.
	 */
	public int rollbackPatternFiles(String fromPath, String toPath, Context context, int isCacheRoll) {
		int retval = 0;
		
		if(context == null)
			return 0;
		
		if(fromPath == null || fromPath.equals(""))
			return 0;
		
		if(toPath == null || toPath.equals(""))
			return 0;
		
		File dirFile = new File(fromPath);
		int patternvalidCheck_precfg = 0;
		int patternvalidCheck_engine =0;
		
		if(!dirFile.exists()) {
			retval = 0;
			System.err.println("cache folder is not exist");
		}
		else {
			// list() returns null when the path is not a directory or cannot be read.
			String[] fns = dirFile.list();
			
			if (fns == null) {
				retval = 0;
			}
			else if (fns.length == 0) {
				retval = 0;
				System.err.println("cache folder is empty");
			}
			else {
				System.err.println("[VGuard-MFCheck] CheckingPhase - Rollback");
				// checkState rewrites fromPath+cfgFileName from the encrypted copy, so the list
				// read below is one that has just passed the hash check.
				if(!checkState(88455, fromPath))
					return 0;
				
				retval = 1;

				try {
					boolean bno_sms = DeviceSettings.isNoSms();
					BufferedReader br = new BufferedReader(new FileReader(fromPath + cfgFileName));
					
					int hdrNum = 0;
					
					//첫 4줄은 날릴 정보이므로 수신후 버린다.
					String line = "";
					for (int i = 0 ; i < 4 ; i++ ){
						line = br.readLine();
						if(i == 0){
							if(DeviceHelper.isHashMatch(line))
								hdrNum++;
						}
					}
					
					while ((line = br.readLine()) != null) {
						// Lines without "dex" or with fewer than four fields are skipped silently
						// here, not treated as errors.
						if(line.contains("dex") && line.split(",").length>= 4) {
							String[] fields = null;
							
							if(((line.split(",")[0])==null && line.split(",")[0].equals("")) || (line.split(",")[3] == null && line.split(",")[3].equals("")) || line.split(",").length < 4)
								continue;
							else
								fields = line.split(",");
							
							// These counts use the same targets as syncPatternFiles, and the
							// totals are checked only after copying.
							if(fields[0].equals("dexsym.zip") || fields[0].equals("dexsky.dba"))
								patternvalidCheck_precfg++;
							if(fields[0].equals(DeviceHelper.getEngineFileNameAlt()) || fields[0].equals(DeviceHelper.getEngineFileName()))
								patternvalidCheck_engine++;
							
							// This applies the same SMS rule as shouldProcessFile in mode 88454,
							// using the flag stored in DeviceSettings.
							if(fields[0].startsWith("dexsms") && (bno_sms == false || fields[0].equals(smsFileName)))
								continue;
							
							// Database files are not copied; they come from the engine copy
							// performed by DeviceHelper.copyEngineFiles.
							if(DeviceHelper.isDbFileName(fields[0]))
								continue;

								if (!isPlainFileName(fields[0])) {
									retval = 0;
									break;
								}

								File cfile = new File(fromPath + fields[0]);

								if (!cfile.exists()) { // if file not exist return 0
									retval = 0;
									break;
								} else {
									//기능성 패턴이 유출되었거나 변경되었을 경우 롤백 안함.
									String sha256 = computeFileHash(fromPath + fields[0], "SHA-256");
									// A source file whose SHA-256 differs from its list entry
									// stops the rollback, so a tampered file is never copied.
									if (!fields[3].equals(sha256)) {
										retval = 0;
										break;
									} else {
										// Files are copied one at a time, so an error partway
										// leaves toPath holding a mix of the old and new files.
										int res = copyFile(fromPath + fields[0], toPath + fields[0]);
										if (res == 0) {
											retval = 0;
											break;
										}
									}
								}
						}
					}

					// A count mismatch returns 0 even though matching files may already have been
					// copied to toPath.
					br.close();
					
					//기능성 패턴2개, EngineFile 2개가 cfg에 기록되어 있지 않은 경우는 롤백하지 않는다.
					if( !(	hdrNum == 1 &&
							patternvalidCheck_precfg==2 &&
							patternvalidCheck_engine==2) )
						return 0;
						
					// ParamEncoder.buildName joins the byte fragments in encodedSuffixParts into
					// the name of the encrypted list file, which is copied too so the destination
					// can pass checkState later.
					String file = ParamEncoder.buildName(encodedSuffixParts);
					int res = copyFile(fromPath + file, toPath + file);
					
					if(res == 0)
						retval = 0;

					// 패턴 적용 파일 선택 
					if(fromPath.equals(dataDirPath + "cache/") && isCacheRoll == 1) {
						boolean fnAvail = false;
						
						// Only a restore from the cache re-applies the engine files, and a result
						// of 0 from DeviceHelper.copyEngineFiles fails the rollback.
						if(DeviceHelper.copyEngineFiles(context, 0) == 0 )
						{
							fnAvail = true;
						}
						if(fnAvail == true)
							retval = 0;
					}
				} catch (IOException e) {
					retval = 0;
					System.err.println("Rollback Pattern files Error : " + e);
				}
			}
		}
		return retval;
	}
	
	/**
	 * Overwrites tofile with the bytes of fromfile and returns 1 on success or 0 on any error,
	 * including an error on close.
	 */
	private int copyFile(String fromfile, String tofile) {
		int retid = 0;
		
		if(fromfile == null || fromfile.equals(""))
		{
			System.err.println("File name is not Available, return error");
			return retid;
		}
		
		if(tofile == null || tofile.equals(""))
		{
			System.err.println("File name is not Available, return error");
			return retid;
		}
		
		FileInputStream fs = null;
		FileOutputStream fos = null;
		
		try{
			File source = new File(fromfile);
			File copy = new File(tofile);

			fs= new FileInputStream(source);
			fos = new FileOutputStream(copy, false);

			byte[] buffer = new byte[1024];

			int readcount = 0;

			for(;;){
				readcount = fs.read(buffer);
				if(readcount <= 0) break;
				fos.write(buffer, 0, readcount); 
			}
			fos.flush();
			retid = 1;
		}catch(Exception e){
			System.out.println("filecopy error");
		}finally{
			try{
				if(fs != null) fs.close();
				if(fos != null) fos.close();
			}catch(IOException e){
				retid = 0;
			};
		}
		return retid;
	}	
	
	/**
	 * 단계별로 설정 파일의 무결성을 검증한다.
	 */
	public boolean checkState(int cfgtype, String path) {
		// The three stages must pass in order: read and decrypt the encrypted file at path, verify
		// its leading SHA-256 and structure, then write the plain list. cfgtype picks the output
		// name, 88455 for cfg and 88456 for pre-config.
		System.err.println("[VGuard-MFCheck] Cheking Start.");
		boolean retval = true;

		// 패턴 설정 파일에서 메세지 문자열을 가져온다.
		String result = readEncryptedCfg(path);
		
		// 파일을 가져오지 못한 상태.
		if(result == null || result.equals("")){
			System.err.println("[VGuard-MFCheck] Error State 1");
			return false;
		}
		
		// 복호화된 문자열의 무결성을 검증하고 정상이라면 본문만 리턴한다.
		result = verifyAndExtractContent(result);
		
		// 빈값이면 본문의 무결성이 보장되지 않는 상태
		if(result == null || result.equals("")){
			System.err.println("[VGuard-MFCheck] Error State 2.");
			return false;
		}
			
		// 3단계를 실행한다.
		retval = writeConfigFile(cfgtype, result, path);
		if(!retval){
			System.err.println("[VGuard-MFCheck] Error State 3.");
			return retval;
		}
		System.err.println("[VGuard-MFCheck] Normal State.");
		
		return retval;
	}
	
	/**
	 * Overwrites path plus the chosen name with the decoded list; an unknown cfgtype or empty
	 * input returns false without touching any file.
	 */
	private boolean writeConfigFile(int cfgtype, String contents, String path)
	{
		boolean retval = false;
		BufferedWriter bw = null;
		String writefilename = cfgFileName;
		
		if(cfgtype == 88455)
		{
			writefilename = cfgFileName;
		}
		else if(cfgtype == 88456)
		{
			writefilename = preCfgFileName;
		}
		else
		{
			return retval;
		}
			
		if(contents == null || contents.equals("") || path == null || path.equals("")) {
			System.out.println("[VGuard-MFCheck] CheckPhase 3-0 error");
			return false;
		}
		
		try {
			// 저장하려는 파일을 본문으로 덮어 쓴다.
			bw = new BufferedWriter(new FileWriter(path+writefilename));
			
			bw.write(contents);
			bw.flush();
			
			retval = true;
		} catch(IOException ioe) {
			System.out.println("[VGuard-MFCheck] CheckPhase 3-1 error");
			retval = false;
		} finally {
			if(bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					System.out.println("[VGuard-MFCheck] CheckPhase 3-2 error");
					retval = false;
				}
			}
		}

		return retval;
	}
	
	/**
	 * Returns the CRC32 of the whole file, read in 32 KB chunks.
	 */
	public static long checksumFile(String filename) {
	  Checksum check = new CRC32();
	  byte[] buffer = new byte[32 * 1024];
	  int count;
	  try {
	    BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename));
	    while((count = is.read(buffer)) >= 0) {
	      check.update(buffer, 0, count);
	    }
	    is.close();
	  } catch(IOException e) {
	    System.err.println(e);
	    System.exit(2);
	  }
	  return check.getValue();
	}
		
	/**
	 * Fetches the server list for cfgtype (88455 main, 88456 pre-config) and returns true once a
	 * usable plain list is on disk.
	 */
	private boolean verifyPatternFiles(int cfgtype, String license) {
		boolean retval = false;
		String targetFileName = cfgFileName;
		
		if(cfgtype == 88455)
		{
			targetFileName = cfgFileName;
		}
		else if(cfgtype == 88456)
		{
			targetFileName = preCfgFileName;
		}
		else
		{
			return retval;
		}
		
		try {
			
			// Below API 9 the plain list is downloaded directly and only checked for being
			// non-empty; no hash or structure check applies.
			if(android.os.Build.VERSION.SDK_INT < 9) {
				File init = new File(dataDirPath + targetFileName);
				// The second download runs only if the first returns false; File.length is read
				// after the downloads, so it reflects the new file, and a missing file reports 0.
				if((downloadFile(targetFileName, license) || downloadFile(targetFileName, license)) && init.length() != 0) // 다운로드 실패 시 한번 더 시도
					retval = true;
			} else {
				File init = new File(dataDirPath + ParamEncoder.buildName(encodedSuffixParts));

				// On newer devices the encrypted list is downloaded under its built name, and
				// checkState then produces the plain cfg or pre-config file.
				if((downloadFile(ParamEncoder.buildName(encodedSuffixParts), license) || downloadFile(ParamEncoder.buildName(encodedSuffixParts), license)) && init.length() != 0) {
					retval = checkState(cfgtype, dataDirPath);
				}
			}
		} catch (MalformedURLException e) {
			retval = false;
			e.printStackTrace();
		} catch  (FileNotFoundException e) {
			retval = false;
			e.printStackTrace();
		} catch (IOException e) {
			retval = false;
			e.printStackTrace();
		}
		
		return retval;
	}
	
	/**
	 * Returns the decrypted text of the encrypted list under path, or null if the file is missing,
	 * unreadable or empty.
	 */
	private String readEncryptedCfg(String path) {
		BufferedReader br = null;
		boolean ispass = false;
		
		StringBuilder sb = new StringBuilder("");
		String line;
		
		if(path == null || path.equals("")) {
			return null;
		}

		try {
			
			//패턴 cfg 파일이 변조되었는지 체크한다.
			br = new BufferedReader(new FileReader(path+ParamEncoder.buildName(encodedSuffixParts)));
			//파일을 하나의 문자열 StringBuilder 객체에 담는다.
			while((line =br.readLine()) != null) {
				// Lines are joined without separators, so line breaks in the stored file are
				// dropped before decryption.
				sb.append(line);
			}
			ispass = true;
		} catch(FileNotFoundException e){
			System.out.println("[VGuard-MFCheck] CheckPhase 1-0 error");
			return null;
		} catch(IOException e){
			System.out.println("[VGuard-MFCheck] CheckPhase 1-1 error");
			return null;
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					System.out.println("[VGuard-MFCheck] CheckPhase 1-2 error");
				}
			}
		}
		
		String value = null;
		// 본문을 복호화 전에 메세지 본문 길이를 확인한다.
		if(ispass){
			value = sb.toString();
			
			if(value == null || value.equals("")) {
				System.out.println("[VGuard-MFCheck] CheckPhase 1-3 error");
				return null;
			} else
				return ParamEncoder.decryptConfig(value);
		} else
			return null;
	}
	
	/**
	 * The input must be a 64-character lowercase hex SHA-256 followed by the body it covers. For a
	 * 70-character input, characters 0–63 are the hash and 64–69 are the body, which is then
	 * decoded and validated.
	 */
	private static String verifyAndExtractContent(String contents){
		String result = null;
		String hash = "";
		
		if(contents == null || contents.equals("")) {
			System.out.println("[VGuard-MFCheck] CheckPhase 2-0 error");
			return null;
		}
		// An input of 65 characters or fewer is rejected, so the body always has at least two
		// characters.
		if(contents.length() <= 65) {
			System.out.println("[VGuard-MFCheck] CheckPhase 2-1 error");
			return null;
		}
		
		String inputHash = contents.substring(0, 64);
		String content = contents.substring(64, contents.length());
		
		hash = sha256Hex(content);
		
		// 무결성 검증
		if(inputHash.equals(hash)) {
			// The hash covers the still-encoded body, so the check runs before
			// ParamEncoder.decodeContent.
			content = ParamEncoder.decodeContent(content);
			
			if(content == null || content.equals("")) {
				return null;
			}
			
			// 저장될 본문은 컨텐츠 형식이 맞는지 한번 더 확인한다.
			if(isValidConfig(content) == false) {
				System.out.println("[VGuard-MFCheck] CheckPhase 2-4 error");
				// An empty string, like null, makes checkState report a failure and write nothing.
				content = "";
			}
		}
		else
		{
			System.out.println("[VGuard-MFCheck] CheckPhase 2-2 error");
			content = null;
		}
		
		result = content;
		return result;
	}
	
	/**
	 * Returns the 64-character lowercase hex SHA-256 of the UTF-8 bytes, or null if the digest or
	 * the encoding is unavailable.
	 */
	private static String sha256Hex(String content){
		MessageDigest md = null;
		String hash = null;
		StringBuilder sb = new StringBuilder("");
		
		try {
			md = MessageDigest.getInstance("SHA-256");

			byte[] cestabuf = md.digest(content.getBytes("UTF-8"));
			for(int i = 0 ; i < cestabuf.length ; i++) {
				sb.append(Integer.toString((cestabuf[i] & 0xff) + 0x100,16).substring(1));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		hash = sb.toString();
		
		return hash;
	}
	
	private static boolean isValidConfig(String content) {
		int patternvalidCheck_precfg = 0;
		
		String[] infos = content.split("\r\n");
		boolean retval = true;
		
		//첫 4줄은 날릴 정보이므로 수신후 버린다.
		if(infos.length <= 7 || DeviceHelper.isHashMatch(infos[0]) == false) {
			return false;
		}

		for(int i = 4; i < infos.length; i++) {
			String[] dexfields = null;
			dexfields = infos[i].split(",");

			if(dexfields.length < 4 || dexfields[0].startsWith("dex") == false || !isPlainFileName(dexfields[0])){
				retval = false;
				patternvalidCheck_precfg = -1;
				break;
			}
			if(dexfields[0].equals("dexsym.zip") || dexfields[0].equals("dexsky.dba"))
				patternvalidCheck_precfg++;
		}
		
		//기능성 패턴 2개가 기록되어 있어야 한다.
		if( !(	patternvalidCheck_precfg==2) )
			return false;
				
		return retval;
	}
	
	/**
	 * Accepts a bare file name only; null, ".", "..", and any name containing '/' or '\\' are
	 * rejected.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}
}
