package com.fentenex.friendm.vguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 새롭게 설치되는 앱에 대한 검사를 진행하는 Receiver입니다. 
 */
public class PackageAddedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The data URI has the form "package:<name>", and substring(8) drops the 8-character
		// "package:" prefix.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			
				// 디바이스에 설치되는 패키지의 패키지명을 추출
				String addedPkgName = intent.getData().toString().substring(8);
				// 디바이스에 설치된 패키지의 APK 파일 경로 확보
				String pkgPath = "";
				// If the package is not found, pkgPath stays empty and the scan is still
				// requested.
				try {
					ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(addedPkgName, PackageManager.GET_ACTIVITIES);
					pkgPath = applicationInfo.sourceDir;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				Intent i = new Intent(context,	RealtimeScanningService.class);
				i.putExtra("VGUARD", "BR_INSTAPP_SCAN");
				i.putExtra("APPPATH", pkgPath);
				
				context.startService(i);

		}

	}

}
