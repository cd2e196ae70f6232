/*
 * Decides whether the soft keyboard is up by comparing the layout's root view height with its
 * visible window frame, then calls the layout's callback with shown or hidden.
 */
package com.dalvalia;

import android.graphics.Rect;
import android.view.View;

class KeyboardLayoutWatcher implements Runnable {

	final SoftKeyboard.DetectableKeyboardEventLayout layout;
	
	KeyboardLayoutWatcher(SoftKeyboard.DetectableKeyboardEventLayout l) {
		layout = l;
    }


	@Override
	public void run() {
        Rect r = new Rect();
        layout.getWindowVisibleDisplayFrame(r);
        
    	View root = layout.getRootView();
    	if(root != null) {
	        // More than 100 pixels covered counts as shown: root 1920 with a frame 1200 high gives
	        // 720, so shown.
	        if(root.getHeight() - (r.bottom - r.top) > 100) {
	        	layout.callback.onKeyboardShown();
	        } else {
	        	layout.callback.onKeyboardHidden();
	        }
    	}
	}
}
