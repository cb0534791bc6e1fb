package com.zalvara.exafe.keysec.key;

import android.view.View;

/*
 * This interface specifies the required declarations for any key view.
 */
public interface KeyView {

	/**
	 * Returns the view to add to a layout; every key shown here returns itself.
	 */
	public abstract View getView();
	
	/*
	 * rebuild or adjust the view's sub-views if necessary
	 */
	public abstract void refresh();
	
	/*
	 * return what this view's primary label is
	 */
	public abstract String getLabel();
	
	/*
	 * return the key that this view belongs to, or null if it has none
	 */
	public abstract LabelKey getOwner();
	
	/*
	 * remove the view from its parent view
	 */
	public abstract void detach();
}
