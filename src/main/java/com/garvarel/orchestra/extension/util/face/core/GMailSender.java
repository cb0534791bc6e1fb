package com.garvarel.orchestra.extension.util.face.core;

import android.net.Uri;
import android.util.d;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.a.e;
import javax.a.g;
import javax.a.i;
import javax.b.ac;
import javax.b.b.f;
import javax.b.b.j;
import javax.b.b.k;
import javax.b.c_2;
import javax.b.l;
import javax.b.p;
import javax.b.r;
import javax.b.v;
import javax.b.z;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMailSender extends c_2 {
	 private z session;
	 private String host = "smtp.gmail.com";
	 private String user;
	 private String password;
	 
	 public GMailSender(String user, String password) {
		 this.user = user;
		 this.password = password;
		 
		 // Implicit TLS on port 465: the SSL socket factory wraps the connection from the start.
		 // fallback false forbids retrying over a plain socket, and quitwait false skips waiting
		 // for the QUIT reply.
		 Properties props = new Properties();
		 props.setProperty("mail.transport.protocol", "smtp");
		 props.setProperty("mail.host", host);
		 props.put("mail.smtp.auth", "true");
		 props.put("mail.smtp.port", "465");
		 props.put("mail.smtp.socketFactory.port", "465");
		 props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		 props.put("mail.smtp.socketFactory.fallback", "false");
		 props.setProperty("mail.smtp.quitwait", "false");
		 
		 session = z.a(props, this);
	 }
	 
	 /**
	  * Reads the keys user_mail, user_password and host. props is left empty, so host is only kept
	  * in the field.
	  */
	 public GMailSender(HashMap<String, String> mailprops) {
		this.user = mailprops.get("user_mail");
		this.password = mailprops.get("user_password");
		this.host = mailprops.get("host");
		 
		Properties props = new Properties();
		session = z.a(props, this);
	}

	@Override
	protected v a() { 
		return new v(user, password); 
	}
	
	/**
	 * Returns "E0001" when recipient is present but empty after stripping, otherwise "S0001" once
	 * sent. The keys read are sender, recipient, references, Bcc, title, message and attachments.
	 */
	public synchronized String sendMail(HashMap<String, String> mailprops) throws p, JSONException {
		
	 	/** 보내는 메일 주소 **/
	 	String sender = mailprops.get("sender");
	 	/** 받는 메일 주소 **/
	 	String recipient = mailprops.get("recipient");
	 	/** 참조 메일 주소 **/
	 	String references = mailprops.get("references");
	 	/** 숨은 참조 메일 주소 **/
	 	String Bcc = mailprops.get("Bcc");
	 	
		k message = new k(session);
		f messageSender = new f(sender);
		message.a(messageSender);
		message.f(mailprops.get("title"));
		
		if(!d.a(recipient)) {
			recipient = recipient.replace("[", "").replace("]", "").trim();
			if(d.a(recipient) || "\"\"".equals(recipient)) return "E0001";
			
			// Only a comma after index 0 takes the address-list form. A leading comma falls to the
			// single-address form.
			if( recipient.indexOf(',') > 0) {
				message.a(l.a_2.a, f.b(recipient));
			}else {
				message.a(l.a_2.a, new f(recipient));
			}
		}
		// Unlike recipient, an empty references or Bcc value is skipped without an error code.
		if(!d.a(references)) references = references.replace("[", "").replace("]", "").trim();
		if(!d.a(Bcc)) Bcc = Bcc.replace("[", "").replace("]", "").trim();
		
		if(!d.a(references) && !"\"\"".equals(references)) {
			if( references.indexOf(',') > 0) {
				message.a(l.a_2.b, f.b(references));
			}else {
				message.a(l.a_2.b, new f(references));
			}
		}
		
		if(!d.a(Bcc) && !"\"\"".equals(Bcc)) {
			if( Bcc.indexOf(',') > 0) {
				message.a(l.a_2.c, f.b(Bcc));
			}else {
				message.a(l.a_2.c, new f(Bcc));
			}
		}
		
		r multipart = new javax.b.b.l();
		
		/** File Attatch */
		if(mailprops.containsKey("attachments")) {
			JSONArray jsonArray = new JSONArray(mailprops.get("attachments"));
			for(int idx = 0, max = jsonArray.length(); idx < max; ++idx){
				JSONObject fileObj = new JSONObject(jsonArray.getString(idx));
			    String fileUri = fileObj.getString("filePath");
			    if(!d.a(fileUri)) {
			    	javax.b.d messageBodyPart = new j();
					Uri uri = Uri.parse(fileUri);
					g source = new i(uri.getPath());
						messageBodyPart.a(new e(source));
						messageBodyPart.a(source.getName());
						multipart.a(messageBodyPart);
			    }
			}
		}
		
		
		/** Message Insert */
		javax.b.d messageText = new j();
		// The body text is added after the attachments, so it is the last part.
		messageText.e(mailprops.get("message"));
		multipart.a(messageText);
		message.a(multipart);
		
		
		ac.a(message);
		
		return "S0001";
	}
	
	 /**
	  * Sends a plain-text body only. recipients is not bracket-stripped here, but it follows the
	  * same comma rule.
	  */
	 public synchronized void sendMail(String subject, String body, String sender, String recipients) throws p {
		   k message = new k(session);
		   e handler = new e(new ByteArrayDataSource(body.getBytes(), "text/plain"));
		   f messageSender = new f(sender);
		   message.a(messageSender);
		   message.f(subject);
		   message.a(handler);
		   if (recipients.indexOf(',') > 0) {
		    message.a(l.a_2.a, f.b(recipients));
		   }else {
		    message.a(l.a_2.a, new f(recipients));
		   }
		   ac.a(message);
	  }
	 
	 /**
	  * Serves an in-memory byte array. A null type reports application/octet-stream, and writing
	  * always throws.
	  */
	 public class ByteArrayDataSource implements g {
		 private byte[] data;
		 private String type;
		 
		 public ByteArrayDataSource(byte[] data) {
		  super();
		  this.data = data;
		 }
		 
		 public ByteArrayDataSource(byte[] data, String type) {
		  super();
		  this.data = data;
		  this.type = type;
		 }
		 
		 @Override
		 public String getContentType() {
		  if (type == null) {
		   return "application/octet-stream";
		  }
		  else {
		   return type;
		  }
		 }
		 
		 @Override
		 public InputStream getInputStream() {
			return new ByteArrayInputStream(data);
		 }
		 
		 @Override
		 public String getName() {
		  return "ByteArrayDataSource";
		 }
		 
		 public OutputStream getOutputStream() throws IOException {
		  throw new IOException("Not Supported");
		 }
		 
		 public void setType(String type) {
		  this.type = type;
		 }
	} 
}
