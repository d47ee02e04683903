// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler (the served library runs an Android
// ffmpeg binary); FFmpeg.execute reports a command's start, output lines, result and finish here,
// on the main thread. Every method does nothing until overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    /** The command has started. */
    public void onStart() {
    }

    /** One line of the command's output. */
    public void onProgress(String message) {
    }

    /** The command succeeded; message is its whole output. */
    public void onSuccess(String message) {
    }

    /** The command failed or was killed; message is its whole output. */
    public void onFailure(String message) {
    }

    /** The command has ended (after onSuccess or onFailure). */
    public void onFinish() {
    }
}
