/*
 * Applies the shared Calibri typeface from CalibriTextView to the button when it is inflated from
 * a layout.
 */
package com.vallavio.letushelp.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button in the app's Calibri font.
 */
public class CalibriButton extends AppCompatButton {

    public CalibriButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CalibriTextView.calibri(context));
    }
}
