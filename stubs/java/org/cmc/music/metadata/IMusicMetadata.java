// Stand-in for the MyID3 library (org.cmc.music), backed by mp3agic.
package org.cmc.music.metadata;

/**
 * The simplified tag values of a file; callers cast it to MusicMetadata.
 */
public interface IMusicMetadata {
}
