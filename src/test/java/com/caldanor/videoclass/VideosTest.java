/*
 * Drives the Videos launcher screen in Robolectric over a fresh storage folder that Fixtures fills
 * with real ffmpeg videos, and compares its list rows, shaped "album | N videos", with the
 * expected text. The first test covers grouping, counting and a relaunch; the second covers
 * waiting on the storage permission answer.
 */
package com.caldanor.videoclass;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import host.Fixtures;
import host.Phone;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.KEYCODE_VOLUME_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen: the video albums on external storage. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    @Test
    public void startShowsAlbumsWithCounts() throws Exception {
        File storage = Fixtures.storage();
        Fixtures.video(new File(storage, "a/one.mp4"));
        Fixtures.video(new File(storage, "a/two.mp4"));
        Fixtures.video(new File(storage, "b/three.mp4"));
        // in the storage root, where the media store gives no bucket name; listed first
        Fixtures.video(new File(storage, "0.mp4"));
        // Videos are counted per folder: a has two and b has one, and the root video forms its own
        // row, labelled XYZ, ahead of both.
        List<String> albums = Arrays.asList("XYZ | 1 videos", "a | 2 videos", "b | 1 videos");
        assertEquals(albums, Phone.rows(Phone.list(Phone.launch())));
        // opened again: no album listed twice
        Activity again = Phone.launch();
        assertEquals(albums, Phone.rows(Phone.list(again)));
        // A volume key must not be taken as a way out, so the screen stays open.
        again.onKeyDown(KEYCODE_VOLUME_UP, new KeyEvent(ACTION_DOWN, KEYCODE_VOLUME_UP));
        assertFalse(again.isFinishing());
    }

    @Test
    public void albumsLoadOnlyOnceStorageIsGranted() throws Exception {
        Fixtures.video(new File(Fixtures.storage(), "a/one.mp4"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        Activity denied = Robolectric.setupActivity(Videos.class);
        // Starting with storage denied makes the screen ask for the permission; the request is
        // read back so its own code and names are what gets answered.
        ShadowActivity.PermissionsRequest r = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                new int[]{PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        Activity granted = Robolectric.setupActivity(Videos.class);
        r = shadowOf(granted).getLastRequestedPermission();
        // The grant is recorded after the request and before the answer, the order in which a user
        // grants it in the dialog; loading runs only after the answer, so the list is awaited.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        granted.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                new int[]{PERMISSION_GRANTED});
        Phone.waitForList(granted);
        assertEquals(Arrays.asList("a | 1 videos"), Phone.rows(Phone.list(granted)));
    }
}
