/*
 * Passes the popup WebView's load events to the popup's listener: finished and failed loads report
 * their URL, and each navigation either goes to the mail app or is decided by the listener.
 */
package com.dalvalia;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PopupWebViewClient extends WebViewClient {
	final WebViewPopup popup;
	
	PopupWebViewClient(WebViewPopup p) {
		popup = p;
	}
	
    @Override 
    public void onPageFinished(WebView view, String url) {
    	if(popup.listener != null) {
    		popup.listener.OnFinishLoadWebViewPopup(url);
    	}
    }
    
    @Override 
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	if(popup.listener != null) {
    		popup.listener.OnFailedLoadWebViewPopup(failingUrl);
    	}
    }
    

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
    	// Returning true stops the WebView from loading the URL itself, so with no listener every
    	// non-mail navigation is blocked.
    	boolean isCapture = true;
    	if(url.startsWith("mailto:")) {
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            popup.activity.startActivity(i);
            // Reloads the current page once the mailto link has gone to the mail app.
            popup.webView.reload();
        } else {
	    	if(popup.listener != null) {
	    		isCapture = popup.listener.ShouldWebViewPopupOverrideUrlLoading(url);
	    	}
        }

    	return isCapture;
    }
}
