/*
 * Exercises the song picker on audio files written by AudioFixtures: a library tab filled from
 * MediaStore and the app folder, a files tab that browses external storage, the sort panel, search
 * and the storage chooser. The picker runs in two modes. Mode 102 keeps one song selected and
 * passes it to the crop screen, while mode 101 collects several songs and opens the merge screen,
 * or returns them as a result when ACTIVITY_SOURCE_KEY is 2. Each test starts the picker through
 * open, which waits for the scan's progress bar to turn invisible, then drives it through click,
 * which asserts that the tap was handled and idles. A MediaPlayer create listener keeps the newest
 * player so assertPlaying can check the preview.
 */
package com.mellario.songcutter.pro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.AudioFixtures;
import com.mellario.songcutter.pro.bean.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song picker's library and files tabs, on real tones made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class SongSelectActivityTest {

    /**
     * The root of public external storage: the files tab lists it first, and tests write audio and
     * folders under it.
     */
    private final File filesRoot = Environment.getExternalStoragePublicDirectory("");
    /**
     * Set by the create listener in open to the most recently created MediaPlayer, which is the
     * one assertPlaying inspects.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        AudioFixtures.installMediaInfo();
        // Granting read access lets the picker scan MediaStore and storage; without it the lists
        // under test would stay empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void libraryTabListsSongsAndCropModeKeepsOneSelectedAndPreviewsIt() throws Exception {
        // DATE_MODIFIED is in seconds since the epoch; the library shows it as the year-month-day
        // string asserted below.
        File alpha = addToMediaStore("alpha.mp3", 2, 1500033600L);
        // A tone in the app folder and outside MediaStore, which the library still lists after the
        // MediaStore song.
        File beta = AudioFixtures.tone(new File(AudioFixtures.appFolder(), "beta.wav"), 3);
        SongSelectActivity activity = open(startIntent(102));
        RecyclerView list = activity.findViewById(R.id.recycle_view);

        assertEquals(Arrays.asList("alpha.mp3", "beta.wav"), texts(list, R.id.song_name_tx));
        // The artist and the mm:ss duration are joined by two spaces.
        assertEquals(Arrays.asList("singer  00:02", "tester  00:03"), texts(list, R.id.artist_and_time_tx));
        assertEquals("2017-07-14", texts(list, R.id.artist_and_date_tx).get(0));
        final ImageView art = list.getChildAt(0).findViewById(R.id.song_imageview);
        // Album art is loaded after the row is bound, so the test waits up to 30 s for the
        // drawable to appear.
        AudioFixtures.idleUntil(() -> art.getDrawable() != null, 30000);

        click(list.getChildAt(0));
        assertEquals(Arrays.asList(true, false), marks(list, R.id.song_select_imageview));
        assertPlaying(alpha);
        // In crop mode tapping a second song moves the single mark to it, and each tap starts a
        // preview of the tapped song.
        click(list.getChildAt(1));
        assertEquals(Arrays.asList(false, true), marks(list, R.id.song_select_imageview));
        assertPlaying(beta);

        click(activity.findViewById(R.id.menu_select_complete));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The selected song reaches the crop screen as a Music under MUSIC_ITEM_KEY.
        assertEquals(beta.getPath(), ((Music) crop.getParcelableExtra("MUSIC_ITEM_KEY")).getPath());
    }

    @Test
    public void filesTabBrowsesAudioAndMergeSelectionIsRemovedInTheDialog() throws Exception {
        // An upper-case .MP3 extension still counts as audio in the files tab.
        File song = AudioFixtures.tone(new File(filesRoot, "Music/song.MP3"), 2);
        AudioFixtures.tone(new File(filesRoot, "ring.wav"), 1);
        // A file inside a dot-folder, an empty folder and a text file set up the cases that the
        // listing below leaves out or keeps.
        AudioFixtures.tone(new File(filesRoot, ".hidden/secret.mp3"), 1);
        new File(filesRoot, "Music/sub").mkdirs();
        new File(filesRoot, "Music/notes.txt").createNewFile();
        SongSelectActivity activity = open(startIntent(101));
        RecyclerView files = filesTab(activity);

        // At the root only the folder that holds audio and the audio file appear; the dot-folder
        // and its file are left out.
        assertEquals(Arrays.asList("Music", "ring.wav"), texts(files, R.id.fileText));
        click(files.getChildAt(0).findViewById(R.id.fileItemLayout));
        assertEquals("手机存储/Music", ((TextView) activity.findViewById(R.id.curPath)).getText().toString());
        // Inside a folder the first two rows lead back to the root and up one level; the empty sub
        // folder is listed, and notes.txt is not.
        assertEquals(Arrays.asList("返回根目录", "返回上一层", "song.MP3", "sub"), texts(files, R.id.fileText));

        // Row 2 is song.MP3, just after the two navigation rows.
        click(files.getChildAt(2).findViewById(R.id.fileItemLayout));
        TextView count = activity.findViewById(R.id.selectText);
        assertEquals("1", count.getText().toString());
        assertTrue(marks(files, R.id.fileSelectImage).get(2));
        assertPlaying(song);

        // The first child of the selection bar opens the dialog that lists the picked files.
        click(((ViewGroup) activity.findViewById(R.id.selectLayout)).getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView picked = dialog.findViewById(R.id.recycleFileList);
        // The dialog shows the picked file without its extension.
        assertEquals(Arrays.asList("song"), texts(picked, R.id.fileNameText));
        // Removing the only picked file sets the count to 0, closes the dialog and clears the
        // file's mark in the files list.
        click(picked.getChildAt(0).findViewById(R.id.fileRightImage));
        assertEquals("0", count.getText().toString());
        assertFalse(dialog.isShowing());
        assertFalse(marks(files, R.id.fileSelectImage).get(2));
    }

    @Test
    public void navigationRowsLeadToRootAndParentAndAFolderWithoutAudioListsOnlyThem() throws Exception {
        new File(filesRoot, "Music/empty").mkdirs();
        new File(filesRoot, "Music/empty/readme.txt").createNewFile();
        RecyclerView files = filesTab(open(startIntent(102)));

        click(files.getChildAt(0).findViewById(R.id.fileItemLayout));
        // Row 2 inside Music is the empty folder, since readme.txt is not audio and the folder
        // holds no audio; opening it shows only the two navigation rows.
        click(files.getChildAt(2).findViewById(R.id.fileItemLayout));
        assertEquals(Arrays.asList("返回根目录", "返回上一层"), texts(files, R.id.fileText));
        // The up row returns to Music, which lists the navigation rows and the empty folder.
        click(files.getChildAt(1).findViewById(R.id.fileItemLayout));
        assertEquals(Arrays.asList("返回根目录", "返回上一层", "empty"), texts(files, R.id.fileText));
        // The root row returns to the top, where Music is the only entry.
        click(files.getChildAt(0).findViewById(R.id.fileItemLayout));
        assertEquals(Arrays.asList("Music"), texts(files, R.id.fileText));
    }

    @Test
    public void sortPanelSortsLibraryAndFilesByNameDateAndSizeBothWays() throws Exception {
        // ascending: by name a B c, by date a c B, by size c a B
        String[] names = {"a.wav", "B.wav", "c.wav"};
        // Lengths set the file sizes: c at 1 s is smallest and B at 3 s largest. The days set the
        // dates: a on day 1, c on day 2, B on day 3.
        int[] seconds = {2, 3, 1};
        long[] days = {1, 3, 2};
        for (int i = 0; i < 3; i++) {
            File file = AudioFixtures.tone(new File(AudioFixtures.appFolder(), names[i]), seconds[i]);
            // setLastModified takes milliseconds, so day 3 is 3 × 86400000.
            file.setLastModified(days[i] * 86400000L);
            File copy = new File(filesRoot, names[i]);
            // The same three files are copied to the storage root so the files tab sorts the same
            // set as the library.
            Files.copy(file.toPath(), copy.toPath());
            copy.setLastModified(days[i] * 86400000L);
        }
        SongSelectActivity activity = open(startIntent(101));
        RecyclerView songs = activity.findViewById(R.id.recycle_view);
        RecyclerView files = activity.findViewById(R.id.fileRecycler);
        // Each sort is tapped twice in a row, and the second tap reverses the order. The first
        // name and size taps give ascending order, while the first date tap puts the newest first
        // (B, c, a).
        int[] taps = {R.id.name_container, R.id.name_container, R.id.date_container, R.id.date_container,
                R.id.size_container, R.id.size_container};
        String[] orders = {"a.wav B.wav c.wav", "c.wav B.wav a.wav", "B.wav c.wav a.wav", "a.wav c.wav B.wav",
                "c.wav a.wav B.wav", "B.wav a.wav c.wav"};
        for (int i = 0; i < taps.length; i++) {
            // The title reopens the sort panel before each choice.
            click(activity.findViewById(R.id.toolbar_title_container));
            click(activity.findViewById(taps[i]));
            final List<String> expected = Arrays.asList(orders[i].split(" "));
            // The library reorders after the tap, so the test waits for the new order before
            // checking the files tab.
            AudioFixtures.idleUntil(() -> texts(songs, R.id.song_name_tx).equals(expected), 30000);
            // The files tab must show the same order; afterwards the first tab is selected again
            // for the next round.
            filesTab(activity);
            assertEquals(expected, texts(files, R.id.fileText));
            ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(0).performClick();
        }
    }

    @Test
    public void searchFiltersLibraryByNameAndFilesWithinTheFolder() throws Exception {
        addToMediaStore("Alpha One.mp3", 1, 1500033600L);
        AudioFixtures.tone(new File(AudioFixtures.appFolder(), "beta.wav"), 1);
        AudioFixtures.tone(new File(filesRoot, "Music/theme.mp3"), 1);
        AudioFixtures.tone(new File(filesRoot, "Music/intro.wav"), 1);
        SongSelectActivity activity = open(startIntent(102));
        RecyclerView songs = activity.findViewById(R.id.recycle_view);
        SearchView search = activity.findViewById(R.id.toolbar_search);

        // Search ignores case, so ALPHA finds Alpha One.mp3 and not beta.wav.
        search.setQuery("ALPHA", false);
        AudioFixtures.idleUntil(() -> texts(songs, R.id.song_name_tx).equals(Arrays.asList("Alpha One.mp3")), 30000);
        search.setQuery("ALPHAX", false);
        AudioFixtures.idleUntil(() -> songs.getAdapter().getItemCount() == 0, 30000);
        // An empty query restores both library songs.
        search.setQuery("", false);
        AudioFixtures.idleUntil(() -> songs.getAdapter().getItemCount() == 2, 30000);

        RecyclerView files = filesTab(activity);
        click(files.getChildAt(0).findViewById(R.id.fileItemLayout));
        // Inside Music, TRO keeps intro.wav and drops theme.mp3, while the two navigation rows
        // stay.
        search.setQuery("TRO", false);
        AudioFixtures.idleUntil(() -> true, 50);
        assertEquals(Arrays.asList("返回根目录", "返回上一层", "intro.wav"), texts(files, R.id.fileText));
    }

    @Test
    public void mergeModeTogglesSeveralSongsAndCompleteOpensMergeOrReturnsThem() throws Exception {
        File alpha = addToMediaStore("alpha.mp3", 1, 1500033600L);
        File beta = AudioFixtures.tone(new File(AudioFixtures.appFolder(), "beta.wav"), 1);
        File gamma = AudioFixtures.tone(new File(AudioFixtures.appFolder(), "gamma.wav"), 1);
        SongSelectActivity activity = open(startIntent(101));
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // beta.wav is tapped twice, so in merge mode its second tap removes it from the selection.
        for (String name : new String[]{"alpha.mp3", "beta.wav", "gamma.wav", "beta.wav"}) {
            click(row(list, name));
        }
        assertFalse(row(list, "beta.wav").findViewById(R.id.song_select_imageview).isShown());
        click(activity.findViewById(R.id.menu_select_complete));
        Intent merge = shadowOf(activity).getNextStartedActivity();
        assertEquals(MergeActivity.class.getName(), merge.getComponent().getClassName());
        // Only alpha and gamma reach the merge screen, as a Music list under MUSIC_ITEM_KEY's
        // sibling key MUSIC_ARRAY_KEY.
        assertEquals(Arrays.asList(alpha.getPath(), gamma.getPath()), paths(merge.getParcelableArrayListExtra("MUSIC_ARRAY_KEY")));

        // The same mode-101 intent with ACTIVITY_SOURCE_KEY 2 makes the picker return its
        // selection instead of opening the merge screen.
        Intent forResult = new Intent(startIntent(101)).putExtra("ACTIVITY_SOURCE_KEY", 2);
        activity = open(forResult);
        list = activity.findViewById(R.id.recycle_view);
        click(row(list, "beta.wav"));
        click(activity.findViewById(R.id.menu_select_complete));
        assertTrue(activity.isFinishing());
        // The picker finishes with RESULT_OK, and the picked songs come back under DATA_RETURN.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(beta.getPath()),
                paths(shadowOf(activity).getResultIntent().getParcelableArrayListExtra("DATA_RETURN")));
    }

    /** The title opens the sort panel only once the scan has ended. */
    @Test
    public void sortTitleIsClickableOnlyAfterTheScan() throws Exception {
        // Only create is run, so the state right after creation can be seen before the scan ends.
        SongSelectActivity activity = Robolectric.buildActivity(SongSelectActivity.class, startIntent(101)).create().get();
        View title = activity.findViewById(R.id.toolbar_title_container);
        assertFalse(title.isClickable());
        AudioFixtures.idleUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE, 30000);
        assertTrue(title.isClickable());
    }

    /** A file whose MediaStore size is not known yet (0) is listed, and is not deleted. */
    @Test
    public void aSongWithAStaleMediaStoreSizeIsListedAndKept() throws Exception {
        // The MediaStore row records a size of 0 while the file on disk has real content; the file
        // must survive the scan and still be listed.
        File fresh = addToMediaStore("fresh.mp3", 1, 1500033600L, false);
        SongSelectActivity activity = open(startIntent(102));
        assertTrue(fresh.isFile());
        assertEquals(Arrays.asList("fresh.mp3"), texts(activity.findViewById(R.id.recycle_view), R.id.song_name_tx));
    }

    @Test
    public void emptyLibraryListsNothingAndCompleteWithNothingSelectedCloses() throws Exception {
        // Both modes are checked with nothing in the library or the app folder.
        for (int mode : new int[]{101, 102}) {
            SongSelectActivity activity = open(startIntent(mode));
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
            // The toast reports the number of songs found, here 0.
            assertEquals("共找到 0 首本地音频", ShadowToast.getTextOfLatestToast());
            click(activity.findViewById(R.id.menu_select_complete));
            assertTrue(activity.isFinishing());
            // With nothing selected, complete closes the picker and starts no other screen.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void storageLabelOffersPhoneOrSdCardOnlyWhenStorageIsRemovable() throws Exception {
        // The card folder sits beside the storage folder, so its file appears only once the SD
        // volume is chosen.
        File card = new File(AudioFixtures.storage().getParentFile(), "sdcard");
        AudioFixtures.tone(new File(card, "card.mp3"), 1);
        SongSelectActivity activity = open(startIntent(102));
        RecyclerView files = filesTab(activity);
        TextView label = activity.findViewById(R.id.curPath);

        Dialog before = ShadowDialog.getLatestDialog();
        click(label);
        // While storage is not removable, tapping the label shows no new dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Marks primary storage as mounted and removable and adds a removable mounted SD volume at
        // the card folder; together these make the label offer a choice.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        StorageManager storage = activity.getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", card, "SD", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        click(label);
        // The chooser's root view is the content frame's first child, and its second child is the
        // SD card option.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("SD卡存储", ((TextView) sheet.getChildAt(1)).getText().toString());
        click(sheet.getChildAt(1));
        assertEquals("SD卡存储", label.getText().toString());
        // Choosing the card switches the label and lists the card's audio.
        assertEquals(Arrays.asList("card.mp3"), texts(files, R.id.fileText));
    }

    // --- driver ---

    /** The intent the app's own starter builds, as the home screen's merge or crop entry uses it. */
    private static Intent startIntent(int mode) {
        // The starter needs a launching activity; the intent it starts is captured and reused, so
        // its extras match what the app sends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SongSelectActivity.startForEditMode(main, mode);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the picker and waits until its library scan has ended. */
    private SongSelectActivity open(Intent intent) throws InterruptedException {
        // The listener is set before the activity is built so that the player the picker creates
        // is captured.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        final SongSelectActivity activity = Robolectric.buildActivity(SongSelectActivity.class, intent).setup().get();
        // The picker counts as ready once the progress bar is invisible; the wait is capped at 30
        // s.
        AudioFixtures.idleUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE, 30000);
        return activity;
    }

    /** A song added to MediaStore the way a device adds one; the file is written where it says. */
    private static File addToMediaStore(String name, int seconds, long dateModified) throws Exception {
        return addToMediaStore(name, seconds, dateModified, true);
    }

    /** sized false: MediaStore has not read the file's size yet. */
    private static File addToMediaStore(String name, int seconds, long dateModified, boolean sized) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/");
        values.put(MediaStore.Audio.Media.ARTIST, "singer");
        values.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateModified);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        // The cursor is closed by try-with-resources once the path has been read.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = AudioFixtures.tone(new File(cursor.getString(0)), seconds);
        }
        ContentValues size = new ContentValues();
        size.put(MediaStore.MediaColumns.SIZE, sized ? file.length() : 0);
        resolver.update(uri, size, null, null);
        return file;
    }

    private static RecyclerView filesTab(SongSelectActivity activity) throws InterruptedException {
        // The second tab is the files tab; its list is returned after the tap has been handled.
        click(((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(1));
        return activity.findViewById(R.id.fileRecycler);
    }

    private static void click(View view) throws InterruptedException {
        // performClick returns true only when a click listener ran, so a tap on a view that does
        // nothing fails here.
        assertTrue(view.performClick());
        AudioFixtures.idleUntil(() -> true, 0);
    }

    private void assertPlaying(File file) {
        assertTrue(player.isPlaying());
        assertEquals(Uri.parse(file.getPath()), shadowOf(player).getSourceUri());
    }

    /**
     * Reads the given label from each attached child only, so rows scrolled out of view are not
     * included.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.song_name_tx)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no visible row carries the name.
        throw new AssertionError("no row " + name);
    }

    private static List<Boolean> marks(RecyclerView list, int id) {
        List<Boolean> marks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row counts as marked when its mark view is VISIBLE; GONE and INVISIBLE both count
            // as unmarked.
            marks.add(list.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE);
        }
        return marks;
    }

    private static List<String> paths(List<Music> musics) {
        List<String> paths = new ArrayList<>();
        for (Music music : musics) {
            paths.add(music.getPath());
        }
        return paths;
    }
}
