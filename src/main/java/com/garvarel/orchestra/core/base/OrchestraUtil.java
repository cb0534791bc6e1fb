/*
 * Stateless static helpers for parsing CSS-style colour strings into Android colour ints, reading
 * the screen size, scaling dp and percent values, and choosing a device identifier.
 */
package com.garvarel.orchestra.core.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class OrchestraUtil
{

  /**
   * Case-insensitive because the input is uppercased. Accepts #RRGGBB, #RRGGBBAA, and rgb/rgba/hsl/hsla
   * prefixes with comma-separated values in braces. Null or unrecognised input gives 0.
   */
  static public int getCSSColor(String style) {
    int result = 0;

    if (style != null) {
      String data = style.toUpperCase();
      if (data.startsWith("#")) {
        // Every # is stripped; a 6-digit value gains FF as full alpha, and any length other than 6
        // or 8 leaves the result 0.
        data = data.replace("#", "");
        if (data.length() == 6) {
          data = data + "FF";
        }

        if (data.length() == 8) {
          // Parsed as long because 8 hex digits can exceed int. The layout is RRGGBBAA, so
          // #FF000080 gives alpha 0x80, red 0xFF, green and blue 0.
          long newColor = Long.parseLong(data, 16);

          result = Color.argb((int) (newColor & 0xff), (int) ((newColor >> 24) & 0xff), (int) ((newColor >> 16) & 0xff), (int) ((newColor >> 8) & 0xff));
        }
      } else if (data.startsWith("RGBA")) {
        data = data.replace("RGBA", "");
        data = data.replace("{", "");
        data = data.replace("}", "");
        data = data.replace(";", "");
        String[] values = data.split(",");

        int r = values.length > 0 ? Integer.parseInt(values[0]) : 0;
        int g = values.length > 1 ? Integer.parseInt(values[1]) : 0;
        int b = values.length > 2 ? Integer.parseInt(values[2]) : 0;
        int a = values.length > 3 ? (int) (255 * Float.parseFloat(values[3])) : 0;

        result = Color.argb(a, r, g, b);
      } else if (data.startsWith("RGB")) {
        data = data.replace("RGB", "");
        data = data.replace("{", "");
        data = data.replace("}", "");
        data = data.replace(";", "");
        // Braces and semicolons are removed and the rest split on commas, so rgb{10,20,30} gives
        // 10, 20, 30; missing values default to 0, and each piece goes to parseInt unchanged, so
        // it must be a bare integer.
        String[] values = data.split(",");

        int r = values.length > 0 ? Integer.parseInt(values[0]) : 0;
        int g = values.length > 1 ? Integer.parseInt(values[1]) : 0;
        int b = values.length > 2 ? Integer.parseInt(values[2]) : 0;

        result = Color.argb(255, r, g, b);
      } else if (data.startsWith("HSL") && !data.startsWith("HSLA")) {
        data = data.replace("HSL", "");
        data = data.replace("{", "");
        data = data.replace("}", "");
        data = data.replace(";", "");
        String[] values = data.split(",");

        float h = values.length > 0 ? Float.parseFloat(values[0]) : 0;
        float s = values.length > 1 ? Float.parseFloat(values[1]) / 100 : 0;
        float l = values.length > 2 ? Float.parseFloat(values[2]) / 100 : 0;
        int a = values.length > 3 ? (int) (255 * Float.parseFloat(values[3])) : 255;

        // HSV value and saturation of the same colour, e.g. hsl{0,100,50} is hsv {0,1,1}.
        float v = l + s * Math.min(l, 1 - l);
        float[] hsv = new float[3];
        hsv[0] = h;
        // v of 0 means black, where saturation is set to 0 so l / v never divides by zero.
        hsv[1] = v == 0 ? 0 : 2 * (1 - l / v);
        hsv[2] = v;

        result = Color.HSVToColor(a, hsv);
      } else if (data.startsWith("HSLA")) {
        data = data.replace("HSLA", "");
        data = data.replace("{", "");
        data = data.replace("}", "");
        data = data.replace(";", "");
        String[] values = data.split(",");

        float h = values.length > 0 ? Float.parseFloat(values[0]) : 0;
        float s = values.length > 1 ? Float.parseFloat(values[1]) / 100 : 0;
        float l = values.length > 2 ? Float.parseFloat(values[2]) / 100 : 0;
        int a = values.length > 3 ? (int) (255 * Float.parseFloat(values[3])) : 255;

        float v = l + s * Math.min(l, 1 - l);
        float[] hsv = new float[3];
        hsv[0] = h;
        hsv[1] = v == 0 ? 0 : 2 * (1 - l / v);
        hsv[2] = v;

        result = Color.HSVToColor(a, hsv);
      }
    }

    return result;
  }

  /**
   * Width and height in pixels of the activity's default display; any non-Activity context gives
   * 0,0.
   */
  static public PointF getScreenSize(Context context) {
    PointF pointf = new PointF();
    if (context instanceof Activity) {
      DisplayMetrics metrics = new DisplayMetrics();
      Activity act = (Activity) context;
      WindowManager sm = act.getWindowManager();
      Display ds = sm.getDefaultDisplay();
      ds.getMetrics(metrics);
      pointf.x = metrics.widthPixels;
      pointf.y = metrics.heightPixels;
    }

    return pointf;
  }

  /**
   * Tries the telephony device id first, then the Wi-Fi MAC address without colons, then a fixed
   * string when Build.MODEL is sdk; otherwise returns null.
   */
  static public String getUDID(Context activity)
  {
    TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    String macAddress = null;

    if (manager != null) {
      macAddress = manager.getDeviceId();
      if (macAddress != null && macAddress.length() > 0) {
        // The id is read as hex and an all-zero one is rejected, e.g. 000000000000000 falls
        // through to the Wi-Fi address.
        if (Long.parseLong(macAddress, 16) != 0) {
          return macAddress;
        }
      }
    }

    final WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    if (wifiManager != null) {
      final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      if (wifiInfo != null) {
        macAddress = wifiInfo.getMacAddress();
        if (macAddress != null) {
          return macAddress.replace(":", "");
        }
      }
    }

    if (Build.MODEL.equals("sdk")) {
      macAddress = "ANDROIDEMULAOR";
    } else {
      macAddress = null;
    }

    return macAddress;
  }

  /**
   * Scales by the shorter side over a 320-unit base, so orientation does not change the result: 10
   * with 720 by 1280 gives 10*720/320 = 22.5.
   */
  static public float pxFromDp(float dpValue, float baseWidth, float baseHeight) {
    float width =  baseWidth > baseHeight ? baseHeight : baseWidth;

    return (float) (dpValue * width) / 320;
  }

  /**
   * Computes percent*size/100, e.g. percent 50 with size 200 gives 100.
   */
  static public float pxFromPercent(float percent, float size) {
    float value = (percent * size) / 100;
    return value;
  }

}
