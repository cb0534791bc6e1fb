/*
 * Shows the scandefault layout and, depending on the TYPE extra of its launch intent, starts an
 * UpdateTask in update mode for "UPDATE" or version-check mode for "VERSION", passing 33 as its
 * third argument; any other or missing TYPE starts nothing.
 */
package com.fentenex.friendm.vguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fentenex.friendm.R;

import kr.co.zenvenix.vguard2.VGuard;

import java.util.ArrayList;

public class UpdateActivity extends Activity implements View.OnClickListener {

	/**
	 * Static and set in onCreate, so it refers to the most recently created instance.
	 */
	private static Context context;
	private Button exitButton;
	private Button searchButton;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Only exit_button is handled here; clicks on search_button do nothing.
		switch(view.getId()){
		case R.id.exit_button:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scandefault);
		
		context = this;
		
		exitButton = (Button)findViewById(R.id.exit_button);
		searchButton = (Button)findViewById(R.id.search_button);
		exitButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			String intentType = intent.getStringExtra("TYPE");
			
			if (intentType != null && intentType.equals("UPDATE")) {
				new UpdateTask(context, VGuard.CheckMode.UPDATE, 33).execute(new ArrayList[0]);
			}else if (intentType != null && intentType.equals("VERSION")) {
				new UpdateTask(context, VGuard.CheckMode.VERSION_CHECK, 33).execute(new ArrayList[0]);
			}	
		}
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
