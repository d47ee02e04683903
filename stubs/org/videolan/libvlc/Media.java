// Stand-in for libVLC's Media (the served AAR needs native libraries): a media file by path, with
// its length read through MediaMetadataRetriever (-1 when unknown) for the MediaPlayer stand-in.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;

public class Media {
    final String path;
    final long length;

    public Media(LibVLC libVLC, String path) {
        this.path = path;
        this.length = readLength(path);
    }

    /** The caller's hold ends; the stand-in holds no native memory, so there is nothing to free. */
    public void release() {
    }

    boolean isReadable() {
        return new File(path).canRead();
    }

    private static long readLength(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : -1;
        } catch (RuntimeException e) {
            Log.w("Media", "no length for " + path, e);
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
