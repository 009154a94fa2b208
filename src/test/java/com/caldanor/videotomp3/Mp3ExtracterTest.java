/*
 * Runs real conversions on Mp3Extracter, whose ffmpeg process is reachable as
 * FfmpegController.process, and checks the output with ffprobe and mp3agic. setUp gives each test
 * fresh storage. The converter is reached by tapping through Videos and an album (open) or by
 * sharing a media-store uri (share). convert then polls until the screen and the notification both
 * say complete. Output goes to Vid2Mp3 unless the "path" preference names another folder.
 */
package com.caldanor.videotomp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldanor.ffmpeg.videotomp3.FfmpegController;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import host.Fixtures;
import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Converting a video on Mp3Extracter, opened from the album list or shared to the app. */
@RunWith(RobolectricTestRunner.class)
public class Mp3ExtracterTest {
    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = Fixtures.storage();
    }

    @Test
    public void convertsToMp3CbrVbrAndAac() throws Exception {
        Fixtures.video(new File(storage, "Movies/v.mp4"));
        Mp3Extracter a = open();
        ((Spinner) a.findViewById(R.id.spin)).setSelection(3);
        // Spinner entry 3 is expected to give an mp3 whose stream bit_rate ffprobe reports as
        // 128000.
        convert(a);
        File out = new File(storage, "Vid2Mp3");
        assertEquals("mp3,128000", probe(new File(out, "v.mp3")));
        assertEquals("100%", text(a, R.id.tex1));
        // Back after a finished job must return to the form with the Convert button, so this same
        // activity can run the next job.
        a.onBackPressed();
        ((Spinner) a.findViewById(R.id.spin)).setSelection(4);
        // Entry 4 is expected to be variable bitrate, which shows as a Xing header in the bytes;
        // v.mp3 already exists, so the output must be v-1.mp3 rather than overwrite it.
        convert(a);
        assertTrue(probe(new File(out, "v-1.mp3")).startsWith("mp3,"));
        assertTrue(new String(Files.readAllBytes(new File(out, "v-1.mp3").toPath()),
                StandardCharsets.ISO_8859_1).contains("Xing"));
        a.onBackPressed();
        a.findViewById(R.id.aaclay).performClick();
        convert(a);
        assertTrue(probe(new File(out, "v.aac")).startsWith("aac,"));
        assertEquals("100%", text(a, R.id.tex1));
    }

    @Test
    public void writesId3TagsTypedInTheDialog() throws Exception {
        Fixtures.video(new File(storage, "Movies/v.mp4"));
        Mp3Extracter a = open();
        // The tag can be written after completion shows, so the test polls until the artist reads
        // back before comparing all five fields.
        a.findViewById(R.id.meta_data).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        int[] ids = {R.id.id3_et_artist, R.id.id3_et_title, R.id.id3_et_album, R.id.id3_et_genre,
                R.id.id3_et_year};
        String[] tags = {"Ann", "Song", "Live", "Rock", "1999"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) d.findViewById(ids[i])).setText(tags[i]);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        convert(a);
        final File mp3 = new File(storage, "Vid2Mp3/v.mp3");
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Ann".equals(new Mp3File(mp3).getId3v2Tag().getArtist());
            }
        });
        ID3v2 tag = new Mp3File(mp3).getId3v2Tag();
        assertEquals("Ann|Song|Live|Rock|1999", tag.getArtist() + "|" + tag.getTitle() + "|"
                + tag.getAlbum() + "|" + tag.getGenreDescription() + "|" + tag.getYear());
    }

    @Test
    public void cancelEndsTheJobAndBackIsRefusedWhileRunning() throws Exception {
        // 1800 seconds (30 minutes) of silent FLAC keeps the job running while back and cancel are
        // tried; as the only video, in the storage root, it is what open() reaches.
        Fixtures.run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "anullsrc=d=1800",
                "-c:a", "flac", new File(storage, "long.mkv").getPath());
        Mp3Extracter a = open();
        a.findViewById(R.id.conversion).performClick();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FfmpegController.process != null && FfmpegController.process.isAlive();
            }
        });
        a.onBackPressed();
        assertEquals(a.getString(R.string.running), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.can_rel).performClick();
        // Cancel must end ffmpeg within 5 seconds and restore the Convert button.
        assertTrue(FfmpegController.process.waitFor(5, TimeUnit.SECONDS));
        assertNotNull(a.findViewById(R.id.conversion));
    }

    @Test
    public void convertsAVideoSharedToTheApp() throws Exception {
        File video = Fixtures.video(new File(storage, "Movies/s.mp4"));
        Mp3Extracter a = share(video);
        // The size shows in KB to two decimals; for example, 153600 bytes gives "Size : 150.00
        // KB".
        assertEquals(String.format("Size : %.2f KB", video.length() / 1024.0), text(a, R.id.textView5));
        assertEquals("Format : mp4", text(a, R.id.tip));
        // the output folder that settings saved
        a.getSharedPreferences("pref", 0).edit().putString("path", "Music/Out").commit();
        convert(a);
        // No spinner entry is chosen here, and the job is expected to give 320000 bit/s.
        assertEquals("mp3,320000", probe(new File(storage, "Music/Out/s.mp3")));
    }

    @Test
    public void sharedVideoOver2GbThatFfmpegRejectsEndsTheJob() throws Exception {
        File video = new File(storage, "Movies/big.mp4");
        video.getParentFile().mkdirs();
        // sparse, and no video in it
        Fixtures.run("truncate", "-s", "3G", video.getPath());
        final Mp3Extracter a = share(video);
        // 3G is 3 × 1024³ = 3221225472 bytes, shown as 3.00 GB; the .mp4 extension alone makes it
        // a listed video of format mp4.
        assertEquals("Size : 3.00 GB", text(a, R.id.textView5));
        assertEquals("Format : mp4", text(a, R.id.tip));
        // Clearing the static field means the wait below can be met only by the process this click
        // starts, not by one left from an earlier test.
        FfmpegController.process = null;
        a.findViewById(R.id.conversion).performClick();
        final NotificationManager nm = a.getSystemService(NotificationManager.class);
        // Ended means ffmpeg has exited and the job's notification is gone; the nonzero exit value
        // checked next shows ffmpeg refused the file.
        Callable<Boolean> ended = new Callable<Boolean>() {
            public Boolean call() {
                return FfmpegController.process != null && !FfmpegController.process.isAlive()
                        && shadowOf(nm).size() == 0;
            }
        };
        Phone.waitFor(ended);
        assertTrue(ended.call());
        assertTrue(FfmpegController.process.exitValue() != 0);
        a.onBackPressed();
        assertNotNull(a.findViewById(R.id.conversion));
    }

    @Test
    public void refusesAviVideosAndTagsForAac() throws Exception {
        Fixtures.video(new File(storage, "Movies/v.avi"));
        Mp3Extracter a = open();
        a.findViewById(R.id.conversion).performClick();
        assertEquals(a.getString(R.string.not_compatible_video), ShadowToast.getTextOfLatestToast());
        // Choosing AAC first means the tag button is pressed with AAC output, which is the case
        // that must be refused.
        a.findViewById(R.id.aaclay).performClick();
        a.findViewById(R.id.meta_data).performClick();
        assertEquals(a.getString(R.string.not_aac), ShadowToast.getTextOfLatestToast());
    }

    /** Shares the video to the app from its media store uri. */
    private static Mp3Extracter share(File video) {
        // Looks up the video's media-store id by path, using the "_data = ?" form the host
        // provider answers, and builds its content uri from it. If the store does not list the
        // file, the cursor is empty and getLong throws.
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(videos,
                new String[]{MediaStore.Video.Media._ID}, "_data = ?", new String[]{video.getPath()}, null);
        c.moveToFirst();
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(videos + "/" + c.getLong(0)));
        c.close();
        // Resolving through the package manager checks that the manifest routes video/mp4 shares
        // to Mp3Extracter, not only that the activity copes with the intent.
        assertEquals(Mp3Extracter.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(send, 0).activityInfo.name);
        return Robolectric.buildActivity(Mp3Extracter.class, send).setup().get();
    }

    /** Opens the video the way a user does: Videos, its album, the video. */
    private static Mp3Extracter open() throws Exception {
        return (Mp3Extracter) tap(tap(Phone.launch()));
    }

    /**
     * Taps row 0 and builds whichever activity was started, using its intent, so the next screen
     * gets the extras a real start gives. Each test keeps a single video, so row 0 leads to it.
     */
    private static Activity tap(Activity from) throws Exception {
        Phone.list(from).performItemClick(null, 0, 0);
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    /** Clicks Convert and waits until the screen and the notification say complete. */
    private static void convert(final Activity a) throws Exception {
        a.findViewById(R.id.conversion).performClick();
        final String done = a.getString(R.string.complet);
        final NotificationManager nm = a.getSystemService(NotificationManager.class);
        // Done requires both textt2 and the only notification to read the complete string; text()
        // gives null while textt2 is absent, so polling can start before the result screen exists.
        Callable<Boolean> complete = new Callable<Boolean>() {
            public Boolean call() {
                List<Notification> all = shadowOf(nm).getAllNotifications();
                return done.equals(text(a, R.id.textt2)) && all.size() == 1
                        && done.equals(String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
        };
        Phone.waitFor(complete);
        // The condition is checked again after waiting, so a timeout fails here whatever waitFor
        // does about it.
        assertTrue(complete.call());
        // tapping it plays the song: the player may read it
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue((shadowOf(n.contentIntent).getSavedIntent().getFlags()
                & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Prints the first stream's codec and bit rate as one csv line, for example "mp3,128000"; a
     * missing or unreadable file leaves stdout empty, and nextLine throws.
     */
    private static String probe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,bit_rate", "-of", "csv=p=0", file.getPath()).start();
        return new Scanner(p.getInputStream()).nextLine();
    }
}
