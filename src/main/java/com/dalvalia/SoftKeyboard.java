/*
 * Owns one EditText inside a DetectableKeyboardEventLayout added over the activity's content. It
 * serves as that field's text watcher, editor-action listener and only input filter, so each edit
 * passes through filter before afterTextChanged forwards the whole text to the listener. The
 * setters store what filter reads (singleQuotes, lengthMax) and the back-key flag the layout
 * reads. The layout reports keyboard visibility back through onKeyboardShown and onKeyboardHidden,
 * which keep the visible flag.
 */
package com.dalvalia;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A text field in a layout added to the activity's window, edited through the system keyboard.
 * Typing, the OK action and the keyboard closing reach the SoftKeyboardListener. Methods return 1
 * when done, 0 when not.
 */
public class SoftKeyboard implements KeyboardVisibilityCallback, TextWatcher, TextView.OnEditorActionListener, InputFilter {

	/**
	 * Runs a KeyboardLayoutWatcher after each layout pass, and keeps the back key from the keyboard
	 * when it is not to be used.
	 */
	public static class DetectableKeyboardEventLayout extends FrameLayout {
		final KeyboardVisibilityCallback callback;
		/**
		 * When false, back key events are swallowed before the keyboard sees them; setInputType
		 * sets it.
		 */
		boolean useBackKey = true;

		public DetectableKeyboardEventLayout(Context context, KeyboardVisibilityCallback c) {
			super(context);
			callback = c;
		}

		/**
		 * Posted, the watcher runs after this layout pass returns rather than inside it.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			post(new KeyboardLayoutWatcher(this));
		}

		@Override
		public boolean dispatchKeyEventPreIme(KeyEvent event) {
			// Returning true consumes the back key, down and up alike, before the input method
			// gets it, so back cannot close the keyboard.
			if(!useBackKey && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return super.dispatchKeyEventPreIme(event);
		}
	}

	// Indexed by EditorInfo.IME_ACTION_* value.
	static final String[] ACTIONS = { "unspecified", "none", "go", "search", "send", "next", "done", "previous" };

	final Activity activity;
	final DetectableKeyboardEventLayout layout;
	final EditText editText;
	SoftKeyboardListener listener = null;
	/**
	 * Set when the layout reports the keyboard shown, cleared on the first report of it hidden.
	 */
	boolean visible = false;
	boolean singleQuotes = true;
	/**
	 * Most characters filter lets the text hold; 0 or less means no limit.
	 */
	int lengthMax = 0;

	public SoftKeyboard(Activity a) {
		activity = a;
		// The layout gets this object as its visibility callback.
		layout = new DetectableKeyboardEventLayout(a, this);
		editText = new EditText(a);
		editText.addTextChangedListener(this);
		editText.setOnEditorActionListener(this);
		// Replaces any default filters, so this object is the field's only filter.
		editText.setFilters(new InputFilter[] { this });
		layout.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Added over the activity's existing content, filling the window.
		a.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setListener(SoftKeyboardListener l) {
		listener = l;
	}

	/** type is an InputType value; without isSingleQuotes, single quotes are kept out of the text. */
	public int setInputType(int type, boolean useBackKey, boolean isSingleQuotes) {
		editText.setInputType(type);
		layout.useBackKey = useBackKey;
		singleQuotes = isSingleQuotes;
		return 1;
	}

	public int setInputHint(String text) {
		editText.setHint(text);
		return 1;
	}

	/** action names an EditorInfo.IME_ACTION_* ("go", "search", "send", "next", ...); done otherwise. */
	public int setOkContent(String text, String action) {
		// ACTIONS is in IME_ACTION_* order, so the index is the constant: "send" gives 4, while an
		// unknown or null name gives -1 and falls to done (6).
		int id = Arrays.asList(ACTIONS).indexOf(action);
		if(id < 0) {
			id = EditorInfo.IME_ACTION_DONE;
		}
		editText.setImeOptions(id);
		editText.setImeActionLabel(text, id);
		return 1;
	}

	/** 0 lifts the limit. */
	public int setTextLengthMax(int max) {
		lengthMax = max;
		return 1;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Only the inserted span of source, start to end, is considered.
		String text = source.subSequence(start, end).toString();
		if(!singleQuotes) {
			text = text.replace("'", "");
		}
		if(lengthMax > 0) {
			// room is lengthMax less what dest keeps once the replaced range dstart..dend is
			// removed. With lengthMax 5, dest "abcd" and "xyz" inserted at 4 with nothing
			// replaced, room = 5 - (4 - 0) = 1, so only "x" goes in; a negative room is clamped to
			// an empty insert.
			int room = lengthMax - (dest.length() - (dend - dstart));
			text = text.substring(0, Math.max(0, Math.min(room, text.length())));
		}
		// null tells the framework to take the source as it is; a changed string replaces it.
		return text.equals(source.subSequence(start, end).toString()) ? null : text;
	}

	public int showKeyboard() {
		// Focus comes first, as the input method attaches to the focused view; 1 means the request
		// was accepted, while visible changes only when the layout reports it.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT) ? 1 : 0;
	}

	public int hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(editText.getWindowToken(), 0) ? 1 : 0;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Only hides the keyboard; visible and the close callback change when the layout reports it
	 * hidden.
	 */
	public void pause() {
		hideKeyboard();
	}

	public String getSoftKeyText() {
		return editText.getText().toString();
	}

	public int setSoftKeyText(String text) {
		// setText also passes through filter, so the quote rule and length limit apply, and
		// afterTextChanged reports the new text; the cursor then goes to the end.
		editText.setText(text);
		editText.setSelection(editText.length());
		return 1;
	}

	public int getCursorStart() {
		return editText.getSelectionStart();
	}

	public int getCursorEnd() {
		return editText.getSelectionEnd();
	}

	public int moveCursorLeft() {
		// Uses the selection's start, so a selection 2..5 becomes a cursor at 1.
		int position = editText.getSelectionStart();
		if(position <= 0) {
			return 0;
		}
		editText.setSelection(position - 1);
		return 1;
	}

	public int moveCursorRight() {
		// Uses the selection's end, so a selection 2..5 becomes a cursor at 6; at the text's end
		// nothing moves and 0 is returned.
		int position = editText.getSelectionEnd();
		if(position >= editText.length()) {
			return 0;
		}
		editText.setSelection(position + 1);
		return 1;
	}

	public int setCursorPosition(int start, int end) {
		// Rejected unless 0 <= start <= end <= length; start == end places a plain cursor.
		if(start < 0 || start > end || end > editText.length()) {
			return 0;
		}
		editText.setSelection(start, end);
		return 1;
	}

	public int setCursorPositionAll() {
		editText.selectAll();
		return 1;
	}

	public int setCursorPositionLast() {
		editText.setSelection(editText.length());
		return 1;
	}

	/** Removes the selection, or else the character before the cursor, as the delete key does. */
	public int removeOneChar() {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// With the cursor at 3 and no selection, start drops to 2 and the character at index 2
		// goes; with selection 2..5, the three selected characters go.
		if(start == end) {
			if(start <= 0) {
				return 0;
			}
			start--;
		}
		editText.getText().delete(start, end);
		return 1;
	}

	@Override
	public void onKeyboardShown() {
		visible = true;
	}

	@Override
	public void onKeyboardHidden() {
		// Only the change from visible to hidden reaches the listener, so repeated hidden reports
		// give one OnCloseSoftKeyboard.
		if(visible) {
			visible = false;
			if(listener != null) {
				listener.OnCloseSoftKeyboard();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each change, setSoftKeyText and deletions included, sends the whole text.
		if(listener != null) {
			listener.OnUpdateTextEdit(s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(listener != null) {
			listener.OnDecideTextEdit(v.getText().toString());
		}
		// Returning true marks every action handled, so TextView skips its own default for it.
		return true;
	}
}
