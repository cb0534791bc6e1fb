/*
 * Loads the orchestra.xml asset into a tree of JSONObjects and serves its sections to the app. The
 * constructor walks the XML with a pull parser, keeping nodePath as the stack of keys from
 * configRoot down to the element being filled, and currentNode() follows that path on every write.
 * When the application section names a target, the tree is rebuilt by copyObject so that only that
 * target's real or test settings remain, merged into their parents. getInstance keeps one instance
 * per application through its global-object registry.
 */
package com.garvarel.orchestra.core.base;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OrchestraConfigManager {

  private String logTag = OrchestraConfigManager.class.getSimpleName();
  private JSONObject configRoot;
  /**
   * Keys from configRoot to the element currently open; container start tags push a key and their
   * end tags pop it.
   */
  private ArrayList<String> nodePath = new ArrayList<String>();
  /**
   * Stays empty unless the config names a target; copyObject compares section names against it.
   */
  private String target = "";
  private boolean keyboardMode = false;

  /**
   * Every key on nodePath was put into its parent by the parser before being pushed, so the walk
   * finds each level.
   */
  private JSONObject currentNode() {
    JSONObject node = configRoot;
    for (String key : nodePath) {
      node = node.optJSONObject(key);
    }
    return node;
  }

  private OrchestraConfigManager(Context context) {
    configRoot = new JSONObject();

    XmlPullParserFactory factory = null;
    XmlPullParser parser = null;
    String key = null;
    String value = null;
    InputStream is = null;
    try {
      factory = XmlPullParserFactory.newInstance();
      factory.setValidating(false);
      parser = factory.newPullParser();

      is = context.getAssets().open("orchestra.xml");
      parser.setInput(is, "UTF-8");

      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
        case XmlPullParser.START_DOCUMENT:
          break;
        // class and value elements hold text and do not push a level; plugin and every other tag
        // open a child object, and a repeated sibling tag replaces the earlier object under the
        // same key.
        case XmlPullParser.START_TAG:
          String tag = parser.getName();
          if (tag.equalsIgnoreCase("class")) {
            // Only a class element with os set to android turns on text collection; for other
            // platforms value stays null, so their text is ignored and nothing is stored.
            String os = parser.getAttributeValue("", "os");
            if (os.equalsIgnoreCase("android")) {
              key = null;
              value = "";
            } else {
              key = null;
              value = null;
            }
          } else if (tag.equalsIgnoreCase("value")) {
            // The text is stored as a string under the id attribute in the current node, e.g.
            // <value id="port">80</value> puts "port":"80".
            key = parser.getAttributeValue("", "id");
            value = "";
          } else if (tag.equalsIgnoreCase("plugin")) {
            // Plugins are keyed by their id attribute instead of the tag name and keep their
            // singleton attribute as _attr_singleton.
            JSONObject node = new JSONObject();
            currentNode().put(parser.getAttributeValue("", "id"), node);
            node.put("_attr_singleton", parser.getAttributeValue("", "singleton"));
            nodePath.add(parser.getAttributeValue("", "id"));
            key = null;
            value = null;
          } else {
            JSONObject node = new JSONObject();
            currentNode().put(tag, node);
            nodePath.add(tag);
            key = null;
            value = null;
          }
          break;

        // Only container tags pop, matching the pushes above; class and value end tags write the
        // collected text instead.
        case XmlPullParser.END_TAG:
          tag = parser.getName();
          if (tag.equalsIgnoreCase("class")) {
            if (value != null) {
              currentNode().put(tag, value);
            }
          } else if (tag.equalsIgnoreCase("value")) {
            currentNode().put(key, value);
          } else {
            nodePath.remove(nodePath.size() - 1);
          }
          break;
        // Text is appended, so a value split over several TEXT events arrives whole.
        case XmlPullParser.TEXT:
          if (value != null) {
            value += parser.getText();
          }
          break;

        default:
          break;
        }

        eventType = parser.next();
      }

      // target must be assigned before copyObject runs, since copyObject reads it while filtering;
      // without a target the real and test sections stay as parsed.
      if (getApplication().has("target")) {
        target = getApplication().getString("target");

        Log.d(logTag, "===================================");
        Log.d(logTag, "Server Target [" + target + "]");
        Log.d(logTag, "===================================");

        JSONObject newConfigRoot = new JSONObject();
        copyObject(configRoot, newConfigRoot);
        configRoot = newConfigRoot;
      }

    } catch (Exception e) {
      // Any parse or JSON error is printed and ends parsing; configRoot keeps what was built so
      // far and the target step is skipped.
      e.printStackTrace();
    } finally {
      try {
        // is is still null when the asset could not be opened; that exception and any close error
        // are ignored.
        is.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Deep-copies each element, recursing so that real and test filtering also applies to objects
   * nested inside arrays.
   */
  private void copyArray(JSONArray src, JSONArray dst)
  {
    try {
      for (int i = 0; i < src.length(); i++) {
        Object val = src.get(i);
        if (val instanceof JSONObject) {
          JSONObject newval = new JSONObject();
          copyObject((JSONObject) val, newval);
          dst.put(newval);
        } else if (val instanceof JSONArray) {
          JSONArray newval = new JSONArray();
          copyArray((JSONArray) val, newval);
          dst.put(newval);
        } else {
          dst.put(val);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Nested objects are copied before they are checked, so a real or test section is itself
   * filtered before being merged. Example with target test:
   * {server:{real:{host:"a"},test:{host:"b"}}} becomes {server:{host:"b"}}.
   */
  private void copyObject(JSONObject src, JSONObject dst)
  {
    @SuppressWarnings("unchecked")
    Iterator<String> keys = src.keys();
    try {
      while (keys.hasNext()) {
        String key = keys.next();
        Object val = src.get(key);
        if (val instanceof JSONObject) {
          JSONObject newval = new JSONObject();
          copyObject((JSONObject) val, newval);
          // "real"/"test" sections are dropped; only the one matching the target is merged into the parent
          if (key.equals("real") || key.equals("test")) {
            if (key.equals(target)) {
              @SuppressWarnings("unchecked")
              Iterator<String> keys2 = newval.keys();
              while (keys2.hasNext()) {
                String key2 = keys2.next();
                // A merged key replaces a sibling of the same name already in dst, and a sibling
                // put afterwards replaces it.
                dst.put(key2, newval.get(key2));
              }
            }
          } else {
            dst.put(key, newval);
          }
        } else if (val instanceof JSONArray) {
          JSONArray newval = new JSONArray();
          copyArray((JSONArray) val, newval);
          dst.put(key, newval);
        } else {
          dst.put(key, val);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Looks up and registers by reflection on the application object, keyed by this class's name;
   * when the application lacks those methods the exceptions are swallowed and a fresh instance is
   * parsed on every call.
   */
  static public OrchestraConfigManager getInstance(Context context)
  {
    OrchestraConfigManager instance = null;
    Context applicationContext = context.getApplicationContext();

    try {
      Object globalObject = applicationContext.getClass().getMethod("getGlobalObject", String.class).invoke(applicationContext, OrchestraConfigManager.class.getName());
      if (globalObject instanceof OrchestraConfigManager) {
        instance = (OrchestraConfigManager) globalObject;
      }
    } catch (Exception e) {
    }

    if (instance == null) {
      instance = new OrchestraConfigManager(context);
      try {
        applicationContext.getClass().getMethod("registerGlobalObject", String.class, Object.class).invoke(applicationContext, OrchestraConfigManager.class.getName(), instance);
      } catch (Exception e) {
      }
    }

    return instance;
  }

  /**
   * This and the other section getters return null when the section is missing and throw
   * NullPointerException when the orchestra root is missing.
   */
  public JSONObject getApplication() {
    return configRoot.optJSONObject("orchestra").optJSONObject("application");
  }

  public JSONObject getContents() {
    return configRoot.optJSONObject("orchestra").optJSONObject("contents");
  }

  /**
   * If the framework section or its version is missing, the exception is swallowed and the result
   * lacks the framework-version key but keeps the keys put before it.
   */
  public JSONObject getDeviceProperties()
  {
    JSONObject properties = new JSONObject();

    try {
      properties.put("uuid", "xxx");
      properties.put("version", Build.VERSION.RELEASE);
      properties.put("platform", "android");
      properties.put("name", Build.PRODUCT);
      properties.put("phonegap", getFramework().getString("version"));
    } catch (Exception e) {
    }

    return properties;
  }

  public JSONObject getFramework() {
    return configRoot.optJSONObject("orchestra").optJSONObject("framework");
  }

  /**
   * Held on the shared instance, so a value set by one caller is seen by every caller of
   * getInstance.
   */
  public boolean getKeyboardMode()
  {
    return keyboardMode;
  }

  public JSONObject getModules() {
    return configRoot.optJSONObject("orchestra").optJSONObject("modules");
  }

  public JSONObject getOrchestra() {
    return configRoot.optJSONObject("orchestra");
  }

  public JSONObject getPlugins() {
    return configRoot.optJSONObject("orchestra").optJSONObject("plugins");
  }

  public void setKeyboardMode(boolean on)
  {
    keyboardMode = on;
  }
}
