/*
 * Stand-in for the maker's Persian calendar library (shared.calendar.persian.JalaliDate). The
 * calendar arithmetic is ICU's Persian calendar, which the platform carries.
 */
package shared.calendar.persian;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.Date;
import java.util.Locale;

public class JalaliDate {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private final Calendar calendar = Calendar.getInstance(new ULocale("@calendar=persian"));

    /** Today, at midnight. */
    public JalaliDate() {
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Sets the day from a Gregorian date; month is 1-based. */
    public void setGregorian(int year, int month, int day) {
        java.util.Calendar gregorian = java.util.Calendar.getInstance();
        gregorian.clear();
        gregorian.set(year, month - 1, day);
        calendar.setTime(gregorian.getTime());
    }

    /** The day as yyyy/MM/dd in the Persian calendar. */
    public String getDateString() {
        return String.format(Locale.US, "%04d/%02d/%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public Date getTime() {
        return calendar.getTime();
    }

    /** Whole days from b to a. */
    public int daysBetween(Date a, Date b) {
        return (int) Math.round((a.getTime() - b.getTime()) / (double) DAY_MS);
    }
}
