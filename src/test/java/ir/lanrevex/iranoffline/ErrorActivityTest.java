package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;

import android.widget.TextView;

import ir.lanrevex.iranoffline.app.Application;

import java.io.File;
import java.nio.file.Files;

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
        logs = new File(Application.backupPath, "LOGS");
    }

    private String shown() {
        error_Activity a = Robolectric.buildActivity(error_Activity.class).setup().get();
        return ((TextView) a.findViewById(R.id.tv_log)).getText().toString();
    }

    @Test
    public void showsTheCrashLogsNewestFirst() throws Exception {
        logs.mkdirs();
        File old = new File(logs, "CrashedOn = 2024_0_3__9_5_7.jpg_.txt");
        File recent = new File(logs, "CrashedOn = 2024_5_1__10_0_0.jpg_.txt");
        Files.write(old.toPath(), "first crash".getBytes());
        Files.write(recent.toPath(), "second crash".getBytes());
        old.setLastModified(1_000_000_000_000L);
        recent.setLastModified(1_700_000_000_000L);
        String text = shown();
        assertTrue(text, text.contains("second crash"));
        assertTrue(text, text.indexOf(recent.getName()) < text.indexOf(old.getName()));
        assertTrue(text, text.indexOf("second crash") < text.indexOf("first crash"));
    }

    @Test
    public void saysThereAreNoLogsWhenNoneWereWritten() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_logs), shown());
    }

    @Test
    public void theAppsCrashHandlerMakesTheLogFolder() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler.getClass().getName(), handler.getClass().getName().startsWith(Application.class.getName() + "$"));
        assertFalse(logs.exists());
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash for the test"));
        assertTrue(logs.isDirectory());
        // logcat does not exist on the JVM, so extractLogToFile stops before writing a file.
        assertEquals(0, logs.list().length);
    }
}
