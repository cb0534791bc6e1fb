/*
 * Lists a scan's detections in a plain ListView. The result string from the intent is turned into
 * ScanItems through VGuard, then handed to VirusListAdapter together with the package manager.
 */
package com.fentenex.friendm.vguard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import kr.co.zenvenix.vguard2.ScanItem;
import kr.co.zenvenix.vguard2.VGuard;

import java.util.ArrayList;

/**
 * Shows the detections of a scan, one row each. The realtime scanning service also opens it
 * after an abnormal exit (extra "AbnomalExit"), with nothing to list.
 */
public class ScanActivity extends Activity {

	public static final String EXTRA_RESULT = "SCAN_RESULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = getIntent().getStringExtra(EXTRA_RESULT);
		VGuard vguard = VGuard.getInstance();
		// Without a result extra or an initialised VGuard the list is empty, which is the case for
		// the abnormal-exit launch.
		ArrayList<ScanItem> items = vguard == null || result == null ? new ArrayList<ScanItem>() : vguard.getScanList(result);
		ListView list = new ListView(this);
		list.setAdapter(new VirusListAdapter(this, items, getPackageManager()));
		setContentView(list);
	}
}
