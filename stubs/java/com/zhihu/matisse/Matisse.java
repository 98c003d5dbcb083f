/*
 * Stand-in for the Matisse image picker, which no registry here serves. Only the members the app
 * calls. The picker is the device's own image chooser, opened through MatisseActivity; the result
 * reaches the caller's onActivityResult with the caller's request code.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class Matisse {

    static final String EXTRA_RESULT_PATHS = "com.zhihu.matisse.paths";

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(activity);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getData() == null ? Collections.<Uri>emptyList() : Collections.singletonList(data.getData());
    }

    public static List<String> obtainPathResult(Intent data) {
        ArrayList<String> paths = data.getStringArrayListExtra(EXTRA_RESULT_PATHS);
        return paths == null ? Collections.<String>emptyList() : paths;
    }
}
