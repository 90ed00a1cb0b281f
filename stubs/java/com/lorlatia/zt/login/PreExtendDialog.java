/*
 * Stand-in for the maker's sign-in and billing library (com.lorlatia.zt.login). Sign-in keeps the
 * user on the device; billing is not rebuilt and always answers unpaid.
 */
package com.lorlatia.zt.login;

/** Shows the synced price of extending the ad-free time; paying answers unpaid. */
public class PreExtendDialog extends PreRegisterDialog {

    public static PreExtendDialog newInstance(int mode, String appId, String id, String name, String email, String phone) {
        return withArguments(new PreExtendDialog(), mode, appId, id);
    }

    @Override
    String title() { return "تمدید زمان حذف تبلیغات"; }
}
