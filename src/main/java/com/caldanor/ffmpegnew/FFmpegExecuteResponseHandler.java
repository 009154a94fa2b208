/*
 * FFmpegExecuteAsyncTask passes the output path to onSuccess and onFinish, and an exit-value text
 * plus both paths to onFailure.
 */
package com.caldanor.ffmpegnew;

/**
 * Callbacks of one ffmpeg run: start, each output line, success or failure, and the end.
 */
public interface FFmpegExecuteResponseHandler
{
    void onSuccess(String message);

    void onProgress(String message, String filePath);

    void onFailure(String message, String filePath, String inputfilePath);

    void onStart();

    void onFinish(String Message);
}
