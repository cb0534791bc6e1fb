package com.garvarel.orchestra.extension.util.face;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.google.gson.JsonArray;
import com.garvarel.orchestra.core.extension.OrchestraXItem;

public class OFClipboard extends OrchestraXItem {
    /**
     * Returns the text of the first clip item, or "" when the clipboard is empty or that item has
     * no text (a URI or intent). From Honeycomb on the content clipboard is used, before that the
     * legacy text one.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public String getText(JsonArray args) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);		
			if(clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
				return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
			}
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			if(clipboard.hasText()) {
				return clipboard.getText().toString();
			}
		}
		return "";
	}
    
    public void sendJavaScriptE(String text) {
    	sendScript(text);
    }
    
    /**
     * Copies the first argument as plain text to the clipboard and always returns true.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean setText(JsonArray args) {
    	String text = args.get(0).getAsString();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	        ClipData clip = ClipData.newPlainText("text label", text);
	        clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
		return true;
	}
}
