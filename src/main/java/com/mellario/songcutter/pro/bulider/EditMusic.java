/*
 * Cuts an audio file with ffmpeg in three chained runs: CLIP copies the chosen range into a
 * clipTmpe file, VOICE applies volume and optional fades into an outVoice file, and SPEED applies
 * the tempo change into outputPath. A Builder gathers the settings, setExecuteListener registers
 * the callbacks, and execute starts the CLIP run. Each run's onFinish starts the next run only
 * when that run succeeded and nothing was cancelled. The cancelled flag and currentValue are
 * shared between cancel and the handlers. Every failure or cancel deletes both temporary files and
 * the output, and the listener's isLastVoice is true only for the SPEED run, so that onSuccess
 * marks the whole job done.
 */
package com.mellario.songcutter.pro.bulider;

import android.app.Activity;
import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.mellario.songcutter.pro.FadeConfigure;
import com.mellario.songcutter.pro.util.FileUtil;

import java.io.File;
import java.util.Locale;

/**
 * 用 ffmpeg 分三步剪辑音乐：先裁剪到 clipTmpe，再调整音量和淡入淡出到 outVoice，最后调整音速到输出路径。
 * 中间文件放在 FileUtil.getDirectory() 中，后缀与输出文件相同。
 */
public class EditMusic {

    /**
     * 当前执行的步骤
     */
    public enum EditMusicValue {
        /**
         * The runs happen in the order CLIP, VOICE, SPEED, and SPEED is the only value for which
         * the listener's isLastVoice is true.
         */
        CLIP, VOICE, SPEED
    }

    /**
     * Each callback can fire once per run, so onProgress and onSuccess can arrive up to three
     * times in one job. onCancel and onFailure report whether SPEED was the run in progress.
     */
    public interface ExecuteListener {
        void onStart();

        /**
         * @param message     ffmpeg 输出的一行
         * @param value       当前步骤
         * @param isLastVoice 是否是最后一步
         */
        void onProgress(String message, EditMusicValue value, boolean isLastVoice);

        void onSuccess(String message, boolean isLastVoice);

        void onCancel(boolean isLastVoice);

        void onFailure(String message, boolean isLastVoice);
    }

    private Context context;
    private String inputPath;
    private String outputPath;
    private float startTime; // 秒
    private float duration; // 毫秒
    private int volume = 100; // 百分比
    private FadeConfigure effect;
    private float speed = 1.0f;

    private FFmpeg ffmpeg;
    private ExecuteListener executeListener;
    /**
     * Updated at the start of every run; cancel reads it to tell the listener whether SPEED was
     * running.
     */
    private EditMusicValue currentValue = EditMusicValue.CLIP;
    /**
     * Set by cancel and cleared by execute; while it is true, the handlers forward nothing and
     * start no further run.
     */
    private boolean cancelled = false;

    private EditMusic(Builder builder) {
        context = builder.context;
        inputPath = builder.inputPath;
        outputPath = builder.outputPath;
        startTime = builder.startTime;
        duration = builder.duration;
        volume = builder.volume;
        effect = builder.effect;
        speed = builder.speed;
    }

    public void setExecuteListener(ExecuteListener executeListener) {
        this.executeListener = executeListener;
    }

    /**
     * 开始执行三个步骤
     */
    public void execute(Activity activity) {
        // The activity is preferred over the Builder's Context. Clearing cancelled lets an
        // EditMusic that was cancelled earlier run again.
        ffmpeg = FFmpeg.getInstance(activity != null ? activity : context);
        cancelled = false;
        if (executeListener != null) {
            executeListener.onStart();
        }
        runStep(EditMusicValue.CLIP);
    }

    /**
     * 取消剪辑：结束正在运行的 ffmpeg，删除中间文件和输出文件
     */
    public void cancel(String outputPath) {
        // The flag is set before the kill, so callbacks arriving after the process ends see it and
        // stay silent.
        cancelled = true;
        if (ffmpeg != null && ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
        // Deletes the path passed in here, not the field, along with both temporary files.
        deleteFiles(outputPath);
        if (executeListener != null) {
            executeListener.onCancel(currentValue == EditMusicValue.SPEED);
        }
    }

    /**
     * Temporary names share the output's suffix, so ffmpeg picks the same format for the
     * intermediate files; for an output ending in ".mp3" this gives "<temp dir>/clipTmpe.mp3".
     */
    private String getTempPath(String name) {
        return FileUtil.getDirectory() + "/" + name + FileUtil.getSuffix(outputPath);
    }

    /**
     * File.delete failures are ignored, so calling this before any file has been written does
     * nothing harmful.
     */
    private void deleteFiles(String outputPath) {
        new File(getTempPath("clipTmpe")).delete();
        new File(getTempPath("outVoice")).delete();
        if (outputPath != null) {
            new File(outputPath).delete();
        }
    }

    /**
     * Locale.US keeps a decimal point whatever the device locale, because ffmpeg parses these as
     * numbers; 1.5 becomes "1.500".
     */
    private static String format(double value) {
        return String.format(Locale.US, "%.3f", value);
    }

    private String[] createCommand(EditMusicValue value) {
        String clipPath = getTempPath("clipTmpe");
        String voicePath = getTempPath("outVoice");
        switch (value) {
            case CLIP:
                // startTime is in seconds and duration in milliseconds, so start 2 with duration
                // 6000 gives "-ss 2.000 -t 6.000"; -vn drops any video or cover stream.
                return new String[]{"-y", "-ss", format(startTime), "-t", format(duration / 1000.0),
                        "-i", inputPath, "-vn", clipPath};
            case VOICE:
                // Volume is a percentage, so 50 becomes volume=0.500 and 100 leaves the level
                // unchanged.
                StringBuilder filter = new StringBuilder("volume=" + format(volume / 100.0));
                if (effect != null && (effect.isFadeInEnabled() || effect.isFadeOutEnabled())) {
                    // The fade lengths are read only after the effect has been given the clip
                    // length in milliseconds.
                    effect.configureForLength((long) duration);
                    if (effect.isFadeInEnabled()) {
                        filter.append(",afade=t=in:st=0:d=").append(format(effect.getFadeInDuration() / 1000.0));
                    }
                    if (effect.isFadeOutEnabled()) {
                        double fadeOut = effect.getFadeOutDuration() / 1000.0;
                        // The fade-out starts fadeOut seconds before the clip's end: a 6000 ms
                        // clip with a 1000 ms fade gives st=5.000, and a fade longer than the clip
                        // is clamped to start at 0.
                        filter.append(",afade=t=out:st=").append(format(Math.max(0, duration / 1000.0 - fadeOut)))
                                .append(":d=").append(format(fadeOut));
                    }
                }
                // Reads the CLIP run's file, so this command only works after CLIP has succeeded.
                return new String[]{"-y", "-i", clipPath, "-vn", "-af", filter.toString(), voicePath};
            default:
                // atempo 每级只接受 0.5 到 2.0，超出时串联多级
                StringBuilder tempo = new StringBuilder();
                // Example: speed 5 gives atempo=2.0,atempo=2.0,atempo=1.250 (2×2×1.25=5), and
                // speed 0.2 gives atempo=0.5,atempo=0.5,atempo=0.800.
                double rest = speed;
                while (rest > 2.0) {
                    tempo.append("atempo=2.0,");
                    rest /= 2.0;
                }
                while (rest < 0.5) {
                    tempo.append("atempo=0.5,");
                    rest /= 0.5;
                }
                tempo.append("atempo=").append(format(rest));
                // Only this run writes to outputPath, and it reads the VOICE run's file.
                return new String[]{"-y", "-i", voicePath, "-vn", "-af", tempo.toString(), outputPath};
        }
    }

    private void runStep(final EditMusicValue value) {
        currentValue = value;
        final boolean isLastVoice = value == EditMusicValue.SPEED;
        try {
            // A command that is already running makes execute throw at once. Otherwise this
            // handler receives the run's output lines and its result.
            ffmpeg.execute(createCommand(value), new ExecuteBinaryResponseHandler() {
                // onFinish does not say whether the run worked, so onSuccess records that here for
                // this run only.
                private boolean succeeded = false;

                @Override
                public void onProgress(String message) {
                    if (!cancelled && executeListener != null) {
                        executeListener.onProgress(message, value, isLastVoice);
                    }
                }

                @Override
                public void onSuccess(String message) {
                    if (cancelled) {
                        return;
                    }
                    succeeded = true;
                    if (executeListener != null) {
                        executeListener.onSuccess(message, isLastVoice);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (cancelled) {
                        return;
                    }
                    deleteFiles(outputPath);
                    if (executeListener != null) {
                        executeListener.onFailure(message, isLastVoice);
                    }
                }

                @Override
                public void onFinish() {
                    // After a cancel, the run's files are deleted again once the process has
                    // ended, which removes anything written before it stopped.
                    if (cancelled) {
                        deleteFiles(outputPath);
                    } else if (succeeded && !isLastVoice) {
                        // The next run starts only after this run's result callbacks: CLIP leads
                        // to VOICE, VOICE leads to SPEED, and SPEED ends the chain.
                        runStep(value == EditMusicValue.CLIP ? EditMusicValue.VOICE : EditMusicValue.SPEED);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // A command that is already running counts as a failure of this run: the files are
            // removed and the listener gets the exception's message.
            e.printStackTrace();
            deleteFiles(outputPath);
            if (executeListener != null) {
                executeListener.onFailure(e.getMessage(), isLastVoice);
            }
        }
    }

    /**
     * The defaults match EditMusic's: volume 100 percent and speed 1.0, while startTime and
     * duration stay 0 unless set. build copies the current values, so later setter calls do not
     * reach an EditMusic that was already built.
     */
    public static class Builder {
        private Context context;
        private String inputPath;
        private String outputPath;
        private float startTime;
        private float duration;
        private int volume = 100;
        private FadeConfigure effect;
        private float speed = 1.0f;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder inputPath(String inputPath) {
            this.inputPath = inputPath;
            return this;
        }

        public Builder outputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        /**
         * @param startTime 开始时间，秒
         */
        public Builder startTime(float startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * @param duration 时长，毫秒
         */
        public Builder duration(float duration) {
            this.duration = duration;
            return this;
        }

        /**
         * @param volume 音量，百分比
         */
        public Builder volume(int volume) {
            this.volume = volume;
            return this;
        }

        /**
         * @param effect 淡入淡出设置
         */
        public Builder effect(FadeConfigure effect) {
            this.effect = effect;
            return this;
        }

        public Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        public EditMusic build() {
            return new EditMusic(this);
        }
    }
}
