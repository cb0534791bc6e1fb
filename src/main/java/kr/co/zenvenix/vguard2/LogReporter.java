/*
 * Sends two kinds of report to an update server over HTTP: a single update result, encoded as
 * query parameters, and a batch of scan items, posted as a form body. Both methods derive the MID
 * value from the version name in the same way, use 2048 ms connect and read timeouts, and send
 * `Connection: close`. Each method calls getResponseCode only to make sure the request goes out;
 * the response body is never read. Any exception is printed and swallowed, so callers get no
 * failure signal.
 */
package kr.co.zenvenix.vguard2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

class LogReporter {
    /**
     * Built once from the VGuard domain and port when the class loads.
     */
    private static String resultUrl = "http://" + VGuard.m_UpdateDomain + ":" + Integer.toString(VGuard.m_UpdatePort) + "/Server_New/update_result.jsp";
    private static String vlogUrl = "http://" + VGuard.m_UpdateDomain + ":" + Integer.toString(VGuard.m_UpdatePort) + "/Server_New/Vlog";
    private static String elogUrl = "http://" + VGuard.m_UpdateDomain + ":" + Integer.toString(VGuard.m_UpdatePort) + "/Server_New/Elog";
    
    /**
     * The URL fields are static, so replacing them here changes them for every instance, including
     * ones constructed earlier.
     */
    public LogReporter() {
        if(VGuard.m_UpdateDomain.equals("update.server,example")) {
            resultUrl = "http://update.server.example:8080/Server_New/update_result.jsp";
            vlogUrl = "http://update.server.example:8080/Server_New/Vlog";
            elogUrl = "http://update.server.example:8080/Server_New/Elog";
        }
    }

    public void reportResult(int result, String packageName, String versionName, String pkg, String res) {
        String MID;

        // A version of "1.2" gives MID "new_1.2", and null gives "new_null".
        if (versionName != null) {
            MID = "new_" + versionName;
        } else {
            MID = "new_null";
        }

        HttpURLConnection conn = null;
        InputStream in = null;

        try {
        	// Any result other than 1 counts as failure, so result 0 with res "timeout" sends
        	// "FAIL:timeout".
        	String _result = (result == 1 ? "SUCC" : ("FAIL:" + res));
            String param = "?KEY=" + ParamEncoder.encode(packageName) + "&RES=" + ParamEncoder.encode(_result) + "&MID="
                    + ParamEncoder.encode(MID) + "&PKG=" + ParamEncoder.encode(pkg);

            URL url = new URL(resultUrl + param);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(1024 * 2);
            conn.setReadTimeout(1024 * 2);
            conn.setRequestProperty("Connection", "close");
            // Nothing is sent until this call, and its status code is ignored.
            conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
            if (in != null)
                try { in.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    public void postLogs(String key, String versionName, ArrayList<ScanItem> scanlist, String pkg) {
        String MID;

        if (versionName != null) {
            MID = "new_" + versionName;
        } else {
            MID = "new_null";
        }

        HttpURLConnection conn = null;
        DataOutputStream out = null;
        BufferedReader rd = null;
        InputStream in = null;

        try {
            URL url = new URL(vlogUrl);
            conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(1024 * 2);
	        conn.setReadTimeout(1024 * 2);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Connection", "close");
            conn.connect();

            String param = "KEY=" + ParamEncoder.encode(key) + "&MID=" + ParamEncoder.encode(MID) + "&PKG="
                    + ParamEncoder.encode(pkg);
            // each scan item is sent as P<n>=path,version
            for (int i = 0; i < scanlist.size(); ++i) {
                // Numbering starts at 1, so two items give P1 and P2; an empty list sends only
                // KEY, MID and PKG, and a null list throws, which the catch below absorbs.
                param = param + "&P" + (i + 1) + "=" + ParamEncoder.encode(scanlist.get(i).getPath() +  "," + scanlist.get(i).getVersion());
            }

            out = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char, so the body relies on the encoded
            // text being single-byte characters.
            out.writeBytes(param);
            out.flush();
            conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
            if (out != null)
                try { out.close(); } catch (IOException e) { e.printStackTrace(); }
            if (rd != null)
                try { rd.close(); } catch (IOException e) { e.printStackTrace(); }
            if (in != null)
                try { in.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }
}
