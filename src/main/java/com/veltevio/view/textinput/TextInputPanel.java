/*
 * Collects one line or block of text for the engine. Editor actions and the OK button both go
 * through confirm, which passes the text to Cocos2dxHelper.setEditTextDialogResult and then
 * dismisses the dialog. The RETURN_TYPES and INPUT_TYPES tables are indexed by the engine's type
 * numbers, so their order must not change.
 */
package com.veltevio.view.textinput;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.veltevio.R;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * A dialog that asks the player for text and hands it to the game when confirmed. Return and
 * input types follow the engine's order.
 */
public class TextInputPanel extends Dialog {

    public static class TextInputAttribute {
        public String originalText;
        public String hintText;
        public int maxLen;
        public boolean isMultiline;

        public TextInputAttribute(String originalText, String hintText, int maxLen, boolean isMultiline) {
            this.originalText = originalText;
            this.hintText = hintText;
            this.maxLen = maxLen;
            this.isMultiline = isMultiline;
        }
    }

    // default, done, send, search, go
    private static final int[] RETURN_TYPES = { EditorInfo.IME_ACTION_UNSPECIFIED, EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO };
    // any, email, numeric, phone, URL, decimal, single line
    private static final int[] INPUT_TYPES = {
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
            InputType.TYPE_CLASS_PHONE,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
            InputType.TYPE_CLASS_TEXT };

    private final TextInputAttribute mAttr;
    private EditText mEditText = null;
    private int mReturnType = 0;

    public TextInputPanel(Context context, TextInputAttribute attr) {
        super(context);
        mAttr = attr;
        // create() runs onCreate now rather than at show(), so mEditText exists and the keyboard
        // setters work as soon as the constructor returns.
        create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_input_panel);
        mEditText = findViewById(R.id.text_input_edit);
        // A maxLen of 0 or below installs no filter and leaves the length unlimited; a positive
        // value replaces any filters the layout set.
        if (mAttr.maxLen > 0) {
            mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mAttr.maxLen) });
        }
        // Index 0 is multi-line text and index 6 is single-line text in INPUT_TYPES.
        setKeyBoardInputType(mAttr.isMultiline ? 0 : 6);
        // The text is set after the filter, so an originalText longer than maxLen is cut to maxLen
        // characters.
        mEditText.setText(mAttr.originalText);
        mEditText.setHint(mAttr.hintText);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action confirms, whatever its actionId; returning true consumes the
                // action so the IME does not handle it too.
                confirm();
                return true;
            }
        });
        findViewById(R.id.text_input_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        // The engine gets the text once per confirm; cancelling the dialog by back key or outside
        // touch never reaches confirm.
        Cocos2dxHelper.setEditTextDialogResult(mEditText.getText().toString());
        dismiss();
    }

    public void setKeyBoardReturnType(int type) {
        mReturnType = type;
        // type indexes RETURN_TYPES, so a value outside 0..4 throws
        // ArrayIndexOutOfBoundsException; e.g. 1 gives IME_ACTION_DONE.
        mEditText.setImeOptions(RETURN_TYPES[type]);
    }

    public int getKeyBoardReturnType() {
        return mReturnType;
    }

    public void setKeyBoardInputType(int type) {
        // type indexes INPUT_TYPES (0..6); e.g. 2 gives signed numbers. Unlike the return type,
        // this value is not saved.
        mEditText.setInputType(INPUT_TYPES[type]);
    }
}
