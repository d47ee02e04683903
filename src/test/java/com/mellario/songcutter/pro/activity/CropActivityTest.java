/*
 * Robolectric tests of the crop screen. They run crops through FFmpeg on tones that AudioFixtures
 * makes, then check the output length, the progress dialog, cleanup, the time limits and the trial
 * counter. Each test opens the crop screen through MainActivity and CropActivity.start, reads the
 * first row of the crop list, and drives its buttons, seek bars, sliders and time dialog. The temp
 * folder checked for leftovers is the same external-storage path that FileUtil.getDirectory
 * returns. The @After method kills any running command and waits for it to end, so no command
 * carries over into the next test.
 */
package com.mellario.songcutter.pro.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import com.cysano.common.NotificationCenter;
import com.cysano.common.preferences.Preferences;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.AudioFixtures;
import com.mellario.songcutter.pro.view.CustomDiaLog;
import com.mellario.songcutter.pro.Dialog.TimeDialog;
import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.bulider.EditMusic;
import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    private File song;
    private File temp;

    @Before
    public void setUp() throws Exception {
        // After this, every MediaPlayer source takes its length from the file, and the song is a
        // fresh 10-second tone registered with the metadata retriever.
        AudioFixtures.installMediaInfo();
        song = AudioFixtures.tone(new File(AudioFixtures.storage(), "Music/tone.mp3"), 10);
        temp = new File(AudioFixtures.storage(), "media/audio/temp");
    }

    @After
    public void stopFfmpeg() throws Exception {
        // Waits up to 30 s after the kill for the command to stop running.
        FFmpeg.getInstance(null).killRunningProcesses();
        AudioFixtures.idleUntil(() -> !FFmpeg.getInstance(null).isFFmpegCommandRunning(), 30000);
    }

    /** Opens the crop screen the way the song picker's "complete" does, from the home screen. */
    private CropActivity open(long duration) {
        return start(duration).get();
    }

    /**
     * Instead of tapping through the song picker, the intent that CropActivity.start sends from
     * MainActivity is captured and replayed into a new CropActivity. The Music duration is in
     * milliseconds.
     */
    private ActivityController<CropActivity> start(long duration) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Music music = new Music();
        music.setPath(song.getPath());
        music.setName("tone");
        music.setDuration(duration);
        CropActivity.start(main, music);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CropActivity.class, intent).setup();
    }

    /**
     * Returns the item view of the crop list's first row, which holds the controls these tests
     * use.
     */
    private static View row(CropActivity crop) {
        RecyclerView list = (RecyclerView) crop.findViewById(R.id.cropRecycler);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static void drag(View view, float dx) {
        drag(view, dx, MotionEvent.ACTION_UP);
    }

    /** A drag that ends with the given action: UP, or CANCEL when a parent takes the gesture. */
    private static void drag(View view, float dx, int end) {
        // All three events share one timestamp and a y of 5. Only x moves, by dx, and the final
        // event lands at the moved position.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5 + dx, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, end, 5 + dx, 5, 0));
    }

    /** Picks a time in the time dialog opened by a tap on one of the time fields. */
    private static void pickSeconds(View field, int seconds) {
        field.performClick();
        // The dialog opened by the tap is taken as the latest one; the seconds wheel gets the
        // value and the millisecond wheel gets 0.
        TimeDialog dialog = (TimeDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.secondWheelView)).setSelection(seconds);
        ((WheelView) dialog.findViewById(R.id.msWheelView)).setSelection(0);
        dialog.findViewById(R.id.timeDialogOk).performClick();
    }

    @Test
    public void cropsTheChosenRangeWithVolumeSpeedAndFadesThenPlaysIt() throws Exception {
        CropActivity crop = open(10000);
        View row = row(crop);
        row.findViewById(R.id.fade_in_ll).performClick();
        row.findViewById(R.id.fade_out_ll).performClick();
        row.findViewById(R.id.auditionImage).performClick();        // audition the short default clip
        drag(row.findViewById(R.id.right_slide_view), 1000);        // end to the song's end: 10 s
        row.findViewById(R.id.endSecondImageCut).performClick();    // 9 s
        row.findViewById(R.id.endSecondImageCut).performClick();    // 8 s
        pickSeconds(row.findViewById(R.id.startSecondText), 2);     // start 2 s
        ((SeekBar) row.findViewById(R.id.voiceSeekBar)).setProgress(50);
        ((SeekBar) row.findViewById(R.id.speedSeekBar)).setProgress(10); // x1.5

        ShadowLog.clear();
        crop.findViewById(R.id.crop_ib).performClick();
        // Waits up to 60 s for all three ffmpeg runs to finish and the play screen to start.
        AudioFixtures.idleUntil(() -> shadowOf(crop).peekNextStartedActivity() != null, 60000);

        Intent play = shadowOf(crop).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), play.getComponent().getClassName());
        File out = new File(((Music) play.getParcelableExtra("MUSIC")).getPath());
        assertTrue(out.isFile());
        // The range from 2 s to 8 s is 6 s long, and speed x1.5 shortens it to 4 s, checked within
        // 0.15 s.
        assertEquals(6 / 1.5, AudioFixtures.seconds(out), 0.15);
        assertEquals(1, MainActivity.cropCount);
        assertEquals(1, Preferences.getInstance().getValue("currentCropCount", 0));
        // ShadowLog was cleared before the tap, so index 1 is this crop's second FFmpeg-tagged
        // entry, which must carry the VOICE filter. Volume 50 gives 0.500, and a 1 s fade-out on
        // the 6 s clip starts at 5 s.
        String volume = ShadowLog.getLogsForTag("FFmpeg").get(1).msg;
        assertTrue(volume, volume.contains("volume=0.500,afade=t=in:st=0:d=1.000,afade=t=out:st=5.000:d=1.000"));
    }

    /** The progress dialog follows the time= field of ffmpeg's lines, and its cancel stops the crop. */
    @Test
    public void progressFollowsFfmpegTimeAndCancelStopsTheCrop() throws Exception {
        // Rewrites the same file as a 180 s tone and registers its new length.
        song = AudioFixtures.tone(song, 180);
        CropActivity crop = open(180000);
        View row = row(crop);
        row.findViewById(R.id.endMinImageAdd).performClick();            // 11.25 s to 127.5 s: 206 of 320 px, 115 s
        ((SeekBar) row.findViewById(R.id.speedSeekBar)).setProgress(15); // x2.0
        crop.findViewById(R.id.crop_ib).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The listener is pulled out of CropActivity's editMusic field by reflection, so output
        // lines can be fed to it directly while the crop started by the tap runs.
        EditMusic.ExecuteListener listener = field(field(crop, "editMusic"), "executeListener");

        // time=00:01:30.75 is 90.75 s, shown in whole seconds as 90.
        listener.onProgress("size=  1422kB time=00:01:30.75 bitrate= 128.0kbits/s speed=90x", EditMusic.EditMusicValue.CLIP, false);
        assertEquals(90, dialog.getCurrentProgress());
        // A line without time= leaves the progress where it was.
        listener.onProgress("Stream mapping:", EditMusic.EditMusicValue.VOICE, false);
        assertEquals(90, dialog.getCurrentProgress());
        // For the SPEED run the maximum becomes the clip's seconds divided by the speed, 115 / 2 =
        // 57 in integer division, and 00:00:45.10 shows as 45.
        listener.onProgress("size=  711kB time=00:00:45.10 bitrate= 128.0kbits/s speed=90x", EditMusic.EditMusicValue.SPEED, true);
        assertEquals(115 / 2, dialog.getMaxProgress());
        assertEquals(45, dialog.getCurrentProgress());

        // The negative button cancels the crop, and the wait that follows lets the ffmpeg process
        // end.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        AudioFixtures.idleUntil(() -> !FFmpeg.getInstance(crop).isFFmpegCommandRunning(), 30000);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(crop).getNextStartedActivity());
        // After a cancel the temp folder must be empty, no play screen may start, and no crop may
        // be counted.
        assertEquals(0, temp.list().length);
        assertEquals(0, MainActivity.cropCount);
    }

    /** A song gone from storage: the crop fails with a toast, leaves no files and does not count. */
    @Test
    public void failedCropToastsAndLeavesNothing() throws Exception {
        CropActivity crop = open(10000);
        // Removing the song after the screen has opened makes the CLIP run fail on a missing
        // input.
        assertTrue(song.delete());
        crop.findViewById(R.id.crop_ib).performClick();
        AudioFixtures.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 30000);

        // The failure must show clip_failure and close the progress dialog, and EditMusic's
        // cleanup must leave the temp folder empty.
        assertEquals(crop.getString(R.string.clip_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertEquals(0, temp.list().length);
        assertEquals(0, MainActivity.cropCount);
    }

    /** The steppers keep the start at or before the end; a start picked past the end takes the end along. */
    @Test
    public void steppersAndTimeDialogKeepTheStartBeforeTheEnd() {
        View row = row(open(10000));                                    // 0.625 s to 3.750 s
        // The start plus 5 s would be 5.625 s, past the 3.750 s end, so the start is clamped to
        // the end.
        row.findViewById(R.id.startSecondImageAdd).performClick();      // +5 s stops at the end
        assertEquals("00:03.750", label(row, R.id.start_time));
        // The end minus 1 s would be 2.750 s, before the start at 3.750 s, so the end keeps its
        // value.
        row.findViewById(R.id.endSecondImageCut).performClick();        // -1 s would pass the start: refused
        assertEquals("00:03.750", label(row, R.id.end_time));
        // Picking 6 s for the start also moves the end to 6 s, which keeps the start no later than
        // the end.
        pickSeconds(row.findViewById(R.id.startSecondText), 6);
        assertEquals("00:06.000", label(row, R.id.start_time));
        assertEquals("00:06.000", label(row, R.id.end_time));
    }

    /** On a song over an hour long, every minute of an hour can be picked. */
    @Test
    public void timeDialogOffersEveryMinuteOnASongOverAnHour() {
        // With a 65-minute song the minute wheel is in use, and selection index 30 must read as
        // minute 30 in the mm:ss.SSS label.
        View row = row(open(65 * 60000));
        row.findViewById(R.id.startMinText).performClick();
        TimeDialog dialog = (TimeDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.minWheelView)).setSelection(30);
        ((WheelView) dialog.findViewById(R.id.secondWheelView)).setSelection(0);
        ((WheelView) dialog.findViewById(R.id.msWheelView)).setSelection(0);
        dialog.findViewById(R.id.timeDialogOk).performClick();
        assertEquals("30:00.000", label(row, R.id.start_time));
    }

    /** A slider drag that a parent cancels leaves no offset behind for the next drag. */
    @Test
    public void aCancelledSliderDragDoesNotMoveTheNext() {
        View row = row(open(10000));
        View slider = row.findViewById(R.id.left_slide_view);
        drag(slider, 40, MotionEvent.ACTION_CANCEL);
        // The label after the cancelled drag is the reference; the cancelled drag itself ended
        // with ACTION_CANCEL 40 px to the right.
        String start = label(row, R.id.start_time);
        // A drag of zero length must leave the start exactly where the cancelled drag left it.
        drag(slider, 0);
        assertEquals(start, label(row, R.id.start_time));
    }

    /** An audition that reaches the clip's end shows the audition button again, and a tap auditions anew. */
    @Test
    public void anAuditionThatReachesItsEndStartsAgainOnTheNextTap() throws Exception {
        ImageView audition = row(open(10000)).findViewById(R.id.auditionImage); // clip 0.625 s to 3.750 s
        audition.performClick();
        // Four seconds of main-looper time outlast the 3.125 s clip, so the audition reaches its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // ic_shiting is the drawable expected once the audition has ended, and the next tap must
        // switch it to ic_zanting.
        AudioFixtures.idleUntil(() -> shadowOf(audition.getDrawable()).getCreatedFromResId() == R.drawable.ic_shiting, 5000);
        audition.performClick();
        assertEquals(R.drawable.ic_zanting, shadowOf(audition.getDrawable()).getCreatedFromResId());
    }

    /** A crop screen that is gone no longer answers "finishActivity"; an open one does. */
    @Test
    public void aDestroyedCropScreenStopsListeningForFinish() {
        ActivityController<CropActivity> closed = start(10000);
        // The first screen goes through pause, stop and destroy before the notification is posted,
        // so only the second, open screen should finish.
        closed.pause().stop().destroy();
        CropActivity crop = open(10000);
        NotificationCenter.getInstance().postNotification("finishActivity");
        assertFalse(closed.get().isFinishing());
        assertTrue(crop.isFinishing());
    }

    /** With the day's free crops used up and no subscription, the crop button offers the subscription. */
    @Test
    public void usedUpTrialOffersTheSubscriptionInsteadOfCropping() {
        CropActivity crop = open(10000);
        MainActivity.cropCount = MainActivity.freeTrialLimit;
        // With the shared counter at the free limit, the crop button must show the CustomDiaLog
        // and start no ffmpeg command.
        crop.findViewById(R.id.crop_ib).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDiaLog);
        assertFalse(FFmpeg.getInstance(crop).isFFmpegCommandRunning());
    }

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own runtime class, so asking for a field
        // declared in a superclass throws.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
