/*
 * Prepares a native scanning engine on the device: it picks ABI-specific engine file names, copies
 * matching assets from the APK into the app data directory and its cache subdirectory, and
 * verifies them. prepareEngine drives the sequence. First selectAbi sets the static engine names.
 * Then copyEngineFiles copies and renames assets using those names. Finally a DexCheckThread and,
 * for some of its results, checkLocalPatterns and a rollback decide the result code. The static
 * basePath, assetManager and engine names are shared state, so selectAbi must run before the copy
 * and the name lookups.
 */
package kr.co.zenvenix.vguard2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class DeviceHelper
{	
	/**
	 * Data directory with a trailing slash. It is set by prepareEngine, copyEngineFiles and
	 * loadEngineLibrary, and read by the copy, hash and validation helpers.
	 */
	private static String basePath;
	/**
	 * Set by copyEngineFiles before it calls copyAssetFile, which reads assets through it.
	 */
	private static AssetManager assetManager;
	/**
	 * Overwritten with the full asset root listing in copyEngineFiles.
	 */
	private static String assetNames[] = {
		"dexsky.dbx"
		};
	private static String libPrefix = "lib/";
	private static String dbaFileName = "dexsky.dba";
	private static String dbxFileName = "dexsky.dbx";
	private static String libFileName = "libedex.so";
	private static String smsFileName	 = "dexsms.zip";
	/**
	 * Compared in hex form by isHashMatch against the first line of dexcfg.zip.
	 */
	private static int hashConstant = 806439760;
	
	/**
	 * Engine names for the running ABI. selectEngineFiles sets them, and the getters blank them if
	 * they lose the dexsky.db prefix. The initial values are the ARM 32-bit pair.
	 */
	private static String engineFileName = "dexsky.dba";
	private static String engineFileNameAlt = "dexsky.dbx";

	/**
	 * Returns 1 on a null context or a failed copy. It returns 99 when the check thread reports 0
	 * or 1, and 1 when it reports 3. It returns 2 when both the local pattern check and the
	 * rollback fail, and 0 otherwise.
	 */
	public static int prepareEngine(Context ctx){
		int resultCode = 0;
		String enginePath = "";
		String engineAltPath = "";
		
		if( ctx == null )
		{
			return 1;
		}
		else
		{
			// Must run first: it sets engineFileName and engineFileNameAlt, which copyEngineFiles
			// and the hashes below depend on.
			selectAbi(ctx);
			basePath = ctx.getApplicationInfo().dataDir + "/";
			
			// Option 0 copies only the two engine files for this ABI.
			if( copyEngineFiles(ctx, 0) == 0 ){
				return 1;
			} else {  // engine hash check
				// These are the ABI-specific names, e.g. dexsky.dbb and dexsky.dby on 64-bit ARM,
				// not the renamed dexsky.dba and dexsky.dbx copies.
				enginePath = basePath+engineFileName;
				engineAltPath = basePath+engineFileNameAlt;
				
				String engineHash = PatternUpdater.computeFileHash(enginePath, "SHA-256");
				String engineAltHash = PatternUpdater.computeFileHash(engineAltPath, "SHA-256");
				
				DexCheckThread checkThread = new DexCheckThread(ctx, engineHash, engineAltHash);
				checkThread.start();
				 try {
					  // Waits at most 5000 ms; getResult is read afterwards whether or not the
					  // thread has finished.
					  checkThread.join(5000);
				 }
				 catch (Exception e) {
					 System.out.println("socket error");
					 e.printStackTrace();
				 }
				 
				 int response = checkThread.getResult();
				 if( response == 0 || response == 1 ){
					 resultCode = 99;
				} else if( response == 3 ){
					  resultCode = 1;
				} else {
					/*
					 * If the local pattern check fails, the pattern files are rolled back
					 * from the cache directory; a failed rollback gives result code 2.
					 * */
					if( checkLocalPatterns(basePath) <= 0 ){
						if(basePath == null || basePath.equals("")){
							basePath = ctx.getApplicationInfo().dataDir+"/";
						}
						String bp = basePath;
						PatternUpdater updater = new PatternUpdater();
						
						// The source is basePath/cache/, the directory copyAssetFile fills with a
						// second copy of each asset. A rollback result other than 0 leaves
						// resultCode at 0.
						int rollbackResult = updater.rollbackPatternFiles(basePath+"cache/", bp, ctx, 0);
						if( rollbackResult == 0 )
						{
							resultCode = 2;
						}
					}
				}				
			}
		}
		return resultCode;
	}
	
	/**
	 * option selects the assets to copy (see isAssetAllowed). Returns 1 only when every selected
	 * asset copied and, unless option is 1, the engine renaming copies did not fail; otherwise
	 * returns 0.
	 */
	public static int copyEngineFiles( Context ctx, int option ){
		int result = 0;
		
		if ( ctx == null ){
			result = 0;
		} else {
			basePath = ctx.getApplicationInfo().dataDir + "/";
			assetManager = ctx.getResources().getAssets();
			/* select engine file start */
			boolean isFileSelected = false;
			
			if( assetManager == null ){
				System.err.println("Fail to get AssetManager");
				result = 0;
			}  else {
				try {
					// Lists the asset root; the loop stops at the first selected asset whose copy
					// fails.
					int assetListLength = assetManager.list("").length;
					assetNames = new String[assetListLength];
					assetNames = assetManager.list("");  // read "assets" directory
					
					isFileSelected = true;
					for( int i = 0;  i < assetListLength; i++ ){
						boolean isMatches = isAssetAllowed(assetNames[i], option);						
						if( isMatches == true ){							
							int engineResult = copyAssetFile(ctx, assetNames[i]);
							if( engineResult == 0 ){
								isFileSelected = false;
								System.err.println("moveEngine is failed");
								break;
							}
						}
					} // file copy end.
					
					// Runs after the loop even when a copy failed; only an IOException skips it.
					DeviceSettings.setRunFlag(true);
					DeviceSettings.apply(ctx);
					/* engine file copy end */
				} catch (IOException e) {
					e.printStackTrace();
					isFileSelected = false;
				}
				
				/* copy the selected engine files to dexsky.dba / dexsky.dbx */
				if ( isFileSelected == true && option != 1 ) {
					// Copies the ABI-specific engine files onto the fixed names dexsky.dba and
					// dexsky.dbx. Example: on 64-bit ARM, dexsky.dbb is copied to dexsky.dba. On
					// 32-bit ARM the names already match and no copy happens.
					String defaultFileName = basePath+getEngineFileName();
					String defaultFileName2 = basePath+getEngineFileNameAlt();
					String desFileName = basePath+dbaFileName;
					String desFileName2 = basePath+dbxFileName;
					
					// -1 means no copy was attempted (source missing or same name) and does not
					// count as failure; only a 0 from copyFile does.
					int firstFileResult = -1;
					int secondFileResult = -1;
					
					// copy to dexsky.dba
					File engineFile = new File(defaultFileName);
					
					if( engineFile.exists() ){
						if( !defaultFileName.equals(desFileName) ){
							firstFileResult = copyFile(defaultFileName, desFileName);
						}						
					}
					
					// copy to dexsky.dbx
					File engineFile2 = new File(defaultFileName2);
					
					if( engineFile2.exists() ){
						if( !defaultFileName2.equals(desFileName2) ){
							secondFileResult = copyFile(defaultFileName2, desFileName2);        					
						}						
					}					
					
					if( firstFileResult == 0 || secondFileResult == 0  ){
						isFileSelected = false;
						System.err.println("Engine File of RunningABI Copying is failed'");
					}					
					
				} /* engine copy end */				
				result = ( isFileSelected ) ? 1 : 0;				
			}
		}
		return result;
		
	}
		
	// copies an asset file into the application directory and its cache directory
	private static int copyAssetFile( Context ctx, String fileName ){
		
		// Returns 1 after writing the asset to both locations. It returns 0 for an empty asset, an
		// IOException while reading or writing, or a failed close.
		int re = 0;
		File targetDirectory = new File(basePath);		
		File cacheDirectory = new File(basePath + "cache/");
		
		// cache directory check( make Directory or not ) 
		if(cacheDirectory.exists() == false)
		{
			// mkdir creates only this one level, so basePath itself must already exist.
			cacheDirectory.mkdir();
		}
				
		File targetFile = new File(targetDirectory, fileName);
		File cacheFile  = new File(cacheDirectory, fileName);
		
		FileOutputStream targetOutput = null;
		FileOutputStream cacheOutput = null;
		InputStream stream = null;

		try {
			stream = assetManager.open(fileName, AssetManager.ACCESS_BUFFER );

			// available() is taken as the whole asset size, and the asset is read with a single
			// read call into a buffer of that size.
			long fileLength = stream.available();

			// An empty asset writes nothing and counts as a failure, which stops the copy loop in
			// copyEngineFiles.
			if(fileLength == 0)
			{
				re = 0;
			}
			else if(fileLength <= 0)
			{
				re = 1;
			}
			else
			{
				byte[] buffer = new byte[(int)fileLength]; 
				
				stream.read(buffer);

				targetOutput = new FileOutputStream(targetFile);
				targetOutput.write(buffer);			
				
				// This copy lives in the directory prepareEngine passes to rollbackPatternFiles.
				cacheOutput = new FileOutputStream(cacheFile);
				cacheOutput.write(buffer);						
				/* cache file copy end */					
				re = 1;								
			}

		} catch (IOException e) {			
			System.out.println("Exception - moveEngine position 1");
		} finally {
			// targetFile, cacheFile Close					
			try {
				if(stream != null ){
					stream.close();
				}
				if(targetOutput != null ){
					targetOutput.close();
				}
				if(cacheOutput != null ){
					cacheOutput.close();
				}
			} catch (IOException e) {				
				System.out.println("Exception  - moveEngine position 2");					
				re = 0;
			}
		}
		
		return re;
	}
		
	/**
	 * Returns -1 when PatternUpdater.checkState rejects the path. It returns 1 when dexcfg.zip
	 * lists the expected entries and every checked file's hash matches. It returns 0 otherwise,
	 * including for an empty path or a read error.
	 */
	public static int checkLocalPatterns( String path ) {
		int result = 0;
		boolean isSmsAvailable = false;
		
		if ( path == null || path.equals("") ) {
			System.err.println("Can't check localPatterns, return 0");
			result = 0;
		} else {    /* check base contents file */
			
			System.err.println("[VGuard-MFCheck] CheckingPhase - BasePatternCheck");
			PatternUpdater updaterObj = new PatternUpdater();
			boolean isBasefileValid = updaterObj.checkState(88455, path);
			
			if( isBasefileValid == false ){   // signature check
				result = -1;
			} else {
				String rootPath = path;
				int shopabi = 0;
				int ddabi = 0;
				int engineCount = 0;
				int smsCount = 0;
				int appCount = 0;
				String line = "";
				String[] lineSplits;
				
				// With SMS disabled, every dexsms entry is skipped below.
				isSmsAvailable = DeviceSettings.isEnabled();
				
				try {
					// dexcfg.zip is read as comma-separated text lines, not opened as a zip
					// archive.
					BufferedReader br = new BufferedReader(new FileReader(rootPath+"dexcfg.zip"));
					 
					for(int i = 0; i < 4; i++){  //Check the rows in Basefile.
						line = br.readLine();
						
						if( i == 0 ){
							boolean isHashEquals = isHashMatch(line);
							if(isHashEquals){
								ddabi++;
							}
						}
					}
					
					while( (line = br.readLine()) != null ){
						// Only rows that mention lib or dex and have at least three fields are
						// counted. Field 0 is a file name and field 3, when present, its SHA-256
						// hash.
						if( ((line.contains("lib")) && (line.split(",").length >= 3)) || ((line.contains("dex")) && (line.split(",").length >= 3)) ){
							if( (line.split(",")[0] != null) || !(line.split(",")[0].equals("")) ){
								if( (line.split(",")[2] != null) || !(line.split(",")[0].equals("")) ){
									lineSplits = line.split(",");
			    	
									// A normal file needs exactly one row each for dexsym.zip and
									// dexsky.dba, giving shopabi 2.
									if( lineSplits[0].equals("dexsym.zip") || lineSplits[0].equals("dexsky.dba") ){
										shopabi++;
									}
									
									// Counts the dbx and dba rows; a normal file has one of each.
									if( lineSplits[0].equals(dbxFileName) || lineSplits[0].equals(dbaFileName) ) {    	          						
										engineCount++;
									}
									
									if( (lineSplits[0].startsWith("dexsms")) && ((isSmsAvailable == false) || (lineSplits[0].equals(smsFileName) )) ) {  /* skip dexsms files when SMS is disabled, and dexsms.zip itself */
										continue;
									}
									// Engine files are counted above but not hash-checked here.
									if( (isDbFileName(lineSplits[0]) ) ) {	
										continue;
									}
									
									/* Check hash one by one and whether they are equal or not in case of each file  */
									boolean isDfuFileValid = isFileValid(lineSplits, basePath);
									if( isDfuFileValid == true ){
										appCount++;
									} else {
										smsCount = smsCount + 1;
									}	
								}
							}
							
						} //end of If condition
						
					} //end while
					br.close();
					
					/* First Check, Baseline filename check use file dbx,dba in every ABI */
					if( ( ddabi == 1  && shopabi == 2 ) && ( engineCount == 2 ) ){
						// Example: a matching header hash (ddabi 1), rows for dexsym.zip,
						// dexsky.dba and dexsky.dbx (shopabi 2, engineCount 2), and five matching
						// files give 1. A single missing file gives 0.
						if( appCount == 0 && smsCount >= 4 ){
							System.out.println("BasePatternFile is normal state");
							result = 1;
						} else {
							System.out.println("BasePatternFile is abnormal state");
							result = 0;
						}
					} else {
						System.out.println("BasePatternFile is abnormal state1");
						result = 0;
					}
				} catch (IOException e) {
					result = 0;
				}				
				
			}
						
		}
		
		return result;
	}
	
	/* copies a file */
	private static int copyFile(String src, String dst){
		// Returns 1 only when the full copy succeeded and both streams closed; dst is truncated
		// and overwritten.
		int result = 0;
		
		InputStream in = null;
		FileOutputStream out = null;
		byte[] buf = new byte[1024];
		int len;
		
		if(src == null || src.equals("")) {
			System.err.println("File name is not Available, return error");
		} else if(dst == null || dst.equals("")) {
			System.err.println("File name is not Available, return error");
		} else {
			try {
				File file1 = new File(src);
				File file2 = new File(dst);
				
				in = new FileInputStream(file1);
				out = new FileOutputStream(file2, false);    // append mode = false
		      
				while( (len = in.read(buf) ) > 0) {
					out.write(buf, 0, len);
		        }
		      
				result = 1;
			} catch (Exception e) {
				System.out.println("filecopy error");
			} finally {
				try {
					if(in != null ) {
						in.close();
					}
					if(out != null ) {
						out.close();
					}
				} catch (IOException e) {
					result = 0;
				}            	
			}
		}
		
		return result;
	}
	
	/**
	 * Because the field is static, a name without the dexsky.db prefix stays blank for later
	 * calls, and a blank name matches no asset name in matchesOption.
	 */
	public static String getEngineFileName(){
		
		if(engineFileName.equals("") || !engineFileName.startsWith("dexsky.db") )
		{
			engineFileName = "";
		}
		
		return engineFileName;
	}
	
	/**
	 * Scans the APK's lib/ entries for one containing abi. Without 64-bit support, the first match
	 * returns abi; with it, only a directory containing 64 counts and returns abi plus 64.
	 * Example: abi arm with lib/arm64-v8a/ gives arm64; with only lib/armeabi-v7a/, the default
	 * arm stays. An IOException also leaves arm.
	 */
	private static String findLibAbi(Context c, String abi, boolean hasAbi64)
	{
		String selectedPath = "arm";  // default value is "arm"
		String sourceDir = c.getApplicationInfo().sourceDir;
		try
		{
			ZipFile zip = new ZipFile(sourceDir);

			Enumeration<?extends ZipEntry> list = zip.entries();

			while(list.hasMoreElements())
			{
				ZipEntry ze = (ZipEntry)list.nextElement();
				String entryname = ze.getName();
				if(entryname.startsWith(libPrefix))
				{
					if(entryname.contains(abi))
					{
						String rawpath = entryname.substring(0, entryname.lastIndexOf("/"));
						if(!hasAbi64)
						{
							selectedPath = abi;
							break;
						}
						else
						{
							if(rawpath.contains("64"))
							{
								selectedPath = abi + "64";
								break;
							}
							else continue;
						}
						
					}
					else continue;
				}
				else
				{
					continue;
				}
			}
			zip.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return selectedPath;
	}

	private static boolean isAssetAllowed(String fileName, int option)
	{		
		return matchesOption(fileName, option);
	}
	
	/**
	 * True when any listed ABI contains retAbi and also 64, e.g. arm64-v8a for arm or x86_64 for
	 * x86. Entries are lowercased first, so retAbi must be lowercase.
	 */
	private static boolean hasAbi64(String retAbi, String[] abis)
	{ 
		boolean re = false;
		
		for(int i = 0; i < abis.length; i++)
		{ 
			String target = abis[i].toLowerCase();
			if(target.contains(retAbi))
			{ 
				if(target.contains("64"))
				{ 
					re = true;
					break;
				}
				else continue;
			}
		}
		
		return re;
				
	}

	/**
	 * lib is a config row with the name in field 0 and the SHA-256 hash in field 3. True is
	 * returned for too few fields, no directory, a missing file or a hash mismatch; false only
	 * when the hash matches.
	 */
	public static boolean isFileValid(String[] lib, String dir) {
		boolean res = false;
		
		if( lib == null || lib.length < 4) {
			res = true;
		} else {
			if(dir == null || dir.equals("")) {
				res = true;
			} else {
				String fname = lib[0];
				File newFile = new File(dir, fname);				
		
				if(newFile.exists() == false)
				{
					res = true;
				}
				else
				{
					res = verifyChecksum(lib, dir);
				}
			}			
		}
		
		return res;
	}
	
	/**
	 * If dexsky.dba exists, it is first copied over libedex.so, and a failed copy returns 0
	 * without loading. If it is absent, any existing libedex.so is loaded. Returns 1 once
	 * System.load succeeds.
	 */
	public static int loadEngineLibrary(Context ctx){
		int result = 0;  // default value = failure
		if ( ctx == null ) {
			System.err.println("Can't load library, return error");
			result = 0;
		} else {			
				basePath = ctx.getApplicationInfo().dataDir+"/";
				 try
				 {
					 File dbaFile = new File(basePath+dbaFileName);
					 File libFile = new File(basePath+libFileName);
				    
					 	/* if dexsky.dba exists, copy it to libedex.so, then load 'libedex.so' */
				    	if( !dbaFile.exists() || copyFile(basePath+dbaFileName, basePath+libFileName) != 0 ) {
							if(libFile.exists() == false){
								System.out.println("[LoadDBA] library file is not exist, return error");
								result = 0;
							} else {
								System.load(basePath+libFileName);
								result = 1;
							}
				    	}
				 } catch (UnsatisfiedLinkError ule) {
					 	result = 0;
					 	System.out.println("[LoadDBA] library loading is failed, return error code 0");
				 }			
		}
		
		return result;
	}

	public static String getEngineFileNameAlt(){
		if(engineFileNameAlt.equals("") || !engineFileNameAlt.startsWith("dexsky.db") ){
			engineFileNameAlt = "";
		}
		
		return engineFileNameAlt;
	}
	
	/* compares the reversed hex form of the line with the hash constant */
	public static boolean isHashMatch(String line)
	{
		boolean result = false;
		
		if ( line != null )
		{
			char[] hash = line.toCharArray();
		
			StringBuffer sb = new StringBuffer();
		
			// Example: the line AB is read backwards as B then A, giving 42 then 41, so the
			// compared string is 4241.
			for(int i = hash.length - 1; i > -1; i--){
				sb.append(Integer.toHexString((int)hash[i]));
			}
			
			if(sb.toString().equals(Integer.toHexString(hashConstant))){
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Option 0 accepts only the current engine pair, and option 1 any dex-prefixed file that is
	 * not an engine file. Option 2 accepts any dex-prefixed file, but among dexsky.db files only
	 * the current pair. Option 3 accepts only dexpub.zip; other options accept nothing. Example:
	 * on 64-bit ARM, option 2 takes dexsky.dbb but not dexsky.dba.
	 */
	private static boolean matchesOption(String fileName, int option)
	{	
			boolean isFileAvailable = false;

			if(option == 0)
			{
				if(fileName != null
						&& ( fileName.equals(getEngineFileNameAlt()) || fileName.equals(getEngineFileName()) ) )
				{
					isFileAvailable = true;
				}
				else
				{
					isFileAvailable = false;
				}
			}
			else if(option == 1)
			{
				if( fileName != null
					&& fileName.startsWith("dex")
						&& !( isDbFileName(fileName) ) )
				{
					isFileAvailable = true;
				}
				else
				{
					isFileAvailable = false;
				}
			}
			else if(option == 2)
			{
				if(fileName != null && fileName.startsWith("dex"))
				{
					if(isDbFileName(fileName))
					{
						if(fileName.equals(getEngineFileNameAlt()) 
								|| fileName.equals(getEngineFileName())){
							isFileAvailable = true;
						}
						else
						{
							isFileAvailable = false;
						}
					}
					else
					{
						isFileAvailable = true;
					}

				}
				else
				{
					isFileAvailable = false;
				}
			}
			else if(option == 3)
			{
				if(fileName != null 
						&& fileName.equals("dexpub.zip"))
					
				{
					isFileAvailable = true;
				}
				else
				{
					isFileAvailable = false;
				}
			}
			else
			{
				System.out.println("option is invalid");
				isFileAvailable = false;
			}

	
		
		return  isFileAvailable;
	}
	
	/**
	 * Returns true when the hash of dir plus field 0 differs from field 3, and false when field 3
	 * is absent. dir is concatenated directly, so it needs a trailing slash as basePath has.
	 */
	private static boolean verifyChecksum(String[] newLib, String dir)
	{ 
		boolean needUpdate = true;
		
		if(newLib != null)
		{ 
			if( dir == null ) 
			{
				needUpdate = true;
			} 
			else if(newLib.length > 3 && newLib[3] != null)
			{
				String mm = PatternUpdater.computeFileHash(dir + newLib[0], "SHA-256");
				needUpdate = !mm.equals(newLib[3]);
			}
			else
			{ 
				needUpdate = false;
			}
		}
		return needUpdate;
	}
	
	/*
	 * Select CPU Type Number *
	 * 
	 * 0: arm 32bit   3: x86 64bit
	 * 1: arm 64bit   4: mips 32bit
	 * 2: x86 32bit   5: mips 64bit
	 * */
	private static int selectAbi( Context ctx ){
		
		String abi = detectAbi();
		
		// detectAbi reports 64-bit support as a suffix after a comma, e.g. arm,64, so the comma is
		// the flag and the part before it the family.
		boolean hasAbi64 = abi.contains(",");

		if ( hasAbi64 ){
			abi = abi.split(",")[0];
		}

		String runningAbi = findLibAbi(ctx, abi, hasAbi64);
		
		System.err.println("[VGuard] SDK Running Mode check :"+runningAbi);
		
		// The 64-bit choice follows the APK's lib/ directories, so a 64-bit device with only
		// 32-bit libraries still gets the 32-bit number.
		boolean is64 = runningAbi.contains("64");
		int cpuTypeNumber = 0;  

		if( abi.contains("arm") ){
			cpuTypeNumber = ( is64 == true ) ? 1 : 0;
		}
		else if( abi.contains("x86") ){
			cpuTypeNumber = ( is64 == true ) ? 3 : 2;
		}
		else if( abi.contains("mips") ){
			cpuTypeNumber = ( is64 == true ) ? 5 : 4;
		}
		
		// The return value is always 0; what matters is the engine names selectEngineFiles sets.
		return selectEngineFiles(cpuTypeNumber);
		
	}
	
	/* select Engine files */
	private static int selectEngineFiles( int cpuTypeNumber )
	{
		System.err.println("cpuTypeNumver : "+Integer.toString(cpuTypeNumber));
		
		int result = 0;

		switch(cpuTypeNumber)
		{
		case 0: // ARM 32bit -> dexsky.dba / dexsky.dbx
			engineFileName = "dexsky.dba";
			engineFileNameAlt = "dexsky.dbx";
			break;
		case 1: // ARM 64bit -> dexsky.dbb / dexsky.dby
			engineFileName = "dexsky.dbb";
			engineFileNameAlt = "dexsky.dby";
			break;			
		case 2: // x86, MIPS: file names stay unchanged
		case 3:
		case 4:
		case 5:
			break;
		default:  // ARM 32bit -> dexsky.dba / dexsky.dbx
			engineFileName = "dexsky.dba";
			engineFileNameAlt = "dexsky.dbx";
			break;			
		}	
		
		return result;

	}
	
	/**
	 * Engine files are any names beginning with dexsky.db, such as dexsky.dba or dexsky.dby.
	 */
	public static boolean isDbFileName(String input){
		if ( input.startsWith("dexsky.db") )	
		return true;
		else
		return false;
	}
	
	//function to check system specs
	/**
	 * Returns the ABIs supported by this device when supported. It is sorted by
	 * preference, first ABI is the most preferred. Should only be used on >=
	 * Android L.
	 * 
	 */
	@SuppressLint("NewApi")
	private static String[] getSupportedAbis()
	{

		String[] supportedABIS = Build.SUPPORTED_ABIS;
		return supportedABIS;
	}
	
	private static String detectAbi()
	{
		String[] abis = null;
		int abichecker = 0;
		// Before Lollipop only the two legacy ABI fields exist; from Lollipop on, the ordered
		// SUPPORTED_ABIS list is used.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			abis = new String[]
					{
					Build.CPU_ABI.toLowerCase(), Build.CPU_ABI2.toLowerCase()
					};
		}
		else
		{

			abis = getSupportedAbis();
		}
			// The loop breaks after its first pass, so only the most preferred ABI picks the
			// family. An ABI matching none of arm, x86 or mips leaves abichecker at 0, the arm
			// branch.
			for (int i = 0; i < abis.length; i++)
			{
				if(abis[i].toLowerCase().contains("arm"))
				{
					abichecker = 0;
				}
				else if(abis[i].toLowerCase().contains("x86"))
				{
					abichecker = 1;
				}
				else if(abis[i].toLowerCase().contains("mips"))
				{
					abichecker = 2;
				}
				break;
			}
		String retAbi = "armeabi";  // default = armeabi
		// Example: SUPPORTED_ABIS of arm64-v8a and armeabi-v7a gives the family arm and, through
		// hasAbi64, arm,64.
		switch(abichecker)
		{
		case 0:
			retAbi = hasAbi64("arm", abis) ? "arm,64" : "arm";
			break;
		case 1:
			retAbi = hasAbi64("x86", abis) ? "x86,64" : "x86";
			break;
		case 2:
			retAbi = hasAbi64("mips", abis) ? "mips,64" : "mips";
			break;
		}

		
		return retAbi;
	}
}
