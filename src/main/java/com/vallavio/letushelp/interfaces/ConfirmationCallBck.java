package com.vallavio.letushelp.interfaces;

/**
 * Run when the user confirms a dialog shown by Utils.showConfirmDialog.
 */
public interface ConfirmationCallBck {
    void OK();
}
