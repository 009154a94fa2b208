/*
 * Asks the system media scanner to index one file with a given MIME type. The constructor
 * connects, the connected callback submits the scan, and completion disconnects. Constructing the
 * object is all a caller needs to do.
 */
package com.caldanor.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MyMediaScanner implements
        MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mConn;
    private String mfilename;
    private String mmimetype;

    public MyMediaScanner(Context c, File f_name,String mime) {
        mfilename = f_name.getAbsolutePath();
        mmimetype = mime;

        mConn = new MediaScannerConnection(c, this);
        mConn.connect();

    }

    @Override
    public void onMediaScannerConnected() {
        mConn.scanFile(mfilename, mmimetype);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mConn.disconnect();

    }
}
