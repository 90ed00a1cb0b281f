/*
 * Stand-in for the maker's shared helper library (shared.tools.util.NumberConverter), written
 * from the app's calls: network state, date parsing, Persian digits, grouping, tablet check and
 * the soft keyboard.
 */
package shared.tools.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NumberConverter {

    /** True when the active network is connected. */
    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Parses text with a SimpleDateFormat pattern (Locale.US); null when it can't. */
    public Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Turns the digits 0-9 into Persian digits; everything else stays. */
    public String convertDigits(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            out.append(c >= '0' && c <= '9' ? (char) ('\u06f0' + (c - '0')) : c);
        }
        return out.toString();
    }

    /** Groups a whole number's thousands and shows it in Persian digits. */
    public String formatNumber(String number) {
        return convertDigits(String.format(Locale.US, "%,d", Long.parseLong(number)));
    }

    /** True when the smallest screen width is 600dp or more. */
    public boolean isTablet(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
