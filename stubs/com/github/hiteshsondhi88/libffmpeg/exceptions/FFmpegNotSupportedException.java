// Stand-in for FFmpegAndroid's FFmpegNotSupportedException (the served library runs an Android
// ffmpeg binary, which cannot run here); declared by FFmpeg.loadBinary as callers catch it.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
