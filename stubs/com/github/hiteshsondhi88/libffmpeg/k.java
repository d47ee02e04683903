// Stand-in for FFmpegAndroid's load-binary response handler, under the name `k` that the callers
// use (the served library runs an Android ffmpeg binary); FFmpeg.loadBinary answers through it.
package com.github.hiteshsondhi88.libffmpeg;

public interface k {
    void onStart();

    void onFinish();

    void onFailure();

    void onSuccess();
}
