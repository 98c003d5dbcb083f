/*
 * Applies the shared Calibri typeface from CalibriTextView with the bold style on top, when the
 * view is inflated from a layout.
 */
package com.vallavio.letushelp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Bold text in the app's Calibri font.
 */
public class CalibriBoldTextView extends AppCompatTextView {

    public CalibriBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CalibriTextView.calibri(context), Typeface.BOLD);
    }
}
