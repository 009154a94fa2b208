/*
 * Backs a list view of audio entries, with each row showing a thumbnail or a fallback icon, the
 * file name, and a line with the size and extension. The constructor copies the incoming list into
 * the search set and configures the shared image loader singleton with default display options.
 * filter() refills the shown list in place from the search set and tells the adapter to redraw.
 * getView() always reads from the shown list, so it sees each filter result at once.
 */
package com.caldanor.musicclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.videotomp3.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Two lists are kept. audio_detail is the list shown, and it is the same list given to super, so
 * changing it in place changes what ArrayAdapter serves. allAudio is the full set that filter()
 * searches.
 */
public class StableArrayAdapter extends ArrayAdapter<AudioDetail> {
    Context context;
    private int layoutId;
    ArrayList<AudioDetail> audio_detail;
    private ImageLoaderConfiguration config;
    private ImageLoader imageLoader;
    ArrayList<AudioDetail> allAudio;
    
    public StableArrayAdapter(Context con, int resource, ArrayList<AudioDetail> song) {
        super(con, resource, song);
        context = con;
        layoutId = resource;
        audio_detail = song;
        allAudio = new ArrayList<AudioDetail>();
        allAudio.addAll(audio_detail);
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        // The display options turn off memory caching, use a fade of zero length, reset the view
        // before each load, downsample by powers of two, and show the launcher icon for an empty
        // URI or a failed load.
        final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).displayer(new FadeInBitmapDisplayer(0)).resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageForEmptyUri(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher).build();
        config = new ImageLoaderConfiguration.Builder(con).defaultDisplayImageOptions(displayOptions).build();
        // init applies these options as defaults on the shared loader, which is the same instance
        // every other caller of getInstance gets.
        imageLoader.init(config);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        rowView = convertView;
        ViewHolder holder;
        // A null convertView means there is no recycled row. One is inflated, and its three child
        // views are cached in a ViewHolder tag, so later reuse of the row skips findViewById.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            rowView = inflater.inflate(layoutId, null);

            holder.mName = (TextView) rowView.findViewById(R.id.name);
            holder.size = (TextView) rowView.findViewById(R.id.size);
            holder.imv = (ImageView) rowView.findViewById(R.id.imageView1);

            rowView.setTag(holder);

        }
        else{
            holder=(ViewHolder)rowView.getTag();
        }
        // The fallback icon is set explicitly because a recycled row would otherwise keep the
        // previous row's bitmap.
        Bitmap bmp = audio_detail.get(position).getThumb();
        if (bmp != null){
            holder.imv.setImageBitmap(bmp);
        }
        else {
            holder.imv.setImageResource(R.mipmap.music);
        }
        holder.mName.setText(audio_detail.get(position).getFile_name());
        // The extension is whatever follows the last dot. For example, "song.mp3" splits into
        // ["song","mp3"] and gives "mp3". A name with no dot gives the whole name.
        String[] nameParts= audio_detail.get(position).getFile_name().split("\\.");
        String extension=nameParts[nameParts.length-1];
        // The row reads as the size_type2 string, a space, getSize(), " | ", and the extension.
        holder.size.setText(context.getResources().getString(R.string.size_type2) +" "+ audio_detail.get(position).getSize() + " | " +extension);

        return rowView;
    }


    // Filters the list by file name, ignoring case
    public void filter(String charText) {
        // The query and each file name are lowercased with the same default locale, so contains()
        // compares like with like.
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing here also empties what ArrayAdapter serves. allAudio is untouched, so the full
        // set can always be restored.
        audio_detail.clear();
        if (charText.length() == 0) {
            // An empty query restores every entry in its original order.
            audio_detail.addAll(allAudio);
        }
        else
        {
            for (int i = 0; i< allAudio.size(); i++)
            {
                String name = allAudio.get(i).getFile_name();
                // For example, the query "Mp3" becomes "mp3" and matches "Track.MP3".
                if (name.toLowerCase(Locale.getDefault()).contains(charText))
                {
                    audio_detail.add(allAudio.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }
    public static class ViewHolder
    {
        TextView mName,size;
        ImageView imv;
    }
}
