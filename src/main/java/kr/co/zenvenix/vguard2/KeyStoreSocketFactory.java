/*
 * Provides an Apache HttpClient SSL socket factory whose TLS connections trust what the given
 * KeyStore's trust managers accept. The constructor builds an SSLContext from trust managers
 * created from that store. Both createSocket overloads take sockets from that context instead of
 * the parent's.
 */
package kr.co.zenvenix.vguard2;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

class KeyStoreSocketFactory extends SSLSocketFactory { 
    SSLContext sslContext = SSLContext.getInstance("TLS"); 
 
    public KeyStoreSocketFactory( KeyStore truststore ) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException { 
        super( truststore ); 
 
			TrustManagerFactory tmf = TrustManagerFactory.getInstance( "X509" );
		    tmf.init( truststore );
		    
		    TrustManager[] tms = tmf.getTrustManagers();
			// No key managers, so no client certificate is offered; the null random source selects
			// the default.
			sslContext.init( null, tms, null );
    } 
 
    @Override 
    public Socket createSocket() throws IOException { 
        return sslContext.getSocketFactory().createSocket(); 
    } 
 
    @Override 
    public Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException { 
        return sslContext.getSocketFactory().createSocket( socket, host, port, autoClose ); 
    } 
}
