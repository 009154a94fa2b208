/*
 * Shows one video, either picked from an album list by intent extras or shared to the app with
 * ACTION_SEND, and extracts its audio into an MP3 or AAC file in a folder on external storage.
 * Pressing convert shows an interstitial ad if one is loaded, and the ad's close listener or the
 * direct path then refuses "avi" input, copies the ffmpeg binary from assets once if needed, and
 * calls extract. extract switches to the progress layout, picks an unused output name and starts
 * ffmpegasyn, which runs FfmpegController.extractAudio on a new thread with a ShellDummy callback.
 * ShellDummy turns ffmpeg output lines into progress, and on success updates the notification,
 * embeds the thumbnail as cover art and writes the ID3 tags. The exits field is false while a job
 * runs, and it blocks back navigation and new conversions.
 */
package com.caldanor.videotomp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.ffmpeg.videotomp3.FfmpegController;
import com.caldanor.ffmpeg.videotomp3.ShellUtils;
import com.caldanor.ffmpeg.videotomp3.Utils;
import com.caldanor.musicclass.Songs_list;
import com.caldanor.utils.AppUtils;
import com.caldanor.utils.MyMediaScanner;
import com.caldanor.utils.Utilsone;
import com.caldanor.videoclass.VideoAlbumClass;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

/**
 * Acts as its own click listener for the thumbnail, format, tag and convert views. The spinner
 * selection callbacks are empty because the bitrate is read from the spinner only when extract
 * runs.
 */
public class Mp3Extracter extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    RelativeLayout relativeLayout;
    Button _convert;
    public static Context sDashboard;
    String path_new;
    TextView size, type, process_name, under_processing;
    /**
     * Filled in readIntent from AppUtils; the "pos1" and "position" extras index into it.
     */
    public static ArrayList<VideoAlbumClass> albumList;
    int positionClicked, duration, durationNew;
    /**
     * Last whole-number percentage computed on the UI thread; processComplete shows it again when
     * the job ends.
     */
    int percent;
    ImageView mp3, aac, imgv, process_image;
    Spinner sp;
    public static boolean brake = false;
    /**
     * 0 selects MP3, which uses the bitrate spinner and ID3 tags; 1 selects AAC. Set by the two
     * format layouts and read by extract and ffmpegasyn.
     */
    int conversion_type = 0;
    EditText artistEt, titleEt, albumEt, genreEt, yearEt;
    Button meta_data;
    /**
     * Both are created on the worker thread in ffmpegJob, so they are null until a job has
     * started; the cancel button and ShellDummy use them.
     */
    private NotificationCompat.Builder aBuilder;
    private NotificationManager aNotificationManager;
    /**
     * Notification id. The shared-video path sets it to the MediaStore _ID; the album path leaves
     * it at 0.
     */
    int id;
    /**
     * Filled by the editId3Tags dialog and written into the MP3 only after ffmpeg finishes.
     */
    String tagArtist, tagAlbum, tagTitle, tagGenre, tagYear;
    FfmpegController ffmpeg = null;
    /**
     * Pair of {bitrate type, bitrate value} from retrieveBitrateValuesFromSpinner, used only when
     * conversion_type is 0.
     */
    String[] bitrateData;
    String _ext;
    static boolean back = true;
    AdView adview, adview1;
    MediaScannerConnection scanner = null;
    ffmpegasyn ffmpegTask;
    Dialog dialog;
    boolean isScreenOn = false;
    /**
     * True when no extraction is running. extract sets it false; completion, cancel, or a process
     * that did not start and is not retried set it true again.
     */
    boolean exits = true;
    InterstitialAd interstitialAds = null;
    String size_new;
    String type_new, bitmap_new;
    /**
     * When true, editId3Tags clears the stored tags before showing the dialog; the dialog sets it
     * false afterwards, so reopening keeps what was typed.
     */
    boolean newClick;
    AdRequest adRequest, adr_cancel;
    RelativeLayout lly, aac_lay, mp3_lay;
    Context mContext;
    /**
     * Extension of the chosen video, tested for "avi" before any conversion starts.
     */
    String filename_ext;
    /**
     * MINI_KIND thumbnail shown on both layouts and embedded as cover art. It may be null if
     * MediaStore returns none.
     */
    Bitmap video_thumbnails1;
    File video_file_path;
    /**
     * File name without extension, used for the notification title, the progress label and the
     * success toast.
     */
    String basename;
    /**
     * True while the conversion layout is shown and false on the progress layout. Back navigation
     * finishes the activity when true and reloads the conversion layout when false.
     */
    boolean view_check = true;
    /**
     * Chosen in extract so that it never names a file that already exists.
     */
    File outputFile;
    String audio_path;
    boolean copy = false;
    /**
     * Set true right after the binary is copied. If ffmpeg then reports that it did not start,
     * processNotStartedCheck retries once and clears it.
     */
    boolean first_time = false;
    String thumbnailPath;
    int albumPosition = -1;
    int videoPosition;
    String tv_filename_new;
    VideoAlbumClass currentAlbum;
    String str;
    ProgressBar pbar;
    /**
     * Both are whole seconds, rounded the same way, so their ratio gives the progress.
     */
    private int currentTime;
    private int totSeconds;
    TextView percentText;
    PowerManager powerManager;
    ProgressDialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is set before load_view inflates the layout.
        super.onCreate(savedInstanceState);
        Utilsone.langInit(Mp3Extracter.this);
        load_view();
    }

    /**
     * Loads the banner and the interstitial. The interstitial's close listener repeats the checks
     * from onClick, so a conversion goes on once the ad is dismissed.
     */
    private void loadMediaAds() {

        adview = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.ad_id_inter));
        adr_cancel = new AdRequest.Builder().build();
        interstitialAds.loadAd(adr_cancel);
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // filename_ext is set only in readIntent; a video with "avi" in its extension gets
                // a toast and no conversion.
                if (filename_ext.contains("avi")) {
                    Toast.makeText(Mp3Extracter.this, getResources().getString(R.string.not_compatible_video), Toast.LENGTH_SHORT).show();
                } else {
                    // exits false means a job is already running, so only a toast is shown.
                    if (exits) {
                        SharedPreferences sharepref = getSharedPreferences("save_copy",
                                Context.MODE_PRIVATE);
                        copy = sharepref.getBoolean("copy", false);
                        // Both conditions must hold: the binary file exists and the "copy" flag is
                        // set. If either is missing, the binary is copied again before extracting.
                        if (new File(getDir("users", Context.MODE_PRIVATE), "ffmpeg_arm1").exists() && copy) {
                            // the ffmpeg binary was already copied on an earlier run
                            System.out.println("copy  null");
                            extract();
                        } else {
                            // Copies the binary in the background, saves the "copy" flag and then
                            // calls extract.
                            new copyAssets_loader().execute();
                        }

                    } else {
                        Toast.makeText(Mp3Extracter.this, getResources().getString(R.string.running), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the conversion screen from scratch. It runs at creation and again when the user
     * goes back from the progress screen, so it finds every view again, reloads the ads, rereads
     * the intent and restores the format icons from conversion_type.
     */
    void load_view() {
        setContentView(R.layout.converpage);
        // Tells the back handlers that the next back press finishes the activity.
        view_check = true;
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        loadMediaAds();

        mp3 = (ImageView) findViewById(R.id.mp3);
        aac = (ImageView) findViewById(R.id.aac);
        imgv = (ImageView) findViewById(R.id.imageView1);
        _convert = (Button) findViewById(R.id.conversion);
        meta_data = (Button) findViewById(R.id.meta_data);
        sp = (Spinner) findViewById(R.id.spin);
        mp3_lay = (RelativeLayout) findViewById(R.id.mp3lay);
        aac_lay = (RelativeLayout) findViewById(R.id.aaclay);
        type = (TextView) findViewById(R.id.tip);
        size = (TextView) findViewById(R.id.textView5);

        // readIntent writes to size, type and imgv, so those views must be found first.
        readIntent();

        // The "act" drawable marks the selected format; this keeps the icons in step with
        // conversion_type after the layout is reloaded.
        if (conversion_type == 1) {
            mp3.setImageDrawable(getResources().getDrawable(R.drawable.mp3));
            aac.setImageDrawable(getResources().getDrawable(R.drawable.aacact));
        } else if (conversion_type == 0) {
            aac.setImageDrawable(getResources().getDrawable(R.drawable.aac));
            mp3.setImageDrawable(getResources().getDrawable(R.drawable.mp3act));
        }
        _convert.setOnClickListener(this);
        meta_data.setOnClickListener(this);
        mp3_lay.setOnClickListener(this);
        aac_lay.setOnClickListener(this);
    }

    /**
     * Opens a dialog with five fields filled from the stored tags. Only the positive button copies
     * the values back, so cancel keeps the previous tags. onClick calls it with null.
     */
    public void editId3Tags(View view) {

        if (newClick) {
            // while opening dialog for first time, clear any prev mp3 file's tag data
            tagArtist = "";
            tagAlbum = "";
            tagTitle = "";
            tagGenre = "";
            tagYear = "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Mp3Extracter.this);
        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();

        // Inflated with a null root because the AlertDialog supplies the container.
        final View id3s = inflater.inflate(R.layout.dialog_edit_id3, null);
        // These locals, not the fields of the same names, are the views the dialog reads.
        final EditText artistEt = (EditText) id3s.findViewById(R.id.id3_et_artist);
        final EditText titleEt = (EditText) id3s.findViewById(R.id.id3_et_title);
        final EditText albumEt = (EditText) id3s.findViewById(R.id.id3_et_album);
        final EditText genreEt = (EditText) id3s.findViewById(R.id.id3_et_genre);
        final EditText yearEt = (EditText) id3s.findViewById(R.id.id3_et_year);

        titleEt.setText(tagTitle);
        yearEt.setText(tagYear);
        artistEt.setText(tagArtist);
        albumEt.setText(tagAlbum);
        genreEt.setText(tagGenre);
        builder.setView(id3s)
                // Add action buttons
                .setPositiveButton(getResources().getString(R.string.done_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Store the values in the fields, for setting the ID3 tags after the file is written
                        tagArtist = artistEt.getText().toString();
                        tagAlbum = albumEt.getText().toString();
                        tagTitle = titleEt.getText().toString();
                        tagGenre = genreEt.getText().toString();
                        tagYear = yearEt.getText().toString();

                    }

                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
        // After the first opening, later openings show the tags entered earlier.
        newClick = false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // One handler serves the thumbnail, both format layouts, the tag button and the convert
        // button.
        switch (v.getId()) {


            // Tapping the thumbnail plays the source video in an external viewer.
            case R.id.imageView1:
                File playFile = new File(path_new);
                Uri videoUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", playFile);
                } else {
                    videoUri = Uri.fromFile(playFile);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type is always "video/mp4", whatever the source format.
                intent.setDataAndType(videoUri, "video/mp4");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                break;

            case R.id.mp3lay:

                // The light grey background marks the selected format layout and white marks the
                // other one.
                conversion_type = 0;
                mp3_lay.setBackgroundColor(Color.parseColor("#eeeeee"));
                aac_lay.setBackgroundColor(Color.parseColor("#ffffff"));
                mp3.setImageDrawable(getResources().getDrawable(R.drawable.mp3act));
                aac.setImageDrawable(getResources().getDrawable(R.drawable.aac));

                break;

            case R.id.aaclay:

                conversion_type = 1;
                mp3_lay.setBackgroundColor(Color.parseColor("#ffffff"));
                aac_lay.setBackgroundColor(Color.parseColor("#eeeeee"));
                mp3.setImageDrawable(getResources().getDrawable(R.drawable.mp3));
                aac.setImageDrawable(getResources().getDrawable(R.drawable.aacact));

                break;
            case R.id.meta_data:
                // Tags are ID3 and are written only to MP3 output, so AAC gets a toast instead of
                // the dialog.
                if (conversion_type == 0) {
                    editId3Tags(null);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.not_aac), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.conversion:
                // A loaded interstitial delays the conversion until the ad is closed (see
                // loadMediaAds); otherwise the checks run right away.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                } else {
                    if (filename_ext.contains("avi")) {
                        Toast.makeText(Mp3Extracter.this, getResources().getString(R.string.not_compatible_video), Toast.LENGTH_SHORT).show();
                    } else {
                        if (exits) {
                            SharedPreferences sharepref = getSharedPreferences("save_copy",
                                    Context.MODE_PRIVATE);
                            copy = sharepref.getBoolean("copy", false);
                            if (new File(getDir("users", Context.MODE_PRIVATE), "ffmpeg_arm1").exists() && copy) {
                                // the ffmpeg binary was already copied on an earlier run
                                System.out.println("copy  null");
                                extract();
                            } else {
                                new copyAssets_loader().execute();
                            }

                        } else {
                            Toast.makeText(Mp3Extracter.this, getResources().getString(R.string.running), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

        }
    }

    /**
     * Loads the second banner. adView1 is part of the progress layout, so this must run after
     * extract sets that layout.
     */
    private void showRectangleAd() {
        adview1 = (AdView) findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview1.loadAd(adRequest);

    }

    /**
     * Reads the video from one of two sources: the album and video positions in the intent extras,
     * or a content URI sent with ACTION_SEND and a video MIME type. Both fill path_new, the
     * display name, the size and format labels, the thumbnail and basename.
     */
    public void readIntent() {
        albumList = AppUtils.getVideoAlblist();
        // get the original activity intent info
        albumPosition = getIntent().getIntExtra("pos1", -1);
        videoPosition = getIntent().getIntExtra("position", -1);
        Intent intent = getIntent();
        String action = intent.getAction();
        String mimeType = intent.getType();

        // ACTION_SEND intents are kept off this branch so a shared video is not looked up in the
        // album list. videoPosition must be a valid index whenever "pos1" is present.
        if (((albumPosition != -1) && albumList != null) && !Intent.ACTION_SEND.equals(action)) {
            currentAlbum = albumList.get(albumPosition);
            path_new = currentAlbum.getVideopathList().get(videoPosition);
            tv_filename_new = currentAlbum.getVideo_name_only_list().get(videoPosition);
            size_new = currentAlbum.getVideo_size_list().get(videoPosition);
            String filename = currentAlbum.getVideo_name_list().get(videoPosition);
            // The extension is the text after the last dot: "clip.v2.mp4" gives "mp4". A name with
            // no dot gives the whole name.
            String filename_ext_ar[] = filename.split("\\.");
            _ext = filename_ext_ar[filename_ext_ar.length - 1];
            size.setText("Size : " + size_new);
            type.setText("Format : " + _ext);
            // The video id is kept as a string and parsed back to a long for the thumbnail lookup.
            bitmap_new = String.valueOf(currentAlbum.getVideo_id_list().get(videoPosition));

            video_thumbnails1 = MediaStore.Video.Thumbnails.getThumbnail(
                    getApplicationContext().getContentResolver(),
                    Long.parseLong(bitmap_new), MediaStore.Video.Thumbnails.MINI_KIND,
                    null);
            imgv.setImageBitmap(video_thumbnails1);
            imgv.setOnClickListener(this);
            filename_ext = _ext;
            basename = tv_filename_new;

        } else {
            System.out.println("file  null");
        }

        // Shared video: the content URI is queried for its id, file path, size and title.
        if (Intent.ACTION_SEND.equals(action) && mimeType != null && mimeType.contains("video")) {
            Uri videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            String[] projection = {MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.TITLE,};
            try {
                Cursor cursor = getContentResolver().query(videoUri,
                        projection, null, null, null);
                // Only the first row of the cursor is used.
                if ((cursor != null) && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    // The MediaStore id is also used as the notification id.
                    id = cursor.getInt(column_index);
                    video_thumbnails1 = MediaStore.Video.Thumbnails.getThumbnail(
                            getApplicationContext().getContentResolver(), id,
                            MediaStore.Video.Thumbnails.MINI_KIND, null);

                    path_new = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // The last "/" segment is the file name. The display name is the text before
                    // the first dot and the extension the text after the last dot, so
                    // "/sdcard/Movies/a.b.mp4" gives "a" and "mp4".
                    String filename_plus_ext[] = path_new.split("\\/");
                    String filename = filename_plus_ext[filename_plus_ext.length - 1];
                    String filename_ext_ar[] = filename.split("\\.");
                    tv_filename_new = filename_ext_ar[0];
                    String sizeText = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    // A long, so videos over 2 GB are sized too.
                    long sizeBytes = Long.valueOf(sizeText);

                    // The byte count is turned into a readable size, for example 5242880 becomes
                    // "5.00 MB".
                    size_new = formatFileSize(sizeBytes);
                    _ext = filename_ext_ar[filename_ext_ar.length - 1];
                    size.setText("Size : " + size_new);
                    type.setText("Format : " + _ext);
                    imgv.setImageBitmap(video_thumbnails1);
                    imgv.setOnClickListener(this);
                    filename_ext = _ext;
                    basename = tv_filename_new;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentAlbum != null) {
                bitmap_new = String.valueOf(currentAlbum.getVideo_id_list().get(videoPosition));
            }
        }
    }

    /**
     * Shows a wait dialog that cannot be cancelled while copyAssets runs off the UI thread, then
     * saves the flag and calls extract on the UI thread.
     */
    public class copyAssets_loader extends AsyncTask<Void, Void, Void> {
        ProgressDialog pdia;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(Mp3Extracter.this);
            pdia.setMessage(getResources().getString(R.string.pleas_wait));
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            copyAssets();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pdia.dismiss();

            // Allows processNotStartedCheck to retry once if the freshly copied binary does not
            // start.
            first_time = true;
            final SharedPreferences spref = getSharedPreferences("save_copy",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spref.edit();
            editor.putBoolean("copy", true);
            // commit writes the flag synchronously. The convert checks also need the file itself,
            // and copyAssets deletes a failed copy, so a missing binary is still copied again next
            // time.
            editor.commit();

            extract();

        }
    }

    /**
     * Runs the extraction on a new thread. Looper.prepare gives that thread a looper and
     * Looper.loop keeps it running after extractAudio returns. ShellDummy's callbacks report
     * output lines and the exit to this activity.
     */
    private void ffmpegJob(final File fileToConvert, final String bitRateType, final String bitrate) {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                // Post a notification showing that the conversion is in progress
                aBuilder = new NotificationCompat.Builder(Mp3Extracter.this);
                aNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                aBuilder.setAutoCancel(true);
                aBuilder.setSmallIcon(R.mipmap.ic_notification);
                aBuilder.setContentTitle(basename + ".mp3");
                aBuilder.setContentText(getResources().getString(R.string.process));
                aNotificationManager.notify(id, aBuilder.build());
                ShellDummy dummy = new ShellDummy();

                try {
                    // Instantiate the ffmpeg class
                    ffmpeg = new FfmpegController(Mp3Extracter.this);
                    // Run ffmpeg (using the shell)

                    ffmpeg.extractAudio(fileToConvert, outputFile, bitRateType, bitrate, dummy);
                } catch (IOException e) {
                    // Neither catch resets exits or the progress screen.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }).start();

    }

    /**
     * Called for each ffmpeg output line. A "Duration:" line sets totSeconds and a "time=" line
     * sets currentTime; each group needs exactly two characters, so "Duration: 00:03:25.60" gives
     * 205 seconds, plus 1 for the 60 hundredths, making 206. The view update is posted with
     * runOnUiThread because views may be touched only on the UI thread.
     */
    private void getAudioJobProgress(final String line) {
        Pattern durationPattern = Pattern.compile("Duration: (..):(..):(..)\\.(..)");
        Matcher durationMatcher = durationPattern.matcher(line);

        if (durationMatcher.find()) {
            int hours = Integer.parseInt(durationMatcher.group(1));
            int minutes = Integer.parseInt(durationMatcher.group(2));
            int seconds = Integer.parseInt(durationMatcher.group(3));
            int hundredths = Integer.parseInt(durationMatcher.group(4));
            getAudioDuration(hours, minutes, seconds, hundredths);
        }

        Pattern timePattern = Pattern.compile("time=(..):(..):(..)\\.(..)");
        Matcher timeMatcher = timePattern.matcher(line);

        if (timeMatcher.find()) {
            int hours = Integer.parseInt(timeMatcher.group(1));
            int minutes = Integer.parseInt(timeMatcher.group(2));
            int seconds = Integer.parseInt(timeMatcher.group(3));
            int hundredths = Integer.parseInt(timeMatcher.group(4));
            getAudioprocessDuration(hours, minutes, seconds, hundredths);
        }
        System.out.println("current Time" + currentTime);
        System.out.println("total seconds" + totSeconds);
        // Lines that come before the Duration line leave totSeconds at 0, so no update is posted
        // and the percentage never divides by zero.
        if (totSeconds != 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    pbar.setMax(totSeconds);
                    pbar.setProgress(currentTime);
                    if (totSeconds > 0) {
                        // Integer percentage, for example 103 of 206 seconds gives 50.
                        percent = (currentTime * 100) / (totSeconds);
                        percentText.setText(percent + "%");
                    }
                }
            });
        }
    }

    /**
     * Rounds up only when the hundredths are above 50, so .50 rounds down: 01:02:03.75 gives 3600
     * + 120 + 3 + 1 = 3724.
     */
    private void getAudioDuration(int hours, int minutes, int seconds, int hundredths) {
        int hoursInSeconds = (int) TimeUnit.HOURS.toSeconds(hours);
        int minutesInSeconds = (int) TimeUnit.MINUTES.toSeconds(minutes);
        totSeconds = hoursInSeconds + minutesInSeconds + seconds;
        if (hundredths > 50) {
            totSeconds += 1;
        }
    }

    /**
     * Same rounding as getAudioDuration, so both values are on the same scale for the percentage.
     */
    private void getAudioprocessDuration(int hours, int minutes, int seconds, int hundredths) {
        int hoursInSeconds = (int) TimeUnit.HOURS.toSeconds(hours);
        int minutesInSeconds = (int) TimeUnit.MINUTES.toSeconds(minutes);
        currentTime = hoursInSeconds + minutesInSeconds + seconds;
        if (hundredths > 50) {
            currentTime += 1;
        }
    }


    /**
     * Reads the file's tag set and does nothing if it reads as null. Otherwise it builds a new
     * MusicMetadata and writes it to the file with id3.update. Null or empty artist, album and
     * title become empty strings; genre and year are set only when not null, so an empty genre or
     * year is still written.
     */
    public void addId3Tags(File src, String artist, String album,
                           String title, String genre, String year)
            throws IOException,
            ID3WriteException {
        MyID3 id3 = new MyID3();
        MusicMetadataSet src_set = id3.read(src);

        if (src_set != null) {

            MusicMetadata meta = new MusicMetadata("mp3");
            if (artist == null || artist.isEmpty()) {
                artist = "";
            }
            meta.setArtist(artist);
            if (album == null || album.isEmpty()) {
                album = "";
            }
            meta.setAlbum(album);
            if (title == null || title.isEmpty()) {
                title = "";
            }

            meta.setSongTitle(title);

            if (genre != null)
                meta.setGenre(genre);

            if (year != null)
                meta.setYear(year);


            id3.update(src, src_set, meta);
        }
    }

    /**
     * Returns {type, value}. The type is "CBR" if the selected label contains "CBR" and "VBR"
     * otherwise. The value comes from the entry at the same index in the values array, and stays
     * null if no label matches.
     */
    private String[] retrieveBitrateValuesFromSpinner(Spinner spinner) {
        // With nothing selected, String.valueOf gives "null", which matches no entry.
        String bitRateEntry = String.valueOf(spinner.getSelectedItem());
        String bitRateValue = null;
        String bitRateType = null;

        String[] bitRateValues = getResources().getStringArray(R.array.mp3_bitrate_entry_values);
        String[] bitRateEntries = getResources().getStringArray(R.array.mp3_bitrate_entries);

        if (bitRateEntry.contains("CBR")) {
            bitRateType = "CBR";
        } else {
            bitRateType = "VBR";
        }

        // The loop is bounded by the values array but indexes the entries array, so both arrays
        // must be the same length. If several labels match, the last one wins.
        for (int i = 0; i < bitRateValues.length; i++) {
            if (bitRateEntry.equals(bitRateEntries[i])) {
                bitRateValue = bitRateValues[i];
            }
        }

        return new String[]{bitRateType, bitRateValue};
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.file, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow follows the same rule as the back button.
            case android.R.id.home:

                if (exits) {
                    if (view_check) {
                        finish();
                    } else {
                        load_view();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.running), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_settings:


                Intent set_intent = new Intent(Mp3Extracter.this, SetPreferenceActivity.class);
                startActivity(set_intent);

                break;
            case R.id.action_file:

                Intent intent = new Intent(Mp3Extracter.this, Songs_list.class);
                startActivity(intent);
                break;

        }


        // Handled items still go to super, so the returned value comes from the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * During a job the user only gets a toast. Otherwise the progress screen goes back to the
     * conversion layout, and the conversion layout finishes the activity.
     */
    @Override
    public void onBackPressed() {

        if (exits) {
            if (view_check) {
                finish();
            } else {
                load_view();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.running), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the same back rule to the back key and returns false for every key, so the event is
     * reported as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exits) {
                if (view_check) {
                    finish();
                } else {
                    load_view();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.running), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Receives ffmpeg's output lines, its exit value and whether it started. Its UI changes are
     * posted with runOnUiThread.
     */
    private class ShellDummy implements ShellUtils.ShellCallback {

        @Override
        public void shellOut(String msg) {

            getAudioJobProgress(msg);


        }

        @Override
        public void processComplete(int exitValue) {
            // exits goes back to true whatever the exit value, so back navigation and a new
            // conversion are allowed again. A failed job only removes its notification.
            exits = true;
            if (exitValue == 0) {
                // Cleared so that a later "not started" report is not treated as a first run after
                // copying.
                first_time = false;

                runOnUiThread(new Runnable() {
                    public void run() {

                        percentText.setText(percent + "%");
                        under_processing.setText(R.string.complet);
                        new MyMediaScanner(Mp3Extracter.this, outputFile, null);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.succes_extract) + basename, Toast.LENGTH_SHORT).show();
                    }

                });
                // On success the notification text changes to complete and a tap opens the audio
                // file.
                aBuilder.setContentText(getResources().getString(R.string.complet));
                Uri audioUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    audioUri = FileProvider.getUriForFile(Mp3Extracter.this, getPackageName() + ".provider", outputFile);
                } else {
                    audioUri = Uri.fromFile(outputFile);
                }
                Intent inten = new Intent(Intent.ACTION_VIEW);
                inten.setDataAndType(audioUri, "audio/*");
                inten.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT updates a matching pending intent
                // instead of keeping the old one.
                PendingIntent contentIntent = PendingIntent.getActivity(Mp3Extracter.this, 0, inten,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                aBuilder.setContentIntent(contentIntent);
                // Cancel then notify posts the notification again with the new content and tap
                // action.
                aNotificationManager.cancel(id);
                aNotificationManager.notify(id, aBuilder.build());

                // Embed the video thumbnail as cover art
                if (video_thumbnails1 != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG ignores the quality argument, so 0 does not lower the image quality.
                    video_thumbnails1.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    writeimage(bitmapdata, outputFile.toString());
                }
                // The media scanner runs once after the cover art and once more after the tags are
                // written.
                Utils.scanMedia(getApplicationContext(), new String[]{outputFile.getAbsolutePath()},
                        new String[]{"audio/*"});
                try {
                    // A tag write failure is only printed; the audio file is kept without those
                    // tags.
                    addId3Tags(outputFile, tagArtist, tagAlbum, tagTitle, tagGenre, tagYear);
                    Utils.scanMedia(getApplicationContext(), new String[]{outputFile.getAbsolutePath()},
                            new String[]{"audio/*"});
                } catch (ID3WriteException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                aNotificationManager.cancel(id);
            }
        }

        @Override
        public void processNotStartedCheck(boolean started) {
            if (!started) {
                if (first_time) {
                    first_time = false;
                    // An AsyncTask instance can execute only once, so the retry needs a new one.
                    ffmpegTask = new ffmpegasyn();
                    ffmpegTask.execute();
                } else {
                    exits = true;
                    Uri audioUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        audioUri = FileProvider.getUriForFile(Mp3Extracter.this, getPackageName() + ".provider", outputFile);
                    } else {
                        audioUri = Uri.fromFile(outputFile);
                    }
                    Intent inten = new Intent(Intent.ACTION_VIEW);
                    inten.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    inten.setDataAndType(audioUri, "audio/*");

                    inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    inten.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PendingIntent contentIntent = PendingIntent.getActivity(Mp3Extracter.this, 0, inten,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    aBuilder.setContentIntent(contentIntent);
                    aNotificationManager.notify(id, aBuilder.build());
                }

            }
        }
    }

    /**
     * Reads the tags of the file at path_to and, if they can be read, replaces the picture list
     * with a single image made from bbyte, keeping the other fields, then writes the result back.
     * The cast requires getSimplified to return a MusicMetadata.
     */
    public static void writeimage(final byte[] bbyte, final String path_to) {
        MusicMetadataSet src_set = null;
        File src = new File(path_to);
        try {
            src_set = new MyID3().read(src);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (src_set != null) {
            IMusicMetadata oldMetadata = src_set.getSimplified();

            if (bbyte != null) {
                Vector<ImageData> fileList = new Vector<>();
                ImageData data = new ImageData(bbyte, "", "", 1);
                fileList.add(data);
                ((MusicMetadata) oldMetadata).setPictureList(fileList);
            }
            try {
                new MyID3().update(src, src_set, (MusicMetadata) oldMetadata);
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            } catch (ID3WriteException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * doInBackground only calls ffmpegJob, which starts its own thread, so the task ends almost at
     * once while ffmpeg keeps running. onPreExecute and onPostExecute do nothing beyond super.
     */
    private class ffmpegasyn extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

        @Override
        protected String doInBackground(String... params) {
            // MP3 passes the spinner's type and value; AAC passes nulls.
            if (conversion_type == 0) {
                ffmpegJob(video_file_path, bitrateData[0], bitrateData[1]);
            } else {
                ffmpegJob(video_file_path, null, null);
            }

            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }
    }

    /**
     * Needs path_new and tv_filename_new from readIntent and an ffmpeg binary in place. It
     * switches to the progress layout, marks a job as running, wires up cancel, picks the output
     * folder and file, and starts a new task.
     */
    void extract() {
        setContentView(R.layout.activity_progress);
        // Back navigation from now on reloads the conversion layout instead of finishing.
        view_check = false;
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        exits = false;
        showRectangleAd();
        process_name = (TextView) findViewById(R.id.textt1);
        under_processing = (TextView) findViewById(R.id.textt2);
        pbar = (ProgressBar) findViewById(R.id.progressBar1);
        percentText = (TextView) findViewById(R.id.tex1);
        process_image = (ImageView) findViewById(R.id.image);
        RelativeLayout cancel = (RelativeLayout) findViewById(R.id.can_rel);

        // Cancel acts only when FfmpegController.process is set, meaning a process exists. It
        // destroys that process, returns to the conversion screen, allows new jobs and removes the
        // notification.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FfmpegController.process != null) {
                    FfmpegController.process.destroy();
                    load_view();
                    exits = true;
                    aNotificationManager.cancel(id);
                }
            }
        });

        if (video_thumbnails1 != null) {
            process_image.setImageBitmap(video_thumbnails1);
        }
        process_name.setText(basename + ".mp3");
        under_processing.setText(R.string.process);
        video_file_path = new File(path_new);
        final SharedPreferences listpref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The folder name comes from the "path" preference in "pref", with "Vid2Mp3" as the
        // default, under the external storage root.
        String prePath = listpref.getString("path", "Vid2Mp3");
        String mainname = prePath.trim();
        String outputFolderPath = Environment.getExternalStorageDirectory() + File.separator + mainname;
        File outputFolder = new File(outputFolderPath);

        // mkdirs also creates any missing parent folders.
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();

        }

        audio_path = outputFolder.getAbsolutePath();


        if (conversion_type == 0) {
            // The bitrate is read when conversion starts, so the spinner's selection at that
            // moment is the one used.
            bitrateData = retrieveBitrateValuesFromSpinner(sp);
            outputFile = new File(audio_path + File.separator + tv_filename_new + ".mp3");
            // If "song.mp3" exists it tries "song-1.mp3", then "song-2.mp3" and so on, until a
            // name is free.
            for (int i = 1; outputFile.exists(); i++) {
                outputFile = new File(audio_path + File.separator + tv_filename_new + "-" + i + ".mp3");
            }
        } else {
            outputFile = new File(audio_path + File.separator + tv_filename_new + ".aac");
            for (int i = 1; outputFile.exists(); i++) {
                outputFile = new File(audio_path + File.separator + tv_filename_new + "-" + i + ".aac");
            }
        }

        // A new task each time, because an AsyncTask runs only once.
        ffmpegTask = new ffmpegasyn();
        ffmpegTask.execute();
    }

    /**
     * Copies the asset "ffmpeg_arm1" into the private "users" directory. Each pass of the loop
     * opens the same asset and rewrites the same file, so the result is a single copy. A failed
     * pass is logged and its partial file deleted, and the next pass tries again.
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;

        try {
            // If listing fails, files stays null.
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }

        // getDir creates the directory if needed, so mkdirs runs only if it is still missing.
        File usersDir = getDir("users", Context.MODE_PRIVATE);

        if (!usersDir.exists())
            usersDir.mkdirs();

        File outFile = new File(usersDir, "ffmpeg_arm1");

        // The loop runs once per entry at the asset root.
        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("ffmpeg_arm1");
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
                // A partial copy is not kept, so the next conversion copies the binary again.
                outFile.delete();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the bytes read so the last short
     * chunk is not padded. It leaves the streams open; the caller closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Picks the largest unit whose value is above 1 and formats it with two decimals. 5242880
     * bytes gives m = 5.0, so "5.00 MB". Exactly 1024 bytes gives k = 1.0, which is not above 1,
     * so the result is "1024.00 Bytes".
     */
    public static String formatFileSize(long size) {
        String hrSize = null;

        double b = size;
        double k = size / 1024.0;
        double m = ((size / 1024.0) / 1024.0);
        double g = (((size / 1024.0) / 1024.0) / 1024.0);
        double t = ((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0);

        // DecimalFormat uses the default locale, so the decimal separator can be a comma.
        DecimalFormat dec = new DecimalFormat("0.00");

        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else if (m > 1) {
            hrSize = dec.format(m).concat(" MB");
        } else if (k > 1) {
            hrSize = dec.format(k).concat(" KB");
        } else {
            hrSize = dec.format(b).concat(" Bytes");
        }

        return hrSize;
    }
}
