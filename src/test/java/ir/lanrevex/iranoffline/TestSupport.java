package ir.lanrevex.iranoffline;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import ir.lanrevex.iranoffline.app.Application;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** What a user's device gives the app: permissions, mounted storage with room, the copied files. */
final class TestSupport {

    private TestSupport() {
    }

    /** Storage and location granted, external storage mounted with about 4 GB free. */
    static void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
    }

    /** device(), and iran.map and iran.poi copied into Application.appPath as the splash leaves them. */
    static void installed() throws Exception {
        device();
        new File(Application.appPath).mkdirs();
        for (String name : new String[] {"iran.map", "iran.poi"})
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
                Files.copy(in, new File(Application.appPath, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
    }

    /** Runs the main looper, letting background threads work, until done is true or 10 s pass. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return true;
            Thread.sleep(10);
        }
        return false;
    }
}
