/*
 * Stand-in for the maker's sign-in and billing library (com.lorlatia.zt.login). Sign-in keeps the
 * user on the device; billing is not rebuilt and always answers unpaid.
 */
package com.lorlatia.zt.login;

import android.os.Bundle;

/** Tells that there is no internet; its button asks the listener to retry. */
public class NoNetDialog extends MessageDialog {

    public interface NoNetListener { void onRetry(); }

    private NoNetListener listener;

    public static NoNetDialog newInstance(String text) {
        NoNetDialog dialog = new NoNetDialog();
        Bundle args = new Bundle();
        args.putString("text", text);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(NoNetListener listener) { this.listener = listener; }

    @Override
    String message() { return requireArguments().getString("text"); }

    @Override
    String buttonText() { return "تلاش مجدد"; }

    @Override
    void onButton() { listener.onRetry(); }
}
