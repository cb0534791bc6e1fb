package com.fentenex.friendm.vguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.zenvenix.vguard2.VGuard;
import kr.co.zenvenix.vguard2.VGuardException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class ProcListGetCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// When VGuard.getInstance() returns null, one attempt with the application context is made; its failures
		// are ignored and the next check decides.
		if (VGuard.getInstance() == null) {
			try {
				VGuard.initialize(context.getApplicationContext());
			}catch(NullPointerException | TimeoutException | IOException | VGuardException e){

			}
		}
		// No scan is requested while VGuard.getInstance() is still null.
		if (VGuard.getInstance() != null) {
			String apphome = VGuard.getInstance().getEngineData(context, 2);
			Intent i = new Intent(context,	RealtimeScanningService.class);
			i.putExtra("VGUARD", "BR_RUNAPP_SCAN");
			i.putExtra("APPPATH", apphome);			
			context.startService(i);
			
		}
	}

}
