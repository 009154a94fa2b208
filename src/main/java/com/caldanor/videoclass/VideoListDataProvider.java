/*
 * A mutable row holder with no logic. Every field starts null and is filled only by its setter.
 * All values are kept as display strings, so size and duration arrive already formatted and
 * nothing here parses or checks them.
 */
package com.caldanor.videoclass;

/**
 * One row of VideoList: a video file's name, path, size label, duration text and extension.
 */
public class VideoListDataProvider {
    private String videoName, videoPath, videoSize, videoDuration, videoExtension;

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoExtension() {
        return videoExtension;
    }

    public void setVideoExtension(String videoExtension) {
        this.videoExtension = videoExtension;
    }
}
