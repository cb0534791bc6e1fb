package com.zalvara.exafe.keysec.key;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.Tool_App;

public abstract class AbstractKey extends RelativeLayout implements KeyView {
	
	public AbstractKey() {
		//default key style
		this(KeyType.Custom);
	}

	public AbstractKey(KeyType style) {
		// Every key is created on the app context and styled by its KeyType before subclasses add
		// children.
		super(Tool_App.getAppContext());
		
		//let the key type style this view
		style.apply(AbstractKey.this);
	}
	
	/*
	 * removes the given view from its own parent
	 */
	@Override
	public void removeView(View view) {
		// The view must already have a ViewGroup parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		parent.removeView(view);
	}
}
