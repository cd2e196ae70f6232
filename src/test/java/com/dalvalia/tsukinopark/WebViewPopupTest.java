/*
 * Tests the web view popup and the mailer calls the native side makes on the activity. It reaches
 * the WebView and Dialog inside webViewPopup by reflection and drives the WebViewClient's
 * callbacks directly. Each client callback is expected to print one line, mailto links and
 * OpenMailer start a SENDTO activity, and pause and resume close the popup and bring it back with
 * its last URL and bounds.
 */
package com.dalvalia.tsukinopark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewPopupTest extends ActivityTestBase {

    WebView webView() {
        return field(activity, "webViewPopup", "webView");
    }

    @Test
    public void showsLoadsAndCloses() throws Exception {
        // Arguments are x, y, width and height, as the window attributes checked after resume
        // show.
        assertEquals(1, activity.ShowWebView(10, 20, 300, 400));
        assertEquals(1, activity.LoadRequestWebView("https://example.com/a"));
        // The show callback appears once a URL has been loaded.
        assertEquals("OnReceiveShowWebView()\n", printed());
        assertEquals("https://example.com/a", shadowOf(webView()).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        client.onPageFinished(webView(), "https://example.com/a");
        client.onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/b");
        // An https link is reported to the native side and left for the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(webView(), "https://example.com/c"));
        assertEquals("OnReceiveFinishLoadWebView(https://example.com/a)\nOnReceiveFailedLoadWebView(https://example.com/b)\n"
                + "AskShouldWebViewOverrideUrlLoading(https://example.com/c)\n", printed());
        // A mailto link is handed to a mail app instead of being loaded.
        client.shouldOverrideUrlLoading(webView(), "mailto:park@example.com");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:park@example.com", mail.getDataString());
        assertEquals(1, activity.CloseWebView());
        assertEquals("OnReceiveCloseWebView()\n", printed());
        // A second close finds no popup and returns 0.
        assertEquals("already closed", 0, activity.CloseWebView());
    }

    @Test
    public void comesBackAfterPause() throws Exception {
        activity.ShowWebView(10, 20, 300, 400);
        activity.LoadRequestWebView("https://example.com/a");
        printed();
        controller.pause();
        assertEquals("OnReceiveCloseWebView()\n", printed());
        // Loads another URL, so the check after resume proves the popup reloads the URL it had
        // before the pause.
        webView().loadUrl("about:blank");
        controller.resume();
        assertEquals("OnReceiveShowWebView()\n", printed());
        assertEquals("https://example.com/a", shadowOf(webView()).getLastLoadedUrl());
        WindowManager.LayoutParams bounds = ((Dialog) field(activity, "webViewPopup", "dialog")).getWindow().getAttributes();
        assertEquals(10, bounds.x);
        assertEquals(20, bounds.y);
        assertEquals(300, bounds.width);
        assertEquals(400, bounds.height);
    }

    @Test
    public void opensTheMailer() throws Exception {
        activity.OpenMailer("park@example.com", "Hello", "A ticket, please.");
        // Settles first, so a start posted to the main looper or made on a new thread is recorded
        // before it is read.
        TsukinoParkStart.settle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:park@example.com", mail.getDataString());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A ticket, please.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
