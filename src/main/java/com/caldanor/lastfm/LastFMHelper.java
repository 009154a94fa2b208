/*
 * Builds an album.search GET request from the album name, reads the whole response body and
 * returns it as UTF-8 text. Any failure along the way, including a missing params[1], is caught
 * and turns into "".
 */
package com.caldanor.lastfm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches Last.fm album.search answers; address and key come from the system properties
 * "lastfm.url" and "lastfm.api_key".
 */
public class LastFMHelper {

    /**
     * @param params params[0] artist, params[1] album
     * @return the JSON body of the album.search answer, or "" when the service can't be reached
     */
    public static String downloadFromServer(String... params) {
        try {
            // Setting lastfm.url redirects the request, which Songs_listTest does with a local
            // stub server. URLEncoder turns spaces into '+', so "Quiet Engines" is sent as
            // "Quiet+Engines".
            String url = System.getProperty("lastfm.url", "https://ws.audioscrobbler.com/2.0/")
                    + "?method=album.search&album=" + URLEncoder.encode(params[1], "UTF-8")
                    + "&api_key=" + URLEncoder.encode(System.getProperty("lastfm.api_key", ""), "UTF-8")
                    + "&format=json";
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection throws here on an HTTP error status, so error answers also end up
            // as "".
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
