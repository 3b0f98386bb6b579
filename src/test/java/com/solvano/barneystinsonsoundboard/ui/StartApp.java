/*
 * Launches MainActivity through Robolectric with native graphics, so drawing the window produces
 * real pixels. After idling the main looper, it walks the recycler's laid-out children and prints
 * the title only for those with a nonzero height, which leaves out a collapsed header. It then
 * sizes a bitmap from the decor view, draws the whole window into it and writes it as a PNG.
 */
package com.solvano.barneystinsonsoundboard.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvano.barneystinsonsoundboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Does the Android host's part, not a test: starts MainActivity from the manifest's launcher intent,
 * prints the rows that the screen shows and saves the window to target/screen.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Runs posted work, such as the ad's load callback, so the banner is visible before the
        // rows are read and the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            View row = activity.recyclerView.getChildAt(i);
            // The header child is itself a TextView, while sound rows keep their text in
            // R.id.title.
            TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.title);
            if (row.getHeight() > 0) {
                System.out.println(text.getText());
            }
        }
        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the window has zero width or height, so the window must already
        // be laid out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
