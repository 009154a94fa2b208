/*
 * A plain holder with no logic. Setters store the given list references and getters return those
 * same lists, so editing a returned list changes the album's own data. Every field stays null
 * until its setter runs.
 */
package com.caldanor.videoclass;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One video album (a MediaStore bucket): its name, its cover and eight parallel lists, where index
 * i in every list describes the same video.
 */
public class VideoAlbumClass {
	/**
	 * getAlbumName returns null until setAlbumName is called.
	 */
	private String albumName;
	private Bitmap bitMap;
	/**
	 * Nothing here checks that the eight lists have equal sizes. Keeping index i aligned across
	 * all of them is up to whoever fills them; a shorter list makes index lookups on it fail.
	 */
	private ArrayList<String> videopathList;
	private ArrayList<Bitmap> video_bitmap_list;
	private ArrayList<String> video_name_list;
	private ArrayList<String> video_size_list;
	private ArrayList<String> video_dur_list;
	private ArrayList<String> video_name_only_list;
	private ArrayList<Integer> video_id_list;
	private ArrayList<Integer> video_duration1_list;

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setBitMap(Bitmap bitMap) {
		this.bitMap = bitMap;
	}

	public ArrayList<String> getVideopathList() {
		return videopathList;
	}

	/**
	 * The list is stored, not copied, so adding a video later means adding to every parallel list
	 * in the same order.
	 */
	public void setVideopathList(ArrayList<String> videopathList) {
		this.videopathList = videopathList;
	}

	public ArrayList<Bitmap> getVideo_bitmap_list() {
		return video_bitmap_list;
	}

	public void setVideo_bitmap_list(ArrayList<Bitmap> video_bitmap_list) {
		this.video_bitmap_list = video_bitmap_list;
	}

	public ArrayList<String> getVideo_name_list() {
		return video_name_list;
	}

	public void setVideo_name_list(ArrayList<String> video_name_list) {
		this.video_name_list = video_name_list;
	}

	public ArrayList<String> getVideo_size_list() {
		return video_size_list;
	}

	public void setVideo_size_list(ArrayList<String> video_size_list) {
		this.video_size_list = video_size_list;
	}

	public ArrayList<String> getVideo_dur_list() {
		return video_dur_list;
	}

	public void setVideo_dur_list(ArrayList<String> video_dur_list) {
		this.video_dur_list = video_dur_list;
	}

	public ArrayList<String> getVideo_name_only_list() {
		return video_name_only_list;
	}

	public void setVideo_name_only_list(ArrayList<String> video_name_only_list) {
		this.video_name_only_list = video_name_only_list;
	}

	public ArrayList<Integer> getVideo_id_list() {
		return video_id_list;
	}

	public void setVideo_id_list(ArrayList<Integer> video_id_list) {
		this.video_id_list = video_id_list;
	}

	public ArrayList<Integer> getVideo_duration1_list() {
		return video_duration1_list;
	}

	public void setVideo_duration1_list(ArrayList<Integer> video_duration1_list) {
		this.video_duration1_list = video_duration1_list;
	}
}
