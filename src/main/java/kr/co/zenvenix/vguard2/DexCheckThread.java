/*
 * Background thread that posts the two hash strings given to its constructor as form fields
 * edexHash and cdexHash to a check endpoint and records the outcome in result for getResult.
 * result becomes 2 when an HTTP 200 body contains "SUCC", 1 for any other 200 body and 3 for any
 * other status. It stays 0 if the entity is null or an exception is caught. The field is neither
 * volatile nor synchronized, so a caller sees the final value reliably only after joining the
 * thread.
 */
package kr.co.zenvenix.vguard2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class DexCheckThread extends Thread{
	boolean running = true;
	/**
	 * Remains 0 until run reaches one of its outcome branches.
	 */
	int result = 0;
	int counter = 0;
	
	String edexHash;
	String cdexHash;
	Context context;
	
	public static String dexPubFileName = "dexpub.zip";
	
	public DexCheckThread(Context context, String edex, String cdex) {
		this.context = context;
		edexHash = edex;
		cdexHash = cdex;
	}//public DexCheckThread(Context context, String edex, String cdex)
	
	public int getResult(){
		return result; 
	}//public int getResult()
	
	@Override
	public void run() {
		String str;
		InputStream httpStream = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		HttpClient client = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("edexHash",	edexHash));
			params.add(new BasicNameValuePair("cdexHash",		cdexHash));
			String url = "http://update.engine-check.example:8080/Engine_Check/Check.do";
	        
			client = new DefaultHttpClient();
	        HttpPost post = new HttpPost(url);
	        // The two hashes are sent as UTF-8 URL-encoded form data.
	        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	        HttpResponse resp = client.execute(post);
			if (resp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				HttpEntity entity = resp.getEntity();
			    if (entity != null) {
			    	InputStream is = entity.getContent();
			    	httpStream = is;
			    	isr = new InputStreamReader(is, "UTF-8");
			    	br = new BufferedReader(isr);
			    	 
			    	StringBuilder sb = new StringBuilder();
			    	 
			    	while ((str = br.readLine()) != null) sb.append(str).append("\n");
			    	 
			    	// The stream is closed here and again in finally, where a failing second close
			    	// is only logged.
			    	httpStream.close();
			    	
			    	if (sb.toString().contains("SUCC")){
			    		result = 2;
			    		return;
			    	}
			    	else{
			    		result = 1;
			    		return;
			    	}
			    	
			    }//if (entity != null)
			}//if (resp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) 
			else {
				// Any non-200 status sets 3 without reading the body.
				result = 3;
				return;
			}//API Server Error
			
		}//try
		catch(MalformedURLException malform){
			// Every catch below only logs, leaving result at 0.
			System.out.println("public Key URL error");
			malform.printStackTrace();
		}//catch(MalformedURLException malform)
		catch(FileNotFoundException notfound){
			System.out.println("public Key File Not Found error");
			notfound.printStackTrace();
		}//catch(FileNotFoundException notfound){
		catch(IOException io){
			System.out.println("public Key File IO error");
			io.printStackTrace();
		}//catch(IOException io){
		catch(Exception e){
			System.out.println("socket error");
			e.printStackTrace();
		}//catch(Exception e)
		finally{
			if(client != null){
				// Runs on every path, including the early returns above, so the client's
				// connections are always released.
				client.getConnectionManager().shutdown();
			}
			if(httpStream != null){
				try {
					httpStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}//if(httpStream != null){
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}//if(br != null){
		}//finally
		
	}//public void run()
	
	
}//class DexCheckThread
