/*
 * Drives the play screen under Robolectric along two routes: a song opened from My Music's list,
 * and a freshly cut clip opened the way the crop and merge screens open it. playClip builds the
 * clip route, and saveClip builds on it to save the clip and hand the saved file to
 * AudioFixtures.register. Playback time moves by stepping the main looper in 100 ms slices and
 * then waiting for the on-screen clock, since the player posts its own events between steps. The
 * tests also follow the disc animation and the progress timer threads, and check that setting a
 * ringtone waits until the write-settings permission is granted.
 */
package com.mellario.songcutter.pro.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.AudioFixtures;
import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play: a song from My Music's list, and a freshly cut clip that is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenuActivityTest.MediaScanner.class)
public class MusicPlayActivityTest {

    @Before
    public void setUp() {
        // Runs MenuActivityTest's setUp on a throwaway instance, so each test here starts from the
        // same fixture state as the My Music tests.
        new MenuActivityTest().setUp();
    }

    /** The play screen as the crop and merge screens open it, on a cut clip in the temp folder. */
    static ActivityController<MusicPlayActivity> playClip(double seconds) throws Exception {
        // MusicPlayActivity.launch needs a started activity to launch from; the home screen serves
        // that purpose and is otherwise unused.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // System.nanoTime keeps each clip's file name distinct, so two saveClip calls in one test
        // never write the same temp file.
        File clip = AudioFixtures.tone(new File(FileUtil.getDirectory(), "clip_" + System.nanoTime() + ".mp3"), seconds);
        Music music = new Music();
        music.setPath(clip.getPath());
        // The duration is stored in milliseconds: a 2 s clip gives 2000.
        music.setDuration((long) (seconds * 1000));
        MusicPlayActivity.launch(main, music);
        ActivityController<MusicPlayActivity> play =
                Robolectric.buildActivity(MusicPlayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Idles the main looper so work posted during setup has run before the caller looks at the
        // screen.
        ShadowLooper.idleMainLooper();
        return play;
    }

    /** Saves a new clip under the typed name; returns the intent that opens My Music. */
    static Intent saveClip(String name) throws Exception {
        // A 2 s clip, which is the length savesACutClipAndOpensMyMusicWithItMarked checks on the
        // saved file.
        ActivityController<MusicPlayActivity> play = playClip(2);
        play.get().findViewById(R.id.save_ib).performClick();
        // The save button opens a MaterialDialog with a text input, and the name is typed into
        // that input.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        MenuActivityTest.press(dialog, DialogAction.POSITIVE);
        assertTrue(play.get().isFinishing());
        Intent next = shadowOf(play.get()).getNextStartedActivity();
        // The play screen is torn down before returning so its player does not keep running into
        // the next step.
        play.pause().stop().destroy();
        // The play screen's next intent carries the saved file's path under this extra; that file
        // is registered so the My Music screen that the intent opens can list it.
        AudioFixtures.register(new File(next.getStringExtra("SET_DEFAULT_RINGTONR_PATH")));
        return next;
    }

    private static String text(Activity activity, int id) {
        // Looks the view up by id and reads its current text; used for the name, total time and
        // elapsed time labels.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances playback by ms in 100 ms looper steps (1200 gives 12 steps), then waits up to 30 s
     * for the elapsed label to read the expected mm:ss.
     */
    private static void advance(Activity activity, long ms, String elapsed) throws Exception {
        for (long t = 0; t < ms; t += 100) { // step by step: the player's own events are due in between
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AudioFixtures.idleUntil(() -> text(activity, R.id.current_play_time).equals(elapsed), 30000);
    }

    @Test
    public void playsAListSongAndSetsItAsRingtone() throws Exception {
        // The 5 s tone is the only file in the app folder, so it becomes the first row in My
        // Music.
        File song = AudioFixtures.tone(new File(AudioFixtures.appFolder(), "song.mp3"), 5);
        MenuActivity menu = MenuActivityTest.openMyMusic();
        MenuActivityTest.list(menu).getChildAt(0).performClick();
        // the display clock moves only as the test moves it (the disc keeps turning for ever)
        ShadowChoreographer.setPaused(true);
        ActivityController<MusicPlayActivity> controller =
                Robolectric.buildActivity(MusicPlayActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        MusicPlayActivity play = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals("song.mp3", text(play, R.id.song_name_tx));
        // A song opened from the list hides the save button; only a cut clip shows it.
        assertEquals(View.GONE, play.findViewById(R.id.save_ib).getVisibility());
        assertEquals("00:05", text(play, R.id.total_time));

        // 1200 ms in, the clock shows whole seconds, so it reads 00:01.
        advance(play, 1200, "00:01");
        play.findViewById(R.id.play_pause_button).performClick(); // pause
        // Two seconds of looper time, a real 100 ms sleep for any background thread to post
        // updates, and one more idle: a clock still running after the pause would fail the
        // assertion below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals("00:01", text(play, R.id.current_play_time));
        play.findViewById(R.id.play_pause_button).performClick(); // play again
        // Play resumes from the paused position, so one more second reads 00:02.
        advance(play, 1000, "00:02");
        SeekBar bar = play.findViewById(R.id.seek_bar); // a tap at 60% of the bar: 3 s
        // x sits 60% of the way across the track between the paddings: with a width of 1000 and 20
        // px padding on each side it is 20 + 0.6 × 960 = 596. On a 5 s song that is 3 s, and 1200
        // ms more shows 00:04.
        float x = bar.getPaddingLeft() + 0.6f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same point and the bar's vertical middle make a tap rather
            // than a drag.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
        advance(play, 1200, "00:04");

        play.findViewById(R.id.set_ringtone).performClick();
        // All three sound types are chosen in the dialog, and each must then point at the song
        // file.
        MenuActivityTest.chooseAllThree((MaterialDialog) ShadowDialog.getLatestDialog());
        MenuActivityTest.assertAllThreeSoundsAre(play, Uri.fromFile(song));
        controller.pause().stop().destroy();
    }

    /** Threads held in the progress timer's sleep while playback is paused. */
    private static Set<Thread> heldTimerThreads() {
        // Walks the stack of every live thread; a thread counts when a frame belongs to a nested
        // class of MusicPlayActivity and the frame it called, one step up the stack, is sleep.
        Set<Thread> held = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = entry.getValue();
            // Starting at 1 keeps stack[i - 1] in range; a thread matched on several frames is
            // still counted once in the set.
            for (int i = 1; i < stack.length; i++) {
                if (stack[i].getClassName().startsWith(MusicPlayActivity.class.getName() + "$")
                        && stack[i - 1].getMethodName().equals("sleep")) {
                    held.add(entry.getKey());
                }
            }
        }
        return held;
    }

    /** A clip played to its end stops the disc; leaving the screen while paused ends the progress timer. */
    @Test
    public void theDiscStopsAtTheEndAndLeavingWhilePausedEndsTheTimer() throws Exception {
        // With the choreographer paused, the disc rotates only when the test advances the looper,
        // so its angle can be compared.
        ShadowChoreographer.setPaused(true);
        ActivityController<MusicPlayActivity> controller = playClip(1);
        View disc = controller.get().findViewById(R.id.discs_iv);
        // 1500 ms of steps runs a 1 s clip past its end.
        for (int t = 0; t < 1500; t += 100) { // past the end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        float angle = disc.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An exact match after two more seconds shows the rotation animation stopped at the end.
        assertEquals(angle, disc.getRotation(), 0);

        View button = controller.get().findViewById(R.id.play_pause_button);
        button.performClick(); // play again
        // Threads already asleep in a timer are recorded first, so the threads found below are
        // only those started by this play round.
        Set<Thread> before = heldTimerThreads();
        button.performClick(); // pause
        // Waits up to 5 s for a timer thread that is new since the snapshot to be held in sleep by
        // the pause.
        AudioFixtures.idleUntil(() -> !before.containsAll(heldTimerThreads()), 5000);
        Set<Thread> held = heldTimerThreads();
        held.removeAll(before);
        // Destroying the screen while paused must end each new timer thread within 5 s.
        controller.pause().stop().destroy();
        for (Thread timer : held) {
            AudioFixtures.idleUntil(() -> !timer.isAlive(), 5000);
        }
    }

    @Test
    public void savesACutClipAndOpensMyMusicWithItMarked() throws Exception {
        // An open My Music screen exists before the save, so the test can check that saving
        // finishes it.
        MenuActivity earlier = MenuActivityTest.openMyMusic();
        Intent next = saveClip("My Song!");
        // The typed "My Song!" is saved as MySong.mp3: the space and the exclamation mark are
        // dropped from the name.
        File saved = new File(AudioFixtures.appFolder(), "MySong.mp3");
        // The saved file must still be about 2 s long, within 0.1 s.
        assertEquals(2.0, AudioFixtures.seconds(saved), 0.1);
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(earlier.isFinishing());

        MenuActivity menu = MenuActivityTest.open(next);
        TextView row = MenuActivityTest.rowName(menu, 0);
        assertEquals("MySong.mp3", row.getText().toString());
        // The newly saved row shows its name in this marking colour, as an ARGB int.
        assertEquals(0xfffd2c5c, row.getCurrentTextColor());
    }

    @Test
    public void aSecondSaveUnderTheSameNameGetsAnotherName() throws Exception {
        saveClip("Take 1");
        saveClip("Take 1");
        assertTrue(new File(AudioFixtures.appFolder(), "Take1.mp3").isFile());
        // The second save under the name that became Take1 gets another 1 appended to the stem,
        // giving Take11.mp3.
        assertTrue(new File(AudioFixtures.appFolder(), "Take11.mp3").isFile());
    }

    @Test
    public void ringtoneWaitsForTheWriteSettingsPermission() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // The write-settings app op is set to errored, so the app is refused permission to change
        // system sounds.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        File song = AudioFixtures.tone(new File(AudioFixtures.appFolder(), "later.mp3"), 1);
        MenuActivity menu = MenuActivityTest.openMyMusic();
        MenuActivityTest.list(menu).getChildAt(0).performClick();
        ActivityController<MusicPlayActivity> controller =
                Robolectric.buildActivity(MusicPlayActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        controller.get().findViewById(R.id.set_ringtone).performClick();
        // The positive button confirms the dialog's default choice without picking sound types.
        MenuActivityTest.press((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);
        ShadowActivity.IntentForResult ask = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.intent.getAction());
        // The screen asked for the system write-settings page for a result and has not set the
        // ringtone yet.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the permission is allowed and the result arrives, the screen completes the pending
        // write, and the ringtone becomes the song.
        shadowOf(controller.get()).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(song),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        controller.pause().stop().destroy();
    }
}
