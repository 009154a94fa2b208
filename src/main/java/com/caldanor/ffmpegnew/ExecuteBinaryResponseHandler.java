/*
 * Gives each callback of FFmpegExecuteResponseHandler an empty body, so a subclass can override
 * only the callbacks it needs.
 */
package com.caldanor.ffmpegnew;

public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler
{
    public void onSuccess(String message) { }

    public void onProgress(String message, String filePath) { }

    public void onFailure(String message, String filePath, String inputfilePath) { }

    public void onStart() { }

    public void onFinish(String Message) { }
}
