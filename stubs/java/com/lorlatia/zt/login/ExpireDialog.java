/*
 * Stand-in for the maker's sign-in and billing library (com.lorlatia.zt.login). Sign-in keeps the
 * user on the device; billing is not rebuilt and always answers unpaid.
 */
package com.lorlatia.zt.login;

import android.os.Bundle;

import shared.tools.util.NumberConverter;

/** Tells how many days are left of the ad-free time. */
public class ExpireDialog extends MessageDialog {

    public static ExpireDialog newInstance(int days, String userId) {
        ExpireDialog dialog = new ExpireDialog();
        Bundle args = new Bundle();
        args.putInt("days", days);
        args.putString("userId", userId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    String message() {
        String days = new NumberConverter().convertDigits(String.valueOf(requireArguments().getInt("days")));
        return days + " روز تا پایان زمان حذف تبلیغات باقی مانده است";
    }
}
