/*
 * Applies the Calibri font asset to a text view when it is inflated from a layout.
 */
package com.vallavio.letushelp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text in the app's Calibri font, which the other Calibri views share.
 */
public class CalibriTextView extends AppCompatTextView {

    private static Typeface calibri;

    public CalibriTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(calibri(context));
    }

    /**
     * Package-private and lazy: it reads fonts/Calibri.ttf on the first call only and keeps the
     * result in the static field. Every later call from any Calibri view returns that same
     * Typeface.
     */
    static Typeface calibri(Context context) {
        if (calibri == null) {
            calibri = Typeface.createFromAsset(context.getAssets(), "fonts/Calibri.ttf");
        }
        return calibri;
    }
}
