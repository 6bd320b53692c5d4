/*
 * Reads a media file's duration through MediaMetadataRetriever and returns it in whole seconds,
 * always releasing the retriever afterwards.
 */
package utils;

import android.media.MediaMetadataRetriever;

import bind.convert.Convert;

public class MediaUtils {
    /**
     *
     * @param path video file or audio file
     * @return duration of second
     */
    public static long getAudioDurationSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is milliseconds as text; integer division truncates, so "2500" gives 2,
            // and 0L is handed to Convert.toLongOr as the fallback.
            return Convert.toLongOr(value, 0L) / 1000L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
