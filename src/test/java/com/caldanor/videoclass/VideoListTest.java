/*
 * Drives VideoList over a folder. It must list only video files, newest first, each with duration,
 * size and type. Plain files and a folder with a video extension are left out. A tap returns the
 * chosen video's path, size, name and extension, and back without a choice returns
 * RESULT_CANCELED.
 */
package com.caldanor.videoclass;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import host.Fixtures;
import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The folder video picker. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    @Test
    public void listsFolderVideosNewestFirstAndReturnsTheChoice() throws Exception {
        File dir = new File(Fixtures.storage(), "v");
        File older = Fixtures.video(new File(dir, "a.mp4"));
        // 5.72 MB, shown truncated
        Fixtures.run("truncate", "-s", "6000000", older.getPath());
        File newer = Fixtures.video(new File(dir, "b.mp4"));
        new File(dir, "notes.txt").createNewFile();
        new File(dir, "sub.mp4").mkdir();
        // The timestamps run opposite to name order, so the expected order cannot come from
        // sorting by name.
        older.setLastModified(1000000000000L);
        newer.setLastModified(2000000000000L);
        // The smaller file's label is its length in whole KB, computed from the real file size.
        String kb = newer.length() / 1024 + "KB";
        Activity picker = start(dir);
        assertEquals(Arrays.asList("b.mp4 | Duration: 0:02 | Size | Type: " + kb + " | mp4",
                "a.mp4 | Duration: 0:02 | Size | Type: 5MB | mp4"), Phone.rows(Phone.list(picker)));
        // Tapping row 0 picks b.mp4 and finishes with the result extras.
        Phone.list(picker).performItemClick(null, 0, 0);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(newer.getAbsolutePath(), result.getStringExtra("SELECTED_VIDEO_PATH"));
        // The returned size is the same label that the row shows.
        assertEquals(kb, result.getStringExtra("VIDEO_SIZE"));
        assertEquals("b.mp4", result.getStringExtra("VIDEO_NAME"));
        assertEquals("mp4", result.getStringExtra("VIDEO_EXTENSION"));

        // A folder holding only a non-video file must give an empty list, not an error.
        File empty = new File(dir, "docs");
        empty.mkdir();
        new File(empty, "notes.txt").createNewFile();
        picker = start(empty);
        assertEquals(Collections.emptyList(), Phone.rows(Phone.list(picker)));
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    /** Starts the picker on a folder and waits until its scan is done. */
    private static Activity start(File folder) throws Exception {
        Activity picker = Robolectric.buildActivity(VideoList.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoList.class)
                        .putExtra("FOLDER_PATH", folder.getPath())).setup().get();
        // The scan runs behind a progress dialog, so rows are read only after it closes.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return picker;
    }
}
