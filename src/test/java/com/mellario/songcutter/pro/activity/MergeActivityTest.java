/*
 * Drives the merge screen on generated tones under Robolectric, on a tall screen so every row is
 * laid out and its view holder can be reached. open writes an 8-second tone per name, builds a
 * home screen and starts the merge screen through its own start method, so the intent matches the
 * app's. combine taps the combine button, waits for the play screen to be started and returns its
 * Music extra, while command reads the joining command back from the screen's log. The tests check
 * the joined file's name, length and command, the trial count, dragging clips into and out of
 * segments, row state across deletion and scrolling, and closing after a save from the play
 * screen.
 */
package com.mellario.songcutter.pro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.preferences.Preferences;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.view.CustomDiaLog;
import com.mellario.songcutter.pro.view.TranslationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static com.mellario.songcutter.pro.AudioFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The merge screen, on real tones. A tall screen so every song's row is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MergeActivityTest {

    /**
     * The folder that holds the cut clips and the joined file, and that back is expected to
     * remove.
     */
    private File temp;
    /**
     * The screen the merge screen was started from, kept so a test can tap its merge entry after
     * combining.
     */
    private MainActivity home;

    @Before
    public void setUp() {
        installMediaInfo();
        temp = new File(storage(), "media/audio/temp");
    }

    /** Opens the merge screen the way the select panel's "complete" does, with 8 s songs. */
    private MergeActivity open(String... names) throws Exception {
        ArrayList<Music> songs = new ArrayList<>();
        for (String name : names) {
            Music music = new Music();
            music.setName(name);
            // Each song is an 8-second tone with a matching 8000 ms duration. Each default clip
            // comes out as 2 seconds of it, so two songs give 4.0 seconds of clips.
            music.setPath(tone(new File(storage(), "Music/" + name), 8).getPath());
            music.setDuration(8000);
            songs.add(music);
        }
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MergeActivity.start(home, songs);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MergeActivity.class, intent).setup().get();
    }

    /** Taps combine and returns the Music the play screen is opened on. */
    private Music combine(MergeActivity merge) throws Exception {
        // Cleared so command() finds this combine's line and not one from an earlier combine in
        // the same test.
        ShadowLog.clear();
        merge.findViewById(R.id.edit_menu_combine).performClick();
        // The cutting and joining finish asynchronously, so the test idles until the play screen
        // is started, bounded by 60000. peek leaves the intent in place for the get below.
        idleUntil(() -> shadowOf(merge).peekNextStartedActivity() != null, 60000);
        Intent next = shadowOf(merge).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("MUSIC");
    }

    /** The combine command the screen ran. */
    private String command() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MergeActivity")) {
            // The first logged line that begins with "cmd: -y" is taken as the combine command.
            if (item.msg.startsWith("cmd: -y")) return item.msg;
        }
        throw new AssertionError("no combine command");
    }

    /** Length of the cut clips in the temp folder, without the joined file. */
    private double clipSeconds(File joined) {
        double sum = 0;
        for (File file : temp.listFiles()) {
            // The joined file is skipped, so only cut clips are summed; two 2-second clips give
            // 4.0.
            if (!file.equals(joined)) sum += seconds(file);
        }
        return sum;
    }

    private static void touch(View view, int action, long down, float y) {
        // x stays at 10 and only y varies. The shared down time makes each move and release part
        // of the same gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Touches the view and holds until the long press is recognised; returns the down time. */
    private static long longPress(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, 10);
        // Idling one second passes the platform's long-press timeout, so the clip is picked up
        // before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return down;
    }

    private static int windowY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Index 1 of the location array is the y coordinate.
        return location[1];
    }

    @Test
    public void combineWithoutSegmentsCutsEverySongAndOpensPlayerOnTheJoinedFile() throws Exception {
        Preferences.getInstance().putValue("isfirstlaunch", false);
        MergeActivity merge = open("one.mp3", "two.mp3");
        RecyclerView rows = merge.findViewById(R.id.edit_recycler_view);
        View clip = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clip_view);
        // A nonzero alpha on the clip's background means the clip is drawn, not hidden.
        assertTrue("clip drawn visible", Color.alpha(((ColorDrawable) clip.getBackground()).getColor()) > 0);

        Music joined = combine(merge);

        File out = new File(joined.getPath());
        // Clips join in the order their cuts finish.
        assertTrue(out.getName(), out.getName().equals("onetwo.mp3") || out.getName().equals("twoone.mp3"));
        assertEquals(temp, out.getParentFile());
        // The clips total 4.0 seconds, the joined file matches them within 0.1 s, and the duration
        // handed to the player is 4000 ms.
        assertEquals(4.0, clipSeconds(out), 0.1);
        assertEquals(clipSeconds(out), seconds(out), 0.1);
        assertEquals(4000, joined.getDuration());
        // Two mp3 inputs are joined with the concat: input form.
        assertTrue(command(), command().startsWith("cmd: -y -i concat:"));

        // Unpaid merges count toward the day's trial: after the third, merge from home asks to subscribe.
        assertEquals(1, MainActivity.mergeCount);
        // Two more combines raise the count to 3. That value is stored, and it blocks merge from
        // home.
        combine(merge);
        combine(merge);
        assertEquals(3, Preferences.getInstance().getValue("currentMergeCount", 0));
        home.findViewById(R.id.merge_tv).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDiaLog);
    }

    @Test
    public void mixedInputsJoinWithTheConcatFilterAndBackClearsTheTempFiles() throws Exception {
        // With a valid product, merges are not counted, so the count stays 0.
        AliPayCommonConfig.sharedCommonConfig.setProductValidForTest(RuntimeEnvironment.getApplication(), true);
        MergeActivity merge = open("one.mp3", "two.wav");

        File out = new File(combine(merge).getPath());

        assertEquals(0, MainActivity.mergeCount); // a subscriber's merges do not count
        assertEquals(clipSeconds(out), seconds(out), 0.1);
        // An mp3 and a wav join through the concat filter, taking two inputs, no video and one
        // audio stream mapped to the output.
        assertTrue(command(), command().contains("-filter_complex [0:0][1:0]concat=n=2:v=0:a=1[out] -map [out] "));

        // Back removes the whole temp folder and finishes the screen.
        merge.findViewById(R.id.edit_menu_back).performClick();
        assertFalse(temp.exists());
        assertTrue(merge.isFinishing());
    }

    @Test
    public void droppedClipBecomesASegmentAndDraggingItOutDeletesIt() throws Exception {
        MergeActivity merge = open("one.mp3", "two.mp3");
        RecyclerView rows = merge.findViewById(R.id.edit_recycler_view);
        View clip = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clip_view);
        ViewGroup segments = merge.findViewById(R.id.edit_bottom_content_view);
        View bottom = merge.findViewById(R.id.edit_bottom_view);

        // Long press the first song's clip, then drop it on the bottom area.
        long down = longPress(clip);
        // The distance in window coordinates from the clip to the middle of the bottom area, added
        // to the touch y so the drop lands inside it.
        float dy = windowY(bottom) - windowY(clip) + bottom.getHeight() / 2f;
        touch(clip, MotionEvent.ACTION_MOVE, down, 10 + dy);
        touch(clip, MotionEvent.ACTION_UP, down, 10 + dy);
        // Dropping cuts the clip asynchronously, so the test waits until the segment view has been
        // added.
        idleUntil(() -> segments.getChildCount() == 1, 60000);

        TranslationView segment = (TranslationView) segments.getChildAt(0);
        File cut = new File(segment.getFragmentMusic().getPath());
        // The segment's file is the 2-second default clip, and the bottom tip hides while a
        // segment is present.
        assertEquals(2.0, seconds(cut), 0.1);
        assertEquals(View.INVISIBLE, merge.findViewById(R.id.bottom_tip_tv).getVisibility());

        // Drag the segment up out of the bottom area.
        down = SystemClock.uptimeMillis();
        // A fresh gesture that moves 600 px up, out of the bottom area. On release the segment is
        // removed, its file deleted and the tip shown again.
        touch(segment, MotionEvent.ACTION_DOWN, down, 10);
        touch(segment, MotionEvent.ACTION_MOVE, down, -600);
        touch(segment, MotionEvent.ACTION_UP, down, -600);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, segments.getChildCount());
        assertFalse(cut.exists());
        assertEquals(View.VISIBLE, merge.findViewById(R.id.bottom_tip_tv).getVisibility());
    }

    @Test
    public void rowsBoundInADeletedRowsPlaceKeepTheirEndTimes() throws Exception {
        MergeActivity merge = open("one.mp3", "two.mp3", "three.mp3");
        RecyclerView rows = merge.findViewById(R.id.edit_recycler_view);
        // Edits rows 1 and 2 before their end times are recorded, so those rows carry state of
        // their own.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.endSecondImageAdd).performClick();
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.startSecondImageCut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] ends = {endTime(rows, 1), endTime(rows, 2)};

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_item_delete_btn).performClick();
        // One second lets the removal settle and rebinds the two remaining rows at positions 0 and
        // 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, rows.getAdapter().getItemCount());
        // After the shift, each row must show its own song's end time, not the values of the row
        // that was in that place before.
        assertArrayEquals(ends, new String[]{endTime(rows, 0), endTime(rows, 1)});
    }

    /** A row's views are reused for another song as the list scrolls; each song keeps its own volume. */
    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void eachSongKeepsItsVolumeWhileTheListScrolls() throws Exception {
        MergeActivity merge = open("1.mp3", "2.mp3", "3.mp3", "4.mp3", "5.mp3");
        // Row 0's volume is set to 30 before scrolling recycles its views for other songs.
        RecyclerView rows = merge.findViewById(R.id.edit_recycler_view);
        ((SeekBar) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.voiceSeekBar)).setProgress(30);
        for (int row : new int[]{1, 2, 3, 4, 3, 2, 1, 0}) { // a row at a time on this short screen
            rows.scrollToPosition(row);
            // 100 ms per step lets each scroll lay out and recycle rows; back at the top, the
            // rebound row must show 30%.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("30%", ((TextView) first.findViewById(R.id.voiceText)).getText().toString());
    }

    /** A long press that a parent cancels leaves no offset behind: the next dragged clip starts where it is. */
    @Test
    public void aCancelledClipDragDoesNotMoveTheNext() throws Exception {
        MergeActivity merge = open("one.mp3", "two.mp3");
        RecyclerView rows = merge.findViewById(R.id.edit_recycler_view);
        View clip = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clip_view);
        ViewGroup parent = merge.findViewById(R.id.parent_view);
        long down = longPress(clip);
        touch(clip, MotionEvent.ACTION_MOVE, down, 110);
        // A cancel arrives after a long press and a move, as when a parent takes over the gesture.
        touch(clip, MotionEvent.ACTION_CANCEL, down, 110);

        down = longPress(clip);
        // The lifted copy of the clip is the parent's last child, and its y is read before the
        // next move.
        View dragged = parent.getChildAt(parent.getChildCount() - 1);
        float y = dragged.getY();
        touch(clip, MotionEvent.ACTION_MOVE, down, 10);
        // A move back to the down point's y must leave the copy where it is, so no offset remains
        // from the cancelled drag.
        assertEquals(y, dragged.getY(), 0);
    }

    /** The row's end time fields, as "min:sec.ms". */
    private static String endTime(RecyclerView rows, int row) {
        View item = rows.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(R.id.endMinText)).getText() + ":" + ((TextView) item.findViewById(R.id.endSecondText)).getText()
                + "." + ((TextView) item.findViewById(R.id.endMsText)).getText();
    }

    @Test
    public void savingFromThePlayScreenClosesTheMergeScreen() throws Exception {
        MergeActivity merge = open("one.mp3", "two.mp3");
        Music clip = new Music();
        clip.setPath(tone(new File(temp, "onetwo.mp3"), 2).getPath());
        clip.setDuration(2000);
        // The play screen is started directly on a ready-made 2-second onetwo.mp3, skipping the
        // combine step.
        Intent intent = new Intent(merge, MusicPlayActivity.class).putExtra("MUSIC", clip).putExtra("SOURCE", 2);
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();

        // Confirming the save copies the file into the app folder and finishes the merge screen
        // still open behind it.
        play.findViewById(R.id.save_ib).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(appFolder(), "onetwo.mp3").isFile());
        assertTrue(merge.isFinishing());
    }
}
