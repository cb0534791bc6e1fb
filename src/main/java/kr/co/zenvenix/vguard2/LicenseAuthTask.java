/*
 * Runs a device license check off the main thread and, when the stored key passes a local check,
 * registers the device with a license server over HTTPS. doInBackground first validates
 * VGuard.m_LicenseKey through PatternUpdater. It then loads PEM certificate text from the app data
 * directory into the shared caCertPem field and picks one of two clients by API level. Both
 * clients run the same three-step exchange: fetch a base code and session cookie, send its MD5 to
 * the auth endpoint, then post encrypted device info and store any returned license key in
 * DeviceSettings. The HttpsURLConnection path swaps the process-wide default SSL socket factory,
 * which doInBackground restores in its finally block.
 */
package kr.co.zenvenix.vguard2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All work happens in doInBackground, which returns null; the outcome is written to DeviceSettings
 * rather than returned to the caller.
 */
class LicenseAuthTask extends AsyncTask{

	/**
	 * Holds the PEM text both HTTP paths trust. It is static, so every instance shares it, and
	 * doInBackground fills it before either authorize method runs, so those methods depend on
	 * being called after that step.
	 */
	private static String caCertPem = "";
	/**
	 * Name of the file under the application's data directory that doInBackground reads line by
	 * line as the certificate text.
	 */
	private static String dexFileName = "dexpub.zip";

	// Accepts every host name.
	static final HostnameVerifier allowAllHostnames = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * Set only from the local public key check in doInBackground, never from the server reply.
	 */
	private boolean authorized = false;
	private Context context;
	
	/**
	 * The context is used for the key check, the data directory path, the device id lookup, native
	 * library loading and saving settings; a null context makes doInBackground throw a
	 * NullPointerException, which it catches and prints.
	 */
	public LicenseAuthTask(Context context) {
		this.context = context;
	}

	/**
	 * Builds an Apache HttpClient whose https scheme on port 443 trusts the certificate in
	 * caCertPem through KeyStoreSocketFactory, with plain http on port 80, HTTP/1.0 and UTF-8
	 * content. Any failure while parsing the certificate or setting up the store is printed and a
	 * default client is returned instead, so callers always get a client.
	 */
	private static HttpClient createHttpClient() {

		HttpClient result = null;
		try {

			ByteArrayInputStream caInput = new ByteArrayInputStream(caCertPem.getBytes());

			Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(caInput);

			// The certificate's subject name serves as the key store alias; load(null, null)
			// creates an empty in-memory store, so this is its only entry.
			String keyStoreAlias = ((X509Certificate)ca).getSubjectX500Principal().getName();
			KeyStore trustedStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustedStore.load(null, null);

			trustedStore.setCertificateEntry(keyStoreAlias, ca);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", new KeyStoreSocketFactory(trustedStore), 443));

			// ThreadSafeClientConnManager allows sharing across threads, though each request in
			// authorizeWithHttpClient builds its own client.
			ClientConnectionManager connectionManager =
					new ThreadSafeClientConnManager(params, schemeRegistry);

			result = new DefaultHttpClient(connectionManager, params);
		} catch (Exception e) {
			e.printStackTrace();

			return new DefaultHttpClient();
		}
		return result;
	}

	/**
	 * Parses one X.509 certificate from the PEM text, puts it alone into an in-memory key store
	 * and installs a TLS context built from it as the JVM-wide default socket factory for
	 * HttpsURLConnection. Every later HTTPS connection in the process uses that factory until the
	 * default is set again. Parse and key store errors are thrown to the caller.
	 */
	public static void installTrustedCertificate(String caCertPem) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

		ByteArrayInputStream caInput = new ByteArrayInputStream(caCertPem.getBytes());

		Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(caInput);

		String keyStoreAlias = ((X509Certificate)ca).getSubjectX500Principal().getName();
		KeyStore trustedStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustedStore.load(null, null);

		trustedStore.setCertificateEntry(keyStoreAlias, ca);

		SSLContext context = SSLContext.getInstance("TLS");
		TrustManagerFactory trustManagerFactory =
				TrustManagerFactory.getInstance("X509");
		trustManagerFactory.init(trustedStore);
		context.init(null, trustManagerFactory.getTrustManagers(), null);

		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());		
	}

	/**
	 * Performs the three-request registration with HttpsURLConnection and returns true only when
	 * the final reply's result field is "1000"; a null context returns false without any network
	 * call. Failures in the first and third requests propagate as exceptions, while failures in
	 * the second are printed and the flow goes on to the registration post.
	 */
	private boolean authorizeLicense(Context context) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, JSONException{ 
		
		boolean isAuthorized = false;

		if (context == null) {

            System.err.println("Can't process Authrizing License, return false");

        } else {
        	
        	// Must run before the connections below, since they pick up the default socket factory
        	// it installs.
        	installTrustedCertificate(caCertPem);
        	
        	String baseCode = "";
        	String cookie = "";
        	InputStream responseIst = null;
        	HttpsURLConnection httpCon = null;
        	
        	try {

                URL url = new URL("https://license.vendor.example:9755/LicenseVG/basecode");
                httpCon = (HttpsURLConnection) url.openConnection();
                httpCon.setHostnameVerifier(allowAllHostnames);
                httpCon.setRequestMethod("GET");
                httpCon.setConnectTimeout(3000);
                httpCon.setReadTimeout(3000);
                // Each request asks the server to close the connection and uses 3 second connect
                // and read timeouts.
                httpCon.setRequestProperty("Connection", "close");
                httpCon.connect();

                Map<String, List<String>> headers = httpCon.getHeaderFields();
                // If the server sends several Set-Cookie headers, the loop leaves only the last
                // value in cookie; with none, cookie stays empty and the later requests send "[]".
                if(headers.containsKey("Set-Cookie"))
                {
                	List<String> cookies = headers.get("Set-Cookie");	           
                	for( Iterator iter=cookies.iterator(); iter.hasNext(); ) {
                		cookie = (String)iter.next();
                	}
                }
                
                responseIst = httpCon.getInputStream();

                byte [] buffer = new byte[8192];
                int bytesRead = -1;
                while((bytesRead = responseIst.read(buffer)) != -1) {
                    baseCode =  new String (buffer, "UTF-8");
                }
            } finally {
                if(httpCon != null) {
                    httpCon.disconnect();
                }
                if(responseIst != null) {
                	responseIst.close();
                }
            }

        	// The reply must be a JSON object with a baseCode member; its MD5 from DeviceUtils.md5
        	// becomes the Infra-Auth header of both following requests. A missing member throws
        	// JSONException, which doInBackground catches.
        	JSONObject jsoBaseCode = new JSONObject(baseCode);
        	String md5Hash = DeviceUtils.md5(jsoBaseCode.getString("baseCode").toString());

            try {

                URL url = new URL("https://license.vendor.example:9755/LicenseVG/auth");
                httpCon = (HttpsURLConnection) url.openConnection();
                httpCon.setHostnameVerifier(allowAllHostnames);
                httpCon.setRequestMethod("GET");
                httpCon.setConnectTimeout(3000);
                httpCon.setReadTimeout(3000);
                httpCon.setRequestProperty("Infra-Auth", md5Hash);

                // The cookie value is sent wrapped in square brackets, so a captured value of s=1
                // goes out as "[s=1]".
                httpCon.setRequestProperty("Cookie","[" + cookie + "]");
                httpCon.setRequestProperty("Connection", "close");

                httpCon.connect();
                
                // The body of this reply is read but not kept.
                responseIst = httpCon.getInputStream();
                byte [] buffer = new byte[8192];
                int bytesRead = -1;
                while((bytesRead = responseIst.read(buffer)) != -1) {
                    new String (buffer, "UTF-8");
                }
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(httpCon != null) {
                    httpCon.disconnect();
                    httpCon = null;
                }
                
                if(responseIst != null) {
                	responseIst.close();
                }
            }

            String returnCode = "";
            String return_data = "";
            try {
                // Posts the encrypted device string inside a deviceinfo XML document; the body is
                // written after connect, through the output stream that setDoOutput enables.
                URL url = new URL("https://license.vendor.example:9755/LicenseVG/regist");
                httpCon = (HttpsURLConnection) url.openConnection();
                httpCon.setHostnameVerifier(allowAllHostnames);
                httpCon.setRequestMethod("POST");
                httpCon.setConnectTimeout(3000);
                httpCon.setReadTimeout(3000);
                httpCon.setDoOutput(true);
                httpCon.setRequestProperty("Infra-Auth", md5Hash);
                httpCon.setRequestProperty("Cookie","[" + cookie + "]");
                httpCon.setRequestProperty("Content-Type", "application/xml");
                httpCon.setRequestProperty("Connection", "close");
                httpCon.connect();

                StringBuilder xmlSb = new StringBuilder();
                xmlSb.append(buildDeviceInfo());

                String xml = "<deviceinfo>" +
                    "<serialKey>"+ xmlSb.toString() + "</serialKey>" +
                    "<email_address>license@vendor.example</email_address>" +
                    "</deviceinfo>";
                
                OutputStream os = httpCon.getOutputStream();
                os.write(xml.toString().getBytes());
                os.close();

                responseIst = httpCon.getInputStream();

                byte [] buffer = new byte[8192];
                int bytesRead = -1;
                while((bytesRead = responseIst.read(buffer)) != -1) {
                	return_data = new String (buffer, 0, bytesRead, "UTF-8");
                }
            }finally {
                if(httpCon != null) {
                    httpCon.disconnect();
                }
                if(responseIst != null) {
                	responseIst.close();
                }
            }

            // The reply must contain both result and licenseKey, or getString throws
            // JSONException. A non-empty licenseKey is stored with the current time in
            // milliseconds and the registered flag, then saved through the context, whatever the
            // result code is.
            JSONObject jsonResult = new JSONObject(return_data);
            returnCode = jsonResult.getString("result");

            if(jsonResult.getString("licenseKey") != null && !jsonResult.getString("licenseKey").equals("")){
            	DeviceSettings.setLicenseKey(jsonResult.getString("licenseKey"));
                DeviceSettings.setLicenseTime(Long.toString(new Date().getTime()));
            	DeviceSettings.setRegistered(true);

                // On API 26 and above the Oreo flag is also set before saving; the HttpClient path
                // never sets it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    DeviceSettings.setOreoOrLater(true);
                }

            	DeviceSettings.save(context);
            }

            // Only the code "1000" counts as authorized; any other code yields false, even when a
            // license key was saved just above.
            if (!returnCode.equals("1000")) {
            	isAuthorized = false;
            } else {
            	System.out.println("license authrizing complete");
            	isAuthorized = true;
            }
        }
        return isAuthorized; 
	}

	/**
	 * Passes the argument context to the check itself, while the PatternUpdater is built with the
	 * field context.
	 */
	private boolean isPubKeyValid(Context context, String pubKey) {
 
		PatternUpdater kl = new PatternUpdater(this.context);		
		int pubKeyValid = kl.checkLicense(context, pubKey);
		
		// checkLicense reports a valid key with 1
		if (pubKeyValid == 1) {
			return true;
		}
		else {
			return false;
		}
	}

    /**
     * Builds the comma-joined plain text of device id, the current VGuard.m_LicenseKey, platform,
     * OS release, product name and version, then encrypts it natively. For device id D, key K and
     * release 9, the plain text is D,K,Android,9,VGuard,2.0.0, with a trailing comma.
     */
    private String buildDeviceInfo() { 
        StringBuilder _1stSb = new StringBuilder();
        String result = null;
		try {
	        _1stSb.append(DeviceUtils.getDeviceId(context) + ",");
	        _1stSb.append(VGuard.m_LicenseKey + ",");
	        _1stSb.append("Android,");
	        _1stSb.append(Build.VERSION.RELEASE + ",");
	        _1stSb.append("VGuard,");
	        _1stSb.append("2.0.0,");
	        EdexJNI ej;
	        // If the native library is not loaded yet, the first call fails with
	        // UnsatisfiedLinkError. The library is then loaded through DeviceHelper and the
	        // encryption is retried once; a second failure propagates.
	        try {
	        	ej = new EdexJNI();
	        	result = ej.NativeEncrypt(_1stSb.toString());
			} catch (UnsatisfiedLinkError e) {
				DeviceHelper.loadEngineLibrary(context);
		        ej = new EdexJNI();
				result = ej.NativeEncrypt(_1stSb.toString());
			}
		} catch (NullPointerException e) {
		}
        
        // A NullPointerException anywhere above leaves result null, which the callers'
        // StringBuilder append turns into the text "null" inside serialKey.
        return result;
    }
    
    /* Http Client */
	private boolean authorizeWithHttpClient(Context context) throws IOException, URISyntaxException, JSONException, UnrecoverableKeyException {
		// Runs the same three-step exchange as authorizeLicense, built on Apache HttpClient for
		// devices below Gingerbread. Every request uses a freshly created client, and no exception
		// is caught here, so any failure ends the method and reaches doInBackground.
		boolean isAuthorized = false;

		if (context == null) {

            System.err.println("Can't process Authrizing License, return false");

        } else {

	        HttpResponse httpResponse = null;
	        String return_data = "";

        	URI uri = new URI("https://license.vendor.example:9755/LicenseVG/basecode");
        	String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        	HttpClient httpclient = createHttpClient();

            HttpGet httpget = new HttpGet();
            httpget.setURI(uri);
            httpResponse = httpclient.execute(httpget);
            // getLastHeader keeps the last Set-Cookie header; with none it returns null, and
            // getValue then throws a NullPointerException that doInBackground catches.
            Header cookieHeader = httpResponse.getLastHeader("Set-Cookie");
            String cookie = cookieHeader.getValue();
            HttpEntity entity = httpResponse.getEntity();
            return_data = EntityUtils.toString(entity, "UTF-8");
            timeStamp = new SimpleDateFormat("HHmmss").format(new Date());


            JSONObject jsoBaseCode = new JSONObject(return_data);
            String md5Hash = DeviceUtils.md5(jsoBaseCode.getString("baseCode").toString());

            URI uriAuth = new URI("https://license.vendor.example:9755/LicenseVG/auth");
            timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        	httpclient = createHttpClient();
            httpget = new HttpGet();
            httpget.setURI(uriAuth);
            httpget.setHeader("Infra-Auth", md5Hash);
            httpget.setHeader("Cookie","[" + cookie + "]");
            httpResponse = httpclient.execute(httpget);

            entity = httpResponse.getEntity();
            return_data = EntityUtils.toString(entity, "UTF-8");

            URI uriRegist = new URI("https://license.vendor.example:9755/LicenseVG/regist");
            timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        	httpclient = createHttpClient();
            HttpPost httppost = new HttpPost();

            httppost.setURI(uriRegist);
            httppost.setHeader("Infra-Auth", md5Hash);
            httppost.setHeader("Cookie","[" + cookie + "]");
            httppost.setHeader("Content-Type", "application/xml");

            StringBuilder xmlSb = new StringBuilder();
            xmlSb.append(buildDeviceInfo());


            String xml = "<deviceinfo>" +
                    "<serialKey>"+ xmlSb.toString() + "</serialKey>" +
                    "<email_address>license@vendor.example</email_address>" +
                "</deviceinfo>";

            // The XML is sent as a raw byte entity in the platform default charset, labelled as
            // XML by the Content-Type header set above.
            httppost.setEntity(new ByteArrayEntity(xml.toString().getBytes()));         

            httpResponse = httpclient.execute(httppost);
            entity = httpResponse.getEntity();

            String returnCode = "";
    		return_data = EntityUtils.toString(entity, "UTF-8");

            JSONObject jsonResult = new JSONObject(return_data);

            returnCode = jsonResult.getString("result");
            
            // A non-empty key is stored and saved the same way as in authorizeLicense, independent
            // of the result code checked below.
            if(jsonResult.getString("licenseKey") != null && !jsonResult.getString("licenseKey").equals("")){
            	DeviceSettings.setLicenseKey(jsonResult.getString("licenseKey"));
            	DeviceSettings.setLicenseTime(String.valueOf(new Date().getTime()));
            	DeviceSettings.setRegistered(true);
            	DeviceSettings.save(context);
            }

            if (!returnCode.equals("1000")) {
            	isAuthorized = false;
            } else {
            	System.out.println("license authrizing complete");
            	isAuthorized = true;
            }
        }
        return isAuthorized;
	}

	/**
	 * Gates the server exchange on the local key check: an invalid key logs and returns at once
	 * without touching the network or the socket factory. The result is always null. The checked
	 * exceptions listed below and NullPointerException are printed and swallowed, and the finally
	 * block closes the reader and restores the saved default socket factory.
	 */
	@Override
	protected Object doInBackground(Object... arg0) {		
		BufferedReader in = null;
		SSLSocketFactory sf = null;
		
		try {
			authorized = isPubKeyValid(context, VGuard.m_LicenseKey);
			
			if(authorized) {
				// Reads dexFileName from the app's data directory as lines of text, joins them
				// with newlines and stores the result in the static caCertPem that both authorize
				// methods use.
				File zippedDexFile = new File(context.getApplicationInfo().dataDir + "/" + dexFileName);
								
				in = new BufferedReader(new FileReader(zippedDexFile));
				
				String cert = "";
				StringBuilder strCert = new StringBuilder();
				while ((cert = in.readLine()) != null) {
					strCert.append(cert +"\n");
				}
				in.close();
				caCertPem = strCert.toString();
				// kept so the default factory can be restored after authorizing
				sf = HttpsURLConnection.getDefaultSSLSocketFactory();
			} else {
				System.out.println("license authorizing InvalidPubKeyException");

				in = null;
				sf = null;
				return null;
			}
			
			// Below API 9 the HttpClient path runs; from API 9 on, the HttpsURLConnection path
			// runs.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				System.out.println("Start Authrizing for Previous Gingerbread");					
				this.authorizeWithHttpClient(context);	
				
			} else {
				System.out.println("Start Authrizing for After Gingerbread");
				this.authorizeLicense(context);

			}	
		} catch (MalformedURLException e) {
			System.out.println("license authrizing MalformedURLException");

		} catch(IOException e) {
			System.out.println("license authrizing IOException");

		} catch (JSONException e) {
			System.out.println("license authrizing JSONException");

		} catch (NullPointerException e) {
			System.out.println("license authrizing NullPointerException");

		} catch (URISyntaxException e) {
			System.out.println("license authrizing URISyntaxException");

		} catch (KeyManagementException e) {
			System.out.println("license authrizing KeyManagementException");

		} catch (UnrecoverableKeyException e) {
			System.out.println("license authrizing UnrecoverableKeyException");

		} catch (NoSuchAlgorithmException e) {
			System.out.println("license authrizing NoSuchalgorithmException");

		} catch (KeyStoreException e) {
			System.out.println("license authrizing KeyStoreException");

		} catch (CertificateException e) {
			System.out.println("license authrizing CertificateException");
		
		} finally {
			if (in != null) {
				try {
					in.close();
					
				} catch (IOException e) {
					System.out.println("license authrizing IOException");

				}
			}
			// sf is non-null only on the authorized path, so the default factory that
			// installTrustedCertificate replaced is put back even when authorizing threw.
			if(sf != null) {
				HttpsURLConnection.setDefaultSSLSocketFactory(sf);
			}
		}
		return null;
	}
	
	/**
	 * Adds nothing to the base behaviour.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
