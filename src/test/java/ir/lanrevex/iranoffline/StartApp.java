/*
 * Runs a user's first start end to end and records it. The splash is built on a prepared device,
 * the test waits for the map to be started, prints the sizes of the copied files, then builds the
 * map activity from the splash's intent. show lays out and draws each activity's window into a
 * bitmap and writes it as a PNG; native graphics mode lets that drawing produce real pixels.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ir.lanrevex.iranoffline.app.Application;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a user's first run: `mvn -B test -Dtest=StartApp`. Launches the splash,
 * lets it copy the bundled files and open the map, prints each screen it reaches and saves a
 * PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.device();
        Activity splash = Robolectric.buildActivity(SplashActivityAIO.class).setup().get();
        show(splash);
        Intent[] next = new Intent[1];
        // Waits up to about 10 s for the splash to start the next screen; the intent is stored
        // because reading it consumes it.
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        for (String name : new String[] {"iran.map", "iran.poi"})
            System.out.println("copied " + new File(Application.appPath, name) + " (" + new File(Application.appPath, name).length() + " bytes)");
        show(Robolectric.buildActivity(MainActivity.class, next[0]).setup().get());
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 480 by 800 before drawing; without
        // layout it would have no size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + png);
    }
}
