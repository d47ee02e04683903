// Stand-in for FFmpegAndroid's load-binary response handler, under the name `k` that the callers
// use (the served library runs an Android ffmpeg binary); FFmpeg.loadBinary answers through it.
package com.github.hiteshsondhi88.libffmpeg;

public interface k {
    /** Loading has started. */
    void a();

    /** Loading has ended (after c() or d()). */
    void b();

    /** The binary could not be loaded. */
    void c();

    /** The binary is loaded and can run. */
    void d();
}
