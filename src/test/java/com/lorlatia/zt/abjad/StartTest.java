/*
 * Checks the state right after launch: no screen over the main one, the menu button shown, and the
 * fortune and calculate parts fully opaque. Within three seconds all three reels must show text,
 * and the fortune list must not be empty.
 */
package com.lorlatia.zt.abjad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void opensOnTheMainScreenWithTickingReels() throws Exception {
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
        assertTrue(activity.findViewById(R.id.menuBtn).isShown());
        assertEquals(1f, activity.findViewById(R.id.fortuneDescPart).getAlpha(), 0.01f);
        assertEquals(1f, activity.findViewById(R.id.calculateHolder).getAlpha(), 0.01f);
        waitUntil("the idle reels to tick", 3000, () -> !text(R.id.slot1).isEmpty()
                && !text(R.id.slot2).isEmpty() && !text(R.id.slot3).isEmpty());
        assertFalse(activity.fortunes.isEmpty());
    }
}
