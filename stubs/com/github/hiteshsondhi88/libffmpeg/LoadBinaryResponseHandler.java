// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler (the served library runs an Android
// ffmpeg binary); FFmpeg.loadBinary answers through it. Every method does nothing until overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    /** Loading has started. */
    public void onStart() {
    }

    /** Loading has ended (after onFailure() or onSuccess()). */
    public void onFinish() {
    }

    /** The binary could not be loaded. */
    public void onFailure() {
    }

    /** The binary is loaded and can run. */
    public void onSuccess() {
    }
}
