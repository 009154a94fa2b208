/*
 * Handles the cancel action from a conversion notification. It reads the notification id, output
 * path and file name from the extras, marks a user cancel in AppUtils, cancels the first
 * cancel-list task whose key ends in "_" plus the id, and removes the notification. The partial
 * output file is deleted only if it lies inside the configured output folder. Other actions, and
 * intents without extras, are ignored.
 */
package com.caldanor.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;

import com.caldanor.ffmpegnew.FFmpeg;
import com.caldanor.ffmpegnew.FFmpegExecuteAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class NotificationCancelReceiver extends BroadcastReceiver {
    public NotificationManager notificationManager;
    public FFmpeg ffmpeg;
    AppUtils app;
    public FFmpegExecuteAsyncTask task;
    public List<FFmpegDataProvider> cancelList;
    public HashMap<String,FFmpegExecuteAsyncTask> ffmpegMap;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(AppUtils.CANCEL_ACTION.equals(action)){
            app= (AppUtils)context.getApplicationContext();
            Bundle bundle= intent.getExtras();
            if(bundle!=null) {
                // getInt returns 0 when the key is missing, so an absent id matches keys ending in
                // "_0".
                int id = bundle.getInt("notification_id");
                String outputpath=bundle.getString("outputpath");
                String fileName=bundle.getString("fileName");
                System.out.println("Notification : "+id);
                System.out.println("Notification : "+fileName);
                if(app!=null){
                    // The flag is set before any task is looked up, so it becomes true even when
                    // no key matches.
                    AppUtils.USER_CANCEL_TASK=true;
                    cancelList = app.getCancelList();
                    if(cancelList!=null){
                        for(int i = 0;i<cancelList.size();i++){
                            String key = cancelList.get(i).getKey();
                            System.out.println("Notification : cancelList key - "+key);
                            System.out.println("Notification : bundle key - "+fileName);
                            // The entry whose key ends with "_" and the id wins, so id 3 does not
                            // match a key ending "_13".
                            if(key.endsWith("_"+id)){
                                task = cancelList.get(i).getTask();
                                if(task!=null){
                                    System.out.println(fileName+"Canceled Task");
                                    task.cancel(true);
                                    // The loop stops at the first matching key whether or not its
                                    // task is null. Later entries with the same suffix are never
                                    // checked.
                                    break;
                                }else{
                                    System.out.println("Notification : cancel task null");
                                    break;
                                }
                            }
                        }
                    }
                    notificationManager = app.getNotificationManager();
                    if(notificationManager!=null){
                        notificationManager.cancel(id);
                    }

                    File file = new File(outputpath);
                    // The result of delete() is ignored. A file that is missing or lies outside
                    // the folder is left alone.
                    if(file.exists() && isInOutputFolder(context, file))
                    file.delete();


                }
            }
        }
    }

    /**
     * Both paths are made canonical, so "." and ".." segments and symbolic links are resolved
     * before comparing. The separator is appended so that a sibling folder such as "Vid2Mp3Old"
     * does not match the base "Vid2Mp3". For example, base /storage/emulated/0/Vid2Mp3 with target
     * /storage/emulated/0/Vid2Mp3/a.mp3 gives true, while a target equal to the base itself gives
     * false. An IOException returns false, so nothing is deleted.
     */
    private static boolean isInOutputFolder(Context context, File file) {
        SharedPreferences sh = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // This default must stay equal to the one PrefActivity shows, and the name is trimmed as
        // the conversion trims it, or the check tests a different folder.
        String folder = sh.getString("path", "Vid2Mp3").trim();
        try {
            String base = new File(Environment.getExternalStorageDirectory(), folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


}
