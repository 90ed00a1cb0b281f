/*
 * Tests the other-apps screens against a TestServer that serves CATALOG and answers every sync
 * post with an empty body. The activity must load both categories after launch. Menu id 13 opens
 * the category screen, and tapping a category opens a list of only that category's apps. Each up
 * button then goes back one screen, until the fragment container is hidden.
 */
package com.lorlatia.zt.abjad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest extends AppTestBase {

    /**
     * Two categories, ids 4 and 9, holding one and two apps; the test taps the second category by
     * its name and expects its two apps, but not the first category's app.
     */
    static final String CATALOG = "{\"categories\":[{\"id\":4,\"name\":\"آموزشی\",\"apps\":[{\"name\":\"الفبا\"}]},"
            + "{\"id\":9,\"name\":\"ابزار\",\"apps\":[{\"name\":\"تقویم\"},{\"name\":\"ماشین حساب\"}]}]}";

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly, checking
     * the view itself before its children. Visibility is not checked. Returns null when nothing
     * matches.
     */
    static TextView withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns null when no fragment with that tag is added, which the back checks below rely on.
     */
    Fragment shown(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void categoriesThenACategorysAppsThenBackTwice() throws Exception {
        // The server is bound before launch, so the app's catalog request can reach it;
        // try-with-resources stops the server even when an assertion fails.
        try (TestServer server = new TestServer(RuntimeEnvironment.getApplication().getString(R.string.ad_domain), body -> "", CATALOG)) {
            launch();
            waitUntil("the catalog", 5000, () -> activity.categories.size() == 2);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.menuIcon).getVisibility());

            activity.onMenuItem(13);
            View home = shown("appHomeFragment").requireView();
            assertTrue(withText(home, "ابزار").performClick());
            View list = shown("appListFragment").requireView();
            // The app list fills in later than the screen opens, so one of its apps is polled for
            // before the others are checked.
            waitUntil("the category's apps", 5000, () -> withText(list, "ماشین حساب") != null);
            assertTrue(withText(list, "تقویم").isShown());
            assertNull("apps of the other category", withText(list, "الفبا"));

            // android.R.id.home is each screen's up button; on the list it goes back to the
            // category screen, and the pending transaction is executed before checking.
            assertTrue(list.findViewById(android.R.id.home).performClick());
            activity.getSupportFragmentManager().executePendingTransactions();
            assertTrue(shown("appHomeFragment").isVisible());
            assertNull(shown("appListFragment"));
            // Up on the category screen closes the other-apps screens altogether, and the
            // container is hidden after a short pump.
            assertTrue(home.findViewById(android.R.id.home).performClick());
            pump(100);
            assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
        }
    }
}
