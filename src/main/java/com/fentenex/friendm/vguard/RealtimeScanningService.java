/*
 * Runs two background checks switched on and off by string actions in the "VGUARD" extra: a
 * repeating alarm whose broadcasts come back as running-app scan requests, and a receiver
 * registered at run time whose package-added broadcasts come back as install scan requests. Scan
 * requests and ROOT_CHECK are handed to ScanTask as an Object list holding this service, a mode
 * string and any path or option. Bit 1 of VGuard.m_ServiceRunning tracks the receiver and bit 2
 * tracks the alarm. lastAction lets onDestroy tell a requested stop from any other end.
 */
package com.fentenex.friendm.vguard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import kr.co.zenvenix.vguard2.VGuard;
import kr.co.zenvenix.vguard2.VGuardException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

// 실행 중인 앱의 주기 검사와 새로 설치된 앱의 검사를 처리하는 서비스입니다.
public class RealtimeScanningService extends Service {
private PackageAddedReceiver packageReceiver;
/**
 * Last non-null VGUARD action received; it starts empty, so a service that never got an action is
 * also treated by onDestroy as an abnormal exit.
 */
private String lastAction = "";
private Intent intent;
/**
 * Static, so it is shared across instances; non-null means the alarm is set, which
 * START_RUNAPP_SCAN and onDestroy both check.
 */
private static AlarmManager alarmManager;
private PendingIntent pendingIntent;

/**
 * Registers at most once; the "package" data scheme is required because package-added broadcasts
 * carry a package: URI, and a filter without it would match none of them.
 */
private void registerPackageReceiver() {
	if (packageReceiver == null) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		packageReceiver = new PackageAddedReceiver();
		registerReceiver(packageReceiver, filter);
		// Bit 1 of VGuard.m_ServiceRunning is set while the package receiver is registered.
		VGuard.m_ServiceRunning |= 1;
	}
}

private void unregisterPackageReceiver() {
	if (packageReceiver != null){
		unregisterReceiver(packageReceiver);
	}
	packageReceiver = null;
	// Keeps only bit 2 and runs even when no receiver was registered, e.g. m_ServiceRunning 3
	// becomes 2.
	VGuard.m_ServiceRunning &= 2;
}


private void startRepeatingAlarm(){
	alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);	
     
	// 알람 리시버의 Intent 객체를 생성합니다.
	intent = new Intent(this,ProcListGetCompleteReceiver.class);
     
	// PendingIntent 생성 
	pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
     
	// Fires at once, then every 1000 * 30 = 30000 ms of elapsed time; ELAPSED_REALTIME does not
	// wake a sleeping device.
	alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000 * 30, pendingIntent);
	VGuard.m_ServiceRunning |= 2;

}


private void cancelRepeatingAlarm(){
	//설정한 알람을 취소하도록 하겠습니다.
	if( alarmManager == null )	alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	if( intent == null )	intent = new Intent(this,ProcListGetCompleteReceiver.class);
	// A rebuilt PendingIntent with request code 0 and an equal intent matches the one set earlier,
	// even by another instance, so a STOP sent to a fresh service still cancels the alarm.
	if( pendingIntent == null ) pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

	alarmManager.cancel(pendingIntent);
    pendingIntent.cancel();  
          
    //알람리시버 Intent 종료
    alarmManager =null;
    pendingIntent = null;
    intent = null;
	VGuard.m_ServiceRunning &= 1;
}


@Override
public IBinder onBind(Intent intent) {
	return null;
}

@Override
public void onCreate() {
	Log.d("service", "create");
	// VGuard.initialize is attempted up to twice, and its failures are ignored.
	if (VGuard.getInstance() == null) {
		try {
			VGuard.initialize(getApplicationContext());
		}catch(NullPointerException | TimeoutException | IOException | VGuardException e){

		}
		if (VGuard.getInstance() == null) {
			try {
				VGuard.initialize(getApplicationContext());
			}catch(NullPointerException | TimeoutException | IOException | VGuardException e){

			}
		}
	}
	super.onCreate();
}

@Override
public void onDestroy() {
	if (packageReceiver != null) {
		unregisterPackageReceiver();
	}
	if (alarmManager != null) {
		cancelRepeatingAlarm();
	}

	// Any end not preceded by a STOP action, including one after a scan request such as
	// BR_RUNAPP_SCAN, opens ScanActivity with the AbnomalExit extra; NEW_TASK is needed to start
	// an activity from a service.
	if (lastAction.equals("") || (!lastAction.equals("STOP_RUNAPP_SCAN") && !lastAction.equals("STOP_INSTAPP_SCAN"))) {
		intent = new Intent(getApplicationContext(), ScanActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("AbnomalExit", "AbnomalExit");
		getApplicationContext().startActivity(intent);
	}
	
	Log.e("TEST", "Service Ended!");
	
	super.onDestroy();
}

/**
 * Tries VGuard initialization as onCreate does, then reads the VGUARD extra twice: first to switch
 * the alarm or receiver, then to queue a ScanTask for scan requests.
 */
@Override
public int onStartCommand(Intent intent, int flags, int startId) {
	
	super.onStart(intent, startId);
	Log.e("TEST", "Service Excuted!");
	
	if (VGuard.getInstance() == null) {
		try {
			VGuard.initialize(getApplicationContext());
		}catch(NullPointerException | TimeoutException | IOException | VGuardException e){

		}
		if (VGuard.getInstance() == null) {
			try {
				VGuard.initialize(getApplicationContext());
			}catch(NullPointerException | TimeoutException | IOException | VGuardException e){

			}
		}
	}
	
	// No action is handled while VGuard.isSupported() is true, nor when VGuard could not start.
	if (VGuard.getInstance() != null && !VGuard.getInstance().isSupported()) {
		String action = null;		

	
		if (intent != null) {
			// 이 모듈에서는 인텐트로부터 전달받은 값을 실시간 검사 기능 서비스에 적용합니다.
			action = intent.getStringExtra("VGUARD");
			// Every action is recorded, including scan requests, because onDestroy checks it. An
			// intent without one leaves the last.
			if (action != null) lastAction = action;
			if (action != null) {
				
				if (action.equals("START_RUNAPP_SCAN")) {
					// Repeated START_RUNAPP_SCAN requests leave an alarm that is already set
					// untouched.
					if (alarmManager == null){
						this.startRepeatingAlarm();
					}
					
				}else if (action.equals("START_INSTAPP_SCAN")) {
					
					this.registerPackageReceiver();
					
				}else if (action.equals("STOP_RUNAPP_SCAN")) {
					
					this.cancelRepeatingAlarm();
					
				}else if (action.equals("STOP_INSTAPP_SCAN")) {
					
					this.unregisterPackageReceiver();
					
				}
				
				if (action.equals("ROOT_CHECK")) {
					/*
					 * 
					 * Emulator / Rooting 여부 확인
					 * 
					 */
					ArrayList<Object> list = new ArrayList<Object>();
					list.add(this);
					list.add("ROOT_CHECK");
					new ScanTask().execute(list);
				}else if (action.equals("BR_RUNAPP_SCAN")) {
					
					String appPath = intent.getStringExtra("APPPATH");
					ArrayList<Object> list = new ArrayList<Object>();
					list.add(this);
					list.add("RUNAPP_SCAN");
					list.add(appPath);
					new ScanTask().execute(list);
					
				}else if (action.equals("BR_INSTAPP_SCAN")) {
					
					
					String appPath = intent.getStringExtra("APPPATH");
					ArrayList<Object> list = new ArrayList<Object>();
					list.add(this);
					list.add("INSTAPP_SCAN");
					list.add(appPath);
					new ScanTask().execute(list);
					
				}else if (action.equals("NONUI_SCAN")) {
				
					final String appPath = intent.getStringExtra("APPPATH");
					final int option = intent.getIntExtra("OPTION", 5);
					ArrayList<Object> list = new ArrayList<Object>();
					list.add(this);
					list.add("NONUI_SCAN");
					list.add(appPath);
					list.add(option);
					new ScanTask().execute(list);
				}
				
				
				

			}
		}		
	}
	
	// START_STICKY has the system recreate the service after it is killed and call this with a
	// null intent, which the intent check above skips.
	return START_STICKY;
}

}
