/*
 * Sets up each test's phone. storage() makes an empty temp folder the external storage through
 * Host and must run before videos are placed there. video() and run() call ffmpeg or other tools
 * on the PATH and fail the test on a nonzero exit.
 */
package host;

import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Test fixtures: a phone whose external storage is a fresh folder, and media made by ffmpeg. */
public class Fixtures {
    /** Installs the host over a new empty external storage folder and returns it. */
    public static File storage() throws Exception {
        File dir = Files.createTempDirectory("storage").toFile();
        Host.install(RuntimeEnvironment.getApplication(), dir);
        // FileProvider keeps the external root it first saw, in the same run an earlier test's.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // If FileProvider has no static sCache field, getDeclaredField throws and every test fails
        // in setup.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return dir;
    }

    /** A two-second video with sound. */
    public static File video(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 160x120 test pattern and a sine tone, both 2 seconds long; -shortest stops at the
        // shorter input and -y overwrites an existing file.
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=d=2:s=160x120",
                "-f", "lavfi", "-i", "sine=d=2", "-shortest", "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    public static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }
}
