/*
 * Robolectric tests for the dialog activity, which shows a title and message from extras, an
 * optional button that opens the link extra, and optional icon and banner images that Picasso
 * loads from file URIs. A loading indicator and text stay visible until every requested image has
 * either loaded or failed. Images are real PNG files written to the app's cache directory. Because
 * Picasso works on background threads and a paused main looper, the waits poll while moving the
 * looper clock forward.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogScreenTest {

    private File dir;

    @Before
    public void setUp() {
        TestSupport.device();
        // The system creates Picasso's provider before the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Generated PNGs go to the app's cache directory so Picasso can read them through file
        // URIs.
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    private String png(String name) throws Exception {
        File f = new File(dir, name);
        // A 64 by 48 RGB image is enough for Picasso to decode. The returned file URI is what the
        // icon and banner extras carry.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
        return Uri.fromFile(f).toString();
    }

    /**
     * Every dialog gets the title, message and link extras. The varargs add key and value pairs,
     * so they must come in even counts, or k + 1 runs past the end.
     */
    private static dialog open(String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), dialog.class)
                .putExtra("titr", "پیشنهاد").putExtra("matn", "نقشه تازه آمد").putExtra("link", "http://example.com/offer");
        for (int k = 0; k < extras.length; k += 2)
            i.putExtra(extras[k], extras[k + 1]);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(dialog.class, i).setup().get();
    }

    /** Picasso's dispatcher hands results over in 200 ms batches, so the clock has to move. */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        return TestSupport.waitFor(() -> {
            // Each poll moves the main looper 20 ms, so about ten polls cover one 200 ms Picasso
            // batch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    /** Whether the indicator and the loading text both have this visibility. */
    private static boolean both(dialog d, int visibility) {
        return d.findViewById(R.id.avii).getVisibility() == visibility && d.findViewById(R.id.tv_loading).getVisibility() == visibility;
    }

    @Test
    public void showsTheMessageAndItsButtonOpensTheLink() {
        dialog d = open("btnText", "مشاهده");
        assertEquals("پیشنهاد", ((TextView) d.findViewById(R.id.tv_titr)).getText().toString());
        assertEquals("نقشه تازه آمد", ((TextView) d.findViewById(R.id.tv_matn)).getText().toString());
        Button btn = d.findViewById(R.id.btn);
        assertEquals(View.VISIBLE, btn.getVisibility());
        assertEquals("مشاهده", btn.getText().toString());
        // With no icon or banner extra, both image views are gone.
        assertEquals(View.GONE, d.findViewById(R.id.ivicon).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ivbanner).getVisibility());

        btn.performClick();
        // The button's click started exactly this VIEW intent on the application.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://example.com/offer", i.getDataString());
    }

    @Test
    public void withoutButtonTextTheButtonIsGone() {
        // Without a btnText extra there is no button to show.
        assertEquals(View.GONE, open().findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void theLoadingStaysUntilIconAndBannerAreBothDone() throws Exception {
        String icon = png("icon.png"), banner = png("banner.png");
        // One image ends the loading on its own, and leaves the icon in Picasso's memory cache.
        dialog first = open("icon", icon);
        // Directly after setup the loading is still shown, because Picasso delivers the icon
        // later.
        assertTrue(both(first, View.VISIBLE));
        assertTrue(waitFor(() -> both(first, View.GONE)));

        // Now the icon is set during onCreate while the banner still loads on Picasso's threads.
        dialog d = open("icon", icon, "banner", banner);
        ImageView ivIcon = d.findViewById(R.id.ivicon), ivBanner = d.findViewById(R.id.ivbanner);
        // On this second open the icon comes from Picasso's memory cache and is drawn
        // synchronously during onCreate, while the banner is still pending.
        assertNotNull(ivIcon.getDrawable());
        assertNull(ivBanner.getDrawable());
        // One finished image is not enough: the loading must stay while the banner is outstanding.
        assertTrue(both(d, View.VISIBLE));
        assertTrue(waitFor(() -> ivBanner.getDrawable() != null));
        // The loading ends only after the banner arrives too.
        assertTrue(both(d, View.GONE));
    }

    @Test
    public void anImageThatFailsStillEndsTheLoading() throws Exception {
        // The file does not exist, so Picasso reports an error instead of an image.
        dialog d = open("icon", Uri.fromFile(new File(dir, "missing.png")).toString());
        assertTrue(both(d, View.VISIBLE));
        assertTrue(waitFor(() -> both(d, View.GONE)));
        // The failure ends the loading without leaving any drawable in the icon view.
        assertNull(((ImageView) d.findViewById(R.id.ivicon)).getDrawable());
    }
}
