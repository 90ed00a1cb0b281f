/*
 * Robolectric tests of the fortune flow on the main screen. Confirming the consent dialog picks a
 * fortune from the activity's list and starts the reels, which land on its first three words and
 * then show its meaning. Cancelling leaves no fortune and no spin, and taps made during a spin
 * open nothing. The tests read the activity's fields (currentFortune, fortunes, isSpinning) and
 * its views by id.
 */
package com.lorlatia.zt.abjad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.lorlatia.zt.abjad.spinner.SlotSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FortuneTest extends AppTestBase {

    /**
     * Scans every live thread in the JVM, not only this test's, for one of the given class;
     * isAlive guards against a thread ending between the snapshot and the check.
     */
    static boolean reelsRunning(Class<? extends Thread> kind) {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> kind.isInstance(t) && t.isAlive());
    }

    void launchAndWaitForIdleReels() throws Exception {
        launch();
        // Polls for up to 15 seconds until no SlotSpinner thread is alive, so the confirmed spin
        // below starts from idle reels.
        waitUntil("the idle reels to stop", 15000, () -> !reelsRunning(SlotSpinner.class));
    }

    @Test
    public void confirmedFortuneStopsTheReelsOnItsWordsAndShowsItsMeaning() throws Exception {
        launchAndWaitForIdleReels();
        click(R.id.slotHolder);
        DialogFragment confirm = dialog("consentDialog");
        assertEquals(activity.getString(R.string.new_fortune), text(confirm, R.id.consentTitle));
        tap(confirm, R.id.setDialogBtn);
        // The fortune is read right after the tap and before any pumping, so the choice is made
        // when the dialog is confirmed; it is compared with the reels at the end.
        FortuneData.Fortune fortune = activity.currentFortune;
        assertTrue(activity.fortunes.contains(fortune));
        pump(1100);
        assertTrue(activity.isSpinning);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waitText).getVisibility());

        waitUntil("the fortune's meaning", 20000, () -> activity.findViewById(R.id.fortuneValue).getVisibility() == View.VISIBLE);
        // The words are split on runs of whitespace and go to slot1, slot2 and slot3 in order; a
        // fortune of fewer than three words would throw ArrayIndexOutOfBoundsException here.
        String[] words = fortune.getWords().split("\\s+");
        assertEquals(words[0], text(R.id.slot1));
        assertEquals(words[1], text(R.id.slot2));
        assertEquals(words[2], text(R.id.slot3));
        assertEquals(fortune.getMeaning(), text(R.id.fortuneValue));
        assertFalse(activity.isSpinning);
        // The holder must be back at rest, translationY 0 within 0.01, once the spin has ended.
        assertEquals(0f, activity.findViewById(R.id.slotHolder).getTranslationY(), 0.01f);
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        launch();
        click(R.id.fortuneFabBtn);
        tap(dialog("consentDialog"), R.id.closeDialogBtn);
        pump(1500);
        assertNull(activity.currentFortune);
        assertFalse(activity.isSpinning);
        assertNull(dialog("consentDialog"));
    }

    @Test
    public void tapsDoNothingWhileTheReelsSpin() throws Exception {
        launch();
        click(R.id.fortuneFabBtn);
        tap(dialog("consentDialog"), R.id.setDialogBtn);
        pump(1100);
        // Three taps during the spin: none may open a consent dialog, and the fragment container
        // stays GONE, so no screen opened.
        click(R.id.fortuneFabBtn);
        click(R.id.calculateFabBtn);
        click(R.id.calculateHolder);
        assertNull(dialog("consentDialog"));
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
    }
}
