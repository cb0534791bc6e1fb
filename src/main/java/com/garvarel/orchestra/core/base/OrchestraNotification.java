/*
 * Turns app notifications into JavaScript calls on the web screen in front. A Converter supplied
 * through setConverter fills a Message from the raw payload; postNotification normalises it to
 * JSON and runs onNotification on the tracked OrchestraWeb's UI thread. The tracker keeps web up
 * to date from activity resume and destroy events. getInstance keeps one instance per application,
 * and the alert, badge and sound settings persist in SharedPreferences named after this class.
 */
package com.garvarel.orchestra.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garvarel.orchestra.core.extension.OrchestraXIntercepterMain;

import org.json.JSONObject;

public class OrchestraNotification {

  static public final String TYPE_LOCAL = "LOCAL";
  static public final String TYPE_SMS = "SMS";
  static public final String TYPE_PUSH = "PUSH";

  /**
   * Fields a Converter fills; null fields are replaced with empty values before sending, so a
   * Converter may leave any of them null.
   */
  public class Message {
    public String title = "";
    public String contents = "";
    public JSONObject commonInfo = new JSONObject();
    public JSONObject originalInfo = new JSONObject();
  }

  /**
   * Called synchronously by postNotification with a fresh Message to fill for the given type and
   * payload.
   */
  public interface Converter {
    public void notification(Message message, String type, Object payload);
  }

  private Converter converter;

  /**
   * The web screen that was resumed last and is not destroyed; notifications go to its page.
   */
  private OrchestraWeb web;

  /**
   * initialize() is called on it once, when getInstance creates the instance. onDestroy clears web
   * only for the tracked screen, so destroying an older screen leaves the newer one in place.
   */
  private final OrchestraXIntercepterMain webTracker = new OrchestraXIntercepterMain() {
    @Override
    protected void onResume(Activity activity) {
      if (activity instanceof OrchestraWeb) {
        web = (OrchestraWeb) activity;
      }
    }

    @Override
    protected void onDestroy(Activity activity) {
      if (activity == web) {
        web = null;
      }
    }
  };

  public int getAlertEnabled(Context context)
  {
    // All settings share one private preferences file named after this class; the enabled flags
    // default to 1 and the badge number to 0 when never set.
    SharedPreferences pref = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    return pref.getInt("alertEnabled", 1);
  }

  public int getBadgeEnabled(Context context)
  {
    SharedPreferences pref = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    return pref.getInt("badgeEnabled", 1);
  }

  public int getBadgeNumber(Context context)
  {
    SharedPreferences pref = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    return pref.getInt("badgeNumber", 0);
  }

  public static OrchestraNotification getInstance(Context context)
  {
    OrchestraNotification instance = null;
    // The application context is used so every caller reaches the same registry.
    context = context.getApplicationContext();

    try {
      Object globalObject = context.getClass().getMethod("getGlobalObject", String.class).invoke(context, OrchestraNotification.class.getName());
      if (globalObject instanceof OrchestraNotification) {
        instance = (OrchestraNotification) globalObject;
      }
    } catch (Exception e) {
    }

    if (instance == null) {
      instance = new OrchestraNotification();
      // Tracking starts only for a newly created instance, so a reused one is not initialized
      // again.
      instance.webTracker.initialize();
      try {
        context.getClass().getMethod("registerGlobalObject", String.class, Object.class).invoke(context, OrchestraNotification.class.getName(), instance);
      } catch (Exception e) {
      }
    }

    return instance;
  }

  public int getSoundEnabled(Context context)
  {
    SharedPreferences pref = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    return pref.getInt("soundEnabled", 1);
  }

  public void postNotification(Context context, String type, Object payload)
  {
    // Without a converter the notification is dropped.
    if (converter != null) {
      Message message = new Message();
      converter.notification(message, type, payload);

      if (message.title == null) {
        message.title = "";
      }

      if (message.contents == null) {
        message.contents = "";
      }

      if (message.commonInfo == null) {
        message.commonInfo = new JSONObject();
      }

      if (message.originalInfo == null) {
        message.originalInfo = new JSONObject();
      }

      final JSONObject messageJson = new JSONObject();
      try {
        messageJson.put("title", message.title);
        messageJson.put("contents", message.contents);
        messageJson.put("commonInfo", message.commonInfo);
        messageJson.put("originalInfo", message.originalInfo);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Example: type PUSH with only title Hi set gives
      // onNotification("PUSH",{"title":"Hi","contents":"","commonInfo":{},"originalInfo":{}}).
      final String function = "onNotification(\"" + type + "\"," + messageJson.toString() + ")";
      // web is read once into a local so the Runnable uses the same screen even if onDestroy
      // clears the field meanwhile; with no tracked screen the call is dropped.
      final OrchestraWeb page = web;
      if (page != null) {
        page.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            page.sendJavascript(function);
          }
        });
      }
    }
  }

  public void setAlertEnabled(Context context, int value)
  {
    SharedPreferences pref = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    edit.putInt("alertEnabled", value);
    // commit writes synchronously before returning, as in the other setters.
    edit.commit();
  }

  public void setBadgeEnabled(Context context, int value)
  {
    SharedPreferences pref = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    edit.putInt("badgeEnabled", value);
    edit.commit();
  }

  public void setBadgeNumber(Context context, int value)
  {
    SharedPreferences pref = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    edit.putInt("badgeNumber", value);
    edit.commit();
  }

  public void setConverter(Converter converter)
  {
    this.converter = converter;
  }

  public void setSoundEnabled(Context context, int value)
  {
    SharedPreferences pref = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    edit.putInt("soundEnabled", value);
    edit.commit();
  }
}
