// Stand-in for the MyID3 library (org.cmc.music), backed by mp3agic.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads and writes the ID3v2 tags and front cover of MP3 files.
 */
public class MyID3 {

    /**
     * Returns the file's tags, or null when it is not an MP3 file.
     */
    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (UnsupportedTagException | InvalidDataException e) {
            return null;
        }
        MusicMetadata meta = new MusicMetadata(file.getName());
        if (mp3.hasId3v2Tag()) {
            AbstractID3v2Tag tag = (AbstractID3v2Tag) mp3.getId3v2Tag();
            meta.setArtist(tag.getArtist());
            meta.setAlbum(tag.getAlbum());
            meta.setSongTitle(tag.getTitle());
            meta.setGenre(tag.getGenreDescription());
            meta.setYear(tag.getYear());
            if (tag.getAlbumImage() != null) {
                Vector<ImageData> pictures = new Vector<>();
                pictures.add(new ImageData(tag.getAlbumImage(), tag.getAlbumImageMimeType(), "", 3));
                meta.setPictureList(pictures);
            }
        }
        return new MusicMetadataSet(meta);
    }

    /**
     * Writes into src the values that meta has set (an empty text removes that tag) and the
     * first picture as the front cover, keeping the other tags. A genre that is not an ID3v1
     * genre name can only be written into an ID3v2.4 tag.
     */
    public void update(File src, MusicMetadataSet set, MusicMetadata meta)
            throws IOException, ID3WriteException {
        File tmp = new File(src.getPath() + ".tmp");
        try {
            Mp3File mp3 = new Mp3File(src);
            AbstractID3v2Tag tag = mp3.hasId3v2Tag() ? (AbstractID3v2Tag) mp3.getId3v2Tag() : new ID3v24Tag();
            if (meta.getArtist() != null) {
                tag.clearFrameSet(AbstractID3v2Tag.ID_ARTIST);
                tag.setArtist(meta.getArtist());
            }
            if (meta.getAlbum() != null) {
                tag.clearFrameSet(AbstractID3v2Tag.ID_ALBUM);
                tag.setAlbum(meta.getAlbum());
            }
            if (meta.getSongTitle() != null) {
                tag.clearFrameSet(AbstractID3v2Tag.ID_TITLE);
                tag.setTitle(meta.getSongTitle());
            }
            if (meta.getGenre() != null) {
                tag.clearFrameSet(AbstractID3v2Tag.ID_GENRE);
                if (!meta.getGenre().isEmpty()) {
                    tag.setGenreDescription(meta.getGenre());
                }
            }
            if (meta.getYear() != null) {
                tag.clearFrameSet(AbstractID3v2Tag.ID_YEAR);
                tag.setYear(meta.getYear());
            }
            if (meta.getPictureList() != null && !meta.getPictureList().isEmpty()) {
                ImageData image = meta.getPictureList().get(0);
                String mime = image.mimeType;
                if (mime == null || mime.isEmpty()) {
                    mime = image.imageData[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
                }
                tag.setAlbumImage(image.imageData, mime, (byte) 3, image.description);
            }
            mp3.setId3v2Tag(tag);
            // mp3agic cannot save over the file it reads from.
            mp3.save(tmp.getPath());
        } catch (UnsupportedTagException | InvalidDataException | NotSupportedException
                | IllegalArgumentException e) {
            throw new ID3WriteException(e);
        }
        if (!tmp.renameTo(src)) {
            throw new IOException("Cannot replace " + src);
        }
    }
}
