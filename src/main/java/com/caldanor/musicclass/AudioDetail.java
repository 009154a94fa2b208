/*
 * Holds one song row's values. The name and size label are fixed at construction, while the cover
 * bitmap is the only settable field, so a placeholder can be replaced after the row exists.
 */
package com.caldanor.musicclass;

import android.graphics.Bitmap;

/**
 * One extracted song of Songs_list: its file name, size label and cover, which Thumbloader sets
 * later.
 */
public class AudioDetail {
    private String file_name;
    private String size;
    private Bitmap thumb;

    public AudioDetail(String file_name, String size, Bitmap thumb) {
        this.file_name = file_name;
        this.size = size;
        this.thumb = thumb;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getSize() {
        return size;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }
}
