/*
 * Robolectric tests for error_Activity and the app's crash handler. Log files are written straight
 * into backupPath/LOGS, or produced by a real uncaught exception on a thread, and the screen's
 * tv_log text is then compared with them. The ordering test relies only on file modification
 * times. The crash test re-runs Application.onCreate so the app's handler wraps a recording
 * default handler.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;

import android.widget.TextView;

import ir.lanrevex.iranoffline.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    private File logs;

    @Before
    public void setUp() {
        TestSupport.device();
        // The same folder the screen reads and the crash handler writes.
        logs = new File(Application.backupPath, "LOGS");
    }

    private String shown() {
        // Each call builds and sets up a fresh screen, so it reads the folder as it is at that
        // moment.
        error_Activity a = Robolectric.buildActivity(error_Activity.class).setup().get();
        return ((TextView) a.findViewById(R.id.tv_log)).getText().toString();
    }

    @Test
    public void showsTheCrashLogsNewestFirst() throws Exception {
        logs.mkdirs();
        // The ordering is checked through the modification times set below, not through these
        // names.
        File old = new File(logs, "CrashedOn = 2024_0_3__9_5_7.jpg_.txt");
        File recent = new File(logs, "CrashedOn = 2024_5_1__10_0_0.jpg_.txt");
        Files.write(old.toPath(), "first crash".getBytes());
        Files.write(recent.toPath(), "second crash".getBytes());
        // The old file gets the smaller time, so it must come after the recent one.
        old.setLastModified(1_000_000_000_000L);
        recent.setLastModified(1_700_000_000_000L);
        String text = shown();
        assertTrue(text, text.contains("second crash"));
        assertTrue(text, text.indexOf(recent.getName()) < text.indexOf(old.getName()));
        assertTrue(text, text.indexOf("second crash") < text.indexOf("first crash"));
    }

    @Test
    public void saysThereAreNoLogsWhenNoneWereWritten() {
        // The test expects the LOGS folder to be absent, so listFiles gives null and the screen
        // falls back to no_logs.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_logs), shown());
    }

    @Test
    public void anUncaughtExceptionWritesALogThatTheScreenShows() throws Exception {
        assertFalse(logs.exists());
        List<Throwable> passedOn = new ArrayList<>();
        // Records whatever the app's handler passes on, so the test can see that the exception
        // still reaches the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        // The app puts its handler in front of the one that was there, as it does at start.
        RuntimeEnvironment.getApplication().onCreate();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash for the test");
        });
        crashing.start();
        crashing.join();
        // The app's handler forwarded the original throwable after writing its log.
        assertEquals("crash for the test", passedOn.get(0).getMessage());
        File[] written = logs.listFiles();
        assertEquals(1, written.length);
        // The name is "CrashedOn = ", six number groups split by underscores, and ".jpg_.txt".
        assertTrue(written[0].getName(), written[0].getName().matches("CrashedOn = \\d+_\\d+_\\d+__\\d+_\\d+_\\d+\\.jpg_\\.txt"));
        String log = new String(Files.readAllBytes(written[0].toPath()));
        // The log starts with three header lines, giving the Android version, the device and the
        // app version, followed by anything.
        assertTrue(log, log.matches("Android version: 35\nDevice: .+\nApp version: 1\n(?s).*"));
        // The screen shows the single log as its name, a newline and its exact contents.
        assertTrue(shown().startsWith(written[0].getName() + "\n" + log));
    }
}
