package com.lorlatia.zt.abjad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.zt.abjad.spinner.SlotSpinner;
import com.lorlatia.zt.abjad.spinner.WordSpinner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as the launcher does and drives it the way a user would. */
abstract class AppTestBase {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lorlatia.zt.abjad", MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        pump(1500);
        return activity;
    }

    /** Stops the reels still running, so that none posts into the next test. */
    @After
    public void closeActivity() throws InterruptedException {
        for (Thread reel : Thread.getAllStackTraces().keySet()) {
            if (reel instanceof SlotSpinner || reel instanceof WordSpinner) {
                reel.interrupt();
                reel.join();
            }
        }
        shadowOf(getMainLooper()).idle();
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    /** Runs the main looper through ms of clock time. */
    void pump(long ms) {
        for (long t = 0; t < ms; t += 16) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        shadowOf(getMainLooper()).idle();
    }

    /** Lets background threads and the main looper run until the condition holds. */
    void waitUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    void click(int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks a view of a shown fragment, then lets the transactions it starts run. */
    void clickIn(Fragment fragment, int id) {
        assertTrue(fragment.requireView().findViewById(id).performClick());
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(getMainLooper()).idle();
    }

    DialogFragment dialog(String tag) {
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps a button of a shown dialog, then lets the dismissal run. */
    void tap(DialogFragment dialog, int buttonId) {
        assertTrue(dialog.requireDialog().findViewById(buttonId).performClick());
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(getMainLooper()).idle();
    }

    String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    /** The drawer menu's row at this position, laid out. */
    View menuRow(int position) {
        RecyclerView list = activity.leftPanelList;
        list.measure(View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 560, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    String menuTitle(int position) {
        return ((TextView) menuRow(position).findViewById(R.id.menuRowTitle)).getText().toString();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
