// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler (the served library runs an Android
// ffmpeg binary); FFmpeg.execute reports a command's start, output lines, result and finish here,
// on the main thread. Every method does nothing until overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    /** The command has started. */
    public void a() {
    }

    /** One line of the command's output. */
    public void b(String message) {
    }

    /** The command succeeded; message is its whole output. */
    public void a(String message) {
    }

    /** The command failed or was killed; message is its whole output. */
    public void c(String message) {
    }

    /** The command has ended (after a(String) or c(String)). */
    public void b() {
    }
}
