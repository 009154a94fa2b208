/*
 * Declares the callback that FfmpegController drives: any number of shellOut lines followed by one
 * processComplete, or a single processNotStartedCheck(false) when the binary cannot start.
 */
package com.caldanor.ffmpeg.videotomp3;

/**
 * Callback types for the ffmpeg process run by FfmpegController.
 */
public class ShellUtils {

    public interface ShellCallback {
        /**
         * One line of the process output (stdout and stderr merged).
         */
        void shellOut(String msg);

        void processComplete(int exitValue);

        /**
         * Called with false when the binary could not be started.
         */
        void processNotStartedCheck(boolean started);
    }
}
