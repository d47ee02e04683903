package com.mellario.songcutter.pro;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the tests: real audio files made by the machine's ffmpeg, their lengths told
 * to Robolectric's MediaPlayer and MediaMetadataRetriever, and waiting on the main looper while
 * the ffmpeg stand-in works.
 */
public final class AudioFixtures {

    private AudioFixtures() {
    }

    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** The app's own folder, where My Music and the library tab look. */
    public static File appFolder() {
        return new File(storage(), "media/audio/songcutter");
    }

    /** Every MediaPlayer data source gets its length from the file itself. */
    public static void installMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                String path = sourceString(source).replaceFirst("^file://", "");
                File file = new File(path);
                int ms = file.isFile() ? (int) Math.round(seconds(file) * 1000) : 1000;
                return new ShadowMediaPlayer.MediaInfo(ms, 0);
            }
        });
    }

    /** A sine tone of the given length, in the format its extension names. */
    public static File tone(File file, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, file.getPath());
        return register(file);
    }

    /** Tells MediaMetadataRetriever the length of a file the app or a test wrote. */
    public static File register(File file) {
        String ms = String.valueOf(Math.round(seconds(file) * 1000));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "tester");
        return file;
    }

    /** The file's length in seconds, as ffprobe reads it. */
    public static double seconds(File file) {
        try {
            String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                    file.getPath());
            return Double.parseDouble(out.trim());
        } catch (Exception e) {
            throw new AssertionError("ffprobe could not read " + file, e);
        }
    }

    /** Runs the main looper until done answers true. */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String sourceString(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(command[0] + " timed out", process.waitFor(60, TimeUnit.SECONDS));
        if (process.exitValue() != 0) {
            throw new IOException(command[0] + " failed: " + out);
        }
        return out;
    }
}
