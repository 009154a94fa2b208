/*
 * Hands file paths to the system media scanner so that new outputs get indexed; passing a null
 * listener means no completion notice comes back.
 */
package com.caldanor.ffmpeg.videotomp3;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Media helpers for the conversion screens.
 */
public class Utils {

    /**
     * Asks the media scanner to scan the given files.
     */
    public static void scanMedia(Context context, String[] paths, String[] mimeTypes) {
        MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
    }
}
