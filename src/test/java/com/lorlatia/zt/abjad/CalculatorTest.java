/*
 * Robolectric tests for MainActivity's calculator, saved-words and help screens. They type into
 * the word field and read both totals, copy and share a total, and clear the field through its
 * drawable. They save through the consent dialog, delete from the saved list, check SavedStore's
 * first asset copy and read the help tables. Each test launches through AppTestBase and acts as a
 * user would, with clicks, taps and menu items, then checks the views and the store.
 */
package com.lorlatia.zt.abjad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import com.lorlatia.zt.abjad.database.SavedStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest extends AppTestBase {

    /**
     * Idling afterwards runs any work posted in response to the text change before the totals are
     * read.
     */
    void type(String word) {
        ((EditText) activity.calculateFragment.requireView().findViewById(R.id.wordValue)).setText(word);
        shadowOf(getMainLooper()).idle();
    }

    String total(int id) {
        return text(activity.calculateFragment, id);
    }

    /**
     * A fixed 720x1280 measure and layout creates the view holders; without a layout pass,
     * findViewHolderForAdapterPosition returns null.
     */
    RecyclerView savedList() {
        RecyclerView list = activity.savedFragment.requireView().findViewById(R.id.savedList);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void calculatesCopiesSharesAndOpensHelp() throws Exception {
        launch();
        click(R.id.calculateHolder);
        assertTrue(activity.calculateFragment.isVisible());
        // ع 70 + ل 30 + ی 10 gives 110. The small total adds each letter's value modulo 12: 10 + 6
        // + 10 = 26.
        type("علی");
        assertEquals("۱۱۰", total(R.id.bigValue));
        assertEquals("۲۶", total(R.id.smallValue));
        // ا 1 + ب 2 + ج 3 + د 4 = 10.
        type("ابجد");
        assertEquals("۱۰", total(R.id.bigValue));

        clickIn(activity.calculateFragment, R.id.bigTextActionCopy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("۱۰", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied_date), ShadowToast.getTextOfLatestToast());

        clickIn(activity.calculateFragment, R.id.smallTextActionShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("۱۰", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        EditText input = activity.calculateFragment.requireView().findViewById(R.id.wordValue);
        assertNotNull(input.getCompoundDrawables()[0]);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x=1 falls on the left compound drawable. It clears the field, and both
        // totals fall back to "--".
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 10, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals("", input.getText().toString());
        assertEquals("--", total(R.id.bigValue));
        assertEquals("--", total(R.id.smallValue));
        type("ا");
        type("");
        // The clear above is the first emptied field and this type-then-empty is the second, so
        // the count is 2.
        assertEquals("the second emptied field asks for an interstitial; none is ready", 2, activity.calcOpenCount);

        clickIn(activity.calculateFragment, R.id.smallHelpBtn);
        assertTrue(activity.helpFragment.isVisible());
        assertEquals(activity.getString(R.string.abjad_desc, activity.getString(R.string.small_abjad)), text(activity.helpFragment, R.id.helpDesc));
    }

    @Test
    public void totalsSkipLettersOutsideTheTableAndGroupThousands() throws Exception {
        launch();
        activity.showCalculator();
        // The space, the Latin letter, the digit and the punctuation are skipped, leaving ع, ل and
        // ی: 110.
        type("ع لی x1!");
        assertEquals("۱۱۰", total(R.id.bigValue));
        type("غغ");
        // 1000 + 1000 = 2000, grouped with a comma in Persian digits. Small: 1000 mod 12 = 4,
        // twice, gives 8.
        assertEquals("۲,۰۰۰", total(R.id.bigValue));
        assertEquals("۸", total(R.id.smallValue));
        type("ق");
        assertEquals("100 modulo 12", "۴", total(R.id.smallValue));
    }

    @Test
    public void savesAWordOnceAndOpensTheSavedList() throws Exception {
        launch();
        activity.showCalculator();
        clickIn(activity.calculateFragment, R.id.saveBtn);
        // The field is empty, so saving opens no dialog.
        assertNull("an empty field saves nothing", dialog("consentDialog"));

        type("علی");
        clickIn(activity.calculateFragment, R.id.saveBtn);
        DialogFragment saved = dialog("consentDialog");
        assertEquals(activity.getString(R.string.save_success), text(saved, R.id.consentText));
        tap(saved, R.id.setDialogBtn);
        assertTrue(activity.savedFragment.isVisible());
        assertEquals(1, savedList().getAdapter().getItemCount());

        // Going back keeps علی in the field. A second save finds it already stored and the store
        // still holds one row.
        activity.popFragment();
        shadowOf(getMainLooper()).idle();
        clickIn(activity.calculateFragment, R.id.saveBtn);
        DialogFragment again = dialog("consentDialog");
        assertEquals(activity.getString(R.string.already_saved), text(again, R.id.consentText));
        tap(again, R.id.setDialogBtn);
        assertEquals(1, new SavedStore(activity).getSavedItems().size());
    }

    @Test
    public void savedListDeletesTheTappedWordAfterConfirmation() throws Exception {
        launch();
        activity.saveWord("علی", 110, 26);
        // The dialog's button decides only what happens next; both words are stored whether it is
        // confirmed or closed.
        tap(dialog("consentDialog"), R.id.setDialogBtn);
        activity.saveWord("ابجد", 10, 10);
        tap(dialog("consentDialog"), R.id.closeDialogBtn);
        activity.onMenuItem(9);
        RecyclerView list = savedList();
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 holds the first saved word, with its value in Persian digits.
        assertEquals("۱۱۰", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.savedBigValue)).getText().toString());

        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.savedDeleteBtn).performClick());
        // Closing the delete confirmation keeps both rows.
        tap(dialog("consentDialog"), R.id.closeDialogBtn);
        assertEquals(2, new SavedStore(activity).getSavedItems().size());

        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.savedDeleteBtn).performClick());
        // Confirming deletes row 0's word by its id, leaving ابجد.
        tap(dialog("consentDialog"), R.id.setDialogBtn);
        assertEquals(1, savedList().getAdapter().getItemCount());
        assertEquals("ابجد", new SavedStore(activity).getSavedItems().get(0).getWord());

        clickIn(activity.savedFragment, R.id.calculateBtn);
        assertTrue(activity.calculateFragment.isVisible());
    }

    @Test
    public void aFailedFirstCopyIsReportedAndLeavesNoFileBehind() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Context noAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertThrows(IOException.class, () -> new SavedStore(noAssets));
        assertEquals(10, new SavedStore(app).getFortunes().size());
    }

    @Test
    public void emptySavedListShowsItsText() throws Exception {
        launch();
        activity.onMenuItem(9);
        // With no saved words, the empty text shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.savedFragment.requireView().findViewById(R.id.noSavedText).getVisibility());
        assertEquals(View.GONE, activity.savedFragment.requireView().findViewById(R.id.savedList).getVisibility());
    }

    @Test
    public void helpTablesListTheBigAndSmallValues() throws Exception {
        launch();
        // Item 4 opens the big-value table and item 5 the small one.
        activity.onMenuItem(4);
        android.widget.LinearLayout rows = activity.helpFragment.requireView().findViewById(R.id.helpRowHolder);
        // There are seven rows of four letters. In the big table, row 6, column 4 is 1000. In the
        // small table, that cell's letter is غ with 1000 mod 12 = 4, and row 4, column 3 is ق with
        // 100 mod 12 = 4.
        assertEquals(7, rows.getChildCount());
        assertEquals("ا", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.wordText1)).getText().toString());
        assertEquals("۱۰۰۰", ((android.widget.TextView) rows.getChildAt(6).findViewById(R.id.wordRate4)).getText().toString());
        activity.onMenuItem(5);
        rows = activity.helpFragment.requireView().findViewById(R.id.helpRowHolder);
        assertEquals("غ", ((android.widget.TextView) rows.getChildAt(6).findViewById(R.id.wordText4)).getText().toString());
        assertEquals("۴", ((android.widget.TextView) rows.getChildAt(6).findViewById(R.id.wordRate4)).getText().toString());
        assertEquals("ق", ((android.widget.TextView) rows.getChildAt(4).findViewById(R.id.wordText3)).getText().toString());
        assertEquals("۴", ((android.widget.TextView) rows.getChildAt(4).findViewById(R.id.wordRate3)).getText().toString());
    }
}
