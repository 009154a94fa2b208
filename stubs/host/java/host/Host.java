// Stand-in for the phone around the app (storage, media store, permissions), for the start and the tests.
package host;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone around the app: external storage at a given folder, the media store
 * over it, and the storage permissions a user would grant. Shared by the start command and tests.
 */
public class Host {
    public static void install(Application app, File externalStorage) {
        ShadowEnvironment.setExternalStorageDirectory(externalStorage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Granted with no request shown, whereas a real phone waits for the user to agree.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
