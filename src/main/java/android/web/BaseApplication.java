/*
 * Application base class that runs AppConfig.CREATE on the base context before attaching and, when
 * AppConfig.LOG is set, enables WebView content debugging and installs itself as the default
 * uncaught-exception handler. Crashes are logged and then passed on to the handler that was in
 * place before.
 */
package android.web;

import android.app.Application;
import android.content.Context;
import android.logging.Logger;
import android.os.Build;
import android.webkit.WebView;

import java.lang.Thread.UncaughtExceptionHandler;

public abstract class BaseApplication extends Application implements UncaughtExceptionHandler {
	
	private UncaughtExceptionHandler defaultHandler;

	{
		// Captured when the instance is built, before onCreate installs this object, so
		// uncaughtException forwards to the previous handler and not to itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		
		Logger.debug(">>시작됨>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		
		AppConfig.CREATE(base);
		super.attachBaseContext(base);

	}

	@Override
	public void onCreate() {
		// setWebContentsDebuggingEnabled exists only from KitKat on, hence the version check.
		if( AppConfig.LOG &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		Logger.info("WebView.setWebContentsDebuggingEnabled(true)");
    		WebView.setWebContentsDebuggingEnabled(true);
    	}
		super.onCreate();
		if(AppConfig.LOG) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		
	}
	
	@Override
	public void onTerminate() {
		Logger.debug("\u261e\u261e\u261e\u261e\u261e\u261e\u261e\u261e\u261e\u261e\u261e\u261e\u261e !\ucad1\ub0a8! \u261c\u261c\u261c\u261c\u261c\u261c\u261c\u261c\u261c\u261c\u261c\u261c");
		super.onTerminate();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		Logger.log(getApplicationContext(), Logger.stackTrace(ex));
		
		// Forwarding keeps the platform's normal crash handling after the log entry is written.
		defaultHandler.uncaughtException(thread, ex);
	}

}
