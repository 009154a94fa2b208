/*
 * Robolectric tests that drive Songs_list over a folder of real audio files. song writes each file
 * with the host ffmpeg into Vid2Mp3 under the fixture storage and gives it a decreasing
 * modification time, so creation order is newest-first order. start builds a fresh activity, which
 * scans the folder, and option taps a row and then one entry of its options dialog. The tests
 * cover the list text, filtering, cover loading, playing, renaming, tag editing, picking an image,
 * deleting, and an album-art search against a local Last.fm stub.
 */
package com.caldanor.musicclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.videotomp3.R;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import host.Fixtures;
import host.LastFmServer;
import host.Phone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Songs_list: the extracted songs, a song's options and album art from Last.fm. */
@RunWith(RobolectricTestRunner.class)
public class Songs_listTest {
    /**
     * The picture is both embedded as cover art and compared with what the Last.fm stub serves.
     */
    private static final File PNG = new File("stubs/lastfm/vell.png").getAbsoluteFile();
    private File dir;
    /**
     * Counts the songs made so far; song uses it to space out their timestamps.
     */
    private int made;
    private Songs_list activity;

    @Test
    public void listsSongsNewestFirstWithCovers() throws Exception {
        dir = new File(Fixtures.storage(), "Vid2Mp3");
        start();
        // The first start runs before any song exists, so the folder is missing and the screen
        // toasts not_extracted.
        assertEquals(text(R.string.not_extracted), ShadowToast.getTextOfLatestToast());
        File z = song("z.mp3");
        // The extra input and maps attach the picture as a PNG video stream marked as the front
        // cover. This makes cover.mp3 the only row whose thumb should stop being the placeholder.
        song("cover.mp3", "-i", PNG.getPath(), "-map", "0", "-map", "1", "-c:v", "png",
                "-id3v2_version", "3", "-metadata:s:v", "comment=Cover (front)");
        File a = song("a.aac");
        // notes.txt must not appear: only the mp3 and aac files become rows.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[1]);
        start();
        // Covers load asynchronously, so the check polls until row 1's drawable no longer comes
        // from the music placeholder.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(thumb(1)).getCreatedFromResId() != R.mipmap.music;
            }
        });
        // Row 1 now holds a decoded bitmap, 32 pixels wide, while the other rows keep the
        // placeholder.
        assertEquals(32, ((BitmapDrawable) thumb(1)).getBitmap().getWidth());
        assertEquals(R.mipmap.music, shadowOf(thumb(0)).getCreatedFromResId());
        assertEquals(R.mipmap.music, shadowOf(thumb(2)).getCreatedFromResId());
        String size = " | Size | Type: ";
        // Sizes are whole KB from integer division, so a 16,900-byte file shows "16KB". The order
        // z, cover, a is creation order, which song's timestamps make newest first.
        assertEquals(Arrays.asList("z.mp3" + size + z.length() / 1024 + "KB | mp3",
                "cover.mp3" + size + new File(dir, "cover.mp3").length() / 1024 + "KB | mp3",
                "a.aac" + size + a.length() / 1024 + "KB | aac"), Phone.rows(Phone.list(activity)));
        // The filter is static on the adapter. "COV" still finds cover.mp3, so matching ignores
        // case, and an empty filter brings back all three rows.
        Songs_list.adapter.filter("COV");
        assertEquals(1, Phone.rows(Phone.list(activity)).size());
        assertTrue(Phone.rows(Phone.list(activity)).get(0).startsWith("cover.mp3 "));
        Songs_list.adapter.filter("");
        assertEquals(3, Phone.rows(Phone.list(activity)).size());
    }

    @Test
    public void songOptions() throws Exception {
        dir = new File(Fixtures.storage(), "Vid2Mp3");
        // a.mp3 carries artist and title tags for the tag editor, and c.aac is the format without
        // ID3 support; a is newer, so it is row 0.
        song("a.mp3", "-metadata", "artist=Ann", "-metadata", "title=Tune");
        song("c.aac");
        start();
        option(0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content://com.caldanor.videotomp3.provider/external/Vid2Mp3/a.mp3", play.getDataString());
        assertEquals("audio/*", play.getType());

        // An empty name only toasts. "b.txt" still yields b.mp3, so the typed extension is
        // replaced by the song's own, and the renamed file keeps row 0.
        rename("");
        assertEquals("Please provide some name.", ShadowToast.getTextOfLatestToast());
        rename("b.txt");
        File b = new File(dir, "b.mp3");
        assertTrue(b.exists());
        assertFalse(new File(dir, "a.mp3").exists());
        assertTrue(Phone.rows(Phone.list(activity)).get(0).startsWith("b.mp3 "));

        // Entry 3 opens the tag editor filled from the file's ID3v2 tag. After saving, changed
        // fields are written and an untouched field such as the title keeps its value.
        option(0, 3);
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        EditText artist = tags.findViewById(R.id.id3_et_artist);
        EditText title = tags.findViewById(R.id.id3_et_title);
        assertEquals("Ann", artist.getText().toString());
        assertEquals("Tune", title.getText().toString());
        artist.setText("Bo");
        ((EditText) tags.findViewById(R.id.id3_et_album)).setText("Disc");
        click(tags);
        assertEquals("Bo", tag(b).getArtist());
        assertEquals("Disc", tag(b).getAlbum());
        assertEquals("Tune", tag(b).getTitle());

        // Entry 5 starts an image pick with request code 100. Feeding back the PNG's file URI must
        // store exactly its bytes as the album image.
        option(0, 5);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(100, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(PNG)));
        assertArrayEquals(Files.readAllBytes(PNG.toPath()), tag(b).getAlbumImage());

        // The same tag entry on the aac row only toasts.
        option(1, 3);
        assertEquals("ID3 tags are not supported for the aac format", ShadowToast.getTextOfLatestToast());

        // Entry 2 deletes after the confirm button, which removes the file and its row.
        option(0, 2);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(b.exists());
        assertEquals(1, Phone.rows(Phone.list(activity)).size());
    }

    @Test
    public void albumArtFromLastFm() throws Exception {
        // Port 0 lets the stub take any free port. The finally block clears lastfm.url so other
        // tests fall back to the default address.
        LastFmServer server = LastFmServer.start(0, new File("stubs/lastfm"));
        System.setProperty("lastfm.url", server.url());
        try {
            dir = new File(Fixtures.storage(), "Vid2Mp3");
            // Three cases: an artist and album the stub knows, an album it does not know, and a
            // song with no album tag. Creation order puts them at rows 0, 1 and 2.
            File found = song("a.mp3", "-metadata", "artist=Odalie Marrow", "-metadata", "album=Quiet Engines of Vell");
            song("b.mp3", "-metadata", "artist=Odalie Marrow", "-metadata", "album=Engines of Nowhere");
            song("c.mp3", "-metadata", "artist=Odalie Marrow");
            start();
            // With no album tag the screen toasts incom_info without a request.
            option(2, 4);
            assertEquals(text(R.string.incom_info), ShadowToast.getTextOfLatestToast());
            // The unknown album only answers not_found once the request finishes, so the check
            // polls for the toast.
            option(1, 4);
            Phone.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return text(R.string.not_found).equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertEquals(text(R.string.not_found), ShadowToast.getTextOfLatestToast());
            option(0, 4);
            Phone.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ivAlbumart) != null;
                }
            });
            AlertDialog art = ShadowAlertDialog.getLatestAlertDialog();
            ImageView image = art.findViewById(R.id.ivAlbumart);
            assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(PNG.getPath())));
            // Showing the art writes nothing; the tag changes only after the dialog's confirm
            // button.
            assertNull(tag(found).getAlbumImage());
            click(art);
            // The saved picture is tagged image/jpeg even though the stub served a PNG.
            assertEquals("image/jpeg", tag(found).getAlbumImageMimeType());
        } finally {
            System.clearProperty("lastfm.url");
            server.stop();
        }
    }

    /**
     * Runs "ffmpeg -loglevel error -f lavfi -i sine=d=1", then the extra arguments, then the
     * output path. Extra arguments therefore land between the tone input and the output, where
     * they can add inputs, maps and metadata.
     */
    private File song(String name, String... args) throws Exception {
        File file = new File(dir, name);
        dir.mkdirs();
        String[] command = {"ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=d=1"};
        // copyOf pads the array with nulls to its full length. arraycopy fills the middle, and the
        // last slot gets the path.
        String[] all = Arrays.copyOf(command, command.length + args.length + 1);
        System.arraycopy(args, 0, all, command.length, args.length);
        all[all.length - 1] = file.getPath();
        Fixtures.run(all);
        // The first song gets 1,000,000,000,000 ms and the second 999,999,000,000, so each earlier
        // song is newer.
        file.setLastModified(1000000000000L - 1000000L * made++);
        return file;
    }

    /**
     * setup runs the full create-start-resume sequence, so every call makes a new activity that
     * scans the folder again.
     */
    private void start() {
        activity = Robolectric.buildActivity(Songs_list.class,
                new Intent(RuntimeEnvironment.getApplication(), Songs_list.class)).setup().get();
    }

    /**
     * The first click opens the row's options dialog, and the second picks an entry by position;
     * these tests use 0 play, 1 rename, 2 delete, 3 tags, 4 album art and 5 image pick.
     */
    private void option(int row, int option) {
        Phone.list(activity).performItemClick(null, row, row);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        options.performItemClick(null, option, option);
    }

    private void rename(String name) {
        option(0, 1);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Idling the main looper runs the work the button posted, so the asserts that follow see its
     * effects.
     */
    private static void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * getView with no recycled view builds a fresh row, so the drawable reflects the current
     * thumb.
     */
    private Drawable thumb(int row) {
        ListView list = Phone.list(activity);
        return ((ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.imageView1)).getDrawable();
    }

    /**
     * The file is reopened on every call, so the asserts read what is on disk at that moment.
     */
    private static ID3v2 tag(File file) throws Exception {
        return new Mp3File(file).getId3v2Tag();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
