/*
 * Tests the home screen's start-up and its daily trial gate under Robolectric. Helpers write the
 * preferences an earlier run would have left and build the home activity. The tap helper presses
 * an entry and reports either the edit mode sent to the song picker or 0 when the subscribe dialog
 * appeared instead. The cases cover first launch, counts below and at the limit, a date change
 * that resets the counts, the date-to-integer conversion the gate compares, and a valid
 * subscription that bypasses the gate. Preferences are always written before home() is called,
 * since the checks depend on state loaded during setup.
 */
package com.mellario.songcutter.pro.activity;

import android.content.Intent;
import android.widget.TextView;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.preferences.Preferences;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.AudioFixtures;
import com.mellario.songcutter.pro.MyApplication;
import com.mellario.songcutter.pro.service.NoticeService;
import com.mellario.songcutter.pro.view.CustomDiaLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, and the trial gate from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Today as a yyyyMMdd integer, so 31 Jan 2024 gives 20240131 and a later date always compares
     * greater. Locale.US keeps the digits parseable by parseInt.
     */
    private static int today() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    /** What an earlier run of the app left in its preferences (MainActivity's statics are loaded from these). */
    private static void stored(boolean firstLaunch, int cropCount, int mergeCount, int lastTime) {
        Preferences.getInstance().putValue("isfirstlaunch", firstLaunch);
        Preferences.getInstance().putValue("currentCropCount", cropCount);
        Preferences.getInstance().putValue("currentMergeCount", mergeCount);
        Preferences.getInstance().putValue("lastTime", lastTime);
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a home entry: the edit mode of the song picker it opened, or 0 when the subscribe dialog showed. */
    private static int tap(MainActivity home, int id) {
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // No started activity means the gate blocked the tap. The dialog is dismissed so the next
        // tap in the same test starts from a bare screen.
        if (next == null) {
            CustomDiaLog dialog = (CustomDiaLog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
            return 0;
        }
        assertEquals(SongSelectActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 equals the blocked result, so a picker started without the extra would
        // also read as blocked.
        return next.getIntExtra("EDIT_MODE", 0);
    }

    @Test
    public void startShowsHomeStartsNoticeServiceAndClearsTemp() throws Exception {
        File temp = new File(AudioFixtures.storage(), "media/audio/temp/old.mp3");
        File saved = new File(AudioFixtures.appFolder(), "saved.mp3");
        // One file goes in the temp folder and one in the app folder, so start-up can be seen to
        // remove the first folder and keep the saved output.
        for (File f : new File[]{temp, saved}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{1, 2, 3});
        }
        MainActivity home = home();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        for (int id : new int[]{R.id.setting_ib, R.id.my_music_iv, R.id.merge_tv, R.id.crop_tv, R.id.top_rate}) {
            assertTrue(home.findViewById(id).isShown());
        }
        assertEquals(NoticeService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertFalse(temp.getParentFile().exists());
        assertTrue(saved.exists());
    }

    @Test
    public void firstTapAsksToSubscribeThenTrialOpensSongSelect() {
        MainActivity home = home();
        home.findViewById(R.id.crop_tv).performClick();
        CustomDiaLog dialog = (CustomDiaLog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("订阅后不限次数剪辑和合并音频", ((TextView) dialog.findViewById(R.id.tv_price)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Confirming closes the dialog and opens the subscription screen. The first tap used up
        // the first-launch prompt, so the later taps reach the picker with 102 for crop and 101
        // for merge.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(DingyueActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(102, tap(home, R.id.crop_tv));
        assertEquals(101, tap(home, R.id.merge_tv));
    }

    @Test
    public void eachFeatureOpensBelowItsDailyLimitAndAsksToSubscribeAtIt() {
        // A crop count of 2 and a merge count of 3, both dated today: crop still opens and merge
        // is blocked, which fits a limit of 3 per feature.
        stored(false, 2, 3, today());
        MainActivity home = home();
        assertEquals(102, tap(home, R.id.crop_tv));
        assertEquals(0, tap(home, R.id.merge_tv));
    }

    @Test
    public void aNewDayResetsBothCounts() {
        // Both counts are at 3 but dated the day before. Setup resets the stored crop count to 0
        // and stamps lastTime with today, so both features open again.
        stored(false, 3, 3, today() - 1);
        MainActivity home = home();
        assertEquals(0, Preferences.getInstance().getValue("currentCropCount", -1));
        assertEquals(today(), Preferences.getInstance().getValue("lastTime", -1));
        assertEquals(102, tap(home, R.id.crop_tv));
        assertEquals(101, tap(home, R.id.merge_tv));
    }

    @Test
    public void parseDateToIntGrowsWithTheDate() {
        MainActivity home = home();
        // The config's current-time string must convert to today's integer, which ties the gate to
        // that clock.
        assertEquals(today(), home.parseDateToInt(AliPayCommonConfig.sharedCommonConfig.getCurrentTime()));
        // Crossing a month boundary and a year boundary checks that the results order like the
        // dates themselves.
        assertTrue(home.parseDateToInt("2024-01-31 23:59:59") < home.parseDateToInt("2024-02-01 00:00:00"));
        assertTrue(home.parseDateToInt("2023-12-31 23:59:59") < home.parseDateToInt("2024-01-01 00:00:00"));
    }

    @Test
    public void aValidSubscriptionSkipsTheGate() {
        // The first-launch flag and full counts would each block a tap; a valid product lets both
        // taps through to the picker.
        AliPayCommonConfig.sharedCommonConfig.setProductValidForTest(RuntimeEnvironment.getApplication(), true);
        stored(true, 3, 3, today());
        MainActivity home = home();
        assertEquals(102, tap(home, R.id.crop_tv));
        assertEquals(101, tap(home, R.id.merge_tv));
    }
}
