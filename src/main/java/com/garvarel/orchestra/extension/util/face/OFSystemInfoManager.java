/*
 * Collects device, network and app details into one JsonObject with fixed key names, and finds a
 * local IP address for it. getSystemInfo reads the package info, app label, connection states,
 * telephony fields, Wi-Fi MAC and identifiers through the inherited context. It calls
 * getLocalIpAddress(1) for the "ipAddress" entry. getLocalIpAddress walks every network interface
 * and returns the first non-loopback address of the requested family.
 */
package com.garvarel.orchestra.extension.util.face;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.garvarel.orchestra.core.base.OrchestraConfigManager;
import com.garvarel.orchestra.core.base.OrchestraUtil;
import com.garvarel.orchestra.core.extension.OrchestraXItem;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Orchestra FrameWork에서 System 정보를 관리하는 클래스
 *
 */
public class OFSystemInfoManager extends OrchestraXItem {

    /**
     * IP 조회
     *
     * @param typeAddr 1: IPv4, 2: IPv6
     * @return IP 주소, 없으면 "0.0.0.0"
     */
    public static String getLocalIpAddress(int typeAddr) {
        try {
            // 호스트 머신에 속해있는 네트워크 인터페이스 클래스인 NetworkInterface 의 인스턴스를 얻음
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {

                NetworkInterface networkInterface = en.nextElement();

                // 네트어워크 인터페이스에서 다시 호스트 IP주소를 얻기 위해 반복문을 사용
                for (Enumeration<InetAddress> enrIpAddress = networkInterface.getInetAddresses();
                     enrIpAddress.hasMoreElements();) {
                	
                    InetAddress address = enrIpAddress.nextElement();

                    // Loopback 이 아닌 주소만 받아옴
                    if (!address.isLoopbackAddress()) {
                        // The break only leaves the switch, so scanning goes on with the next
                        // address. For example, with typeAddr 1 and an interface listing an IPv6
                        // address before an IPv4 one, the IPv6 address is passed over and the IPv4
                        // one is returned.
                        switch (typeAddr) {
                            case 1 :
                                if (address instanceof Inet4Address) {
                                    return address.getHostAddress();
                                }
                                break;
                            case 2 :
                                if (address instanceof  Inet6Address) {
                                    return address.getHostAddress();
                                }
                                break;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "0.0.0.0";
    }

    public JsonObject getSystemInfo(String execPath) throws Exception {
    	try {
            // The app's own package info is read first, with flags 0, because versionName is
            // needed further down. A NameNotFoundException here is caught at the end of the
            // method.
            PackageInfo info = context.getPackageManager()
                                      .getPackageInfo( context.getPackageName(), 0 );
            // The instance this returns is not kept.
            OrchestraConfigManager.getInstance(context);
            //
            JsonObject result = new JsonObject();

            // 1. 임베디드 앱 명
            int id = context.getApplicationInfo().labelRes;
            // labelRes is the resource id of the manifest label. When the label is not a string
            // resource it is 0, and getString then throws an exception that is not caught here.
            String embeddedAppName = context.getString(id);
            result.addProperty("AppName", embeddedAppName);

            // 2. 네트워크 상태 정보
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
            NetworkInfo infoWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            result.addProperty("wifiConnection", infoWifi != null && infoWifi.isConnected());
            // Each entry is null-checked, so a device without that network type reports false.
            NetworkInfo info3G = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info3G == null) {
            	result.addProperty("3gConnection", false);
            } else {
            	result.addProperty("3gConnection", info3G.isConnected());
            }
            // The WiMAX network state is what fills the "4gConnection" entry.
            NetworkInfo info4G = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            if (info4G == null) {
            	result.addProperty("4gConnection", false);
            } else {
            	result.addProperty("4gConnection", info4G.isConnected());
            }

            // 3. 모바일 OS 버전
            result.addProperty("osVersion", Build.VERSION.RELEASE);

            // 4. 단말기 전화 번호
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may return null. Gson's addProperty stores a null string as JSON
            // null, so the key is still present.
            result.addProperty("phoneNumber", tm.getLine1Number());

            // 5. 통신사업자 명
            result.addProperty("telecomCompany", tm.getNetworkOperatorName());

            // 6. 모바일 기종명
            result.addProperty("phoneModel", Build.MODEL);

            // 7. 단말기 DeviceId
            result.addProperty("deviceID", OrchestraUtil.getUDID( context ));

            // 8. 단말기 MacAdress
            WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            // The MAC is read from the current Wi-Fi connection info held by WifiManager.
            result.addProperty("macAddress", wm.getConnectionInfo().getMacAddress());

            // 9. 어플리케이션 ID(패키지명)
            result.addProperty("appID",  context.getPackageName());

            // 10. 임베디드 어플리케이션의 버전명
            result.addProperty("native_appVersion", info.versionName);

            // 11. 어플리케이션 패키지 명
            result.addProperty("appPackage", context.getPackageName());

            // 12. IP 주소 정보
            result.addProperty("ipAddress", OFSystemInfoManager.getLocalIpAddress(1));

            return result;
        } catch (PackageManager.NameNotFoundException e) {
            // Only the message is carried over. The original exception type and stack trace are
            // not attached.
            throw new Exception(e.getMessage());
        }

    }
}
