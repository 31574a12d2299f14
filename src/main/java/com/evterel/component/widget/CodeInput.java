/*
 * Limits an edit text to four characters on one line. A text watcher calls the listener each time
 * the text reaches that length, whether the code was typed or set with setCode. requestInputFocus
 * focuses the field and asks the input method to show the keyboard.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * An input for a code of a fixed length (4, the length of the captcha): once the code is
 * complete, the listener gets it.
 */
public class CodeInput extends AppCompatEditText {

    private static final int LENGTH = 4;

    private Function1<String, Unit> onCodeListener;

    public CodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The length filter stops the text from growing past four characters, so the watcher's
        // check can only match the exact length.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setSingleLine();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every change that leaves four characters, so replacing one
                // character of a full code calls the listener again. With no listener set, nothing
                // happens.
                if (s.length() == LENGTH && onCodeListener != null) onCodeListener.invoke(s.toString());
            }
        });
    }

    public void setOnCodeListener(Function1<String, Unit> listener) {
        onCodeListener = listener;
    }

    public void setCode(String code) {
        setText(code);
    }

    public void requestInputFocus() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }
}
