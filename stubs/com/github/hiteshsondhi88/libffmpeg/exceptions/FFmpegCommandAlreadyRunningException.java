// Stand-in for FFmpegAndroid's FFmpegCommandAlreadyRunningException (the served library runs an
// Android ffmpeg binary); thrown by FFmpeg.execute while a command is still running.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
