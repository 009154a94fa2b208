package com.caldanor.lastfm;

/** One track found on Last.fm (element type of LastFMWebAPITask's track list). */
public class TrackData {
}
