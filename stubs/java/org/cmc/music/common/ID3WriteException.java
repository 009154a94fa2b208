// Stand-in for the MyID3 library (org.cmc.music), backed by mp3agic.
package org.cmc.music.common;

/**
 * Thrown when a tag cannot be written.
 */
public class ID3WriteException extends Exception {

    public ID3WriteException(Throwable cause) {
        super(cause);
    }
}
