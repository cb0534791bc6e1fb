/*
 * Exercises the email extension by two routes. The contents route turns the page's mail JSON into
 * an ACTION_CHOOSER intent that wraps a mail intent carrying the recipients, CC list, subject and
 * attachment URIs. The sendEmail route runs on another thread, so send() drives the page and pumps
 * the main looper until a callback script has been evaluated, then reads the answer as JSON. A
 * local GreenMail SMTPS server receives the mail, first with a rejected login and then with an
 * accepted one. A direct sender call then checks that a non-ASCII body arrives as UTF-8.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.garvarel.orchestra.extension.util.face.core.GMailSender;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The SMTP server is GreenMail on this machine; the hosts file points smtp.gmail.com here.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EmailTest {

	/**
	 * The JSON object is deliberately left unclosed so each caller can append its own fields and
	 * the closing brace.
	 */
	private static final String MAIL = "{\"title\":\"Hello\",\"message\":\"Body text\",\"recipient\":[\"to@example.com\"],"
			+ "\"references\":[\"cc1@example.com\",\"cc2@example.com\"]";

	@Test
	public void contentsOpensTheMailChooser() throws Exception {
		Page page = new Page();
		page.call("OFEmail", "contents", "[" + MAIL + ",\"attachments\":[{\"filePath\":\"/sdcard/a.pdf\","
				+ "\"mimeType\":\"application/pdf\",\"fileName\":\"a.pdf\"}]}]");
		// The chooser is started for a result, so it is taken from the for-result queue rather
		// than the plain started-activity queue.
		Intent chooser = shadowOf(page.activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"to@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] {"cc1@example.com", "cc2@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.parse("file:///sdcard/a.pdf"), streams.get(0));
	}

	/** sendEmail with the password; the answer that reaches the page once the mail thread is done. */
	private static JSONObject send(String password) throws Exception {
		Page page = new Page();
		page.execute("{\"extension\":\"OFEmail\",\"method\":\"sendEmail\",\"params\":[" + MAIL
				+ ",\"user_mail\":\"me@gmail.com\",\"user_password\":\"" + password + "\"}]}");
		// The reply comes from the mail thread, so this loop polls up to 500 times at 20 ms, about
		// ten seconds, before giving up. Each pass idles the main looper so queued work can run,
		// and the first evaluated script is taken as the answer.
		for (int n = 0; n < 500; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			String script = page.shadow().getLastEvaluatedJavascript();
			if (script != null) {
				return BridgeTest.callback(script, "default_callback");
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no answer");
	}

	@Test
	public void sendEmailDeliversOverSmtps() throws Exception {
		// Implicit TLS on port 465 at loopback, which is where the hosts entry in the class
		// comment sends the SMTP host name.
		GreenMail server = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		server.start();
		try {
			// The account must exist before the first send, because the wrong-password attempt is
			// expected to fail with resultCode 1 rather than succeed.
			server.setUser("me@gmail.com", "me@gmail.com", "secret");
			assertEquals(1, send("wrong").getInt("resultCode"));
			assertEquals(true, send("secret").get("result"));
			// Only the accepted send delivers anything, so one message is awaited here.
			assertTrue(server.waitForIncomingEmail(10000, 1));
			MimeMessage mail = server.getReceivedMessages()[0];
			assertEquals("me@gmail.com", mail.getFrom()[0].toString());
			assertEquals("to@example.com", mail.getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals(2, mail.getRecipients(Message.RecipientType.CC).length);
			assertEquals("Hello", mail.getSubject());
			assertTrue(GreenMailUtil.getBody(mail).contains("Body text"));

			HashMap<String, String> account = new HashMap<>();
			account.put("user_mail", "me@gmail.com");
			account.put("user_password", "secret");
			account.put("host", "smtp.gmail.com");
			new GMailSender(account).sendMail("Hi", "안녕하세요", "me@gmail.com", "to@example.com");
			// GreenMail keeps one copy per recipient, so the first mail (one TO plus two CC)
			// accounts for three messages and the direct send makes four.
			assertTrue(server.waitForIncomingEmail(10000, 4));
			// Arrival order is not relied on; the direct send is picked out by its subject.
			for (MimeMessage received : server.getReceivedMessages()) {
				if ("Hi".equals(received.getSubject())) {
					mail = received;
				}
			}
			// The content type is passed as the failure message, so a failing run shows which
			// charset was actually used.
			assertTrue(mail.getContentType(), mail.getContentType().contains("UTF-8"));
			assertEquals("안녕하세요", mail.getContent());
		} finally {
			server.stop();
		}
	}
}
