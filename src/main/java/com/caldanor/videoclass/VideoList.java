/*
 * Shows the video files of one folder named by the caller, newest first, and returns the tapped
 * one as the activity result. onCreate reads the folder path, sets up the toolbar and a banner ad,
 * creates the shared data list, and then starts ParseVideoList. That task scans the folder on a
 * worker thread and keeps files whose MIME type contains "video". It looks up each file's duration
 * in the media store, fills data, and attaches the adapter once it finishes. Tapping a row returns
 * the path, size, name and extension with RESULT_OK, while the up button and back return
 * RESULT_CANCELED.
 */
package com.caldanor.videoclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.utils.Utilsone;
import com.caldanor.videotomp3.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class VideoList extends AppCompatActivity implements AdapterView.OnItemClickListener{

    ListView videoList;
    Toolbar toolbar;
    /**
     * Written by ParseVideoList.doInBackground on a worker thread and read by the adapter and
     * onItemClick; the adapter is attached only in onPostExecute, after the scan has finished
     * adding entries.
     */
    List<VideoListDataProvider> data;
    VideoListAdapter adapter;
    /**
     * Comes from the FOLDER_PATH extra and is turned into a File by the scan, so the caller must
     * supply it.
     */
    String directoryPath;
    AdView adView;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen without a selection.
                Intent returnIntent=new Intent();
                setResult(Activity.RESULT_CANCELED,returnIntent);
                this.finish();
                break;

        }
        // Reached for every item, including home after the cancelled result has been set and
        // finish() called.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilsone.langInit(this);
        setContentView(R.layout.activity_videos);


        getPreviousActivityIntent();

        setupToolbar();

        showBannerAds();

        // initViews creates data, so it must run before parseVideo, because the background task
        // adds to the list without checking it for null.
        initViews();

        parseVideo();
    }

    private void getPreviousActivityIntent() {

        directoryPath = this.getIntent().getStringExtra("FOLDER_PATH");


    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    private void showBannerAds() {

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void initViews() {

        videoList = (ListView)findViewById(R.id.listView1);
        videoList.setOnItemClickListener(this);
        data = new ArrayList<VideoListDataProvider>();


    }

    private void parseVideo() {

        // execute runs onPreExecute at once on the UI thread, then doInBackground on a worker
        // thread, then onPostExecute back on the UI thread.
        new ParseVideoList().execute();
    }

    private String getMimeType(String p){

        // Stays "unknown" when the path has no dot; otherwise getMimeTypeFromExtension may return
        // null for an extension it does not know. The caller rejects both cases.
        String type = "unknown";
        if (p.contains(".")){
            String extension = p.substring(p.lastIndexOf("."));
            String mt= MimeTypeMap.getFileExtensionFromUrl(extension);
            System.out.println("MimeType Extension : "+mt);
            type=  MimeTypeMap.getSingleton().getMimeTypeFromExtension(mt);
        }
        return type;

    }

    private String getFileSize(long length) {

        double kb,mb,gb;
        String fileSize = null;
        // length / 1024 is long division, so kb is already whole; the strict > 1024 tests mean
        // exactly 1,048,576 bytes prints "1024KB", and anything under 1024 bytes prints "0KB".
        kb = (length / 1024);
        if(kb>1024){
            // Splitting the decimal string on "." keeps only the integer part, so 5,000,000 bytes
            // gives kb 4882, mb 4.767… and "4MB".
            mb = (kb / 1024);
            if(mb>1024){
                gb = (mb / 1024);
                String g[] = String.valueOf(gb).split("\\.");
                fileSize = g[0] + "GB";
            }else {
                String m[] = String.valueOf(mb).split("\\.");
                fileSize = m[0] + "MB";
            }
        }else {
            String k[] = String.valueOf(kb).split("\\.");
            fileSize = k[0] + "KB";

        }
        return fileSize;
    }

    /**
     * The hour prefix appears only from one full hour, and then minutes are zero-padded too;
     * seconds are zero-padded to two digits, so 125,000 ms gives "2:05" and 3,725,000 "1:02:05".
     */
    private String milliSecondsToTimer(double duration) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (duration / (1000 * 60 * 60));
        // The int cast binds to the remainder before dividing, so minutes come from integer
        // division; seconds are divided as a double and then truncated. For example, 59,999 ms
        // gives 0 minutes and 59 seconds, so "0:59".
        int minutes = (int) (duration % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((duration % (1000 * 60 * 60) % (1000 * 60) / 1000));
        // Add hours if there
        if (hours > 0) {
            // Minutes are zero-padded only behind an hour prefix; below one hour they print bare,
            // as in "0:59".
            finalTimerString = hours + ":" + (minutes < 10 ? "0" : "");
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View row, int position, long id) {

        Intent returnIntent=new Intent();
        // position indexes data directly, which matches because getCount returns data.size() and
        // each row is built from data.get(position).
        returnIntent.putExtra("SELECTED_VIDEO_PATH",data.get(position).getVideoPath());
        returnIntent.putExtra("VIDEO_SIZE",data.get(position).getVideoSize());
        returnIntent.putExtra("VIDEO_NAME",data.get(position).getVideoName());
        returnIntent.putExtra("VIDEO_EXTENSION",data.get(position).getVideoExtension());

        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Rebuilds data from the folder behind a non-cancelable progress dialog and then binds the
     * list.
     */
    private class ParseVideoList extends AsyncTask<Void, Void, Void> {


        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (data != null){
                // Emptied first so that a repeated run does not append duplicates to an earlier
                // scan.
                data.clear();
            }

            // If creating or showing the dialog throws, mDialog may stay null, and the cancel in
            // onPostExecute then fails inside its own catch.
            try {
                mDialog = new ProgressDialog(VideoList.this);
                mDialog.setMessage("Please wait");
                mDialog.setCancelable(false);
                mDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }


        }

        @Override
        protected Void doInBackground(Void... voids) {

            File directoryFolder = new File(directoryPath);

            if (directoryFolder.exists()){

                File[] directoryFile = directoryFolder.listFiles();


                // listFiles returns null when the path is not a directory or cannot be read, and
                // in that case nothing is added.
                if (directoryFile != null){

                    // newest files first
                    if(directoryFile.length > 1)
                    {
                        Arrays.sort( directoryFile,new Comparator<File>()
                        {
                            @Override
                            public int compare(File object1, File object2)
                            {
                                // Returns -1 when object1 is newer, so the most recently modified
                                // file comes first; comparing instead of subtracting the two longs
                                // keeps the int result's sign correct.
                                return object1.lastModified() >object2.lastModified() ? -1 : object1.lastModified() < object2.lastModified() ? 1 : 0;
                            }
                        });

                    }




                    for (int i=0; i<directoryFile.length; i++){

                        String videoName = directoryFile[i].getName();
                        String videoPath = directoryFile[i].getAbsolutePath();
                        String mimeType = getMimeType(videoPath);
                        System.out.println("mimeType : "+mimeType);
                        // Rejects both a null type and the "unknown" value that getMimeType
                        // returns for dotless paths.
                        if (mimeType != null && mimeType.contains("video")){

                            // Excludes folders whose name ends in a video extension, since the
                            // MIME check looks only at the name.
                            if (!new File(videoPath).isDirectory()){

                                String videoSize = getFileSize(directoryFile[i].length());
                                System.out.println("audioName : "+videoName);
                                // If the file name itself has no dot, lastIndexOf gives -1, the
                                // substring starts at 0, and the whole name becomes the extension.
                                String videoExtension = videoName.substring(videoName.lastIndexOf(".")+1,videoName.length());
                                String videoDuration = "00:00";
                                String[] projection = {  MediaStore.Video.Media.DURATION };

                                // Matches the media store row whose DATA column equals the
                                // absolute path; files the media store has not indexed return no
                                // rows and keep "00:00".
                                Cursor cursor = getContentResolver().query(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        projection,
                                        MediaStore.Video.Media.DATA + " = ?", new String[]{videoPath}, "");
                                if (cursor != null){

                                    if (cursor.getCount() > 0){
                                        cursor.moveToFirst();
                                        // The DURATION column holds milliseconds as text and may
                                        // be null, in which case the value stays null and is
                                        // stored as such.
                                        videoDuration = cursor.getString(cursor
                                                .getColumnIndex(MediaStore.Video.Media.DURATION));

                                        if (videoDuration != null){

                                            double milliseconds = 0;
                                            boolean isNumberFormatException = false;
                                            try {
                                                milliseconds = Double.parseDouble(videoDuration);
                                            }catch (NumberFormatException e){
                                                e.printStackTrace();
                                                isNumberFormatException = true;
                                            }
                                            // A non-numeric duration falls back to "00:00" instead
                                            // of being formatted.
                                            if (isNumberFormatException){
                                                videoDuration = "00:00";
                                            }else {
                                                videoDuration = milliSecondsToTimer(milliseconds);

                                            }
                                        }
                                    }

                                    // Closed whether or not a row was found, which frees the
                                    // cursor before the next file.
                                    cursor.close();


                                }

                                VideoListDataProvider dataProvider = new VideoListDataProvider();
                                dataProvider.setVideoName(videoName);
                                dataProvider.setVideoPath(videoPath);
                                dataProvider.setVideoSize(videoSize);
                                dataProvider.setVideoDuration(videoDuration);
                                dataProvider.setVideoExtension(videoExtension);
                                data.add(dataProvider);

                            }

                        }

                    }

                }

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // An empty or unreadable folder leaves the list with no adapter, so it shows nothing.
            if (data != null && data.size()>0){
                adapter = new VideoListAdapter();
                videoList.setAdapter(adapter);
            }

            try {
                mDialog.cancel();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads data directly for every row; getItem returns null, so nothing here goes through it.
     */
    private class VideoListAdapter extends BaseAdapter{


        /**
         * Holds whichever row holder getView handled last; each call reassigns it before use.
         */
        ViewHolder holder;
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // A recycled row already carries its ViewHolder as a tag, so the layout is inflated
            // and searched only for new rows.
            if(convertView == null){

                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.video_list_row,parent,false);
                holder.imageview = (ImageView)convertView.findViewById(R.id.imageView1);
                holder.tv_filename = (TextView)convertView.findViewById(R.id.textView1);
                holder.tv_dur = (TextView) convertView.findViewById(R.id.textView2);
                holder.tv_size = (TextView) convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Set on every bind, so every recycled row shows the size text.
            holder.tv_size.setVisibility(View.VISIBLE);
            String url = data.get(position).getVideoPath();

            // Glide loads a thumbnail from the local file path, cropped to fill the ImageView.
            Glide.with(VideoList.this)
                    .load("file:///" + url)
                    .centerCrop()
                    .crossFade()
                    .into(holder.imageview);


            holder.tv_filename.setText(data.get(position).getVideoName());
            holder.tv_dur.setText("Duration: "+data.get(position).getVideoDuration());
            holder.tv_size.setText("Size | Type: "+data.get(position).getVideoSize()+" | "+data.get(position).getVideoExtension());

            return convertView;
        }

        private class ViewHolder{

            int id;
            ImageView imageview;
            TextView tv_filename,tv_dur,tv_size;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cancels without extras, the same way the toolbar up button does.
        Intent returnIntent=new Intent();
        setResult(Activity.RESULT_CANCELED,returnIntent);
        finish();


    }
}
