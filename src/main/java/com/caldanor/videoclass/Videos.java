/*
 * Scans the device's external video store on a background thread, groups the videos by folder
 * (bucket) name into VideoAlbumClass objects, and lists one row per album. onCreate clears the
 * list from AppUtils.getVideoAlblist() and starts DataLoader, either at once or after the storage
 * read permission is granted. DataLoader runs Additemtocursor, then attaches CustomAdapter once
 * the list is filled. Each album keeps eight lists (path, thumbnail, file name, size label,
 * duration text, name part, id, raw duration) that grow together, one entry per video. Tapping a
 * row opens Videoss with the row position, which indexes the same album list.
 */
package com.caldanor.videoclass;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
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
import com.caldanor.videotomp3.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Videos extends AppCompatActivity implements
		AdapterView.OnItemClickListener {
	private CustomAdapter videoAdapter;
	/**
	 * Filled by Additemtocursor on DataLoader's background thread and read by CustomAdapter on the
	 * UI thread; the adapter is only created in onPostExecute, after filling ends.
	 */
	public static ArrayList<VideoAlbumClass> albumList;
	Toolbar toolbar;
	ImageLoaderConfiguration config;
	ListView lv;
	int category;
	int msituat_pos;
	int count;
	DisplayImageOptions options;
	AdView adView;
	int video_selection;
	/**
	 * Caches a recycled album row's views so getView skips findViewById on rows it has already
	 * built.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView p_count;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {

		if (keycode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keycode, e);
	}

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilsone.langInit(this);
		setContentView(R.layout.activity_videos);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(R.string.app_name);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		// Load ads into Banner Ads
		adView.loadAd(adRequest);
		lv = (ListView) findViewById(R.id.listView1);
		albumList = AppUtils.getVideoAlblist();
		// Additemtocursor only appends and merges by bucket name, so without this clear a second
		// visit would add every video again to the albums already in the list.
		albumList.clear();
		// Without the extras these fall back to -1, -1 and 0.
		category = getIntent().getIntExtra("category", -1);
		msituat_pos = getIntent().getIntExtra("msitu_pos", -1);
		video_selection = getIntent().getIntExtra("video_selection", 0);


		// Above API 22 storage access is a runtime permission; request code 1 is the one
		// onRequestPermissionsResult checks before starting DataLoader.
		if (Build.VERSION.SDK_INT > 22) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
			} else {
				new DataLoader().execute();
			}
		} else {
			new DataLoader().execute();
		}

		lv.setOnItemClickListener(this);

	}

	/**
	 * Runs on DataLoader's background thread. For each video row it derives a name part and
	 * format, a duration string, a size label and a thumbnail, then appends them to the album
	 * whose name equals the row's bucket, creating that album on first sight. Any exception is
	 * printed and swallowed: a failure inside the row loop ends the scan but keeps the albums
	 * built so far.
	 */
	public void Additemtocursor() {

		try {

			// query external videos

			String[] projection = new String[]
			{
					MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Video.VideoColumns.DATE_TAKEN,
					MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.DURATION

			};
			Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			ContentResolver cr = this.getContentResolver();
			String orderBy = "";

			Cursor cur = cr.query(videosUri, projection, null, null, orderBy);

			// ContentResolver.query can return null; getCount then throws, the outer catch prints
			// it, and the album list stays empty.
			Log.i("ListingImages", " query count=" + cur.getCount());

			try {

				// With no videos moveToFirst is false, so nothing is added and the adapter shows
				// zero rows.
				if (cur.moveToFirst()) {
					VideoAlbumClass album = null;

					int bucketColumn = cur
							.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

					int pathcolumnIndx = cur
							.getColumnIndex(MediaStore.Video.Media.DATA);
					int columnid = cur.getColumnIndex(MediaStore.Video.Media._ID);

					// These throw IllegalArgumentException if the column is absent; the inner
					// catch then stops the scan before any row is read.
					int columnname = cur
							.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
					int columndur = cur
							.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
					int columnsize = cur
							.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

					do {
						// Get the field values
						boolean status = false;
						String bucketName = cur.getString(bucketColumn);
						int id = cur.getInt(columnid);
						String fileName = cur.getString(columnname);
						// The name is split on every dot: "clip.final.mp4" gives format "mp4" and
						// name_only "clip", while a name with no dot, "clip", gives "clip" for
						// both.
						if (fileName.equals("-1")) {
							format = "Unknown";
							name_only = "Unknown";
						} else {
							String arr[] = fileName.split("\\.");

							format = arr[arr.length - 1];
							name_only = arr[0];

						}

						int duration1 = cur.getInt(columndur);
						String dur = TimeUtils.toFormattedTime(cur.getInt(columndur));

						// Sizes are cut to the integer part, not rounded: 5,242,880 bytes is 5120
						// KB, over 1024, so 5.0 MB and "5MB"; 1.9 GB becomes "1GB".
						double kilobytes = (cur.getDouble(columnsize) / 1024);

						String size = "";

						if (kilobytes > 1024) {
							double megabytes = (kilobytes / 1024);

							if (megabytes > 1024) {
								double gigabytes = (megabytes / 1024);
								String parts[] = String.valueOf(gigabytes).split(
										"\\.");
								size = size + parts[0] + "GB";
							} else {
								String parts[] = String.valueOf(megabytes).split(
										"\\.");
								size = size + parts[0] + "MB";
							}
						} else {
							String parts[] = String.valueOf(kilobytes).split(
									"\\.");
							size = size + parts[0] + "KB";
						}

						// For example "5MB | mp4".
						String sizeLabel = size + " | " + format;

						getThumbnailPathForLocalFile(id);

						String picPath = cur.getString(pathcolumnIndx);

						// Tries the store's MICRO_KIND thumbnail first, then decodes a MINI_KIND
						// frame from the file itself; the result can still be null, which both
						// adapters handle.
						video_thumbnails = MediaStore.Video.Thumbnails
								.getThumbnail(this.getContentResolver(), id,
										MediaStore.Video.Thumbnails.MICRO_KIND,
										null);

						if (video_thumbnails == null) {
							video_thumbnails = ThumbnailUtils
									.createVideoThumbnail(picPath,
											MediaStore.Video.Thumbnails.MINI_KIND);

						}

						// This is a linear search by bucket name. If a match is found, album
						// becomes that album; if not, a new album is created below.
						for (int i = 0; i < albumList.size(); i++) {
							VideoAlbumClass existing = albumList.get(i);
							if (TextUtils.equals(existing.getAlbumName(), bucketName)) {
								status = true;
								album = albumList.get(i);
								break;
							}else {
								status = false;

							}
						}

						// A new album starts every list with this video at index 0, so all eight
						// lists stay the same length and any index refers to one video in each.
						if (!status) {
							album = new VideoAlbumClass();
							album.setAlbumName(bucketName);

							ArrayList<String> videoPathList = new ArrayList<String>();
							ArrayList<Bitmap> videoBitmapList = new ArrayList<Bitmap>();
							ArrayList<String> videoNameList = new ArrayList<String>();
							ArrayList<String> videoSizeList = new ArrayList<String>();
							ArrayList<String> videoDurList = new ArrayList<String>();
							ArrayList<String> videoNameOnlyList = new ArrayList<String>();
							ArrayList<Integer> videoIdList = new ArrayList<Integer>();
							ArrayList<Integer> videoDuration1List = new ArrayList<Integer>();

							videoPathList.add(picPath);
							videoBitmapList.add(video_thumbnails);
							videoNameList.add(fileName);
							videoSizeList.add(sizeLabel);
							videoDurList.add(dur);
							videoNameOnlyList.add(name_only);
							videoIdList.add(id);
							videoDuration1List.add(duration1);

							album.setVideopathList(videoPathList);
							album.setVideo_bitmap_list(videoBitmapList);
							album.setVideo_name_list(videoNameList);
							album.setVideo_size_list(videoSizeList);
							album.setVideo_dur_list(videoDurList);
							album.setVideo_name_only_list(videoNameOnlyList);
							album.setVideo_id_list(videoIdList);
							album.setVideo_duration1_list(videoDuration1List);


							// The album's cover bitmap is its first video's thumbnail, which may
							// be null.
							album.setBitMap(video_thumbnails);
							albumList.add(album);

						} else {

							// Each list of the matched album gets exactly one new entry, so the
							// differing order of the adds below does not break their index
							// alignment.
							ArrayList<String> video_list = album
									.getVideopathList();
							ArrayList<Bitmap> video_bitmap_list = album
									.getVideo_bitmap_list();
							ArrayList<String> video_name_list = album
									.getVideo_name_list();
							ArrayList<String> video_size_list = album
									.getVideo_size_list();
							ArrayList<String> video_dur_list = album
									.getVideo_dur_list();
							ArrayList<String> video_name_only_list = album
									.getVideo_name_only_list();
							ArrayList<Integer> video_id_list = album
									.getVideo_id_list();
							ArrayList<Integer> video_duration1_list = album
									.getVideo_duration1_list();

							video_list.add(picPath);
							video_id_list.add(id);
							video_bitmap_list.add(video_thumbnails);
							video_name_list.add(fileName);
							video_size_list.add(sizeLabel);
							video_dur_list.add(dur);
							video_name_only_list.add(name_only);
							video_duration1_list.add(duration1);

						}

					} while (cur.moveToNext());

				}
			} catch (Exception ex) {
				ex.printStackTrace();

			}
			// Placed after the inner try so the cursor is closed even when the row loop throws.
			cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View reusedView, int position,
							long arg3) {

		// Videoss looks up the album with this position in the list it gets from
		// AppUtils.getVideoAlblist(), so row order must match albumList order, which CustomAdapter
		// keeps by reading it directly.
		Intent i = new Intent(Videos.this, Videoss.class);
		i.putExtra("pos", position);
		startActivity(i);

	}

	/**
	 * Shows a non-cancelable dialog on the UI thread, fills albumList in the background, then
	 * binds the adapter and dismisses the dialog; the String result is always null and unused.
	 */
	private class DataLoader extends AsyncTask<String, Void, String> {

		private ProgressDialog mDialog;

		@Override
		protected String doInBackground(String... arg0) {
			try {

				Additemtocursor();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			try {
				mDialog = new ProgressDialog(Videos.this);
				mDialog.setMessage("Please wait");
				mDialog.setCancelable(false);
				mDialog.show();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				videoAdapter = new CustomAdapter(Videos.this);

				// The adapter is set before the dialog is cancelled, so the list still appears if
				// cancel throws.
				lv.setAdapter(videoAdapter);
				mDialog.cancel();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * One row per album: folder name, video count and cover thumbnail, read straight from
	 * albumList at each position.
	 */
	public class CustomAdapter extends BaseAdapter {

		Context context;
		private LayoutInflater mInflater;

		public CustomAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {

			return albumList.size();
		}

		@Override
		public Object getItem(int position) {
			return albumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {

				VideoAlbumClass album = albumList.get(position);
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listview, null);
					holder = new ViewHolder();

					holder.imageView = (ImageView) convertView
							.findViewById(R.id.imageView1);
					holder.textView = (TextView) convertView
							.findViewById(R.id.textView1);
					holder.p_count = (TextView) convertView
							.findViewById(R.id.textView2);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String name = album.getAlbumName();
				// A null or empty bucket name is shown as "XYZ".
				holder.textView.setText(TextUtils.isEmpty(name) ? "XYZ" : name);

				ArrayList<String> video_list = album.getVideopathList();
				int videoCount = video_list.size();
				String countStr = String.valueOf(videoCount);
				// The count is the length of the path list, which equals the album's number of
				// videos.
				holder.p_count.setText(countStr + " videos");

				// The cover is the album's first thumbnail. Every album is created holding one
				// video, so index 0 always exists. A null bitmap clears what a recycled row showed.
				Bitmap bm = album.getVideo_bitmap_list().get(0);
				if (bm != null) {

					holder.imageView.setImageBitmap(bm);
				} else {
					holder.imageView.setImageDrawable(null);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			return convertView;

		}
	}

	/**
	 * Queries the thumbnail table for the MINI_KIND row of the given video id and stores its file
	 * path in thumbnailPath, or null when there is none. The cursor is closed in finally whether
	 * or not the read succeeds.
	 */
	public void getThumbnailPathForLocalFile(long fileId) {

		Cursor thumbnailCursor = null;
		try {

			thumbnailCursor = this
					.getBaseContext()
					.getContentResolver()
					.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
							null,
							MediaStore.Video.Thumbnails.VIDEO_ID + " = "
									+ fileId + " AND "
									+ MediaStore.Video.Thumbnails.KIND + " = "
									+ MediaStore.Video.Thumbnails.MINI_KIND,
							null, null);

			if (thumbnailCursor.moveToFirst()) {
				thumbnailPath = thumbnailCursor
						.getString(thumbnailCursor
								.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
			} else {
				thumbnailPath = null;
			}

		} finally {
			if (thumbnailCursor != null) {
				thumbnailCursor.close();
			}
		}
	}

	/**
	 * Per-video scratch value, overwritten for each row in Additemtocursor before it is added to
	 * an album.
	 */
	Bitmap video_thumbnails;
	String thumbnailPath;



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, each taken modulo its unit: 3,725,000
	 * ms gives 1 h, 62 % 60 = 2 min, 3725 % 60 = 5 s, so "01:02:05"; hours wrap at 24, so
	 * 90,000,000 ms (25 h) gives "01:00:00".
	 */
	@TargetApi(9)
	public String convert(long milliSeconds) {
		int hrs = (int) TimeUnit.MILLISECONDS.toHours(milliSeconds) % 24;
		int min = (int) TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60;
		int sec = (int) TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60;
		return String.format("%02d:%02d:%02d", hrs, min, sec);
	}

	/**
	 * Set for each video row by Additemtocursor just before that row's lists are appended.
	 */
	String name_only;

	String format;



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// grantResults is empty when the request was interrupted
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			new DataLoader().execute();
		} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

			// A denial closes the screen whatever the request code; an empty result neither loads
			// nor closes, leaving the list empty.
			finish();
		}

	}
}
