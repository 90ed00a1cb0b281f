package com.lorlatia.zt.abjad.spinner;

/**
 * A fortune reel: a thread that shows a random abjad letter every interval, shows its word on the
 * last tick, then reports that it has finished. Callbacks run on this thread.
 */
public class WordSpinner extends Thread {

    public interface SpinListener {
        void onTick(String textToShow);

        void onFinished();
    }

    private final String word;
    private final int intervalMs;
    private final int ticks;
    private final SpinListener listener;

    public WordSpinner(String word, int slot, int intervalMs, int ticks, SpinListener listener) {
        super("WordSpinner-" + slot);
        this.word = word;
        this.intervalMs = intervalMs;
        this.ticks = ticks;
        this.listener = listener;
    }

    @Override
    public void run() {
        for (int i = 1; i < ticks && SlotSpinner.pause(intervalMs); i++) {
            listener.onTick(SlotSpinner.randomLetter());
        }
        SlotSpinner.pause(intervalMs);
        listener.onTick(word);
        listener.onFinished();
    }
}
