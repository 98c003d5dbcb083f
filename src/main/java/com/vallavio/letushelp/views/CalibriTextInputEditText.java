package com.vallavio.letushelp.views;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

/**
 * Edit text for a TextInputLayout, in the app's Calibri font.
 */
public class CalibriTextInputEditText extends TextInputEditText {

    public CalibriTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CalibriTextView.calibri(context));
    }
}
