/*
 * Tests the settings screen opened from the converter's menu: choosing the output folder through
 * the folder chooser, switching language, and the rate entry. The fr qualifier gives the phone a
 * French locale, so switching to English and back to Default can be seen. Each screen start and
 * each list click idles the main looper, so work the screens post has run before the test reads
 * them.
 */
package com.caldanor.videotomp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.musicclass.Songs_list;
import com.caldanor.utils.list_filemanag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import host.Fixtures;
import host.Phone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class SetPreferenceActivityTest {
    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Opens settings from the converter's menu. */
    private static Activity settings() {
        Activity m = start(Mp3Extracter.class, null);
        shadowOf(m).clickMenuItem(R.id.action_settings);
        return start(SetPreferenceActivity.class, shadowOf(m).getNextStartedActivity());
    }

    private static void click(ListView list, int row) {
        list.performItemClick(null, row, 0);
        shadowOf(getMainLooper()).idle();
    }

    private static String lang(Activity a) {
        return a.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void chosenFolderIsShownSavedAndListed() throws Exception {
        File storage = Fixtures.storage();
        new File(storage, "Music/Songs").mkdirs();
        Activity s = settings();
        // Row 2 is the output folder; the chooser is started for a result, and that result is
        // handed back by hand below.
        click(Phone.list(s), 2);
        Intent request = shadowOf(s).getNextStartedActivityForResult().intent;
        Activity chooser = start(list_filemanag.class, request);
        // Fresh storage holds only Music/Songs, so row 0 opens Music and then Songs.
        click(Phone.list(chooser), 0);
        click(Phone.list(chooser), 0);
        chooser.findViewById(R.id.choose_folder).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(s).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The row shows the absolute folder after " | ", while the preference keeps it relative to
        // storage; Songs_list rebuilds the absolute path from it.
        assertEquals(storage + "/Music/Songs", Phone.rows(Phone.list(s)).get(2).split(" \\| ")[1]);
        assertEquals("Music/Songs", s.getSharedPreferences("pref", 0).getString("path", null));
        Activity songs = start(Songs_list.class, null);
        assertEquals(storage + "/Music/Songs",
                ((TextView) songs.findViewById(R.id.pathname)).getText().toString());
    }

    @Test
    public void languageIsSavedAndApplied() throws Exception {
        Fixtures.storage();
        Activity s = settings();
        assertEquals("fr", lang(s));
        click(Phone.list(s), 0);
        // Dialog item 1 saves "en" and restarts settings: this activity finishes and starts a new
        // one, which the test then builds.
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView(), 1);
        assertEquals("en", s.getSharedPreferences("pref", 0).getString("language", null));
        assertTrue(s.isFinishing());
        Activity again = start(SetPreferenceActivity.class, shadowOf(s).getNextStartedActivity());
        assertEquals("en", lang(again));
        assertEquals("en", lang(start(Mp3Extracter.class, null)));
        click(Phone.list(again), 0);
        // Item 0 saves "Default", which falls back to the phone's fr locale.
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView(), 0);
        assertEquals("Default", again.getSharedPreferences("pref", 0).getString("language", null));
        assertEquals("fr", lang(start(Mp3Extracter.class, null)));
    }

    @Test
    public void rateOpensStore() throws Exception {
        Fixtures.storage();
        Activity s = settings();
        // Row 1 opens the app's store page through a market uri.
        click(Phone.list(s), 1);
        assertEquals("market://details?id=com.caldanor.videotomp3",
                shadowOf(s).getNextStartedActivity().getDataString());
    }
}
