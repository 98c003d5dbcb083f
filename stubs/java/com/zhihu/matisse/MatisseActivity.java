/*
 * Stand-in for Matisse's picker screen (see Matisse): opens the device's image chooser, refuses a
 * picked file that a filter rejects, and hands the picked image's Uri and file path back.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {

    static List<Filter> filters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && uri != null) {
            String refused = null;
            for (Filter filter : filters) {
                if (refused == null) {
                    refused = filter.filter(this, uri);
                }
            }
            if (refused != null) {
                Toast.makeText(this, refused, Toast.LENGTH_LONG).show();
            } else {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(path(uri));
                setResult(RESULT_OK, new Intent().setData(uri).putStringArrayListExtra(Matisse.EXTRA_RESULT_PATHS, paths));
            }
        }
        finish();
    }

    private String path(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
