// Stand-in for FFmpegAndroid's FFmpeg (the served library unpacks and runs an Android ffmpeg
// binary, which cannot run here). It runs the machine's own ffmpeg (the system property
// "ffmpeg.path", else the environment's FFMPEG_PATH, else "ffmpeg" on the PATH, else
// /usr/bin/ffmpeg) with the caller's arguments, one command at a time, on a background thread, and
// answers on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String TAG = "FFmpeg";
    private static FFmpeg instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The command now running, or null. */
    private Command running;

    /**
     * The context is ignored here; the library's getInstance keeps it so it can find the binary it
     * unpacks into the app's files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Reports success when the ffmpeg binary is there and executable, failure otherwise. */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // This never throws here; the library's loadBinary throws FFmpegNotSupportedException on
        // CPUs it has no binary for, and it copies its own binary out of the app's assets instead
        // of looking for one on the machine.
        final boolean present = new File(binaryPath()).canExecute();
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                if (present) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            }
        });
    }

    public synchronized void execute(String[] cmd, ExecuteBinaryResponseHandler responseHandler) throws FFmpegCommandAlreadyRunningException {
        if (running != null) {
            throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is still running");
        }
        List<String> command = new ArrayList<>();
        command.add(binaryPath());
        // The library puts the caller's arguments straight after the binary path; only this stub
        // adds these two flags.
        command.add("-nostdin");
        command.add("-hide_banner");
        // An empty cmd still runs the bare binary here; the library's execute throws
        // IllegalArgumentException for an empty command.
        command.addAll(Arrays.asList(cmd));
        running = new Command(command, responseHandler);
        running.start();
    }

    /** Whether a command is running. */
    public synchronized boolean isFFmpegCommandRunning() {
        return running != null;
    }

    /** Kills the running command; its handler then gets onFailure and onFinish. */
    public synchronized boolean killRunningProcesses() {
        if (running == null) {
            return false;
        }
        running.kill();
        return true;
    }

    private static String binaryPath() {
        String path = System.getProperty("ffmpeg.path");
        if (path == null || path.isEmpty()) {
            path = System.getenv("FFMPEG_PATH");
        }
        if (path != null && !path.isEmpty()) {
            return path;
        }
        String searchPath = System.getenv("PATH");
        if (searchPath != null) {
            for (String dir : searchPath.split(File.pathSeparator)) {
                File candidate = new File(dir, "ffmpeg");
                if (candidate.canExecute()) {
                    return candidate.getPath();
                }
            }
        }
        return "/usr/bin/ffmpeg";
    }

    /** One ffmpeg run: its process, output and the answers to its handler. */
    private class Command extends Thread {
        private final List<String> command;
        private final ExecuteBinaryResponseHandler responseHandler;
        private final StringBuilder output = new StringBuilder();
        private Process process;
        private boolean killed;

        Command(List<String> command, ExecuteBinaryResponseHandler responseHandler) {
            super("ffmpeg-command");
            this.command = command;
            this.responseHandler = responseHandler;
        }

        @Override
        public void run() {
            Log.d(TAG, "run: " + command);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseHandler.onStart();
                }
            });
            int exitCode = -1;
            try {
                Process started = new ProcessBuilder(command).redirectErrorStream(true).start();
                synchronized (this) {
                    process = started;
                    if (killed) {
                        started.destroy();
                    }
                }
                started.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseHandler.onProgress(progress);
                        }
                    });
                }
                exitCode = started.waitFor();
            } catch (IOException e) {
                output.append(e.toString()).append('\n');
            } catch (InterruptedException e) {
                output.append(e.toString()).append('\n');
            }
            final boolean success;
            synchronized (this) {
                success = exitCode == 0 && !killed;
            }
            final String result = output.toString();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (FFmpeg.this) {
                        if (running == Command.this) {
                            running = null;
                        }
                    }
                    if (success) {
                        responseHandler.onSuccess(result);
                    } else {
                        responseHandler.onFailure(result);
                    }
                    responseHandler.onFinish();
                }
            });
        }

        synchronized void kill() {
            killed = true;
            if (process != null) {
                process.destroy();
            }
        }
    }
}
