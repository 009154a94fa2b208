// Stand-in for the MyID3 library (org.cmc.music), backed by mp3agic.
package org.cmc.music.metadata;

/**
 * The tags read from one file.
 */
public class MusicMetadataSet {
    private final MusicMetadata simplified;

    public MusicMetadataSet(MusicMetadata simplified) {
        this.simplified = simplified;
    }

    public IMusicMetadata getSimplified() {
        return simplified;
    }
}
