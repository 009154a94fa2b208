/*
 * Shows the audio files found in an extraction folder on external storage as a list, newest first,
 * with a size label and an embedded cover thumbnail filled in by a background pass. Tapping a row
 * opens an action menu that can play, rename or delete the file, edit its ID3 tags, start a
 * LastFMWebAPITask with its artist and album, or pick an image to write into it as cover art. The
 * tap records the row in position and the file in selectedFile, and the later dialog and
 * activity-result callbacks read those fields. write_alb_path carries the target file across the
 * image picker round trip and is kept in the saved instance state. Every change to the folder goes
 * through loader(), which rebuilds the name lists, the row models and a new adapter, then starts a
 * fresh Thumbloader.
 */
package com.caldanor.musicclass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.caldanor.ffmpeg.videotomp3.Utils;
import com.caldanor.lastfm.LastFMWebAPITask;
import com.caldanor.videotomp3.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

/**
 * Acts as the click listener for the song rows and for the buttons of the dialog1 rename dialog,
 * which onClick tells apart by view id.
 */
public class Songs_list extends AppCompatActivity implements OnItemClickListener,OnClickListener{

    /**
     * Row models shown by the adapter; loader() fills it in the same loop as song and audioFiles,
     * so one index means the same file in all three.
     */
    private ArrayList<AudioDetail> audioList;
    /**
     * Static and replaced by a new instance on every loader() call; Thumbloader and the cover
     * writers notify whichever instance is current.
     */
    static StableArrayAdapter adapter;

    ListView songs_list;
    TextView folderpath;

    AdView adview;
    EditText editsearch;
    File folder;
    File[] folderFiles;
    /**
     * song holds the names of audio files only and lines up with list rows; audio_path holds a
     * path for every file in the folder.
     */
    List<String> song,audio_path;
    List<String> songsize;
    MediaMetadataRetriever mmr;
    /**
     * Static list of the audio File objects in row order; each Thumbloader keeps its own reference
     * to the list that existed when it was created.
     */
    public static ArrayList<File> audioFiles;
    /**
     * Absolute path of the extraction folder; every file operation builds its path as this plus
     * the separator plus a name from song.
     */
    String location1;
    PowerManager powerManager;

    /**
     * Set on every menu tap to the tapped file; mp3metadata() and the ID3 Done button read it, so
     * they act on the last tapped row.
     */
    File selectedFile;
    String selectedPath;

    /**
     * Target of writeimage(); set by the album art menu entries before the picker or the task
     * starts, and restored after recreation through STATE_ALBUM_PATH.
     */
    File write_album;
    String write_alb_path;
    Dialog dialog1;
    EditText et_name2;
    Button okrename,cancelrename;
    String song_file_name1,song_file_ext,song_file_name;
    boolean isScreenOn=false;
    boolean newClick;
    public static String artistart,albumnameart;
    /**
     * Bundle key under which write_alb_path is saved and restored.
     */
    static final String STATE_ALBUM_PATH = "playerScore";
    static final String STATE_LEVEL = "playerLevel";
    /**
     * Request code passed with the image picker intent.
     */
    private static final int SELECT_PHOTO = 100;

    private LastFMWebAPITask lfmTask;
    String localeLang;

    /**
     * Raw tag values from the last mp3metadata() call; each is null when the file has no such tag.
     */
    String mart,malb,mtit,mgen,myr;
    /**
     * Tag values shown in and taken back from the ID3 dialog; editId3Tags() turns nulls into empty
     * strings before use.
     */
    String tagArtist,tagAlbum,tagTitle,tagGenre,tagYear;
    File dir;
    /**
     * Index of the last tapped row; the delete, ID3, album and cover callbacks use it to find the
     * file and its row model.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager=(PowerManager)getSystemService(POWER_SERVICE);
        isScreenOn=powerManager.isScreenOn();
        setContentView(R.layout.activity_songs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        folderpath=(TextView) findViewById(R.id.pathname);

        // The folder name comes from the "pref" preferences under "path", with "Vid2Mp3" when
        // nothing is stored.
        SharedPreferences prefs = getSharedPreferences("pref",0);
        String prePath=prefs.getString("path","Vid2Mp3");
        //Extraction Folder
        String mainname=prePath.trim();
        // Surrounding spaces are trimmed first, so a stored " Music " on a storage root of /sdcard
        // gives /sdcard/Music.
        location1 = Environment
                .getExternalStorageDirectory()+File.separator+mainname;
        folderpath.setText(location1);
        Utils.scanMedia(getApplicationContext(), new String[] { location1 }, new String[] { "audio/*" });

        localeLang = java.util.Locale.getDefault().getLanguage();

        // When the folder is missing only a toast is shown; loader() never runs, so the list stays
        // empty and has no click listener.
        File checker=new File(location1);
        if(!checker.exists())
        {
            Toast.makeText(Songs_list.this,getResources().getString(R.string.not_extracted),Toast.LENGTH_SHORT).show();
        }
        else
        {
            // API 23 and later ask for READ_EXTERNAL_STORAGE at run time; request code 0 is
            // handled in onRequestPermissionsResult, which runs the same setup once the user
            // grants it.
            if (Build.VERSION.SDK_INT > 22) {
                int permissionCheck = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {
                    loadMediaAds();
                    // audioList must exist before loader() adds rows to it, and songs_list is only
                    // looked up inside loader(), so the listener can only be set after that call.
                    audioList = new ArrayList<AudioDetail>();
                    loader();
                    songs_list.setOnItemClickListener(this);
                }
            } else {
                loadMediaAds();
                audioList = new ArrayList<AudioDetail>();
                loader();
                songs_list.setOnItemClickListener(this);
            }
        }
    }


    private void loadMediaAds(){
        // Look up the AdView as a resource and load a request.
        adview=(AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
    }

    @Override
    public void
    onItemClick(AdapterView<?> parent, View view, final int pos, long arg3) {
        // Kept in a field because the delete, ID3, album and cover steps read position, and
        // onActivityResult needs it after the picker returns.
        this.position=pos;

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_list_view, null);
        final ListView dialogList = (ListView) dialogView.findViewById(R.id.dialogList);

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.choose_tab)
                .titleColorRes(R.color.colorPrimary)
                .titleGravity(GravityEnum.CENTER)
                .customView(dialogView,false)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.colorPrimary)
                .build();

        // The order of these entries must match the switch cases below: 0 play, 1 rename, 2
        // delete, 3 edit ID3, 4 get album, 5 set album art.
        List<String> data = new ArrayList<>();

        data.add(getResources().getString(R.string.play));
        data.add(getResources().getString(R.string.rename_tab));
        data.add(getResources().getString(R.string.delete_tab));
        data.add(getResources().getString(R.string.eidt_id3));
        data.add(getResources().getString(R.string.get_album));
        data.add(getResources().getString(R.string.set_alb));

        DialogListAdapter dialogListAdapter = new DialogListAdapter(data);
        dialogList.setAdapter(dialogListAdapter);

        dialogList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int dialogPos, long id) {

                //specify a path
                final String path = folder.getAbsolutePath() + File.separator + song.get(pos);
                selectedPath = path;
                selectedFile = new File(path);
                // The extension is the text after the last dot, so "live.set.mp3" gives "mp3"; a
                // name with no dot gives the whole name back. It is only used in the toasts.
                String[] nameParts = song.get(pos).split("\\.");
                String fileExt = nameParts[(nameParts.length - 1)];

                switch(dialogPos){
                    case 0:
                        dialog.cancel();
                        Uri songUri = null;
                        // The file may have been removed since the list was built, so its
                        // existence is checked before an intent is built for it.
                        if(!new File(location1 + File.separator + song.get(pos)).exists()){
                            Toast toast= Toast.makeText(Songs_list.this, "No Video Found", Toast.LENGTH_SHORT);  toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);toast.show();
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= 24) {
                            try {
                                songUri = FileProvider.getUriForFile(Songs_list.this,getPackageName() + ".provider", new File(location1 + File.separator + song.get(pos)));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                return;
                            }
                        }else {
                            songUri = Uri.fromFile(new File(location1 + File.separator + song.get(pos)));
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(songUri, "audio/*");
                        // Read and write access to the URI is granted to every activity that can
                        // handle the view intent, so whichever player the user picks can open it.
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, songUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        startActivity(intent);
                        break;

                    case 1:
                        dialog.cancel();

                        // The current file name, extension included, is the prefilled text of the
                        // rename field.
                        String fileName = new File(location1 + File.separator + song.get(pos)).getName();
                        final MaterialDialog renameDialog = new MaterialDialog.Builder(Songs_list.this)
                                .title(R.string.rename)
                                .titleColorRes(R.color.colorPrimary)
                                .titleGravity(GravityEnum.CENTER)
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .widgetColorRes(R.color.colorPrimary)
                                .positiveText(R.string.ok)
                                .positiveColorRes(R.color.colorPrimary)
                                .negativeText(R.string.cancel)
                                .input(Songs_list.this.getResources().getString(R.string.change_song_name), fileName, false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                    }
                                }).build();

                        // The positive button gets its own listener so the typed text can be read
                        // straight from the input field; the empty input callback does nothing.
                        final MDButton okBtnRename = renameDialog.getActionButton(DialogAction.POSITIVE);
                        okBtnRename.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String newName = renameDialog.getInputEditText().getText().toString();

                                if (newName != null) {
                                    if (newName.length() > 0) {
                                        File from = new File(location1 + File.separator +song.get(pos));
                                        String parentPath = from.getParent();
                                        // The old extension is always kept. With a file "a.mp3",
                                        // input "b.txt" becomes "b.mp3" and input "b" becomes
                                        // "b.mp3".
                                        String extension = from.getName().substring(from.getName().lastIndexOf(".") + 1, from.getName().length());
                                        if (newName.contains(".")) {
                                            newName = newName.substring(0, newName.lastIndexOf(".")) + "." + extension;
                                        } else {
                                            newName += "." + extension;
                                        }
                                        File to = new File(parentPath + File.separator + newName);
                                        from.renameTo(to);
                                        // loader() reads the folder again so the list shows the
                                        // file under its new name.
                                        loader();
                                    } else {
                                        Toast toast = Toast.makeText(Songs_list.this, "Please provide some name.", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                    }

                                } else {
                                    Toast toast = Toast.makeText(Songs_list.this, "Please provide some name.", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                }
                                // The dialog closes in every branch, including after the
                                // empty-name toast.
                                renameDialog.cancel();
                            }
                        });

                        final MDButton cancelBtnRename = renameDialog.getActionButton(DialogAction.NEGATIVE);
                        cancelBtnRename.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                renameDialog.cancel();
                            }
                        });

                        renameDialog.show();
                        break;

                    case 2:
                        dialog.cancel();

                        final MaterialDialog deleteDialog = new MaterialDialog.Builder(Songs_list.this)
                                .title(R.string.confirm)
                                .titleColorRes(R.color.colorPrimary)
                                .titleGravity(GravityEnum.CENTER)
                                .content(R.string.delete_message)
                                .positiveText(R.string.ok)
                                .positiveColorRes(R.color.colorPrimary)
                                .negativeText(R.string.cancel)
                                .build();

                        MDButton okBtnDelete = deleteDialog.getActionButton(DialogAction.POSITIVE);
                        okBtnDelete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteDialog.cancel();
                                // The file is found through the position field, which holds the
                                // row this menu was opened for.
                                File delete_file = new File(location1 + File.separator + song.get(position));
                                delete_file.delete();
                                // The old adapter is emptied before loader() builds and attaches a
                                // new one for the remaining files.
                                adapter.clear();
                                loader();
                            }

                        });

                        MDButton cancelBtnDelete = deleteDialog.getActionButton(DialogAction.NEGATIVE);
                        cancelBtnDelete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteDialog.cancel();
                            }
                        });

                        deleteDialog.show();
                        break;

                    case 3:
                        dialog.cancel();
                        // Tag editing needs API above 10 and ".mp3" anywhere in the name; any
                        // other file only gets a toast naming its extension.
                        if (Build.VERSION.SDK_INT > 10 && (song.get(position).contains(".mp3"))) {
                            editId3Tags();
                        } else {
                            Toast toast = Toast.makeText(Songs_list.this, getResources().getString(R.string.format_not_supported_ID3) + " " + fileExt + " " + getResources().getString(R.string.format), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        break;

                    case 4:
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT > 10 && (song.get(position).contains(".mp3"))) {

                            // write_album and write_alb_path name the target for writeimage(),
                            // which the album art flow uses once a cover arrives.
                            write_album = new File(location1 + File.separator + song.get(position));
                            write_alb_path = write_album.toString();

                            // mp3metadata() reads selectedFile, set above to this same file, and
                            // fills mart and malb.
                            mp3metadata();
                            artistart = mart;
                            tagArtist = mart;
                            albumnameart = malb;
                            String artistTxt = artistart;
                            String albTxt = albumnameart;

                            String[] artistAndAlbum = {artistTxt, albTxt};

                            // The task starts only when both artist and album are present and
                            // non-empty; it receives the activity and album name, and the pair
                            // {artist, album} as its arguments.
                            if ((artistTxt != null) && (albTxt != null)) {
                                if (!artistTxt.equalsIgnoreCase("") && !albTxt.equalsIgnoreCase("")) {
                                    lfmTask = new LastFMWebAPITask(Songs_list.this, albumnameart);
                                    try {
                                        lfmTask.execute(artistAndAlbum);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast toast = Toast.makeText(Songs_list.this, getResources().getString(R.string.incom_info), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                }
                            } else {
                                Toast toast = Toast.makeText(Songs_list.this, getResources().getString(R.string.incom_info), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(Songs_list.this, getResources().getString(R.string.format_not_supported_album) + " " + fileExt + " " + getResources().getString(R.string.format), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        break;

                    case 5:
                        dialog.cancel();
                        // The target path is stored before the picker opens, because
                        // onActivityResult passes through writeimage(), which reads
                        // write_alb_path.
                        write_album = new File(location1 + File.separator + song.get(position));
                        write_alb_path = write_album.getAbsolutePath();

                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                        break;
                }
            }
        });

        MDButton cancelBtn = dialog.getActionButton(DialogAction.NEGATIVE);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    public void showAlbum(){

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("OnPause Called.");
        // Records whether the screen was on each time the activity pauses.
        isScreenOn=powerManager.isScreenOn();
        System.out.println("Screen On : "+isScreenOn);
    }


    @Override
    public void onClick(View v)
    {

        switch(v.getId())
        {

            // Rename confirm for the dialog1 layout: only a non-empty name is applied, and the new
            // name keeps song_file_ext appended in the cases the check below allows.
            case R.id.button_ok1:
                if(et_name2.getText().length()!=0)
                {
                    String ettext = et_name2.getText().toString();
                    if(!(ettext.contains(".mp3")&&ettext.contains(".aac")))
                    {
                        ettext=ettext+"."+song_file_ext;
                    }
                    File from= new File(location1+File.separator+song_file_name1);
                    File to= new File(location1+File.separator+ettext);
                    from.renameTo(to);
                }
                // The dialog closes and the list reloads whether or not a rename took place.
                dialog1.dismiss();
                adapter.clear();
                loader();
                break;

            case R.id.button_folder_cancel1:
                dialog1.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // finish() runs first for the back key; the super call then still gets the event.
        if(keyCode==KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    //********************************************Edit Id3Tags********************************************

    public void editId3Tags(){

        // Current tags are read from selectedFile, and any missing one becomes an empty string so
        // the dialog fields never show the text "null".
        mp3metadata();
        if(mart!=null){
            tagArtist = mart;
        }else {
            tagArtist="";
        }

        if(malb!=null){
            tagAlbum = malb;
        }else {
            tagAlbum="";
        }

        if(mtit!=null){
            tagTitle = mtit;
        }else {
            tagTitle="";
        }

        if(mgen!=null){
            tagGenre = mgen;
        }else {
            tagGenre="";
        }
        
        if(myr!=null){
            tagYear = myr;
        }else {
            tagYear="";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Songs_list.this);
        View id3s = getLayoutInflater().inflate(R.layout.dialog_edit_id3, null);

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


        // Done writes all five fields back to selectedFile at once; a write failure is only
        // printed, and Cancel leaves the file untouched.
        builder.setView(id3s)

                .setPositiveButton(getResources().getString(R.string.done_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        tagArtist = artistEt.getText().toString();
                        tagAlbum = albumEt.getText().toString();
                        tagTitle = titleEt.getText().toString();
                        tagGenre = genreEt.getText().toString();
                        tagYear = yearEt.getText().toString();

                        try {
                            addId3Tags(selectedFile, tagArtist, tagAlbum, tagTitle, tagGenre, tagYear);
                        } catch (ID3WriteException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();

    }


    @SuppressLint("InlinedApi")
    private void mp3metadata() {
        // A new retriever is made per call and released at the end; an exception from
        // setDataSource is not caught here and goes to the caller.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Uri uri = Uri.fromFile(selectedFile);
        mediaMetadataRetriever.setDataSource(this, uri);
        // extractMetadata returns null for any key the file does not carry, which the callers test
        // for.
        mtit = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        malb = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        mart = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        mgen = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        myr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addId3Tags(File src, String artist, String album, String title, String genre, String year) throws IOException, ID3WriteException {

        MyID3 id3 = new MyID3();
        // When the library cannot read the file as a tag set, nothing is written.
        MusicMetadataSet src_set = id3.read(src);

        if (src_set != null) {
            MusicMetadata meta = new MusicMetadata("mp3");

            // Null or empty artist, album and title all become "", while genre and year are only
            // set when non-null; editId3Tags() always passes non-null strings.
            if(artist==null||artist.isEmpty()){
                artist = "";
            }
            if(album==null||album.isEmpty()){
                album = "";
            }
            if(title==null||title.isEmpty()){
                title = "";
            }
            meta.setArtist(artist);
            meta.setAlbum(album);
            meta.setSongTitle(title);
            if(genre!=null){
                meta.setGenre(genre);
            }
            if(year!=null) {
                meta.setYear(year);
            }
            // The new values are written into src using the tag set read above.
            id3.update(src, src_set, meta);
        }
    }

    //********************************************Edit Id3Tags********************************************

    //Method for writing artwork for images

    public void writeimage(byte[] imageBytes){

        // write_alb_path must be set before this runs; the menu and onRestoreInstanceState are
        // what set it.
        File src = new File(write_alb_path);
        MyID3 id3 = new MyID3();
        MusicMetadataSet src_set = null;

        try {
            src_set = id3.read(src);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (src_set != null)
        {
            // The existing simplified tags are reused, so only the picture list changes and the
            // other fields are written back as they were.
            MusicMetadata meta = (MusicMetadata) src_set.getSimplified();

            // With null bytes the picture list is left as read and the tags are rewritten
            // unchanged.
            if(imageBytes != null)
            {
                Vector<ImageData> fileList = new Vector<ImageData>();
                ImageData data = new ImageData(imageBytes, "", "", 1);

                fileList.add(data);
                meta.setPictureList(fileList);
            }

            try {
                id3.update(src, src_set, meta);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ID3WriteException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The adapter is notified in the finally block, so the list refreshes even when
                // the write fails.
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Stays null when the image cannot be opened or read; writeimage() then writes no new
        // picture.
        byte[] inputData = null;

        if(data!=null)
        {
            Uri uri = data.getData();
            try {
                // The picked image is read twice through two streams: once as raw bytes for the
                // tag, once decoded as a bitmap for the row, since the first read uses up its
                // stream.
                InputStream iStream =   getContentResolver().openInputStream(uri);
                inputData = getBytes(iStream);
                iStream.close();
                InputStream imageStream = getContentResolver().openInputStream(uri);
                Bitmap thumb = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                // The row at position gets the new cover at once, before the tag is written to the
                // file.
                audioList.get(position).setThumb(thumb);
                adapter.notifyDataSetChanged();
                writeimage(inputData);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            writeimage(inputData);

        }

    }

    /**
     * Reads the stream to its end in chunks of up to 1024 bytes, so 2500 bytes arrive as at least
     * three reads; the caller closes the stream.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The home button is the up arrow turned on in onCreate, and it closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putString(STATE_ALBUM_PATH, write_alb_path);

        super.onSaveInstanceState(savedInstanceState);
    }



    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Gives writeimage() its target again when the activity is recreated while the picker is
        // open.
        write_alb_path = savedInstanceState.getString(STATE_ALBUM_PATH);
    }


    void loader()
    {
        // Rows from the last load are dropped; audioList itself must already exist, since new rows
        // are added to it below.
        if(audioList!=null){
            audioList.clear();
        }
        songsize = new ArrayList<>();
        audioFiles = new ArrayList<>();

        // The ListView is looked up here on every call, which is why callers set its click
        // listener only after loader().
        songs_list=(ListView) findViewById(R.id.songslist);
        folder = new File(location1);
        song = new ArrayList<String>();
        audio_path = new ArrayList<String>();

        // listFiles returns null when the folder is missing or cannot be read, which leads to the
        // toast in the else branch.
        folderFiles=folder.listFiles();
        if(folderFiles!=null&&folderFiles.length>1)
        {
            // newest files first
            Arrays.sort(folderFiles, new Comparator<File>(){

                @Override
                public int compare(File object1, File object2) {
                    // Sorts by last-modified time in descending order, so the newest file comes
                    // first and equal times count as equal.
                    return object1.lastModified()>object2.lastModified()?-1
                            :object1.lastModified()<object2.lastModified()?1:0;
                }

            });
        }
        if(folderFiles!=null)
        {

            for(int i=0;i<folderFiles.length;i++)
            {
                String size="";
                String name=folderFiles[i].getName();
                // The division is on whole numbers before it becomes a double, so sizes are whole
                // kilobytes and anything under 1024 bytes shows as "0KB".
                double size_kb=(folderFiles[i].length())/1024;
                // Units step up by 1024 and the digits after the point are cut off: 5,500,000
                // bytes is 5371 KB, then 5.24 MB, giving "5MB"; 3,000,000,000 bytes gives "2GB".
                if(size_kb>1024)
                {
                    double size_mb=size_kb/1024;
                    if(size_mb>1024){
                        String temp[]=String.valueOf(size_mb/1024).split("\\.");
                        size+=temp[0]+"GB";
                    }else{
                        String temp[]=String.valueOf(size_mb).split("\\.");
                        size+=temp[0]+"MB";
                    }
                }else{
                    String temp[]=String.valueOf(size_kb).split("\\.");
                    size+=temp[0]+"KB";
                }
                String path = folderFiles[i].getAbsolutePath();
                audio_path.add(path);
                songsize.add(size);
                String mimetype = getMimeType(path, Songs_list.this);

                // Files whose type is null or not audio stay out of the visible list.
                if((mimetype != null)&&(mimetype.contains("audio")))
                {
                    // Only audio files go into song, audioFiles and audioList, so those three
                    // share indices with the visible rows. audio_path and songsize get an entry
                    // for every file, so they do not line up with a list position when non-audio
                    // files exist.
                    song.add(name);
                    audioFiles.add(folderFiles[i]);
                    audioList.add(new AudioDetail(name, size, null));
                }
            }
            // A new adapter is built and attached on each reload, and the static field points to
            // it so later notifications reach the list on screen.
            adapter = new StableArrayAdapter(Songs_list.this, R.layout.simple_list_item_1, audioList);
            songs_list.setAdapter(adapter);
            // The thumbnail pass starts only after the adapter is attached, so its progress
            // updates refresh the visible rows.
            new Thumbloader().execute();
        }
        else
        {
            Toast toast = Toast.makeText(Songs_list.this, "No Extracted Audio Found.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

    }
    // looks up the MIME type from the file's extension
    public static String getMimeType(String path,Context context) {

        // Returns "unknown" for a path with no dot, and null when the platform map has no type for
        // the extension.
        String type = "unknown";

        if(path.contains("."))
        {
            // The text from the last dot on is handed to getFileExtensionFromUrl: "/x/a.mp3" gives
            // ".mp3", then "mp3", which the platform maps to "audio/mpeg".
            String extension = path.substring(path.lastIndexOf("."));
            String extensionName=MimeTypeMap.getFileExtensionFromUrl(extension);
            System.out.println("MimeType Extension : "+extensionName);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionName);
        }

        return type;
    }

    class Thumbloader extends AsyncTask<Void, Void, Void>
    {
        /**
         * Last decoded cover; it is null after a file with no embedded picture.
         */
        Bitmap cover;
        // This pass's own files and rows: a reload in loader() builds new ones while this pass
        // may still run, and this pass must not read or fill those.
        final ArrayList<File> files = audioFiles;
        /**
         * A copy of the list holding the same AudioDetail objects, so setting a thumb here shows
         * up in the adapter as long as no reload has replaced those objects.
         */
        final ArrayList<AudioDetail> rows = new ArrayList<AudioDetail>(audioList);

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Index i follows files, which lines up with rows because audioFiles and audioList
            // were filled in the same loop in loader(). Filling them differently would put covers
            // on the wrong rows.
            for(int i=0;i<files.size();i++)
            {
                try{
                    // Each file gets its own retriever, released right after its picture is read.
                    mmr = new MediaMetadataRetriever();
                    String path = files.get(i).toString();
                    mmr.setDataSource(path);
                }catch(Exception e){   }
                byte[] cover_array = mmr.getEmbeddedPicture();
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (cover_array != null)
                {
                    InputStream myInputStream = new ByteArrayInputStream(cover_array);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves the width and height, so the thumbnail holds a
                    // quarter of the pixels.
                    options.inSampleSize = 2;
                    cover = BitmapFactory.decodeStream(myInputStream, null, options);
                    rows.get(i).setThumb(cover);
                }
                else
                {
                    cover=null;
                }
                // Progress is published for every file, whether or not it had a cover.
                publishProgress();
            }
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted: the same setup as in onCreate runs.
                    loadMediaAds();
                    audioList = new ArrayList<AudioDetail>();
                    loader();
                    songs_list.setOnItemClickListener(this);

                } else {
                    // Without read access the list cannot be shown, so the screen closes.
                    finish();
                }
                return;
            }
    }

    /**
     * Supplies the rows of the action menu from a list of labels; row positions are the action
     * indexes used by the menu switch.
     */
    private class DialogListAdapter extends BaseAdapter{
        List<String> data;
        public DialogListAdapter(List<String> data){
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are never fetched through the adapter; the click handler acts on the position
            // alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            DialogListAdapter.ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so the title view is looked up only
            // when a row is inflated.
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.dialog_list_row, viewGroup, false);

                holder = new DialogListAdapter.ViewHolder();
                // The dialog_list_row layout must give its title the support library id
                // android.support.v4.R.id.title for this lookup to find it.
                holder.title = (TextView) convertView.findViewById(android.support.v4.R.id.title);

                convertView.setTag(holder);
            } else {
                holder = (DialogListAdapter.ViewHolder) convertView.getTag();
            }

            holder.title.setText(data.get(position));

            return convertView;
        }

        private class ViewHolder{
            TextView title;
        }

    }


}
