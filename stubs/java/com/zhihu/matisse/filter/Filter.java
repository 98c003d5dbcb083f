/*
 * Stand-in for Matisse's file filter (see com.zhihu.matisse.Matisse): decides whether a picked
 * file is accepted.
 */
package com.zhihu.matisse.filter;

import android.content.Context;
import android.net.Uri;

public abstract class Filter {

    public static final int K = 1024;

    /**
     * Returns why the picked file is refused, or null when it is accepted.
     */
    public abstract String filter(Context context, Uri uri);
}
