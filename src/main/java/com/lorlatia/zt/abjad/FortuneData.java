/*
 * Defines three immutable record types as inner classes, so each instance needs an enclosing
 * FortuneData object to be built. MenuItem feeds the drawer adapter, SavedItem feeds the
 * saved-words adapter, and Fortune pairs a word with its meaning.
 */
package com.lorlatia.zt.abjad;

/**
 * Record types of the app. They are inner classes, built as fortuneData.new MenuItem(...).
 */
public class FortuneData {

    /**
     * Its fields are public and read directly by the menu adapter. id is what a tap reports, and
     * iconRes goes to TextView.setText(int), so it must be a string resource id.
     */
    public class MenuItem {
        public final String title;
        public final int iconRes;
        public final int id;

        public MenuItem(String title, int iconRes, int id) {
            this.title = title;
            this.iconRes = iconRes;
            this.id = id;
        }
    }

    public class Fortune {
        private final int id;
        private final String words;
        private final String meaning;

        public Fortune(int id, String words, String meaning) {
            this.id = id;
            this.words = words;
            this.meaning = meaning;
        }

        public String getWords() { return words; }

        public String getMeaning() { return meaning; }
    }

    /**
     * id is the value the saved list's delete control reports. The two values are stored as plain
     * ints and are formatted only when a row is bound.
     */
    public class SavedItem {
        private final int id;
        private final String word;
        private final int bigValue;
        private final int smallValue;

        public SavedItem(int id, String word, int bigValue, int smallValue) {
            this.id = id;
            this.word = word;
            this.bigValue = bigValue;
            this.smallValue = smallValue;
        }

        public int getId() { return id; }

        public String getWord() { return word; }

        public int getBigValue() { return bigValue; }

        public int getSmallValue() { return smallValue; }
    }
}
