/*
 * Builds an ffmpeg command line for audio extraction, runs it as a child process with stderr
 * merged into stdout, and passes each output line to a ShellCallback until the process ends.
 * extractAudio blocks the calling thread for the whole conversion. The running Process is kept in
 * a static field, so every call overwrites it and only the latest conversion can be reached
 * through it.
 */
package com.caldanor.ffmpeg.videotomp3;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg binary that Mp3Extracter copies from the "ffmpeg_arm1" asset into the private
 * "users" directory.
 */
public class FfmpegController {
    /**
     * The running conversion, so that it can be cancelled with destroy().
     */
    public static Process process;
    private final File ffmpegBin;

    public FfmpegController(Context context) {
        // The constructor copies nothing; it only fixes the path. If the binary is not there yet,
        // setExecutable does nothing and the later start fails.
        ffmpegBin = new File(context.getDir("users", Context.MODE_PRIVATE), "ffmpeg_arm1");
        ffmpegBin.setExecutable(true);
    }

    /**
     * Extracts the audio of in into out: MP3 with a "CBR" bitrate (-b:a) or a VBR quality
     * (-q:a), or AAC when bitRateType and bitrate are both null. Every output line goes to
     * sc.shellOut and the exit value to sc.processComplete.
     */
    public void extractAudio(File in, File out, String bitRateType, String bitrate,
                             ShellUtils.ShellCallback sc) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                ffmpegBin.getAbsolutePath(), "-i", in.getAbsolutePath(), "-vn"));
        // Only both values null selects AAC. Otherwise "CBR" with "192k" gives "-c:a libmp3lame
        // -b:a 192k", and any other type, such as "VBR" with "2", gives "-q:a 2".
        if (bitRateType == null && bitrate == null) {
            cmd.addAll(Arrays.asList("-c:a", "aac"));
        } else {
            cmd.addAll(Arrays.asList("-c:a", "libmp3lame",
                    "CBR".equals(bitRateType) ? "-b:a" : "-q:a", bitrate));
        }
        // The output path is appended last, after all options, because ffmpeg takes the trailing
        // file as the output.
        cmd.add(out.getAbsolutePath());
        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            // A failed start reports false and returns before processComplete, so the callback
            // gets one of the two ends and never both.
            sc.processNotStartedCheck(false);
            return;
        }
        // readLine also splits on the \r that ends ffmpeg's progress lines.
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // readLine returns null once ffmpeg closes its output, normally when it exits. waitFor
        // then only collects the exit value.
        while ((line = reader.readLine()) != null) {
            sc.shellOut(line);
        }
        sc.processComplete(process.waitFor());
    }
}
