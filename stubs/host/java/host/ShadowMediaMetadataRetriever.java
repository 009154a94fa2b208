// Stand-in for the phone's media metadata reader, which in Robolectric knows nothing of real files.
package host;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's media metadata reader: reads the real file's ID3 tags with mp3agic
 * (ID3v2, else ID3v1). A file mp3agic cannot read gives null for every key and picture.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    private ID3v1 tag;

    @Implementation
    protected void setDataSource(String path) {
        try {
            Mp3File mp3 = new Mp3File(path);
            tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
        } catch (Exception e) {
            // An unreadable file only clears the tag here; Android's setDataSource throws
            // IllegalArgumentException instead.
            tag = null;
        }
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        setDataSource(uri.getPath());
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (tag == null) {
            return null;
        }
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_TITLE: return tag.getTitle();
            case MediaMetadataRetriever.METADATA_KEY_ALBUM: return tag.getAlbum();
            case MediaMetadataRetriever.METADATA_KEY_ARTIST: return tag.getArtist();
            case MediaMetadataRetriever.METADATA_KEY_GENRE: return tag.getGenreDescription();
            case MediaMetadataRetriever.METADATA_KEY_YEAR: return tag.getYear();
            // Other keys, such as duration, give null here but have values on Android.
            default: return null;
        }
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        return tag instanceof ID3v2 ? ((ID3v2) tag).getAlbumImage() : null;
    }
}
