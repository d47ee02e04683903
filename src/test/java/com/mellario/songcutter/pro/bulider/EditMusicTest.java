/*
 * Runs EditMusic's three steps (cut, volume, speed) on a generated tone under Robolectric and
 * records each listener callback as a string in heard. The tests then check the order of those
 * callbacks, the length of the finished file, and that a failed step leaves the output directory
 * empty.
 */
package com.mellario.songcutter.pro.bulider;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.mellario.songcutter.pro.AudioFixtures;
import com.mellario.songcutter.pro.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditMusicTest {
    /** What the listener heard, each run of progress lines of one step counted once. */
    private final List<String> heard = new ArrayList<>();
    private File song;
    private File output;

    @Before
    public void setUp() throws Exception {
        song = AudioFixtures.tone(new File(AudioFixtures.storage(), "Music/tone.mp3"), 10);
        output = new File(FileUtil.getDirectory(), "tone_cut.mp3");
    }

    /**
     * Builds an edit with volume fixed at 80 and a listener that appends to heard. It then starts
     * the edit and blocks until FFmpeg reports no command running, giving up after 60000.
     */
    private void run(float startSeconds, float durationMs, float speed) throws Exception {
        EditMusic edit = new EditMusic.Builder().context(RuntimeEnvironment.getApplication())
                .inputPath(song.getPath()).outputPath(output.getPath())
                .startTime(startSeconds).duration(durationMs).volume(80).speed(speed).build();
        edit.setExecuteListener(new EditMusic.ExecuteListener() {
            public void onStart() {
            }

            public void onProgress(String message, EditMusic.EditMusicValue value, boolean isLastVoice) {
                String event = value + " " + isLastVoice;
                // Progress fires repeatedly within one step, so an event equal to the last entry
                // is dropped. Many "CLIP false" calls thus leave one entry. Success, cancel and
                // failure entries skip this check.
                if (heard.isEmpty() || !heard.get(heard.size() - 1).equals(event)) {
                    heard.add(event);
                }
            }

            public void onSuccess(String message, boolean isLastVoice) {
                heard.add("success " + isLastVoice);
            }

            public void onCancel(boolean isLastVoice) {
                heard.add("cancel " + isLastVoice);
            }

            public void onFailure(String message, boolean isLastVoice) {
                heard.add("failure " + isLastVoice);
            }
        });
        edit.execute(null);
        // The assertions need every step finished, so the test polls the shared FFmpeg instance
        // here instead of returning right after execute.
        AudioFixtures.idleUntil(() -> !FFmpeg.getInstance(null).isFFmpegCommandRunning(), 60000);
    }

    @Test
    public void cutsThenSetsTheVolumeThenTheSpeed() throws Exception {
        // Worked case: a start of 1 and a duration of 4000 give a 4 second cut; speed 2.0 halves
        // it to about 2 seconds. Only the final SPEED step reports isLastVoice true.
        run(1, 4000, 2.0f);
        assertEquals(Arrays.asList("CLIP false", "success false", "VOICE false", "success false",
                "SPEED true", "success true"), heard);
        assertEquals(4.0 / 2.0, AudioFixtures.seconds(output), 0.1);
    }

    /** A start past the song's end: the cut is empty and the volume step fails on it. */
    @Test
    public void aFailedStepReportsFailureAndLeavesNoPartialFiles() throws Exception {
        run(20, 3000, 1.0f);
        // After the volume step fails, no SPEED event follows, so the chain stops at the first
        // failure.
        assertEquals(Arrays.asList("CLIP false", "success false", "VOICE false", "failure false"), heard);
        // Neither the output nor any intermediate file may remain in the output directory.
        assertEquals(0, new File(FileUtil.getDirectory()).list().length);
    }
}
