/*
 * Events from the popup WebView; the boolean answer decides whether the WebView skips loading a
 * URL.
 */
package com.dalvalia;

public interface WebViewPopupListener {
	public void OnShowWebViewPopup();
	public void OnClosedWebViewPopup();
	public void OnFinishLoadWebViewPopup(String url);
	public void OnFailedLoadWebViewPopup(String url);
	public boolean ShouldWebViewPopupOverrideUrlLoading(String url);
}
