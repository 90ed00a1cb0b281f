package com.lorlatia.zt.abjad.spinner;

import java.util.Random;

/**
 * An idle reel: a thread that shows a random abjad letter every interval for a number of ticks,
 * then reports that it has finished. Callbacks run on this thread.
 */
public class SlotSpinner extends Thread {

    public interface SlotListener {
        void onTick(String letterToShow);

        void onFinished();
    }

    private static final String[] LETTERS = {"\u0627", "\u0628", "\u062c", "\u062f", "\u0647", "\u0648",
            "\u0632", "\u062d", "\u0637", "\u06cc", "\u06a9", "\u0644", "\u0645", "\u0646", "\u0633", "\u0639",
            "\u0641", "\u0635", "\u0642", "\u0631", "\u0634", "\u062a", "\u062b", "\u062e", "\u0630", "\u0636",
            "\u0638", "\u063a"};
    private static final Random RANDOM = new Random();

    private final int intervalMs;
    private final int ticks;
    private final SlotListener listener;

    public SlotSpinner(int intervalMs, int ticks, SlotListener listener) {
        this.intervalMs = intervalMs;
        this.ticks = ticks;
        this.listener = listener;
    }

    static String randomLetter() {
        return LETTERS[RANDOM.nextInt(LETTERS.length)];
    }

    /** Sleeps one interval; false when the thread was interrupted. */
    static boolean pause(int intervalMs) {
        try {
            Thread.sleep(intervalMs);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    public void run() {
        for (int i = 0; i < ticks && pause(intervalMs); i++) {
            listener.onTick(randomLetter());
        }
        listener.onFinished();
    }
}
