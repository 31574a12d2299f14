package com.evterel.component.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches a text field for a name: characters outside the basic plane (emoji and the like),
 * which a name may not hold, are taken out as they are typed.
 */
public class EditTextWatcher implements TextWatcher {

    private final EditText editText;

    private boolean editing;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) return;
        editing = true;
        try {
            for (int i = s.length() - 1; i >= 0; i--) {
                if (Character.isSurrogate(s.charAt(i))) s.delete(i, i + 1);
            }
        } finally {
            editing = false;
        }
    }
}
