/*
 * Looks up an album's artwork on LastFM off the UI thread and offers it to the user. onPreExecute
 * shows a progress dialog. doInBackground fetches a JSON album search through LastFMHelper and
 * downloads the largest image of the first entry whose name and artist match. onPostExecute closes
 * the progress dialog and shows either the artwork in a confirm dialog or a "not found" toast.
 * Confirming compresses the bitmap to JPEG and passes the bytes to the Songs_list activity's
 * writeimage. myBitmap and showDialog are written on the background thread and read afterwards.
 */
package com.caldanor.lastfm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldanor.musicclass.Songs_list;
import com.caldanor.videotomp3.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class LastFMWebAPITask extends AsyncTask<String, Void, Bitmap> {

    private static final String debugTag = "LastFMWebAPITask";
    private ProgressDialog progDialog = null;
    private Context context = null;
    private Songs_list mActivity = null;
    private InputStream input;
    private ArrayList<TrackData> trackdata = null;
    /**
     * Starts false here and is read only by the early-return check in doInBackground.
     */
    private boolean info = false;
    private Bitmap myBitmap = null;
    boolean showDialog = false;
    private String artist;
    private  String album;
    
    private ImageLoader imageLoader;
    private ImageLoaderConfiguration config;
	
/**
 * constructor
 * @param activity Activity which will create an instance of this class
 * @param albumName album name shown while searching
 */
    public LastFMWebAPITask(Songs_list activity,String albumName) {
    	// Used for the progress text; doInBackground later overwrites it with the trimmed
    	// params[1].
    	album=albumName;
    	mActivity = activity;
    	context = mActivity.getApplicationContext();
    	imageLoader =  ImageLoader.getInstance();
    	config = new ImageLoaderConfiguration.Builder(activity).build();
    	// Sets up the shared ImageLoader instance with a default configuration built from the
    	// activity.
    	imageLoader.init(config);
    }
    
      protected void onPreExecute() {        
    	super.onPreExecute();        
      // The dialog is indeterminate and cancelable (true, true). The artist shown comes from the
      // static Songs_list.artistart, not from the task's params.
      progDialog = ProgressDialog.show(mActivity,mActivity.getResources().getString(R.string.search),context.getResources().getString(R.string.looking_for_album)+"\n"+context.getResources().getString(R.string.artist_name)+" - "+Songs_list.artistart+"\n"+context.getResources().getString(R.string.album_name)+" - "+album , true,true);
      }
      /*@param 
	 * params: artist name
	 * params: album name
	 * 
	 * Downloads Bitmap for artist given its artist name and album name is fetched from LastFM
	 * @return Bitmap
	 */
    protected Bitmap doInBackground(String... params) {
    	// Stays 0 until the first matching album is downloaded, then blocks any further download.
    	int counter = 0;
    	trackdata = new ArrayList<TrackData>();    	
    	Bitmap bitmap=null;
    	try{
    		Log.d(debugTag, "Background:"+Thread.currentThread().getName());
    		// params[0] is the artist and params[1] the album. With fewer than two params this
    		// throws, the outer catch handles it, and the result is null.
    		artist = params[0].trim();
    		album = params[1].trim();
    		String result = LastFMHelper.downloadFromServer(params);
    		// An empty result returns null early only when info is true. Otherwise the empty
    		// string reaches the JSON parser below, and its JSONException is caught there.
    		if(result.length() == 0 && info){
    			return bitmap;
    		}
    		else{
    		
    			try{
    				JSONObject respObj = new JSONObject(result);
    				
    				// Expects results.albummatches.album. A missing key throws JSONException,
    				// which skips the whole loop, so the task returns null.
    				JSONObject resultsObj = respObj.getJSONObject("results");
    				JSONObject albumMatches = resultsObj.getJSONObject("albummatches");
    				 JSONArray albums = albumMatches.getJSONArray("album");
    				 for (int i = 0; i < albums.length(); i++) {
    					 JSONObject found = albums.getJSONObject(i);
    					 
    					 String foundAlbum = found.getString("name");
    					 System.out.println("track name above is:"+foundAlbum.toLowerCase(Locale.getDefault()));
    					 // The value is unused, but an entry without "url" throws here, outside
    					 // the inner try. That ends the loop for every remaining album.
    					 found.getString("url");
    					 String artistName = found.getString("artist");
    					 System.out.println("artist name above is:"+artistName.toLowerCase(Locale.getDefault()));
    					try { 
    						 // the last entry holds the largest image
    						 JSONArray images = found.getJSONArray("image");
    						 // An empty image array makes this index -1 and throws; the inner
    						 // catch skips only this album.
    						 JSONObject largest = images.getJSONObject(images.length() - 1);
    		                 String imageUrl = largest.getString("#text");
    		                 System.out.println("URL OF LARGE IMAGE:"+imageUrl);
    		                 // Only the first matching album is downloaded; later matches are
    		                 // ignored, but the loop still runs to the end.
    		                 if(counter == 0){
        						foundAlbum = foundAlbum.trim();
        						artistName = artistName.trim();
        						
        						// The prefix test is case-sensitive, but the exact test is not.
        						// For a requested "Thriller", "Thriller 25" and "THRILLER" match,
        						// but "thriller 25" does not.
        						if((foundAlbum.startsWith(album) || foundAlbum.equalsIgnoreCase(album)) && (artistName.equalsIgnoreCase(artist) || artistName.startsWith(artist))){
        							
        							
        							HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        			                connection.setDoInput(true);
        			                connection.connect();
        			                input = connection.getInputStream();
        			                // decodeStream yields null for undecodable data. showDialog
        			                // and counter are still set, so no later album is tried, and
        			                // onPostExecute shows the toast.
        			                myBitmap = BitmapFactory.decodeStream(input);
        			                input.close();
        			                connection.disconnect();
        							showDialog = true;
        							counter++;
        						}
    		                 }
    					} catch (Exception e) {
    		                    e.printStackTrace();
    		          		}
    					
    				 }

    			}
    			catch(JSONException e){
    				e.printStackTrace();
    			}
    			// Null unless a matching image was downloaded.
    			bitmap=myBitmap;
		}
	} catch (Exception e) {
		e.printStackTrace();
		// Any failure outside the inner handlers still returns whatever was downloaded before it.
		bitmap=myBitmap;
	}
	return bitmap;

	
}
 /**
 * Shows the album artwork found, or a "not found" message.
 * @param result Bitmap
 */
    protected void onPostExecute(Bitmap result) {
    	// If the user cancelled the progress dialog, it is no longer showing, and the result is
    	// silently dropped.
    	if (progDialog.isShowing()){
    		progDialog.dismiss();
    		// Both checks are needed, since showDialog can be true while decoding produced null.
    		if(showDialog && result != null){
    			showDialogWithArtwork(result,mActivity);
    		}
    		else{
    			Toast.makeText(mActivity,mActivity.getResources().getString(R.string.not_found),
						  Toast.LENGTH_SHORT).show();
    		}
    		
    		
    		
    	}
    	
    }
    

    

	/*******
		 * Method used to show dialog with an ImageView and Header text
		 * asks user - is this album artwork of this album.
		 * yes and then save artwork
		 *
		 *
		 */
		
			public Dialog showDialogWithArtwork(final Bitmap result,final Activity act) {
					
				   
					// The R.layout.artwork layout must contain an ImageView with id ivAlbumart, or
					// the cast and the calls below fail.
					View imageView = View.inflate(act,R.layout.artwork,null);
					ImageView image = (ImageView) imageView.findViewById(R.id.ivAlbumart);
					image.setImageResource(android.R.color.transparent);
			   
					image.setImageBitmap(result);
				    AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
					 
					
					alertDialog.setTitle(R.string.message);
					
				
				    alertDialog.setView(imageView);
					
				    alertDialog.setCancelable(true);
				    
				   
					// Setting Positive "Yes" Button
					alertDialog.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
			                     public void onClick(DialogInterface dialog,int id) {
			             	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			             	    	// Re-encodes the shown bitmap as JPEG at quality 100;
			             	    	// writeimage receives these bytes, not the originally
			             	    	// downloaded file.
			             	    	result.compress(Bitmap.CompressFormat.JPEG, 100, baos);      
			                    	 mActivity.writeimage(baos.toByteArray());
			                          
			                    
			                     }
			                 });
					
					// Setting Negative "No" Button
					alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			                     public void onClick(DialogInterface dialog,int id) {
			                         // Only closes the dialog; nothing is saved.
			                         dialog.cancel();
			                     }
			                 });
					
					// Showing Alert Message
					 AlertDialog dialog = alertDialog.create();
				     dialog.show();
					
					// onPostExecute ignores the returned dialog.
					return dialog;
			}



}
