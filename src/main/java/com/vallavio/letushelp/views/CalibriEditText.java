/*
 * Applies the shared Calibri typeface from CalibriTextView to the edit text when it is inflated
 * from a layout.
 */
package com.vallavio.letushelp.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Edit text in the app's Calibri font.
 */
public class CalibriEditText extends AppCompatEditText {

    public CalibriEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CalibriTextView.calibri(context));
    }
}
