/*
 * Turns the payload of a posted notification into the message's title, contents and original info,
 * and records the type in commonInfo. A push Bundle is copied key by key as strings, a local
 * JSONObject is used as it is, and an SmsMessage array is joined into one body. For any other
 * payload only the type is recorded.
 */
package com.fentenex.friendm;

import android.os.Bundle;
import android.telephony.SmsMessage;

import com.garvarel.orchestra.core.base.OrchestraNotification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a notification's message from its payload: a PUSH Bundle, a LOCAL JSON object or the
 * messages of an SMS.
 */
public class NotificationConverter implements OrchestraNotification.Converter {

	@Override
	public void notification(OrchestraNotification.Message message, String type, Object payload) {
		try {
			message.commonInfo.put("type", type);
			if (payload instanceof Bundle) {
				Bundle bundle = (Bundle) payload;
				for (String key : bundle.keySet()) {
					message.originalInfo.put(key, String.valueOf(bundle.get(key)));
				}
				// getString gives null when the bundle lacks the key, whereas optString below
				// gives "".
				message.title = bundle.getString("title");
				message.contents = bundle.getString("message");
			} else if (payload instanceof JSONObject) {
				// The JSONObject replaces originalInfo itself, so a later change to either one
				// shows in the other.
				message.originalInfo = (JSONObject) payload;
				message.title = message.originalInfo.optString("title");
				message.contents = message.originalInfo.optString("message");
			} else if (payload instanceof SmsMessage[]) {
				StringBuilder body = new StringBuilder();
				for (SmsMessage sms : (SmsMessage[]) payload) {
					// Each part overwrites the title and the timestamp, so the last part's sender
					// and time remain, while the bodies are joined in order.
					message.title = sms.getOriginatingAddress();
					body.append(sms.getMessageBody());
					message.originalInfo.put("timestamp", sms.getTimestampMillis());
				}
				message.contents = body.toString();
				message.originalInfo.put("address", message.title);
				message.originalInfo.put("body", message.contents);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
