/*
 * Runs one ffmpeg command as an AsyncTask. The handler gets onStart, then one onProgress per
 * output line, then onSuccess or onFailure, and finally onFinish. The process runs in
 * doInBackground while a separate thread forwards its merged output through publishProgress. The
 * background thread waits for the exit value, which onPostExecute turns into success only when it
 * is 0. A failed start is returned as -1, like a failure.
 */
package com.caldanor.ffmpegnew;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one ffmpeg command line with the binary that the conversion copies into the "users"
 * directory, and reports to the handler. cancel(true) interrupts the wait, which ends the process.
 */
public class FFmpegExecuteAsyncTask extends AsyncTask<Void, String, Integer>
{
    private final List<String> command = new ArrayList<String>();
    private final String filePath;
    private final String inputfilePath;
    private final FFmpegExecuteResponseHandler handler;

    public FFmpegExecuteAsyncTask(Context context, String[] cmd, String filePath, String inputfilePath,
                                  FFmpegExecuteResponseHandler handler)
    {
        // The binary path always goes first, so cmd holds only the arguments, and doInBackground
        // relies on command.get(0) being the binary.
        command.add(new File(context.getDir("users", Context.MODE_PRIVATE), "ffmpeg_arm1").getAbsolutePath());
        command.addAll(Arrays.asList(cmd));
        this.filePath = filePath;
        this.inputfilePath = inputfilePath;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute()
    {
        handler.onStart();
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        Process process;
        try {
            new File(command.get(0)).setExecutable(true);
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            return -1;
        }
        final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // The output is read on a separate thread so this thread can sit in waitFor, which is
        // where cancel(true)'s interrupt arrives.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        publishProgress(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute. This -1
            // therefore never reaches the handler, and neither onFailure nor onFinish runs.
            process.destroy();
            return -1;
        }
    }

    @Override
    protected void onProgressUpdate(String... lines)
    {
        // Each publishProgress call passes exactly one line, so lines[0] is the whole update.
        handler.onProgress(lines[0], filePath);
    }

    @Override
    protected void onPostExecute(Integer exitValue)
    {
        // For example, exit 0 gives onSuccess(filePath); exit 1 gives onFailure("ffmpeg exited
        // with 1", filePath, inputfilePath). Either way onFinish(filePath) follows.
        if (exitValue == 0) {
            handler.onSuccess(filePath);
        } else {
            handler.onFailure("ffmpeg exited with " + exitValue, filePath, inputfilePath);
        }
        handler.onFinish(filePath);
    }
}
