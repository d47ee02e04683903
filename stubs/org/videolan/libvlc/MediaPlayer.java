// Stand-in for libVLC's MediaPlayer (the served AAR plays through native libraries, which cannot
// run here). It is a clock-driven player without sound: play() reports Playing, the time runs from
// the last setTime at the set rate by SystemClock.elapsedRealtime(), and EndReached is reported
// when it passes the media's length. Events arrive on the main looper.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class MediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayer.this) {
                scheduleEnd();
            }
        }
    };
    private Media media;
    private EventListener listener;
    private boolean playing;
    private boolean released;
    /** Media time (ms) at clockBase. */
    private long timeBase;
    /** elapsedRealtime (ms) when timeBase was taken. */
    private long clockBase;
    private float rate = 1f;

    public MediaPlayer(LibVLC libVLC) {
    }

    public synchronized void setMedia(Media media) {
        playing = false;
        handler.removeCallbacks(endCheck);
        this.media = media;
        timeBase = 0;
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public synchronized void play() {
        if (released || media == null || playing) {
            return;
        }
        if (!media.isReadable()) {
            post(Event.EncounteredError);
            return;
        }
        if (media.length > 0 && timeBase >= media.length) {
            timeBase = 0;
        }
        clockBase = SystemClock.elapsedRealtime();
        playing = true;
        post(Event.Playing);
        scheduleEnd();
    }

    public synchronized void stop() {
        playing = false;
        timeBase = 0;
        handler.removeCallbacks(endCheck);
    }

    public synchronized void release() {
        stop();
        released = true;
        listener = null;
    }

    public synchronized boolean isPlaying() {
        currentTime();
        return playing;
    }

    public synchronized long getTime() {
        return currentTime();
    }

    public synchronized void setTime(long time) {
        if (media != null && media.length > 0) {
            time = Math.min(time, media.length);
        }
        timeBase = Math.max(time, 0);
        clockBase = SystemClock.elapsedRealtime();
        scheduleEnd();
    }

    public synchronized void setRate(float rate) {
        timeBase = currentTime();
        clockBase = SystemClock.elapsedRealtime();
        this.rate = rate;
        scheduleEnd();
    }

    /** No sound here, so the volume is not kept. */
    public synchronized void setVolume(int volume) {
    }

    /** The play time now; reaching the media's length ends playback and reports EndReached. */
    private long currentTime() {
        if (!playing) {
            return timeBase;
        }
        long time = timeBase + (long) ((SystemClock.elapsedRealtime() - clockBase) * rate);
        if (media.length > 0 && time >= media.length) {
            playing = false;
            timeBase = media.length;
            handler.removeCallbacks(endCheck);
            post(Event.EndReached);
            return timeBase;
        }
        return time;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        long time = currentTime();
        if (playing && media.length > 0 && rate > 0) {
            handler.postDelayed(endCheck, (long) Math.ceil((media.length - time) / rate) + 1);
        }
    }

    private void post(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener current;
                synchronized (MediaPlayer.this) {
                    current = released ? null : listener;
                }
                if (current != null) {
                    current.onEvent(new Event(type));
                }
            }
        });
    }

    public static class Event {
        public static final int Playing = 1;
        public static final int EndReached = 2;
        public static final int EncounteredError = 3;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }
}
