package com.dalvalia;

/**
 * Implemented by the activity, which forwards these events to native code.
 */
public interface SoftKeyboardListener {
	void OnDecideTextEdit(String value);
	void OnUpdateTextEdit(String value);
	void OnCloseSoftKeyboard();
}
