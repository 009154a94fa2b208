/*
 * Checks the cancel broadcast end to end. A copied ffmpeg stub in the private "users" folder
 * generates a 60-second tone in real time into Vid2Mp3/song.mp3. Sending AppUtils.CANCEL_ACTION
 * for notification 7 must then cancel that job's task and not the "_17" one, clear the
 * notification, delete the partial output and end the process. Further cancels for paths outside
 * Vid2Mp3 must leave those files in place.
 */
package com.caldanor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.caldanor.ffmpegnew.ExecuteBinaryResponseHandler;
import com.caldanor.ffmpegnew.FFmpegExecuteAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import host.Fixtures;
import host.Phone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationCancelReceiverTest {
    private final AppUtils app = (AppUtils) RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper delivers the broadcast, so the receiver has finished before the
     * caller asserts.
     */
    private void cancel(int id, File output) {
        app.sendBroadcast(new Intent(AppUtils.CANCEL_ACTION).putExtra("notification_id", id)
                .putExtra("outputpath", output.getPath()).putExtra("fileName", output.getName()));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Scans the host's processes by command line. A process whose command line is unavailable
     * counts as not matching.
     */
    private static boolean running(String arg) {
        for (Iterator<ProcessHandle> i = ProcessHandle.allProcesses().iterator(); i.hasNext(); ) {
            if (i.next().info().commandLine().orElse("").contains(arg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void cancelStopsTaskRemovesNotificationAndDeletesOutput() throws Exception {
        File storage = Fixtures.storage();
        final File out = new File(storage, "Vid2Mp3/song.mp3");
        out.getParentFile().mkdirs();
        Files.copy(new File("stubs/assets/ffmpeg_arm1").toPath(),
                new File(app.getDir("users", Context.MODE_PRIVATE), "ffmpeg_arm1").toPath());
        // -re makes ffmpeg read its input at the native rate, so the 60-second tone takes about a
        // minute and the job is still running when the cancel arrives.
        String[] cmd = {"-re", "-f", "lavfi", "-i", "sine=d=60", out.getPath()};
        FFmpegExecuteAsyncTask task = new FFmpegExecuteAsyncTask(app, cmd, out.getPath(), null,
                new ExecuteBinaryResponseHandler());
        // other is never executed; only its cancelled flag is checked afterwards.
        FFmpegExecuteAsyncTask other = new FFmpegExecuteAsyncTask(app, cmd, out.getPath(), null,
                new ExecuteBinaryResponseHandler());
        List<FFmpegDataProvider> jobs = new ArrayList<FFmpegDataProvider>();
        // notification 17's job, listed first: its key holds "7" too
        jobs.add(new FFmpegDataProvider("clip.mp3_17", other));
        jobs.add(new FFmpegDataProvider("song.mp3_7", task));
        app.setCancelList(jobs);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The broadcast can only clear notification 7 through this manager.
        app.setNotificationManager(nm);
        nm.notify(7, new Notification.Builder(app, "c")
                .setSmallIcon(android.R.drawable.ic_media_play).build());
        assertEquals(1, shadowOf(nm).size());
        task.execute();
        // Waiting for the output file ensures the cancel hits a running process that has already
        // written something.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return out.exists();
            }
        });
        assertTrue(running(out.getPath()));

        cancel(7, out);
        assertTrue(task.isCancelled());
        assertFalse(other.isCancelled());
        assertEquals(0, shadowOf(nm).size());
        assertFalse(out.exists());
        // The process ends only after the interrupted wait destroys it, so the check polls.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !running(out.getPath());
            }
        });
        assertFalse(running(out.getPath()));

        // The cases are a sibling folder whose name starts with Vid2Mp3, a path that climbs out
        // with "..", and the folder itself. Id 8 has no job in the list.
        File[] outside = {new File(storage, "Vid2Mp3x/a.mp3"),
                new File(storage, "Vid2Mp3/../a.mp3"), new File(storage, "Vid2Mp3")};
        for (File f : outside) {
            f.getParentFile().mkdirs();
            f.createNewFile();
            cancel(8, f);
            assertTrue(f.getPath(), f.exists());
        }
    }
}
