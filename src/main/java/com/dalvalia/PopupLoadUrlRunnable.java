/*
 * Wraps a URL in a Runnable that loads it into the popup's WebView when it runs.
 */
package com.dalvalia;

class PopupLoadUrlRunnable implements Runnable {
	final WebViewPopup popup;
    final String url;
    
    PopupLoadUrlRunnable(WebViewPopup p, String u) {
    	popup = p;
    	url = u;
    }
    
    @Override
    public void run() {
    	popup.webView.loadUrl(url);
    }
}
