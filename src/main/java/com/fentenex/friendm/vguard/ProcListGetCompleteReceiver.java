package com.fentenex.friendm.vguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class ProcListGetCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// When VGuard.getInstance() returns null, one attempt with the application context is made; its failures
		// are ignored and the next check decides.
		if (kr.co.zenvenix.vguard2.VGuard.getInstance() == null) {
			try {
				kr.co.zenvenix.vguard2.VGuard.initialize(context.getApplicationContext());
			}catch(NullPointerException | TimeoutException | IOException | kr.co.zenvenix.vguard2.VGuardException e){

			}
		}
		// No scan is requested while VGuard.getInstance() is still null.
		if (kr.co.zenvenix.vguard2.VGuard.getInstance() != null) {
			String apphome = kr.co.zenvenix.vguard2.VGuard.getInstance().getEngineData(context, 2);
			Intent i = new Intent(context,	RealtimeScanningService.class);
			i.putExtra("VGUARD", "BR_RUNAPP_SCAN");
			i.putExtra("APPPATH", apphome);			
			context.startService(i);
			
		}
	}

}
