/*
 * Drives the game's text-input panel through static BaseActivity calls. showTextInput builds a
 * dialog whose EditText takes the given text, hint, length limit and line mode. Confirming sends
 * "text <value>" to the game, and closeTextInput dismisses the panel without sending anything. The
 * return-type and input-type setters act on the panel already shown.
 */
package com.pelrevan.wjsmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.veltevio.BaseActivity;
import com.veltevio.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowDialog;

/** The open panel is kept for the process, so the test before any panel runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextInputTest extends GameTest {

    private static Dialog show(String text, String hint, int maxLen, boolean multiline) {
        BaseActivity.showTextInput(text, hint, maxLen, multiline);
        // Idling lets the work showTextInput queued on the main looper run, so the dialog exists
        // before getLatestDialog picks it.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void a_returnTypeIsDefaultBeforeAnyPanelThenFollowsTheGame() {
        assertEquals(0, BaseActivity.getTextInputReturnType());
        Dialog panel = show("", "", 0, true);
        BaseActivity.setTextInputReturnType(1);
        assertEquals(1, BaseActivity.getTextInputReturnType());
        EditText edit = panel.findViewById(R.id.text_input_edit);
        assertEquals(EditorInfo.IME_ACTION_DONE, edit.getImeOptions());
        assertTrue((edit.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        // Type 2 switches the edit to the number class; only the class bits are compared.
        BaseActivity.setTextInputInputType(2);
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void b_confirmHandsTheTextToTheGame() throws Exception {
        Dialog panel = show("abc", "name", 8, false);
        EditText edit = panel.findViewById(R.id.text_input_edit);
        assertEquals("abc", edit.getText().toString());
        assertEquals("name", edit.getHint().toString());
        assertEquals(0, edit.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setText("abcdefghij");
        // A limit of 8 cuts a 10-character text to its first 8, so abcdefghij becomes abcdefgh.
        assertEquals("abcdefgh", edit.getText().toString());
        edit.setText("abcdef");
        panel.findViewById(R.id.text_input_ok).performClick();
        assertEquals("text abcdef", nextGameCall());
        assertFalse(panel.isShowing());

        panel = show("x", "", 8, false);
        ((EditText) panel.findViewById(R.id.text_input_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("text x", nextGameCall());
    }

    @Test
    public void c_closeHandsNothing() {
        Dialog panel = show("abc", "", 8, false);
        BaseActivity.closeTextInput();
        idle();
        assertFalse(panel.isShowing());
        // No call reaches the game when the panel is closed rather than confirmed.
        assertTrue(game.isEmpty());
    }
}
