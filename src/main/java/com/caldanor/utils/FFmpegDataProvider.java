/*
 * Pairs a cancel-list key with the task it stops. Both are fixed at construction, so finding the
 * key gives the exact task to cancel.
 */
package com.caldanor.utils;

import com.caldanor.ffmpegnew.FFmpegExecuteAsyncTask;

/**
 * An entry of AppUtils' cancel list: the key, the output file name, "_" and the job's notification
 * id (e.g. "song.mp3_7"), and its task.
 */
public class FFmpegDataProvider {
    private String key;
    private FFmpegExecuteAsyncTask task;

    public FFmpegDataProvider(String key, FFmpegExecuteAsyncTask task) {
        this.key = key;
        this.task = task;
    }

    public String getKey() {
        return key;
    }

    public FFmpegExecuteAsyncTask getTask() {
        return task;
    }
}
