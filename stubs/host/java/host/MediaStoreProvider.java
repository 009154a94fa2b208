// Stand-in for the phone's media store, which Robolectric lacks.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the phone's media store (the "media" authority): lists the videos found under
 * external storage. Answers the whole video list, one video by its content uri, or
 * "_data = ?"; the thumbnail table is always empty. Videos in the storage root have no bucket.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATE_TAKEN,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        String videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
        if (!uri.toString().startsWith(videos)) {
            return cursor;
        }
        // Ids are positions in the sorted file list, so adding a video renumbers the rest, unlike
        // the real media store, whose ids stay fixed.
        long id = uri.toString().equals(videos) ? 0 : ContentUris.parseId(uri);
        List<File> files = new ArrayList<File>();
        findVideos(Environment.getExternalStorageDirectory(), files);
        Collections.sort(files);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // The selection is not parsed: any selection is treated as "_data = ?" with the first
            // argument, and sortOrder is ignored, where the real provider applies both as SQL.
            if ((id != 0 && id != i + 1)
                    || (selection != null && !file.getAbsolutePath().equals(selectionArgs[0]))) {
                continue;
            }
            String[] columns = cursor.getColumnNames();
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = value(columns[c], file, i + 1);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, File file, int id) {
        String name = file.getName();
        switch (column) {
            case MediaStore.Video.Media._ID: return id;
            case MediaStore.Video.Media.DATA: return file.getAbsolutePath();
            case MediaStore.Video.Media.BUCKET_DISPLAY_NAME: return bucket(file.getParentFile());
            case MediaStore.Video.VideoColumns.DATE_TAKEN: return file.lastModified();
            case MediaStore.Video.Media.DISPLAY_NAME: return name;
            case MediaStore.Video.Media.TITLE: return name.substring(0, name.lastIndexOf('.'));
            case MediaStore.Video.Media.SIZE: return file.length();
            case MediaStore.Video.Media.DURATION: return duration(file);
            default: return null;
        }
    }

    /** The folder's name; none for the storage root, as the phone's media store gives. */
    private static String bucket(File folder) {
        return folder.equals(Environment.getExternalStorageDirectory()) ? null : folder.getName();
    }

    private static void findVideos(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                findVideos(f, out);
            } else if (f.getName().contains(".")) {
                String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (mime != null && mime.startsWith("video/")) {
                    out.add(f);
                }
            }
        }
    }

    /** Milliseconds from ffprobe, or null when it cannot tell. */
    private static Long duration(File file) {
        try {
            Process p = new ProcessBuilder(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                    "format=duration", "-of", "csv=p=0", file.getAbsolutePath())).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return (long) (Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null where the real media store gives a video MIME type; inserts, deletes and
        // updates below change nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
