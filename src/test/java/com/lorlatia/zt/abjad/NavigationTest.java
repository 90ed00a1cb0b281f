/*
 * Robolectric tests of navigation on the main screen: the menu button and the drawer with its
 * rows, the about and share menu items, and back handling. Back first pops open screens, then
 * needs two presses within five seconds to finish. Drawer rows are tapped by position, while
 * onMenuItem is called with ids, and the two numberings differ. Drawer state is read only after
 * stepping the looper and the drawer's scroller by hand.
 */
package com.lorlatia.zt.abjad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {

    /**
     * Steps the main looper 60 times by 16 ms, 960 ms in all, and calls computeScroll after each
     * step so the drawer's slide runs to its end before isDrawerOpen is read.
     */
    boolean drawerOpen() {
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawerLayout.computeScroll();
        }
        return activity.drawerLayout.isDrawerOpen(activity.leftPanel);
    }

    /**
     * performClick returns true only when the row has a click listener; idling afterwards runs
     * whatever that listener posted to the main looper.
     */
    void tapMenuRow(int position) {
        assertTrue(menuRow(position).performClick());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void menuButtonTogglesTheDrawerAndRowsRunTheirItemById() throws Exception {
        launch();
        click(R.id.menuBtn);
        assertTrue(drawerOpen());
        // The drawer's adapter must hold one row per entry of guestMenu.
        assertEquals(activity.guestMenu.size(), activity.leftPanelList.getAdapter().getItemCount());
        click(R.id.menuBtn);
        assertFalse(drawerOpen());

        click(R.id.menuBtn);
        // Row position 3 runs menu id 9, saved words; compare onMenuItem(3) below, which opens the
        // about screen.
        tapMenuRow(3);
        assertFalse(drawerOpen());
        assertTrue("row 3 is saved words, id 9", activity.savedFragment.isVisible());

        click(R.id.menuBtn);
        assertTrue(drawerOpen());
        // The calculate button in the drawer closes the drawer as well as opening the calculator.
        click(R.id.calculateBtn);
        assertFalse(drawerOpen());
        assertTrue(activity.calculateFragment.isVisible());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheDomain() throws Exception {
        launch();
        activity.onMenuItem(3);
        assertEquals("نسخه 9.3.150 ویژه", text(activity.aboutFragment, R.id.aboutVersion));
        clickIn(activity.aboutFragment, R.id.domainAddress);
        // getNextStartedActivity takes the intent recorded by Robolectric's shadow; it must be
        // ACTION_VIEW on the domain_name string parsed as a Uri.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.domain_name)), link.getData());
        clickIn(activity.aboutFragment, R.id.backBtn);
        pump(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
    }

    @Test
    public void shareWithFriendsOffersTheStoreLink() throws Exception {
        launch();
        // Menu id 10 both toasts the share_friends text and starts a chooser.
        activity.onMenuItem(10);
        assertEquals(activity.getString(R.string.share_friends), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT; its text must be the store
        // link for this package and its subject the app name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.lorlatia.zt.abjad", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backPopsScreensThenAsksTwiceToExit() throws Exception {
        launch();
        activity.showCalculator();
        // Help opens on top of the calculator, so there are two screens for back to pop.
        clickIn(activity.calculateFragment, R.id.bigHelpBtn);
        activity.onBackPressed();
        // Fragment transactions commit asynchronously, so the pending pop is executed before
        // checking that help was removed.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.calculateFragment.isVisible());
        assertFalse(activity.helpFragment.isAdded());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());

        // With no screen left, the first back only toasts the exit prompt; a second press right
        // after finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitCountStartsAgainAfterFiveSeconds() throws Exception {
        launch();
        activity.onBackPressed();
        // Waiting 5100 ms passes the five-second window, so the second press counts as a first
        // press again: two toasts and no finish.
        pump(5100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
