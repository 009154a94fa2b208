package com.caldanor.ffmpegnew;

/**
 * The ffmpeg instance that AppUtils holds for the running jobs.
 */
public class FFmpeg
{
}
