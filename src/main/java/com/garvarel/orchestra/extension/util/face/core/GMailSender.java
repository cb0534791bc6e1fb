/*
 * Sends mail over SMTPS, by default through Gmail's server, using one JavaMail session per
 * instance with this object as its authenticator. When the session connects,
 * getPasswordAuthentication hands it the stored user and password. One sendMail takes a key-value
 * map, allows CC, BCC and file attachments, and returns a status code. The other sendMail sends a
 * plain-text body that ByteArrayDataSource holds in memory.
 */
package com.garvarel.orchestra.extension.util.face.core;

import android.net.Uri;
import android.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMailSender extends Authenticator {
	 private Session session;
	 private String host = "smtp.gmail.com";
	 private String user;
	 private String password;
	 
	 public GMailSender(String user, String password) {
		 this.user = user;
		 this.password = password;
		 
		 Properties props = new Properties();
		 props.setProperty("mail.transport.protocol", "smtp");
		 props.setProperty("mail.host", host);
		 props.put("mail.smtp.auth", "true");
		 // Port 465 with the SSL socket factory encrypts the connection from the start, and
		 // fallback false stops a retry on a plain socket; quitwait false lets a send finish
		 // without waiting for the server's reply to QUIT.
		 props.put("mail.smtp.port", "465");
		 props.put("mail.smtp.socketFactory.port", "465");
		 props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		 props.put("mail.smtp.socketFactory.fallback", "false");
		 props.setProperty("mail.smtp.quitwait", "false");
		 
		 session = Session.getInstance(props, this);
	 }
	 
	 /**
	  * Reads the keys user_mail, user_password and host. The session has the same SMTPS settings as
	  * the other constructor's, on the map's host when it names one.
	  */
	 public GMailSender(HashMap<String, String> mailprops) {
		this(mailprops.get("user_mail"), mailprops.get("user_password"));
		if (!StringUtil.isEmpty(mailprops.get("host"))) {
			this.host = mailprops.get("host");
			session.getProperties().setProperty("mail.host", host);
		}
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() { 
		return new PasswordAuthentication(user, password); 
	}
	
	/**
	 * Reads the keys sender, recipient, references (CC), Bcc, title, message and attachments;
	 * synchronized, so sends on one instance run one at a time.
	 */
	public synchronized String sendMail(HashMap<String, String> mailprops) throws MessagingException, JSONException {
		
	 	/** 보내는 메일 주소 **/
	 	String sender = mailprops.get("sender");
	 	/** 받는 메일 주소 **/
	 	String recipient = mailprops.get("recipient");
	 	/** 참조 메일 주소 **/
	 	String references = mailprops.get("references");
	 	/** 숨은 참조 메일 주소 **/
	 	String Bcc = mailprops.get("Bcc");
	 	
		MimeMessage message = new MimeMessage(session);
		InternetAddress messageSender = new InternetAddress(sender);
		message.setFrom(messageSender);
		message.setSubject(mailprops.get("title"));
		
		if(!StringUtil.isEmpty(recipient)) {
			recipient = recipient.replace("[", "").replace("]", "").trim();
			if(StringUtil.isEmpty(recipient) || "\"\"".equals(recipient)) return "E0001";
			
			// A comma after the first character selects parsing as an address list; a single
			// address, or one with a leading comma, goes through the single-address constructor. A
			// missing recipient key leaves TO unset.
			if( recipient.indexOf(',') > 0) {
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
			}else {
				message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
			}
		}
		if(!StringUtil.isEmpty(references)) references = references.replace("[", "").replace("]", "").trim();
		if(!StringUtil.isEmpty(Bcc)) Bcc = Bcc.replace("[", "").replace("]", "").trim();
		
		// CC and BCC get the same bracket stripping and comma rule, but an empty or quote-only
		// value only leaves that header unset and does not return an error code.
		if(!StringUtil.isEmpty(references) && !"\"\"".equals(references)) {
			if( references.indexOf(',') > 0) {
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(references));
			}else {
				message.setRecipient(Message.RecipientType.CC, new InternetAddress(references));
			}
		}
		
		if(!StringUtil.isEmpty(Bcc) && !"\"\"".equals(Bcc)) {
			if( Bcc.indexOf(',') > 0) {
				message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(Bcc));
			}else {
				message.setRecipient(Message.RecipientType.BCC, new InternetAddress(Bcc));
			}
		}
		
		Multipart multipart = new MimeMultipart();
		
		/** File Attatch */
		if(mailprops.containsKey("attachments")) {
			// The attachments value is a JSON array, and each element's string form is parsed as
			// an object. A missing filePath key throws JSONException, while an empty one skips
			// that entry.
			JSONArray jsonArray = new JSONArray(mailprops.get("attachments"));
			for(int idx = 0, max = jsonArray.length(); idx < max; ++idx){
				JSONObject fileObj = new JSONObject(jsonArray.getString(idx));
			    String fileUri = fileObj.getString("filePath");
			    if(!StringUtil.isEmpty(fileUri)) {
			    	BodyPart messageBodyPart = new MimeBodyPart();
					Uri uri = Uri.parse(fileUri);
					DataSource source = new FileDataSource(uri.getPath());
						messageBodyPart.setDataHandler(new DataHandler(source));
						messageBodyPart.setFileName(source.getName());
						multipart.addBodyPart(messageBodyPart);
			    }
			}
		}
		
		
		/** Message Insert */
		BodyPart messageText = new MimeBodyPart();
		// The text part is added after all attachments, so it is the last part of the multipart
		// body.
		messageText.setText(mailprops.get("message"));
		multipart.addBodyPart(messageText);
		message.setContent(multipart);
		
		
		Transport.send(message);
		
		return "S0001";
	}
	
	 /**
	  * Sends body as text/plain to recipients with the same comma rule, but without bracket
	  * stripping or status codes.
	  */
	 public synchronized void sendMail(String subject, String body, String sender, String recipients) throws MessagingException {
		   MimeMessage message = new MimeMessage(session);
		   DataHandler handler = new DataHandler(new ByteArrayDataSource(body.getBytes(), "text/plain"));
		   InternetAddress messageSender = new InternetAddress(sender);
		   message.setFrom(messageSender);
		   message.setSubject(subject);
		   message.setDataHandler(handler);
		   if (recipients.indexOf(',') > 0) {
		    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		   }else {
		    message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
		   }
		   Transport.send(message);
	  }
	 
	 /**
	  * Holds the given byte array and returns a new ByteArrayInputStream on each getInputStream
	  * call, so the content can be read more than once. It reports application/octet-stream when
	  * no type was given and refuses writes.
	  */
	 public class ByteArrayDataSource implements DataSource {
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
