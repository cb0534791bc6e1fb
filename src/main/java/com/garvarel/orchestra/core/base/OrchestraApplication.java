/*
 * Application base class that prepares OrchestraVariables before the base context attaches, calls
 * OrchestraXManager._DUMP once created, and keeps a name-keyed map of app-wide objects that the
 * Orchestra managers reach by reflection to store their single instances.
 */
package com.garvarel.orchestra.core.base;

import android.web.BaseApplication;
import android.content.Context;

import com.garvarel.orchestra.core.extension.OrchestraXManager;
import com.garvarel.orchestra.core.info.OrchestraVariables;

import java.util.HashMap;

abstract public class OrchestraApplication extends BaseApplication {
  private final HashMap<String, Object> globalObjects = new HashMap<String, Object>();

  @Override
  protected void attachBaseContext(Context base)
  {
    OrchestraVariables.CREATE(base);

    super.attachBaseContext(base);
  }

  public final Object getGlobalObject(String globalName)
  {
    return globalObjects.get(globalName);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    OrchestraXManager._DUMP(getApplicationContext());
  }

  public final void registerGlobalObject(String globalName, Object globalObject)
  {
    // A name can be registered only once; a repeat throws instead of replacing the object, and
    // getGlobalObject returns null for unknown names.
    if (globalObjects.containsKey(globalName)) {
      throw new IllegalArgumentException(globalName + " is already registered");
    }
    globalObjects.put(globalName, globalObject);
  }
}
