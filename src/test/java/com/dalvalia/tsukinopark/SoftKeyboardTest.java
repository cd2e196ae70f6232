/*
 * Tests the soft keyboard calls the native side makes on the activity, reaching the EditText
 * inside softKeyboard by reflection to type, trigger editor actions and read hints. Setting calls
 * configure the field before ShowKeyboard, and each change to the text is reported as an edit
 * callback, with the editor action reported as the decision. Cursor calls return 1 on success and
 * 0 when a move or removal has nothing to act on, and the layout test resizes the display to make
 * the keyboard appear to open and close.
 */
package com.dalvalia.tsukinopark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest extends ActivityTestBase {

    /**
     * Reads the softKeyboard field and then its editText field; the field's parent is the layout
     * watched for keyboard size changes.
     */
    EditText editText() {
        return field(activity, "softKeyboard", "editText");
    }

    @Test
    public void entersText() throws Exception {
        assertEquals(1, activity.SettingInputType(InputType.TYPE_CLASS_TEXT, true, true));
        assertEquals(1, activity.SettingInputHint("name"));
        // The second argument "go" selects IME_ACTION_GO as the field's action id, as the
        // assertion below expects.
        assertEquals(1, activity.SettingOKContent("Go", "go"));
        assertEquals(1, activity.ShowKeyboard());
        assertEquals("name", editText().getHint().toString());
        assertEquals(EditorInfo.IME_ACTION_GO, editText().getImeActionId());
        // Discards the output from setup so the next check sees only edit callbacks.
        printed();
        assertEquals(1, activity.SetSoftKeyText("tsuki"));
        editText().append("no");
        assertEquals("tsukino", activity.GetSoftKeyText());
        editText().onEditorAction(EditorInfo.IME_ACTION_GO);
        // Text set from code and text typed into the field each print an edit callback; the GO
        // action then prints the decided text.
        assertEquals("OnUpdateSoftKeyboardEdit(tsuki)\nOnUpdateSoftKeyboardEdit(tsukino)\n"
                + "OnDecideSoftKeyboardEdit(tsukino)\n", printed());
        assertEquals(1, activity.HideKeyboard());
    }

    @Test
    public void editsAtTheCursor() {
        activity.SetSoftKeyText("hello");
        // Setting text leaves the cursor at its end: 5 for "hello".
        assertEquals(5, activity.GetCursorStart());
        assertEquals(1, activity.MoveCursorPositionLeft());
        assertEquals(1, activity.TryRemoveOneChar());
        // One left move puts the cursor at 4, so the removal takes the character before it, the
        // second "l".
        assertEquals("helo", activity.GetSoftKeyText());
        assertEquals(1, activity.SetCursorPosition(1, 3));
        assertEquals(1, activity.TryRemoveOneChar());
        // With 1..3 selected in "helo", the removal deletes "el" instead of a single character.
        assertEquals("removes the selection", "ho", activity.GetSoftKeyText());
        assertEquals(1, activity.SetCursorPositionAll());
        assertEquals(0, activity.GetCursorStart());
        assertEquals(2, activity.GetCursorEnd());
        assertEquals(1, activity.SetCursorPositionLast());
        assertEquals(2, activity.GetCursorStart());
        assertEquals(1, activity.SetCursorPosition(0, 0));
        assertEquals(1, activity.MoveCursorPositionRight());
        // From 0,0, one move right leaves the cursor end at 1.
        assertEquals(1, activity.GetCursorEnd());
    }

    @Test
    public void keepsItsLimits() {
        activity.SettingTextLengthMax(4);
        activity.SetSoftKeyText("moonlight");
        // The length limit of 4 cuts "moonlight" to its first four characters.
        assertEquals("moon", activity.GetSoftKeyText());
        activity.SettingInputType(InputType.TYPE_CLASS_TEXT, true, false);
        activity.SetSoftKeyText("it's");
        // With these input settings, the apostrophe is dropped from the text.
        assertEquals("its", activity.GetSoftKeyText());
        assertEquals("at the end", 0, activity.MoveCursorPositionRight());
        activity.SetCursorPosition(0, 0);
        assertEquals("at the start", 0, activity.MoveCursorPositionLeft());
        assertEquals(0, activity.TryRemoveOneChar());
        // An end of 9 lies past the three characters of "its", so the call fails.
        assertEquals(0, activity.SetCursorPosition(2, 9));
        activity.SetSoftKeyText("");
        assertEquals("nothing to remove", 0, activity.TryRemoveOneChar());
    }

    @Test
    public void watchesTheKeyboardShowAndHide() throws Exception {
        // The EditText's parent is the layout whose size changes reveal the keyboard.
        View layout = (View) editText().getParent();
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        int height = layout.getRootView().getHeight();
        // The visible frame is the display's: a keyboard over half of it.
        display.setHeight(height / 2);
        layout.requestLayout();
        // Discards output from the first layout, so only the closing callback is checked below.
        printed();
        assertTrue(activity.IsVisibleSoftKeyboard());
        display.setHeight(height);
        layout.requestLayout();
        // Giving back the full height prints the close callback once.
        assertEquals("OnReceiveCloseSoftKeyboard()\n", printed());
        assertFalse(activity.IsVisibleSoftKeyboard());
    }
}
