/*
 * Holds fade-in and fade-out settings: two flags that start off, and two durations that stay 0
 * until configureForLength sets them from a total length.
 */
package com.mellario.songcutter.pro;

/**
 * 音频渐入渐出的配置
 */
public class FadeConfigure {
    private static final String TAG = FadeConfigure.class.getName();

    private long fadeInDuration;
    private long fadeOutDuration;
    private boolean fadeInEnabled = false;
    private boolean fadeOutEnabled = false;

    public long getFadeInDuration() {
        return fadeInDuration;
    }

    /**
     * 配置音频渐亮渐暗的行为
     *
     * @param duration 音频的总时间
     */
    public void configureForLength(long duration) {
        // This only switches fades off; above 5000 the flags keep their values, and the steps
        // below run either way.
        if (duration <= 5000) {
            fadeInEnabled = false;
            fadeOutEnabled = false;
        }
        // For example, 15000 gives 1000 each way and 15001 gives 3000.
        if (duration <= 15000) {
            fadeInDuration = 1000;
            fadeOutDuration = 1000;
        } else {
            fadeInDuration = 3000;
            fadeOutDuration = 3000;
        }
    }

    public void setFadeInEnabled(boolean fadeInEnabled) {
        this.fadeInEnabled = fadeInEnabled;
    }

    public long getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setFadeOutEnabled(boolean fadeOutEnabled) {
        this.fadeOutEnabled = fadeOutEnabled;
    }

    public boolean isFadeInEnabled() {
        return fadeInEnabled;
    }

    public boolean isFadeOutEnabled() {
        return fadeOutEnabled;
    }
}
