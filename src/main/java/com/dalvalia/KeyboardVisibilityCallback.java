/*
 * The two notifications sent when the soft keyboard appears or disappears.
 */
package com.dalvalia;

public interface KeyboardVisibilityCallback {
    public void onKeyboardShown();
    public void onKeyboardHidden();
}
