/*
 * Stand-in for the maker's sign-in and billing library (com.lorlatia.zt.login). Sign-in keeps the
 * user on the device; billing is not rebuilt and always answers unpaid.
 */
package com.lorlatia.zt.login;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.widget.Toast;

/** Shows the synced price of the ad-free time; paying answers unpaid and changes nothing. */
public class PreRegisterDialog extends MessageDialog {

    public static PreRegisterDialog newInstance(String appId, String id, String name, String email, String phone) {
        return withArguments(new PreRegisterDialog(), 0, appId, id);
    }

    static <T extends PreRegisterDialog> T withArguments(T dialog, int mode, String appId, String id) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putString("appId", appId);
        args.putString("id", id);
        dialog.setArguments(args);
        return dialog;
    }

    String title() { return "حذف تبلیغات"; }

    @Override
    String message() {
        SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(requireContext());
        return title() + ": " + config.getString("price", "") + " " + config.getString("currency", "");
    }

    @Override
    String buttonText() { return "پرداخت"; }

    @Override
    void onButton() {
        Toast.makeText(requireContext(), "پرداخت انجام نشد", Toast.LENGTH_LONG).show();
    }
}
