/*
 * Walks from the album list into one album and on to the converter, checking what each screen
 * shows for two-second ffmpeg videos. Each activity is built from the intent the previous screen
 * started, so the extras passed between screens are part of what is tested.
 */
package com.caldanor.videoclass;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.caldanor.videotomp3.Mp3Extracter;
import com.caldanor.videotomp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import host.Fixtures;
import host.Phone;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.KEYCODE_VOLUME_DOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** An album's videos, and the converter opened on one of them. */
@RunWith(RobolectricTestRunner.class)
public class VideossTest {
    @Test
    public void albumShowsItsVideosAndTapOpensConverter() throws Exception {
        File storage = Fixtures.storage();
        Fixtures.video(new File(storage, "a/one.mp4"));
        File two = Fixtures.video(new File(storage, "a/two.mp4"));
        // 5.72 MB, shown truncated
        Fixtures.run("truncate", "-s", "6000000", two.getPath());
        Fixtures.video(new File(storage, "b/three.mp4"));
        Activity albums = Phone.launch();
        // Row 0 is album a, so b/three.mp4 must not appear in the list that opens.
        Phone.list(albums).performItemClick(null, 0, 0);
        Activity videos = Robolectric.buildActivity(Videoss.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("one.mp4 | Duration: 00:00:02", "two.mp4 | Duration: 00:00:02"),
                Phone.rows(Phone.list(videos)));
        videos.onKeyDown(KEYCODE_VOLUME_DOWN, new KeyEvent(ACTION_DOWN, KEYCODE_VOLUME_DOWN));
        assertFalse(videos.isFinishing());

        // Row 1 is two.mp4, padded to 6,000,000 bytes: 6000000 / 1048576 is about 5.72, and the
        // size line is expected to drop the fraction and show 5MB.
        Phone.list(videos).performItemClick(null, 1, 1);
        Activity converter = Robolectric.buildActivity(Mp3Extracter.class,
                shadowOf(videos).getNextStartedActivity()).setup().get();
        assertEquals("Size : 5MB | mp4", text(converter, R.id.textView5));
        assertEquals("Format : mp4", text(converter, R.id.tip));
    }

    /**
     * Throws a ClassCastException or NullPointerException when the id is missing or is not a
     * TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
