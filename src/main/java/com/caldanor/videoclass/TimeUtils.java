/*
 * Integer division drops the sub-second part, and hours are not wrapped, so 90,000,000 ms gives
 * "25:00:00".
 */
package com.caldanor.videoclass;

import java.util.Locale;

/**
 * Formats a duration in milliseconds as HH:MM:SS. 3,725,000 ms gives "01:02:05".
 */
public class TimeUtils {
	public static String toFormattedTime(int milliseconds) {
		int seconds = milliseconds / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
