/*
 * Tells the popup's listener, when one is set, that the dialog has actually appeared on screen.
 */
package com.dalvalia;

import android.content.DialogInterface;

class PopupShowListener implements DialogInterface.OnShowListener {
	final WebViewPopup popup;

	PopupShowListener(WebViewPopup p) {
		popup = p;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		if(popup.listener != null) {
    		popup.listener.OnShowWebViewPopup();
    	}
	}
}
