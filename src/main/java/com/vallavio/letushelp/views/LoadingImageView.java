package com.vallavio.letushelp.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that is dimmed while its image is loading.
 */
public class LoadingImageView extends AppCompatImageView {

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        setAlpha(0.3f);
    }

    public void stopLoading() {
        setAlpha(1f);
    }
}
