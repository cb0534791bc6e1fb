/*
 * Android host project that supplies the Context used by the helper classes.
 */
package com.zalvara.exafe.common.core;

import android.content.Context;

public interface IJHProject_AndroidApp extends IJHProject { 
	
	public Context getContext();

}
