/*
 * Shows the popup's dialog and marks it shown; PopupDismissListener clears the flag again.
 */
package com.dalvalia;

class PopupShowRunnable implements Runnable {
    final WebViewPopup popup;
    
    PopupShowRunnable(WebViewPopup p) {
    	popup = p;
    }
    
    @Override
    public void run() {
        popup.dialog.show();
	    popup.shown = true;
    }
}
