// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler (the served library runs an Android
// ffmpeg binary); FFmpeg.execute reports a command's start, output lines, result and finish here,
// on the main thread. Every method does nothing until overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
