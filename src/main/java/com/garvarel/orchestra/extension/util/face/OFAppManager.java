/*
 * Exposes app-level actions as OrchestraXItem methods that take JSON requests. They close the
 * process, open the in-app Popup page or an external URL, check whether a package is installed and
 * which component types it declares, and launch a package or its store page. Methods that need a
 * request field throw an Exception when it is absent; context and web come from the base class.
 */
package com.garvarel.orchestra.extension.util.face;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;

import com.google.gson.JsonObject;
import com.garvarel.orchestra.core.extension.OrchestraXInternal;
import com.garvarel.orchestra.core.extension.OrchestraXItem;
import com.garvarel.orchestra.extension.util.appmanager.Popup;

import java.util.List;

public class OFAppManager extends OrchestraXItem {

	/**
	 * Requires a "type" field; "exit" ends the VM with status 0, and "killProcess" kills this
	 * process by its own pid.
	 */
	public void appClose(JsonObject msg) throws Exception {

		if (!msg.has("type")) {
			throw new Exception("type항목이 없음.");
		}

		String type = msg.get("type").getAsString();

		// other types are accepted but do nothing
		if ("exit".equals(type)) {
			System.exit(0);

		} else if ("killProcess".equals(type)) {
			android.os.Process.killProcess(android.os.Process.myPid());

		}

	}

	public void openPopup(JsonObject req) {

		// Opens Popup with a fixed start URL in the "url" extra, which Popup reads as beginUrl,
		// and request code 10000; the req argument is not read.
		Intent intent = new Intent(web, Popup.class);

		intent.putExtra("url", "http://m.naver.com");

		startActivity2(intent, 10000);

	}

	/**
	 * Always returns null; the request code, result code and data are not used.
	 */
	@OrchestraXInternal
	public String openPopupC(int reqCode, int resCode, Intent data) {

		return null;

	}

	public boolean openURL(JsonObject req) {

		String url = "";

		// Without a "url" field, the view intent is built from an empty string.
		if (req.has("url"))
			url = req.get("url").getAsString();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		this.context.startActivity(intent);
		return true;
	}

	/**
	 * 앱 설치 여부 검사.
	 * 및 컴포넌트 리스트 반환
	 * <br><br>
	 * 
	 * function(result)<br>
	 * {<br>
	 * 		result : JSON 객체<br>
	 *      result.activities : Activity 존재여부(true,false)<br>
	 *      result.providers : Provider 존재여부(true,false)<br>
	 *      result.receivers : Receiver 존재여부(true,false)<br>
	 *      result.services : Service 존재여부(true,false)<br>
	 * }<br>
	 * 구조로 리턴됨.<br>
	 * 
	 * @param msg
	 * @throws Exception
	 */
	public JsonObject searchApp(JsonObject msg) throws Exception {

		if (!msg.has("android")) {
			throw new Exception("No 'android' property");
		}

		String packageName = msg.get("android").getAsString();

		boolean isInstalledApp = false;

		PackageManager pm = context.getPackageManager();

		JsonObject result = new JsonObject();

		try {

			// Throws NameNotFoundException for a package that is not installed; that jumps to the
			// catch and leaves isInstalledApp false.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

			// With install_check true, the result holds only app="true"; otherwise all four
			// component flags start as "false" and are raised below. All values are strings, not
			// JSON booleans.
			if (msg.has("install_check") && msg.get("install_check").getAsBoolean()) {

				result.addProperty("app", "true");

			} else {

				result.addProperty("app", "true");

				result.addProperty("activities", "false");

				result.addProperty("providers", "false");

				result.addProperty("receivers", "false");

				result.addProperty("services", "false");

				List<PackageInfo> packages;

				// On API 15 only, receivers and services are not requested, so those two flags
				// stay "false" there.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

					packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS);
				} else {

					packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS
							| PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);

				}

				// Every installed package is scanned, not just the target. A flag turns "true"
				// once any component in any package reports the target packageName, and each break
				// ends only the inner loop for that package.
				for (PackageInfo pi : packages) {

					// Check activities

					ActivityInfo[] activities = pi.activities;

					if (activities != null) {

						for (ActivityInfo activity : activities) {

							if (packageName.equals(activity.packageName)) {
								result.addProperty("activities", "true");
								break;
							}

						}

					}

					// Check providers

					ProviderInfo[] providers = pi.providers;

					if (providers != null) {

						for (ProviderInfo provider : providers) {
							if (packageName.equals(provider.packageName)) {
								result.addProperty("providers", "true");
								break;
							}
						}

					}

					// Check receivers

					ActivityInfo[] receivers = pi.receivers;

					if (receivers != null) {

						for (ActivityInfo receiver : receivers) {
							if (packageName.equals(receiver.packageName)) {
								result.addProperty("receivers", "true");
								break;
							}
						}

					}

					// Check services

					ServiceInfo[] services = pi.services;

					if (services != null) {

						for (ServiceInfo service : services) {
							if (packageName.equals(service.packageName)) {
								result.addProperty("services", "true");
								break;
							}
						}

					}

				}

			}

			isInstalledApp = true;

		} catch (PackageManager.NameNotFoundException e) {

			isInstalledApp = false;
			e.printStackTrace();
		}

		// Reached only after NameNotFoundException, so a request such as {"android":"x.y"} for a
		// missing package yields app, activities, providers, receivers and services all set to
		// "false".
		if (isInstalledApp == false) {

			result.addProperty("app", "false");

			result.addProperty("activities", "false");

			result.addProperty("providers", "false");

			result.addProperty("receivers", "false");

			result.addProperty("services", "false");
		}

		return result;
	}

	public boolean startApp(JsonObject msg) throws Exception {

		if (!msg.has("android")) {
			throw new Exception("No 'android' property");
		}

		String packageName_or_url = msg.get("android").getAsString();

		PackageManager pm = context.getPackageManager();
		// Looks the name up among installed applications; the loop has no break, so every entry is
		// checked, and a match sets appUrl to that same name.
		List<ApplicationInfo> infoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		String appUrl = null;
		boolean find = false;

		for (int i = 0; i < infoList.size(); i++) {
			String packageName = infoList.get(i).packageName;
			if (packageName.equals(packageName_or_url)) {
				appUrl = packageName;
				find = true;
			}
		}

		if (find) {

			// A found package is started through its launch intent; both branches cast context to
			// Activity.
			Intent launchIntent = pm.getLaunchIntentForPackage(appUrl);
			((Activity) context).startActivity(launchIntent);

		} else {
			// Any value that matched no installed package is appended unchanged to the market
			// details URI.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName_or_url));
			((Activity) context).startActivity(intent);

		}

		return true;
	}

}
