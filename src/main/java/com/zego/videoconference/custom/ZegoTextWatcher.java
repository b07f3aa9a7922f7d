package com.zego.videoconference.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Watches one field of a form and enables the submit button only while that field and the other
 * given fields all hold text and, if a check box is given, the box is ticked. With a check box,
 * ticking or unticking it re-checks the form too.
 */
public class ZegoTextWatcher implements TextWatcher {

    private final EditText[] otherFields;
    private final CheckBox checkBox;
    private final Button submit;
    private CharSequence watchedText = "";

    public ZegoTextWatcher(Button submit) {
        this(new EditText[0], null, submit);
    }

    public ZegoTextWatcher(CheckBox checkBox, Button submit) {
        this(new EditText[0], checkBox, submit);
    }

    public ZegoTextWatcher(EditText other, Button submit) {
        this(new EditText[]{other}, null, submit);
    }

    public ZegoTextWatcher(EditText other, CheckBox checkBox, Button submit) {
        this(new EditText[]{other}, checkBox, submit);
    }

    public ZegoTextWatcher(EditText other1, EditText other2, Button submit) {
        this(new EditText[]{other1, other2}, null, submit);
    }

    public ZegoTextWatcher(EditText other1, EditText other2, CheckBox checkBox, Button submit) {
        this(new EditText[]{other1, other2}, checkBox, submit);
    }

    private ZegoTextWatcher(EditText[] otherFields, CheckBox checkBox, Button submit) {
        this.otherFields = otherFields;
        this.checkBox = checkBox;
        this.submit = submit;
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateSubmit());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        watchedText = s.toString();
        updateSubmit();
    }

    private void updateSubmit() {
        boolean enabled = watchedText.length() > 0;
        for (EditText field : otherFields) {
            if (field.getText().length() == 0) {
                enabled = false;
            }
        }
        if (checkBox != null && !checkBox.isChecked()) {
            enabled = false;
        }
        submit.setEnabled(enabled);
    }
}
