package com.dalvalia;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * A dialog holding a web view, placed at the bounds given. Showing and loading run on the UI
 * thread. Methods return 1 when done, 0 when not.
 */
public class WebViewPopup {
	final Activity activity;
	final Dialog dialog;
	final WebView webView;
	WebViewPopupListener listener = null;
	boolean shown = false;

	public WebViewPopup(Activity a) {
		activity = a;
		webView = new WebView(a);
		webView.setWebViewClient(new PopupWebViewClient(this));
		dialog = new Dialog(a);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(webView);
		dialog.setOnShowListener(new PopupShowListener(this));
		dialog.setOnDismissListener(new PopupDismissListener(this));
	}

	public void setListener(WebViewPopupListener l) {
		listener = l;
	}

	/** Places the dialog at x, y with the given size and shows it. */
	public int setBounds(int x, int y, int width, int height) {
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = x;
		params.y = y;
		params.width = width;
		params.height = height;
		dialog.getWindow().setAttributes(params);
		activity.runOnUiThread(new PopupShowRunnable(this));
		return 1;
	}

	public int loadUrl(String url) {
		activity.runOnUiThread(new PopupLoadUrlRunnable(this, url));
		return 1;
	}

	public int close() {
		if(!shown) {
			return 0;
		}
		dialog.dismiss();
		return 1;
	}

	public boolean isShowing() {
		return shown;
	}
}
