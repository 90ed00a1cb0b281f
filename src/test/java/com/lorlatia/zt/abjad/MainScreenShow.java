/*
 * Launches the app through the shared test base and lets it run about three seconds of wall-clock
 * time. It then draws the whole window into a bitmap saved as a PNG and walks the view tree,
 * printing each shown, non-empty text. The qualifiers fix the screen size and density, and native
 * graphics mode makes the drawing produce real pixels.
 */
package com.lorlatia.zt.abjad;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (start.sh), not part of the test suite: launches MainActivity as the launcher
 * does, lets the main screen run, writes target/main-screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenShow extends AppTestBase {

    @Test
    public void show() throws Exception {
        launch();
        // The deadline is taken once before waiting, so the condition turns true about 3 seconds
        // after launch; the 5000 ms limit leaves headroom.
        long end = System.currentTimeMillis() + 3000;
        waitUntil("the main screen to run a few seconds", 5000, () -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; at xhdpi one dp is two pixels, so a 360 dp
        // wide window is 720 px wide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the run's working directory; if the target folder is
        // missing, FileOutputStream throws FileNotFoundException.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false when encoding fails; PNG is lossless, so the quality argument
            // of 100 has no effect.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("The screen shows:");
        print(root);
    }

    /**
     * Walks depth-first, children in index order. isShown is false when the view or any ancestor
     * is not VISIBLE, so a hidden group cuts off its whole subtree. Buttons and EditTexts print as
     * well, since they are TextViews.
     */
    static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
