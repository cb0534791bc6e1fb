/*
 * A broadcast receiver that reacts only to the SMS-received action. It extracts the message parts
 * with the platform helper and posts them as one notification, and ignores all other actions.
 */
package com.garvarel.orchestra.extension.util.face.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.garvarel.orchestra.core.base.OrchestraNotification;

/**
 * Posts each received SMS as an "SMS" notification; its payload is the SmsMessage array.
 */
public class OFSMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			// One broadcast can carry several parts of a long message, so the whole array is
			// passed on and NotificationConverter joins the bodies.
			SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			OrchestraNotification.getInstance(context).postNotification(context, OrchestraNotification.TYPE_SMS, messages);
		}
	}
}
