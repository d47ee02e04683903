/*
 * Exercises the saved-files screen reached from the home screen: listing, renaming with input
 * checks, confirmed deletion, the empty tip, and setting a file as ringtone, notification and
 * alarm sound. It also covers storage-state errors, the chooser shown after a save with its
 * never-again option, and the add panel's trial gate. A custom shadow completes media scans
 * synchronously, so flows that wait on a scan callback finish inside the test. Helpers open the
 * screen, reach rows, pick a context-menu item and press dialog buttons, idling the main looper
 * after each step so posted work has run before the checks.
 */
package com.mellario.songcutter.pro.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.AudioFixtures;
import com.mellario.songcutter.pro.util.MusicDataUtil;
import com.mellario.songcutter.pro.util.SharePreferenceUtil;
import com.mellario.songcutter.pro.view.CustomDiaLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Music: the list of saved files, the row menu, the select panel, storage errors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenuActivityTest.MediaScanner.class)
public class MenuActivityTest {

    /** The device's media scanner answers once per scanned path (Robolectric's never answers). */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Reports each path as scanned at once, in order, with a null URI. A null callback is
         * allowed and simply skips the reports.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (callback != null) callback.onScanCompleted(path, null);
            }
        }
    }

    @Before
    public void setUp() {
        AudioFixtures.installMediaInfo();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Statics outlive an activity within one JVM, so a pending ringtone or a highlighted path
        // from one test is cleared before the next.
        MenuActivity.pendingRingtoneSet = false;
        MusicDataUtil.highlightedPath = "";
    }

    /** Home screen, "my music". */
    static MenuActivity openMyMusic() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_music_iv).performClick();
        // Opens the intent the home screen actually started, so the screen gets the same extras a
        // real tap gives it.
        return open(shadowOf(main).getNextStartedActivity());
    }

    static MenuActivity open(Intent intent) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // Runs the work the screen posted during start-up, such as filling the list, before any
        // row is read.
        ShadowLooper.idleMainLooper();
        return menu;
    }

    static RecyclerView list(MenuActivity menu) {
        return menu.findViewById(R.id.main_recycler_view);
    }

    static TextView rowName(MenuActivity menu, int row) {
        // Indexes laid-out children, which match adapter positions here because these short lists
        // never scroll.
        return list(menu).getChildAt(row).findViewById(R.id.song_name_tx);
    }

    /** The row's more button, then an item of the context menu (0 rename ... 5 save path). */
    static MaterialDialog rowMenu(MenuActivity menu, int row, int item) {
        list(menu).getChildAt(row).findViewById(R.id.right_more_ib).performClick();
        // The more button shows a list AlertDialog. Clicking an item opens a MaterialDialog for
        // that action, which is the latest dialog once the looper idles.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Ticks notification and alarm beside the preselected ringtone in the chooser, then confirms. */
    static void chooseAllThree(MaterialDialog chooser) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame lays out the list
        // Positions 1 and 2 are notification and alarm, on the basis that the chooser lists
        // ringtone, notification and alarm in that order.
        for (int row = 1; row <= 2; row++) {
            chooser.getRecyclerView().findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        press(chooser, DialogAction.POSITIVE);
    }

    static void assertAllThreeSoundsAre(Context context, Uri uri) {
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            // RingtoneManager reads the system setting for each type, so all three must hold the
            // same file URI.
            assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(context, type));
        }
    }

    @Test
    public void listsSavedFilesAndRenamesOne() throws Exception {
        // A 3-second tone, which is why the duration column reads 00:03.
        File song = AudioFixtures.tone(new File(AudioFixtures.appFolder(), "first.mp3"), 3);
        MenuActivity menu = openMyMusic();
        assertEquals(1, list(menu).getAdapter().getItemCount());
        assertEquals("first.mp3", rowName(menu, 0).getText().toString());
        assertEquals("00:03", ((TextView) list(menu).getChildAt(0).findViewById(R.id.time_tx)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.tip_textview).getVisibility());

        MaterialDialog rename = rowMenu(menu, 0, 0);
        // The input drops the extension, and the renamed file gets .mp3 back. The row updates in
        // place at position 0.
        assertEquals("first", rename.getInputEditText().getText().toString());
        rename.getInputEditText().setText("second");
        press(rename, DialogAction.POSITIVE);
        File renamed = new File(AudioFixtures.appFolder(), "second.mp3");
        assertTrue(renamed.isFile());
        assertFalse(song.exists());
        assertEquals("second.mp3", rowName(menu, 0).getText().toString());
    }

    @Test
    public void renameRefusesTheSameOrAnEmptyName() throws Exception {
        AudioFixtures.tone(new File(AudioFixtures.appFolder(), "keep.mp3"), 1);
        MaterialDialog rename = rowMenu(openMyMusic(), 0, 0);
        View ok = rename.getActionButton(DialogAction.POSITIVE);
        // The message follows the input: the same name, then an empty one, each disable OK. A new
        // name enables it, and typing the old name again disables it once more.
        assertFalse(ok.isEnabled()); // opens on the old name
        assertEquals("文件名已存在", rename.getContentView().getText().toString());
        rename.getInputEditText().setText("");
        assertFalse(ok.isEnabled());
        assertEquals("文件名不能为空", rename.getContentView().getText().toString());
        rename.getInputEditText().setText("new");
        assertTrue(ok.isEnabled());
        rename.getInputEditText().setText("keep");
        assertFalse(ok.isEnabled());
    }

    @Test
    public void deletesOnlyAfterConfirming() throws Exception {
        File song = AudioFixtures.tone(new File(AudioFixtures.appFolder(), "gone.wav"), 1);
        MenuActivity menu = openMyMusic();
        // Item 1 is delete. Cancelling keeps the file; confirming removes it, empties the list and
        // brings back the tip.
        press(rowMenu(menu, 0, 1), DialogAction.NEGATIVE);
        assertTrue(song.isFile());
        press(rowMenu(menu, 0, 1), DialogAction.POSITIVE);
        assertFalse(song.exists());
        assertEquals(0, list(menu).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tip_textview).getVisibility());
    }

    @Test
    public void showsTheTipWhenThereAreNoFiles() {
        MenuActivity menu = openMyMusic();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tip_textview).getVisibility());
    }

    @Test
    public void rowMenuSetsTheFileAsRingtone() throws Exception {
        File song = AudioFixtures.tone(new File(AudioFixtures.appFolder(), "ring.mp3"), 1);
        MenuActivity menu = openMyMusic();
        MaterialDialog chooser = rowMenu(menu, 0, 4);
        // The chooser opened from the row menu hides the neutral button, unlike the chooser shown
        // after a save.
        assertEquals(View.GONE, chooser.getActionButton(DialogAction.NEUTRAL).getVisibility());
        chooseAllThree(chooser);
        assertAllThreeSoundsAre(menu, Uri.fromFile(song));
    }

    @Test
    public void missingOrReadOnlyStorageShowsTheErrorDialog() {
        // A read-only card and a removed card each get their own message, and OK finishes the
        // screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        MenuActivity menu = openMyMusic();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("存储卡为只读状态", String.valueOf(shadowOf(error).getMessage()));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        openMyMusic();
        assertEquals("未检测到存储卡", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }

    @Test
    public void afterASaveTheRingtoneChooserOffersNoLongerAlert() throws Exception {
        // The alert flag starts true. Each of the three saves reopens the screen on the intent
        // saveClip gives; the first chooser is titled with the saved file's name.
        assertTrue(SharePreferenceUtil.loadBoolean("IS_SHOW_SET_ALERT_DIALOG"));
        MenuActivity menu = open(MusicPlayActivityTest.saveClip("tone"));
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("tone.mp3", ((TextView) chooser.findViewById(R.id.md_title)).getText().toString());
        chooseAllThree(chooser);
        assertAllThreeSoundsAre(menu, Uri.fromFile(new File(AudioFixtures.appFolder(), "tone.mp3")));

        open(MusicPlayActivityTest.saveClip("tone"));
        // The neutral button clears the flag, so the next save shows no chooser.
        press((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.NEUTRAL);
        assertFalse(SharePreferenceUtil.loadBoolean("IS_SHOW_SET_ALERT_DIALOG"));

        open(MusicPlayActivityTest.saveClip("tone"));
        // If nothing new appeared, the latest dialog is still the one the neutral press dismissed,
        // so it is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectPanelGoesThroughTheTrialGate() {
        MenuActivity menu = openMyMusic();
        menu.findViewById(R.id.add_ib).performClick();
        // The add button shows the select panel behind a mask.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.mask_view).getVisibility());
        View panel = menu.findViewById(R.id.select_view);
        // The first crop tap meets the first-launch prompt, and the second reaches the picker with
        // crop's 102.
        panel.findViewById(R.id.crop_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDiaLog);
        assertNull(shadowOf(menu).getNextStartedActivity());

        panel.findViewById(R.id.crop_tv).performClick();
        Intent select = shadowOf(menu).getNextStartedActivity();
        assertEquals(SongSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(102, select.getIntExtra("EDIT_MODE", 0));

        // Setting the static merge count to the limit blocks merge without touching preferences.
        // Comparing dialog objects proves a new gate dialog opened, rather than the old one still
        // being the latest.
        MainActivity.mergeCount = MainActivity.freeTrialLimit;
        Object before = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.merge_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDiaLog);
        assertFalse(before == ShadowDialog.getLatestDialog());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
