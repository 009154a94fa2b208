/*
 * An Application subclass acting as a process-wide holder for conversion state: the notification
 * manager, the FFmpeg instance, a map of tasks by string key, and the cancel list that
 * NotificationCancelReceiver scans. It installs MultiDex when the base context is attached and
 * creates the static album list in onCreate. Every field is a plain set/get with no
 * synchronization, so readers see whatever was last set.
 */
package com.caldanor.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.caldanor.ffmpegnew.FFmpeg;
import com.caldanor.ffmpegnew.FFmpegExecuteAsyncTask;
import com.caldanor.videoclass.VideoAlbumClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppUtils extends Application {
    public static final String CANCEL_ACTION="CANCEL_ACTION";
    public NotificationManager notificationManager;
    public FFmpeg ffmpeg;
    public HashMap<String,FFmpegExecuteAsyncTask> ffmpegMap;
    public List<FFmpegDataProvider> cancelList;
    /**
     * NotificationCancelReceiver sets this to true when the user cancels. Nothing in this class
     * resets it.
     */
    public static boolean USER_CANCEL_TASK=false;
    public List<FFmpegDataProvider> getCancelList() {
        return cancelList;
    }

    public void setCancelList(List<FFmpegDataProvider> cancelList) {
        // cancelList must be non-null, because size() is called on it before the assignment.
        System.out.println("Notification : " + "cancelList size aapcontext : " + cancelList.size());
        this.cancelList = cancelList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // albumList is static but is only created here, so getVideoAlblist returns null if it is
        // called before the application's onCreate.
        albumList=new ArrayList<VideoAlbumClass>();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    static ArrayList<VideoAlbumClass> albumList;

    public static ArrayList<VideoAlbumClass> getVideoAlblist() {
        return albumList;
    }

    public void setFFmpegInstance(FFmpeg ffmpeg)
    {
        this.ffmpeg = ffmpeg;
    }

    public FFmpeg getFFmpegInstance()
    {
        return this.ffmpeg;
    }

    public void setNotificationManager(
            NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public NotificationManager getNotificationManager(){
        return notificationManager;
    }

    public void setFfmpegMap(
            HashMap<String, FFmpegExecuteAsyncTask> ffmpegMap) {
        // ffmpegMap must be non-null, because size() is called on it before it is stored.
        System.out.println("Notification : " + "ffmpegMap size aapcontext : " + ffmpegMap.size());
        this.ffmpegMap = ffmpegMap;
    }

    public HashMap<String, FFmpegExecuteAsyncTask> getFfmpegMap() {
        return ffmpegMap;
    }

}
