package com.vallavio.letushelp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vallavio.letushelp.interfaces.ConfirmationCallBck;

/**
 * Stored values, dialogs, the one loader and the keyboard.
 */
public class Utils {

    private static ProgressDialog loader;

    /**
     * Stores a value in the default shared preferences. A null value removes the key.
     */
    public static void setDefaults(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns the stored value, or null when the key is not stored.
     */
    public static String getDefaults(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * OK runs the callback; Cancel only closes the dialog.
     */
    public static void showConfirmDialog(Context context, String message, final ConfirmationCallBck callBck) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBck.OK();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Shows the loader with the message, replacing one still on screen.
     */
    public static void showLoader(Context context, String message) {
        hideLoader();
        loader = ProgressDialog.show(context, null, message, true, false);
    }

    public static void hideLoader() {
        if (loader != null && loader.isShowing()) {
            try {
                loader.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loader = null;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
