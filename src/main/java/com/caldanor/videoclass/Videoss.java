/*
 * Lists the videos of one album picked in Videos. onCreate reads the "pos" extra, takes that album
 * from the list returned by AppUtils.getVideoAlblist(), and binds VideoAdapter to the album's
 * parallel per-video lists; when the extra is missing the screen closes. Tapping a video starts
 * Mp3Extracter with the video's index as "position" and the album's index as "pos1", so the next
 * screen can find the same video through both indexes.
 */
package com.caldanor.videoclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.utils.AppUtils;
import com.caldanor.utils.Utilsone;
import com.caldanor.videotomp3.Mp3Extracter;
import com.caldanor.videotomp3.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Videoss extends AppCompatActivity implements AdapterView.OnItemClickListener {

	ArrayList<String> videoPathList;
	ArrayList<Bitmap> videoBitmapList;
	ArrayList<String> videoNameList;
	ArrayList<String> videoSizeList;
	ArrayList<String> videoDurList;
	ArrayList<String> videoNameOnlyList;
	ArrayList<Integer> videoIdList;
	ListView lv;

	/**
	 * Sized to the album's video count in onCreate, with every entry starting false.
	 */
	public boolean thumbnailsselection_video[];

	private VideoAdapter videoAdapter;
	VideoAlbumClass album;
	int position_clicked;
	public static ArrayList<VideoAlbumClass> albumList;
	Toolbar toolbar;
	AdView adView;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilsone.langInit(this);
		// Reuses the album screen's layout, so the same toolbar, adView and listView1 ids are
		// found.
		setContentView(R.layout.activity_videos);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
		lv = (ListView) findViewById(R.id.listView1);

		lv.setOnItemClickListener(this);
		// Empty placeholders; when "pos" is present they are replaced by the chosen album's own
		// lists.
		videoPathList = new ArrayList<String>();
		videoBitmapList = new ArrayList<Bitmap>();
		videoNameList = new ArrayList<String>();
		videoSizeList = new ArrayList<String>();
		videoDurList = new ArrayList<String>();
		videoNameOnlyList = new ArrayList<String>();
		videoIdList = new ArrayList<Integer>();
		albumList = AppUtils.getVideoAlblist();

		Intent intent = getIntent();
		position_clicked = intent.getIntExtra("pos", -1);

		// -1 is the default when the extra is missing; any other value must be a valid index into
		// albumList.
		if (position_clicked != -1) {

			album = albumList.get(position_clicked);
			// The lists are parallel: index i in each refers to the same video. That lets the
			// adapter read videoBitmapList, videoNameList and videoDurList with a single
			// position.
			videoPathList = album.getVideopathList();
			videoBitmapList = album.getVideo_bitmap_list();
			videoNameList = album.getVideo_name_list();
			videoSizeList = album.getVideo_size_list();
			videoDurList = album.getVideo_dur_list();
			videoNameOnlyList = album.getVideo_name_only_list();
			videoIdList = album.getVideo_id_list();

			// One flag per video, matching the adapter's row count.
			thumbnailsselection_video = new boolean[videoPathList.size()];

			videoAdapter = new VideoAdapter();

			lv.setAdapter(videoAdapter);

		} else {
			finish();
		}

	}

	@Override
	@SuppressLint("InlinedApi")
	public void onItemClick(AdapterView<?> acv1, View v, int pos, long id) {


		Intent i = new Intent(Videoss.this, Mp3Extracter.class);
		// Two indexes pick out the video: "pos1" selects the album in albumList and "position" the
		// entry inside its lists.
		i.putExtra("position", pos);
		i.putExtra("pos1", position_clicked);

		startActivity(i);

	}

	/**
	 * One row per video in the chosen album, with thumbnail, file name and duration text read at
	 * the same position from the parallel lists.
	 */
	public class VideoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public VideoAdapter() {

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {

			// The row count comes from the path list. videoBitmapList, videoNameList and
			// videoDurList are read at the same positions, so they must be at least this long.
			return videoPathList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, boxed as an Integer, not the video's data.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.listviewvideos, null);

				holder.imageview = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.tv_filename = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.tv_dur = (TextView) convertView
						.findViewById(R.id.textView2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Thumbnails can be null; those rows clear what a recycled row showed.
			if (videoBitmapList.get(position) != null) {
				holder.imageview.setImageBitmap(videoBitmapList.get(position));
			} else {
				holder.imageview.setImageDrawable(null);
			}

			holder.tv_filename.setText(videoNameList.get(position));

			holder.tv_dur.setText("Duration: " + videoDurList.get(position));

			// Updated on every bind, so a recycled row always holds the position it currently
			// shows.
			holder.id = position;

			return convertView;
		}



	}

	/**
	 * Caches a recycled video row's views together with the position last bound to it.
	 */
	class ViewHolder {
		int id;
		ImageView imageview;
		TextView tv_filename;
		TextView tv_dur;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's up arrow closes this screen, returning to the album list.
				finish();
				break;

		}

		return super.onOptionsItemSelected(item);
	}




	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {

		if (keycode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen, then the key is still passed to the superclass.
			finish();
		}

		return super.onKeyDown(keycode, e);
	}
}
