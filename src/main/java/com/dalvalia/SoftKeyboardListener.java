package com.dalvalia;

/**
 * Implemented by the activity, which forwards both events to native code.
 */
public interface SoftKeyboardListener {
	void OnDecideTextEdit(String value);
	void OnCloseSoftKeyboard();
}
