/*
 * Stand-in for the maker's sign-in and billing library (com.lorlatia.zt.login). Sign-in keeps the
 * user on the device; billing is not rebuilt and always answers unpaid.
 */
package com.lorlatia.zt.login;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** Asks a guest to sign in first. */
public class LoginDialog extends MessageDialog {

    public static LoginDialog newInstance(int headerRes, int logoRes) {
        LoginDialog dialog = new LoginDialog();
        Bundle args = new Bundle();
        args.putInt("logo", logoRes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    void addHeader(LinearLayout root) {
        ImageView logo = new ImageView(getContext());
        logo.setImageResource(requireArguments().getInt("logo"));
        root.addView(logo);
    }

    @Override
    String message() {
        return "برای حذف تبلیغات ابتدا وارد حساب کاربری خود شوید";
    }
}
