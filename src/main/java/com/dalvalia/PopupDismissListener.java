/*
 * When the dialog is dismissed, tells the popup's listener if one is set, then clears the shown
 * flag that PopupShowRunnable sets.
 */
package com.dalvalia;

import android.content.DialogInterface;

class PopupDismissListener implements DialogInterface.OnDismissListener {
	final WebViewPopup popup;
	
	PopupDismissListener(WebViewPopup p) {
		popup = p;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(popup.listener != null) {
    		popup.listener.OnClosedWebViewPopup();
    	}
		popup.shown = false;
	}
}
