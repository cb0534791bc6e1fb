/*
 * Wraps the native scanning engine behind a process-wide singleton that initialize builds once
 * under sdkLock. Building it prepares or copies the engine files, loads the library, checks device
 * ID access, starts license authentication and waits at most two seconds for it. isBusy reads four
 * DeviceSettings flags and turns away new work while any is set; setState writes the usage flags
 * under stateLock. scanObjects, checkRooting and updateEngine clear their own flag when they
 * finish, but startThreadScan leaves usingEngine set until getEngineStatus sees the scan end.
 * Realtime scanning is driven by sending command strings to a service class named by the caller.
 */
package kr.co.zenvenix.vguard2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VGuard {
  /**
   * Set by createInstance, and stays null until an initialize call loads the engine library with
   * result 1.
   */
  private static VGuard m_vGuard = null;
  /**
   * Stored on the first initialize. The engine, DeviceUtils and service calls below use it even
   * when a method also takes its own context argument.
   */
  private static Context m_appContext = null;
  private static Intent serviceIntent = null;

  /**
   * Monitor for setState and isBusy. It is created in createInstance, so calling either before
   * initialize synchronizes on null and throws NullPointerException.
   */
  private static Object stateLock = null;
  private static int busyFlag = 0;
  
 
  public static String m_UpdateDomain = "update.example";
  public static int m_UpdatePort = 8080;
  /**
   * createInstance reads this from the vguard.key asset only while it is still empty, so a value
   * set before initialize is kept.
   */
  public static String m_LicenseKey = "";
  public static String m_SdkVersion = "2.000.20180213.37585";
  public static byte m_ServiceRunning = 0;
  public static String m_GetEnckey = "";
  public static boolean m_isEngineUsing = false;
  public static boolean m_isRootingChecking = false;

  public static String productName = "SDK";

  /**
   * Holds the last count returned by fetchScanFileCount. getEngineStatus compares it with the
   * status string to decide that a threaded scan has ended.
   */
  private static int m_scanFileCnt = 0;  
  private static String _nullkey = "invalid";
  private static String resurl = null;
  private static String resultKey = null;

  /**
   * Serializes initialize so that only one thread runs createInstance while m_vGuard is null.
   */
  private static Lock sdkLock = new ReentrantLock();

  /**
   * Holds both this instance's monitor and stateLock, so flag changes never interleave with isBusy
   * reads. The name must match one of the four strings exactly or nothing changes.
   */
  private synchronized void setState(String var, boolean value, int type) {
      synchronized (stateLock) {
          busyFlag = 1;

          // The setRoot case stores type; the other three cases store value and ignore type.
          if (var.equals("setRoot")) {
              DeviceSettings.setRootState(type);
          } else if (var.equals("usingEngine")) {
              DeviceSettings.setEngineUsing(value);
          } else if (var.equals("isUpdating")) {
              DeviceSettings.setUpdating(value);
          } else if (var.equals("isRootingCheck")) {
              DeviceSettings.setRootingChecking(value);
          }

          busyFlag = 0;
      }
  }
  
  public static enum CheckMode {
		VERSION_CHECK, UPDATE, AUTO, NONUI, BackgroundNonUI
	}
	
  /**
   * updateEngine returns OK, LAST_VERSION, ERROR_SOCKET, ERROR_LICENSE or ERROR_UNKNOWN;
   * checkServerVersion returns OLD_VERSION, LAST_VERSION, ERROR_SOCKET, ERROR_TIMEOUT or
   * ERROR_UNKNOWN.
   */
  public static enum ResultCode {
		OK , OLD_VERSION , LAST_VERSION , ERROR_UNKNOWN, ERROR_SOCKET, ERROR_TIMEOUT , ERROR_LICENSE
	 }

  /**
   * Only createInstance constructs an instance, and only after the engine library has loaded with
   * result 1.
   */
  private VGuard()
  {
  }

  /**
   * Returns null until initialize has succeeded; nothing is created lazily here.
   */
  public static VGuard getInstance() {
    return m_vGuard;
  }

  public static VGuard initialize(Context context) throws IOException, TimeoutException, VGuardException
  {
	  // The lock covers only the null check and the creation. A second caller waits, then finds
	  // m_vGuard set and skips creation.
	  try {
	        sdkLock.lock();
	        if(m_vGuard==null) {
		        m_vGuard = createInstance(context);//초기화 과정
		    }
	    } catch(TimeoutException e){
	    	// Caught exceptions are rethrown as new instances of the same type with no message.
	    	// VGuardException is not caught and passes through unchanged.
	    	throw new TimeoutException();
	    } catch(IOException e){
	    	throw new IOException();
		} catch (NullPointerException e){
			throw new NullPointerException();
		} finally {
	        sdkLock.unlock();
	    }
    
    //protect variables from initialization issue
		DeviceSettings.setEngineUsing(false);
		DeviceSettings.setUpdating(false);
		DeviceSettings.setRootingChecking(false);
    
    // Returns null when createInstance could not load the library. The three flag resets above run
    // on every call, even when an existing instance is reused.
    return m_vGuard;
  }

  private static VGuard createInstance(Context context) throws IOException,
                                                               TimeoutException,
                                                               VGuardException
  {

	// A null context fails here, before any static state is written.
	if(context == null) throw new NullPointerException();
	
    m_appContext = context;

    stateLock = new Object();

    DeviceSettings.init(context);
    
    DeviceSettings.setEngineUsing(false);
    DeviceSettings.setUpdating(false);
    DeviceSettings.setRootingChecking(false);

    if(m_LicenseKey.equals("")) VGuard.loadLicenseKey(context);
    
    LicenseAuthTask auth = null;

    // 0 means the engine is present. 1 is raised as TimeoutException and 99 as IOException; any
    // other value triggers copyEngineFiles.
    int eng = DeviceHelper.prepareEngine(m_appContext);

    // check engine exist ( .so)
    if (eng != 0) {
      if(eng == 1){ 
        System.err.println("CheckEngine Failed, returning TimeoutException");
        throw new TimeoutException();
      }
      if(eng == 99){ 
        System.err.println("CheckEngine Failed, returning IOException");
        throw new IOException("CheckEngine Failed");
      }

      Log.i("VGuard2", "Add Engine");
      // copyEngineFiles and loadEngineLibrary are each retried once when they return 0; a second 0 aborts with
      // IOException.
      int enc = DeviceHelper.copyEngineFiles(m_appContext, 1);
      
      if(enc == 0){
    	  enc = DeviceHelper.copyEngineFiles(m_appContext, 1);
    	  if(enc == 0) {
    		  System.err.println("AddEngine Failed, returning IOException");
    		  throw new IOException("AddEngine Failed");
    	  }
      }
    }
    // local dba file upgrade and load
    int dbAvail = DeviceHelper.loadEngineLibrary(m_appContext);
    if(dbAvail == 0) {
    	dbAvail = DeviceHelper.loadEngineLibrary(m_appContext);
    	if(dbAvail == 0) {
    		System.err.println("loading dba Failed, returning IOException");
    		throw new IOException("LoadDBA Failed");
    	}
    }

    // This is checked after the engine is ready and before licensing. Without device ID access,
    // initialize fails with VGuardException; getDecryptKey uses the device ID as its key.
    if (!DeviceUtils.isDeviceIdAvailable(m_appContext)) {
        throw new VGuardException("Essential Permission 'READ_PHONE_STATE' is not granted !");
    }

    // check device & app terminal status
    // check status of license
    if(!DeviceSettings.isAuthorized()) {
      // An unauthorized device always starts an authentication task. An authorized one starts a
      // task only when the expiry rule or an API-level marker below calls for it.
      Log.i("VGuard2", "Auth Start");
      auth = (LicenseAuthTask) new LicenseAuthTask(m_appContext).execute();
    }
    else {
    	Log.i("VGuard2", "Normal Start, Engine OK");
      Date nowDate = new Date();
      String etime = DeviceSettings.getExpireTime();
      
      if(etime != null && !etime.equals("")){
	      // The expire time is parsed as epoch milliseconds, and dif_dd is the whole days left,
	      // truncated toward zero. Example: an expiry 30.5 days ahead gives 30, which is above 25,
	      // so authentication runs again; an expiry 10 days ahead does not.
	      long eDate = Long.parseLong(etime);
	      long dif_dd = (eDate - nowDate.getTime()) / (24*60*60*1000);
	
	      if(dif_dd > 25){
	        Log.i("VGuard2", "Retry Auth");
	        auth = (LicenseAuthTask) new LicenseAuthTask(m_appContext).execute();
	      }
	      else {
	        // Both API-level checks can fire. Each execute starts a task, and auth then holds the
	        // later one, which is the only task awaited below.
	        if(!DeviceSettings.isApi9AuthDone() && Build.VERSION.SDK_INT >= 9) {
	        	auth = (LicenseAuthTask) new LicenseAuthTask(m_appContext).execute();
	        }
	
	        if(!DeviceSettings.isApi26AuthDone()&& Build.VERSION.SDK_INT >= 26) {
	        	auth = (LicenseAuthTask) new LicenseAuthTask(m_appContext).execute();
	        }
	      }
      } else {
          // A missing or empty expire time, such as updateEngine leaves after a license failure,
          // forces authentication.
          Log.i("VGuard2", "Retry Auth");
          auth = (LicenseAuthTask) new LicenseAuthTask(m_appContext).execute();
      }
    }

    // waiting for authentication check and skip after 2 second
    if(auth != null){
        // Waits up to 2000 ms for the task. A timeout, interruption or task failure is only
        // printed, and startup continues either way.
        try { auth.get(2000, TimeUnit.MILLISECONDS); } 
        catch (InterruptedException e) { System.out.println("license authrizing interrupt Exception"); } 
        catch (ExecutionException e) { System.out.println("license authrizing Execution Exception"); } 
        catch (java.util.concurrent.TimeoutException e) { System.out.println("license authrizing Timeout Exception"); } 
    }

    // Load VGuard Native Library
    if (dbAvail == 1) {
      try {
        EdexJNI jniLib = new EdexJNI();
		// A link failure here is ignored rather than retried like the other native calls.
		jniLib.ContextCallHIGHT(m_appContext, _nullkey);
      } catch (UnsatisfiedLinkError e) { }
      
      m_vGuard = new VGuard();
      System.out.println("returning vg instance");
    } else {
      System.out.println("loadlibrary failed, returning Null instance");

    }

    return m_vGuard;
  }

  private static void loadLicenseKey(Context context)  {
	  if(context == null) m_LicenseKey = "";
	  AssetManager assetManager = context.getResources().getAssets();
      try {
    	  // Lists the asset root and matches vguard.key case-insensitively; if several names
    	  // match, the last one read wins.
    	  String[] list = assetManager.list("");
          for (int fIdx = 0; fIdx < list.length; fIdx++) {
              if (list[fIdx].toLowerCase().equals("vguard.key")) {
                  InputStream is = assetManager.open(list[fIdx], AssetManager.ACCESS_BUFFER);
                  // The buffer is sized from available() and filled with a single read.
                  long size = (long) is.available();
                  byte[] buffer = new byte[(int) size];

                  is.read(buffer);
                  is.close();
                  // Carriage returns and line feeds are stripped, so a trailing newline in the
                  // asset does not become part of the key; the bytes are decoded with the platform
                  // default charset.
                  m_LicenseKey = new String(buffer, 0, buffer.length).replace("\r", "").replace("\n", "");

              }
          }
      } catch (IOException e) {
    	  // Any read failure leaves the key empty.
    	  m_LicenseKey = "";
      }
  }
  
  /**
   * Returns true only when the stored end date decrypts to a yyyy-MM-dd date that is not before
   * today. Every other path returns false, and several of them start a LicenseAuthTask without
   * waiting for it.
   */
  private static boolean isLicenseValid() {
	// A decrypted value equal to any of these strings holds no usable date. ERROR, which
	// decryptString returns for empty input, is among them.
	String[] NG_CODE = {"VALID", "UPDATE", "INVALID", "EXPIRED", "ERROR"};
	Date now = new Date();
    Calendar cal = Calendar.getInstance();
    cal.setTime(now);
    if(DeviceUtils.isDeviceIdAvailable(m_appContext)) {
        String endDate;

        if(!DeviceSettings.isApi26AuthDone() && Build.VERSION.SDK_INT >= 26) {
            LicenseAuthTask auth = new LicenseAuthTask(m_appContext);
            auth.execute();
        } else if(DeviceSettings.getEncryptedEndDate() == null || DeviceSettings.getEncryptedEndDate().equals("")) {
            LicenseAuthTask auth = new LicenseAuthTask(m_appContext);
            auth.execute();
        } else {
            if(!DeviceSettings.isApi9AuthDone() && Build.VERSION.SDK_INT >= 9) {
                LicenseAuthTask auth = new LicenseAuthTask(m_appContext);
                auth.execute();
            } else {
                endDate = getInstance().decryptString(DeviceSettings.getEncryptedEndDate());
                if(!endDate.equals("DECERROR")) {
                    boolean result = false;

                    for(int ngcode = 0; ngcode < NG_CODE.length; ++ngcode) {
                        if(endDate.equals(NG_CODE[ngcode])) {
                            return result;
                        }
                    }

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date endDateDate;
                    try {
                        endDateDate = format.parse(endDate);
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                        return result;
                    }
                    // Gives whole days, truncated toward zero. Example: today's end date parses to
                    // midnight, 10 hours before a 10:00 now, so the difference is -0.4 days,
                    // truncated to 0, and the license is valid; yesterday gives -1.4, truncated to
                    // -1, and it is invalid.
                    long differenceTime = (endDateDate.getTime() - now.getTime()) / (24 * 60 * 60 * 1000);
                    if(differenceTime >= 0) {
                        result = true;
                    } 
                    return result;
                } else {
                    // DECERROR starts authentication again but still reports invalid for this
                    // call.
                    LicenseAuthTask auth = new LicenseAuthTask(m_appContext);
                    auth.execute();
                }
            }
        }
    }

    return false;
  }

  /**
   * Returns true when any of the four DeviceSettings flags is set. Callers use this to refuse
   * work, not to wait.
   */
  private synchronized boolean isBusy() {
     synchronized (stateLock) {
         busyFlag = 1;

         boolean updateFlag = DeviceSettings.getUpdateFlag();
         boolean engineFlag = DeviceSettings.getEngineFlag();
         boolean rootingFlag = DeviceSettings.getRootingFlag();
         boolean rootingCheck = DeviceSettings.getRootingCheckFlag();
         
         if(updateFlag || engineFlag || rootingFlag || rootingCheck ) {
             busyFlag = 0;
             return true;
         } 

         busyFlag = 0;
         return false;
     }
  }
  
  // Only the scan options 1, 2, 4 and 5 are accepted
  public String scanObjects(int type, String additionalInfo)
  {
	  // The empty string is the result for a refused type and for a busy engine.
	  String result = "";
	  
	  if (type != 1 &&
          type != 2 &&
          type != 4 &&
          type != 5) {

          System.out.println("RealAsync_ScanThread - commanded option is not granted");

          return result;
      }
	  
      if (isBusy()) {
          return result;
      }

      // Raises the usingEngine flag before the native scan; it is cleared again once the result
      // has returned.
      setState("usingEngine", true, 0);
      
      try {
        EdexJNI jniLib = new EdexJNI();
        result = jniLib.ScanObjectsEx(type, additionalInfo);
      } catch (UnsatisfiedLinkError e) {
        // On a link failure the engine library is reloaded and the call retried once; a second
        // failure propagates to the caller.
        DeviceHelper.loadEngineLibrary(m_appContext);
        EdexJNI jniLib = new EdexJNI();
        result = jniLib.ScanObjectsEx(type, additionalInfo);
      }      
      setState("usingEngine", false, 0);
      return result;
  }

	public String getEngineData(Context context, int type) {
			return DeviceUtils.getScanAppList(m_appContext, type);
	}

  public ArrayList<ScanItem> getScanList(String enginestatus) 
  {
  	return DeviceUtils.parseScanResult(m_appContext, enginestatus);
  }
  
	public void sendReport(String idx, String msg, ArrayList<ScanItem> scanList, String enginestatus ){

		LogReporter report = new LogReporter();
		// Posts the license key and the device ID from getDecryptKey together with the items and
		// the status string.
		report.postLogs(VGuard.m_LicenseKey, getInstance().getDecryptKey() ,scanList,enginestatus);
	}

	// No-op.
	public void setStatus(String var, boolean value, int type) {
	}

	 /**
	  * Runs the native system check for type 0 or 1 and returns true when the second
	  * comma-separated field of its result is positive. When the check cannot run, the
	  * rooting-check flag is cleared and an Exception is thrown. The root state is set to 1 while
	  * the check runs, 4 after a usable result and 2 after a failed one.
	  */
	 public boolean checkRooting(int type) throws Exception {

	     // Returns false, not an error, when initialize never stored a context.
	     if (m_appContext == null) return false;

	     if (type != 0 &&
	         type != 1) {

	         System.out.println("RootedCheck1 - commanded option is not granted");

	         return false;
	     }

	     if (isBusy())  return false;

	     setState("isRootingCheck", true, 0);
	     
	     try {
	         boolean result = false;
	         DeviceSettings.setRootState(1);

	         String resultStr = "";
	         try {
	             EdexJNI jniLib = new EdexJNI();
	             resultStr = jniLib.SystemCheck(type, "");
	         } catch (UnsatisfiedLinkError e) {
	                 DeviceHelper.loadEngineLibrary(m_appContext);
	                 EdexJNI jniLib = new EdexJNI();
	                 resultStr = jniLib.SystemCheck(type, "");
	         }

	         if (resultStr.length() != 0) {
	             // A leading '*' marks a result the engine could not produce. Any other first
	             // character is a usable result, saved with root state 4.
	             if (resultStr.charAt(0) != '*') {
	                 DeviceSettings.setRootState(4);
	                 DeviceSettings.save(m_appContext); 

	                 int iCheckResult;
	                 // Example: the result A,3 splits into A and 3, so iCheckResult is 3 and the
	                 // device is reported rooted; A,0 reports not rooted.
	                 iCheckResult = Integer.parseInt(resultStr.split(",")[1]);
	                 
	                 if (iCheckResult > 0) {
	                	 result = true;
	                	 setState("isRootingCheck", false, 0);
		        	 } else {
		        		 result = false;
		        		 setState("isRootingCheck", false, 0);
		        	 }            	               	     
	             } else {
	                 String realResult = "Cannot RootingCheck by Unknown";

	                 DeviceSettings.setRootState(2);
	                 DeviceSettings.save(m_appContext); 
	                 setState("isRootingCheck", false, 0);

			        // The character at index 4 picks the reason: 's' gives the dlsym message, 'o'
			        // the dlopen message, and anything else keeps the unknown message.
			        if (resultStr.charAt(4) == 's') realResult = "Cannot RootingCheck by dlsym fail"; 
	                else if (resultStr.charAt(4) == 'o') realResult = "Cannot RootingCheck by dlopen fail";

	                throw new Exception(realResult);
	               
	             }
	         } else {
	             // An empty result means the engine returned nothing, and the message names the
	             // failing step by type.
	             DeviceSettings.setRootState(2);
	             DeviceSettings.save(m_appContext); 
	             setState("isRootingCheck", false, 0);
	            
	             String realResult = "Cannot RootingCheck by ";

	             if (type == 1) realResult += "EngineLoading, dlsym fail";
	             else realResult += "EngineLoading fail";

	             throw new Exception(realResult);
	             
	         }

	         return result;
	         
	     } catch (NullPointerException e) {
	    	 System.out.println("result rooting = exception");
	    	 setState("isRootingCheck", false, 0);
	    	 throw new Exception("Cannot RootingCheck by NullPointerException");
	     }

	 }

  /**
   * A package that is not found surfaces as NameNotFoundException, which returns false.
   */
  public boolean isAppInstalled(Context context, String packageName)
  {
	  try {
		  context.getPackageManager().getPackageInfo(packageName, 0);
		  return true;
	  } catch (PackageManager.NameNotFoundException e) {
		  return false;
	  }
  }

  public int fetchScanFileCount(int type)
  {
	  try {
        EdexJNI jniLib = new EdexJNI();
        // Caching the count here is what lets getEngineStatus(0) clear usingEngine; if this method
        // is never called, the count stays 0.
        m_scanFileCnt = jniLib.GetScanFileCount(type);        
      } catch (UnsatisfiedLinkError e) {
            DeviceHelper.loadEngineLibrary(m_appContext);
            EdexJNI jniLib = new EdexJNI();
            m_scanFileCnt = jniLib.GetScanFileCount(type);
      }
    return m_scanFileCnt;
  }

  /**
   * Decrypts with the device ID as the key and upper-cases the input first; null or empty input
   * returns ERROR without calling the engine.
   */
  String decryptString(String data)
  {
    String strout = "ERROR";
  
    if(data == null || data.equals("")) return strout;

    try {
    	if(getDecryptKey() == null) {
    	}
    	EdexJNI jniLib = new EdexJNI();
        strout = jniLib.NativeDecrypt(data.toUpperCase(), getDecryptKey());
    } catch (UnsatisfiedLinkError e) {
        DeviceHelper.loadEngineLibrary(m_appContext);
        EdexJNI jniLib = new EdexJNI();
        strout = jniLib.NativeDecrypt(data.toUpperCase(), getDecryptKey());
    }

    return strout;
  }

  /**
   * Returns ERROR_UNKNOWN when busy. Otherwise it raises the updating flag, records that an update
   * started, and runs the pattern update only if isLicenseValid passes.
   */
  public ResultCode updateEngine(Context context)
  {
    ResultCode retCode = ResultCode.ERROR_UNKNOWN;

    if (isBusy()) {
      return retCode;
    }

    try {
    	setState("isUpdating", true, 0);
        DeviceSettings.setUpdateStarted(true); 
        DeviceSettings.save(context);

        if(isLicenseValid()) {
	        PatternUpdater pUpdate = new PatternUpdater();
	    	// An updateNum of 0 becomes ERROR_SOCKET, 1 becomes OK and 2 becomes LAST_VERSION; any
	    	// other value leaves ERROR_UNKNOWN.
	    	int updateNum = pUpdate.runPatternCheck(context, VGuard.m_LicenseKey, false);

	        if(updateNum == 0) {
	        	retCode = ResultCode.ERROR_SOCKET;
	        }
	    	else if(updateNum == 1) {
	    		retCode = ResultCode.OK;
	    	}
	    	else if(updateNum == 2) {
	    		retCode = ResultCode.LAST_VERSION;
	    	}
        }
        else {
        	// Clearing the expire time and the encrypted end date makes the next initialize and
        	// the next isLicenseValid call start authentication, since both do so when the value
        	// is empty.
        	retCode = ResultCode.ERROR_LICENSE;
        	DeviceSettings.setExpireTime(""); 
        	DeviceSettings.setEncryptedEndDate("");
        	DeviceSettings.save(context);
        }
    } catch(Exception e){
    	// Any exception from the update path yields ERROR_UNKNOWN.
    	e.printStackTrace();
    	Log.e("EXCEPTION", "Update Exception");
    	setState("isUpdating", false, 0);
    	retCode = ResultCode.ERROR_UNKNOWN;
    }
    
    // Reached on every path, so the updating flag is cleared whether or not the update ran.
    setState("isUpdating", false, 0);

    return retCode;
  }

  /**
   * Sends START_RUNAPP_SCAN and then START_INSTAPP_SCAN to the named service class, each in a
   * fresh Intent under the extra key VGUARD. An unknown class name is only logged.
   */
  public void startRealtimeScan(Context context, String serviceClassName) 
	{
      try {
    	serviceIntent = new Intent(context, Class.forName(serviceClassName));
        serviceIntent.putExtra("VGUARD", "START_RUNAPP_SCAN");
      	if(serviceIntent != null) m_appContext.startService(serviceIntent);
          
    	serviceIntent = new Intent(context, Class.forName(serviceClassName));
        serviceIntent.putExtra("VGUARD", "START_INSTAPP_SCAN");
      	if(serviceIntent != null) m_appContext.startService(serviceIntent);
      } catch(NullPointerException e) { Log.e("EXCEPTION", "StartRealtimeScan NullPointerException");
      } catch(ClassNotFoundException e) { Log.e("EXCEPTION", "StartRealtimeScan ClassNotFoundException");
      }    
	}

	/**
	 * Returns true only when a running service's package name equals this app's process name and
	 * m_ServiceRunning is nonzero. A NullPointerException is logged and gives false.
	 */
	public boolean isRealtimeScanning() 
	{
	  try {
		  ActivityManager manager = (ActivityManager) m_appContext.getSystemService(Context.ACTIVITY_SERVICE);
	      for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (m_appContext.getApplicationInfo().processName.equals(service.service.getPackageName()) && VGuard.m_ServiceRunning != 0 ) {
				return true;
			}
	      }
      } catch(NullPointerException e) { Log.e("EXCEPTION", "IsRealtimeScaning NullPointerException!"); }

	  return false;
	}

	/**
	 * Appends a timestamped line to VLog.txt for type 0 or ELog.txt for type 1 in the app data
	 * directory. Returns false only when opening or writing fails; an unknown type, no context or
	 * an empty message returns true without writing, and a close failure is only printed.
	 */
	public boolean writeLog(int logtype, String Message){
		if(logtype != 0 && logtype != 1) return true;
		if(m_appContext == null) return true;

		boolean failed = false;
		String LogPath = "";
		String workingDir = m_appContext.getApplicationInfo().dataDir + "/";

		switch (logtype) {
		case 0:
			LogPath = workingDir + "VLog.txt";
			break;
		case 1:
			LogPath = workingDir + "ELog.txt";
			break;
		default:
			break;
		}

		if(Message != null && Message.length() != 0){
			FileOutputStream fs = null;

			String MessageRep = "";
			// Each entry is the current date-time, a comma and the message, ending with a newline;
			// getBytes uses the platform default charset.
			MessageRep = DeviceUtils.getCurrentDateTime() + "," + Message + "\n";

			File LogFile = new File(LogPath);
			try 
			{
				// Opened in append mode, so earlier entries are kept and the file is created if it
				// is absent.
				fs = new FileOutputStream(LogFile, true);
				if(fs != null) fs.write(MessageRep.getBytes());
			} catch(Exception e) {
				System.out.println("creating Logfile is failed");
				failed = true;
			} finally {
				try 
				{
					if(fs != null) fs.close();
				} catch(Exception e) {
					System.out.println("file output stream closing failed");
				}
			}

		}

		if(failed == true) return false;
		else return true;
	}

	public ResultCode checkServerVersion() {
		ResultCode result = ResultCode.ERROR_UNKNOWN;

		// When DeviceUtils.getNetworkType returns 0, the result is ERROR_SOCKET and the version
		// checker is never run.
		if(DeviceUtils.getNetworkType(m_appContext) == 0) return ResultCode.ERROR_SOCKET;

		VersionChecker vc = new VersionChecker(m_appContext);
		int  resultvc = vc.checkVersion();

		// A result of 0 becomes ERROR_SOCKET, 1 OLD_VERSION, 2 LAST_VERSION and -2 ERROR_TIMEOUT;
		// any other value stays ERROR_UNKNOWN.
		if(resultvc == 0) result = ResultCode.ERROR_SOCKET;
		else if(resultvc == 1) result = ResultCode.OLD_VERSION;
		else if(resultvc == 2) result = ResultCode.LAST_VERSION;
		else if(resultvc == -2) result =ResultCode.ERROR_TIMEOUT;

		return result;
	}

	/**
	 * Starts the native threaded scan and returns without clearing usingEngine. Only
	 * getEngineStatus clears that flag, so callers should call fetchScanFileCount and then poll
	 * getEngineStatus until the scan is seen to end; otherwise the flag stays set.
	 */
	public void startThreadScan(int type) {

      if (isBusy()) {
        return;
      }

      setState("usingEngine", true, 0);      

      try {
        EdexJNI jniLib = new EdexJNI();
        jniLib.ScanObjectsThreadEx(type);
      } catch (UnsatisfiedLinkError e) {
              DeviceHelper.loadEngineLibrary(m_appContext);
              EdexJNI jniLib = new EdexJNI();
              jniLib.ScanObjectsThreadEx(type);
      }

	}
	
	/**
	 * Sends the two stop commands, then calls stopService with the last intent. stopService
	 * matches by component, so the service itself is stopped after both commands have been sent.
	 */
	public void stopRealtimeScan(Context context, String serviceClassName) 
	{
	  try {
		  serviceIntent = new Intent(context, Class.forName(serviceClassName));
		  serviceIntent.putExtra("VGUARD", "STOP_RUNAPP_SCAN");
	      if(serviceIntent != null) m_appContext.startService(serviceIntent);

	      serviceIntent = new Intent(context, Class.forName(serviceClassName));
		  serviceIntent.putExtra("VGUARD", "STOP_INSTAPP_SCAN");
	      if(serviceIntent != null) m_appContext.startService(serviceIntent);
	      
		  if(serviceIntent != null) m_appContext.stopService(serviceIntent);
      } catch(NullPointerException e) { Log.e("EXCEPTION", "StartRealtimeScan NullPointerException");
      } catch(ClassNotFoundException e) { Log.e("EXCEPTION", "StopRealtimeScan ClassNotFoundException");
      }
	}

	/**
	 * Returns the native status string for types 0 and 1, and an empty string otherwise. It also
	 * clears usingEngine when it sees that a threaded scan has ended.
	 */
	public String getEngineStatus(int type) {

		String strout = "";

		if(type == 0 || type == 1) {
        	try{
        		EdexJNI jniLib = new EdexJNI();
              strout = jniLib.GetEngineStatus(type);
            } catch(UnsatisfiedLinkError e){
  	        DeviceHelper.loadEngineLibrary(m_appContext);
              EdexJNI jniLib = new EdexJNI();
              strout = jniLib.GetEngineStatus(type);
            }

        	int isScanDone = VGuard.m_scanFileCnt;
	         String[] dataSet = strout.split(",");

	         // Type 0 clears the flag only when the second-to-last comma field equals the cached
	         // file count. Example: a,b,120,c with m_scanFileCnt 120 has four fields and
	         // dataSet[2] is 120, so the flag is cleared; a,120 has only two fields and does not
	         // clear it.
	         if ((type == 0) && (dataSet.length > 2)&& (dataSet[dataSet.length-2].equals(Integer.toString(isScanDone)))) {
	            setState("usingEngine", false, 0);
	         }

	         // Type 1 clears the flag unconditionally.
	         if (type == 1) {
	            setState("usingEngine", false, 0);
	         }

		}

		return strout;
	}

	public boolean isSupported() {
	    return false;
	}

	public String getDecryptKey() {
    // The device ID serves as the decryption key and as the key sent with reports, so both depend
    // on the device ID access checked at startup.
    return DeviceUtils.getDeviceId(m_appContext);  }
	
  // Picks the scan app list type from the action flag bits
  public String getSecurityFlags(int actionFlags) {
    String modulesList = "";
    
    // & binds tighter than |, so this test is actionFlags & 0x1D == 0x1D, which needs bits 0x10,
    // 0x08, 0x04 and 0x01; the later branches need 0x19, 0x11, 0x09 and 0x21. Example: 0x15 fails
    // the first two tests, matches 0x11 and yields list type 0, and any value without bit 0x01
    // yields an empty string.
    if((actionFlags&0x11 | actionFlags&0x09 | actionFlags&0x04) == 0x1D) {
        modulesList = DeviceUtils.getScanAppList(m_appContext, 8);
    } else if((actionFlags&0x11 | actionFlags&0x09) == 0x19) {
        modulesList = DeviceUtils.getScanAppList(m_appContext, 2);
    } else if((actionFlags&0x11) == 0x11) {
        modulesList = DeviceUtils.getScanAppList(m_appContext, 0);
    } else if((actionFlags&0x09) == 0x09) {
        modulesList = DeviceUtils.getScanAppList(m_appContext, 1); 
    } else if((actionFlags&0x21) == 0x21) {
        modulesList = DeviceUtils.getScanAppList(m_appContext, 4);
    }
    return modulesList;
  }
}
