// Stand-in for the MyID3 library (org.cmc.music), backed by mp3agic.
package org.cmc.music.metadata;

/**
 * An embedded picture.
 */
public class ImageData {
    public final byte[] imageData;
    public final String mimeType;
    public final String description;
    public final int pictureType;

    public ImageData(byte[] imageData, String mimeType, String description, int pictureType) {
        this.imageData = imageData;
        this.mimeType = mimeType;
        this.description = description;
        this.pictureType = pictureType;
    }
}
