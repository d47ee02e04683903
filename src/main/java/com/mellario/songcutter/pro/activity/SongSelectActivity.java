/*
 * Lets the user pick audio from a scanned media library list or by browsing storage folders,
 * playing each pick as it is tapped, and then hands the choice to the next screen or back to the
 * caller. A background thread runs the MusicDataUtil query while a spinner shows, and each song it
 * finds goes to SelectAdapter. FileListAdapter shows whatever folder navigateTo last read. Both
 * tabs share selectedPaths, selectedMusics, selectedMusic, playingPath and one MediaPlayer, so a
 * pick made in either tab is kept in one place. Edit mode 101 collects many songs for
 * MergeActivity, and 102 keeps one for CropActivity. The views and lists are built only once
 * storage permission is granted.
 */
package com.mellario.songcutter.pro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.NotificationCenter;
import com.cysano.common.base.BaseActivity;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.Dialog.SelectFileDialog;
import com.mellario.songcutter.pro.adapter.FileListAdapter;
import com.mellario.songcutter.pro.adapter.SelectAdapter;
import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.bean.MusicComparator;
import com.mellario.songcutter.pro.bean.MusicFile;
import com.mellario.songcutter.pro.bean.MusicFileComparator;
import com.mellario.songcutter.pro.util.FileUtil;
import com.mellario.songcutter.pro.util.MusicDataUtil;
import com.mellario.songcutter.pro.util.RewardUtil;
import com.mellario.songcutter.pro.util.SearchUtil;
import com.mellario.songcutter.pro.util.StatusBarUtility;
import com.mellario.songcutter.pro.util.ViewFindUtils;
import com.mellario.songcutter.pro.view.SortListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements ActionSheetListener so that the storage chooser, opened from the path text, reports
 * the tapped button index to onOtherButtonClick.
 */
public class SongSelectActivity extends BaseActivity implements ActionSheet.ActionSheetListener {

    /**
     * Holds the two navigation rows shown above the folder entries, or no rows at the root.
     * Adapter positions below its size point into this list, and the rest are offset into
     * fileList.
     */
    private List<MusicFile> navigationFiles;
    /**
     * Entries currently shown in the file tab. A search replaces or refills it from allFiles, and
     * sortLists reorders it and drops duplicates.
     */
    private List<MusicFile> fileList;
    /**
     * The full sorted listing of the current folder, kept apart from fileList so that clearing a
     * search can restore it.
     */
    private List<MusicFile> allFiles;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recycleView;
    private RecyclerView fileRecycler;
    /**
     * The media library list handed to SelectAdapter. Search, sort and the done toast all read it,
     * and its Music objects carry the selected flag.
     */
    private ArrayList<Music> musicList = new ArrayList<>();
    /**
     * Set when the intent's ACTIVITY_SOURCE_KEY extra is 2. The done button then returns
     * selectedMusics as a result instead of opening another screen.
     */
    private boolean fromOtherSource = false;
    /**
     * Music objects picked in merge mode, in tap order. A file that is not in the library gets a
     * Music built from the path only once the player prepares it.
     */
    private ArrayList<Music> selectedMusics = new ArrayList<>();
    /**
     * Paths picked in merge mode. Its size is the count shown in selectCountText, and the same
     * list object is passed to FileListAdapter and SelectFileDialog.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    private FileListAdapter fileListAdapter;
    private SelectAdapter selectAdapter;
    /**
     * The top folder of the browser. navigateTo adds navigation rows only below it, and the
     * storage chooser replaces it.
     */
    private String rootPath;
    /**
     * The path loaded in the player in crop mode. A second tap on it toggles pause instead of
     * reloading the file. It starts empty so that no real path matches.
     */
    private String playingPath = "";
    /**
     * Tells the search listeners which list to filter: true means the file tab, false the library
     * list.
     */
    private boolean fileTabSelected = false;
    /**
     * A single player serves both tabs. Every new pick resets it, onStop pauses it and onDestroy
     * releases it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Observer finishObserver;
    /**
     * The path last started in merge mode. Taking that path back pauses the player, and the
     * load-error listener acts only while its own path is still this one.
     */
    private String lastClickedPath = "";
    /**
     * Read from the EDIT_MODE extra. 101 is the multi-pick merge mode and 102 the single-pick crop
     * mode. With any other value, taps on files in the file tab do nothing, while the library list
     * behaves as in merge mode.
     */
    private int editMode;
    private LinearLayout fileLayout;
    private TextView curPathText;
    private String currentPath;
    private RelativeLayout selectLayout;
    private TextView selectCountText;
    /**
     * The single pick for crop mode, passed to CropActivity by the done button.
     */
    private Music selectedMusic;
    /**
     * Created in onCreateOptionsMenu, so it can still be null when navigateTo, the touch listener
     * or the scan callbacks run. Each of those checks it first.
     */
    private SearchView searchView;
    private ProgressBar progressBar;
    private LinearLayout bannerContainer;

    private View maskView;
    private SortListView sortView;
    /**
     * Whether the sort panel is open. Callers set it before calling toggleSortPanel or
     * hideSortPanel, which only read it.
     */
    private boolean sortPanelShown = false;
    private ImageView arrowImage;
    private LinearLayout toolbarTitleContainer;
    /**
     * Null until the user picks a sort. navigateTo then falls back to name order, ascending.
     */
    private MusicComparator.SortType sortType;
    /**
     * True for descending order. It holds the inverse of the panel's ascending flag.
     */
    private boolean sortReversed;
    private SortListView.SortTypeChangeListener sortTypeChangeListener = new SortListView.SortTypeChangeListener() {
        @Override
        public void onSortTypeChanged(MusicComparator.SortType sortType, boolean ascending) {
            // Only a change of field or direction re-sorts and closes the panel; picking the
            // option already in use leaves the panel open. For example, with NAME ascending in
            // force, choosing NAME ascending again does nothing. Choosing NAME descending sets
            // sortReversed to true, sorts every list and slides the panel away.
            if (SongSelectActivity.this.sortType != sortType || SongSelectActivity.this.sortReversed != !ascending) {
                SongSelectActivity.this.sortType = sortType;
                SongSelectActivity.this.sortReversed = !ascending;
                sortLists();
                sortPanelShown = false;
                hideSortPanel();
            }
        }
    };

    /**
     * 采用递归检索文件夹下面所有文件的大小并累加
     */
    private static long calculateSize(File file) throws IOException {

        // Walks the folder's entries and adds a subfolder's whole subtree through recursion, and a
        // plain file through getFileLength. For example, a folder holding a 3-byte file and a
        // subfolder with one 5-byte file sums to 8.
        File flist[] = file.listFiles();
        long size = 0;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + calculateSize(flist[i]);

            } else {
                size = size + getFileLength(flist[i]);

            }
        }
        return size;
    }

    /**
     * func:采用递归的方法，遍历文件路径，采用的方法是上面的calculateSize函数
     */
    public static long calculatePathSize(String fileurl) {

        // Any exception thrown during the walk is printed and the assignment never happens, so a
        // failed walk returns 0 rather than a partial total.
        long size = 0;
        File f = new File(fileurl);
        try {
            if (f.isDirectory()) {

                size = calculateSize(f);

            } else {

                size = getFileLength(f);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Asks StorageManager for its volume list through reflection and returns the path of the first
     * volume that reports itself removable. It returns null when no volume does, or when any
     * reflective lookup or call throws.
     */
    private String getExternalSdCardPath(Context context) {
        String path = null;
        StorageManager manager = (StorageManager) context.getSystemService(STORAGE_SERVICE);
        try {
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeListMethod = manager.getClass().getMethod("getVolumeList");
            Method getPathMethod = volumeClass.getMethod("getPath");
            Method isRemovableMethod = volumeClass.getMethod("isRemovable");

            Object result = getVolumeListMethod.invoke(manager);
            // The volume list comes back as an array object, so java.lang.reflect.Array reads its
            // length and elements without a typed cast.
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                path = (String) getPathMethod.invoke(storageVolumeElement);
                boolean isRemovable = (Boolean) isRemovableMethod.invoke(storageVolumeElement);

                if (isRemovable) {
                    return path;
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Puts the mode in the EDIT_MODE extra that onCreate reads. The open animation is set right
     * after startActivity so that it applies to this transition.
     */
    public static void startForEditMode(Activity activity, int editMode) {
        Intent intent = new Intent(activity, SongSelectActivity.class);
        intent.putExtra("EDIT_MODE", editMode);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open, R.anim.activity_standstill);
    }

    /**
     * Runs from onCreateOptionsMenu, and this is the only place searchView is assigned. Both
     * listeners branch on fileTabSelected, so the query always filters the tab that is currently
     * shown.
     */
    private void initSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.toolbar_search);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();

            if (searchView != null) {
                searchView.setMaxWidth(700);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // The file tab filters the current folder with a case-insensitive
                        // substring test on the name. The library tab hands the query to
                        // SearchUtil.
                        if (fileTabSelected) {
                            if (newText.length() > 0) {
                                List<MusicFile> searchFileList = new ArrayList<>();
                                for (int i = 0; i < allFiles.size(); i++) {
                                    MusicFile file = allFiles.get(i);
                                    // Both sides are uppercased before indexOf, so the query
                                    // "rock" matches a file named "Hard ROCK.mp3". Folders match
                                    // by name too, because allFiles holds them.
                                    if (file.getName().toUpperCase().indexOf(newText.toUpperCase()) != -1) {
                                        searchFileList.add(file);
                                    }
                                }
                                fileList.clear();
                                fileList = searchFileList;
                                // The list is hidden only when the folder has no navigation rows
                                // and nothing matches. Below the root the rows stay visible, so
                                // the user can still navigate away.
                                if (navigationFiles.size() == 0 && fileList.size() == 0) {
                                    fileRecycler.setVisibility(View.GONE);
                                    return false;
                                } else {
                                    fileRecycler.setVisibility(View.VISIBLE);
                                    fileListAdapter.setFileList(fileList);
                                }
                            } else {
                                // An empty query, such as after deleting the last character,
                                // restores the full listing from allFiles.
                                fileList.clear();
                                for (int i = 0; i < allFiles.size(); i++) {
                                    MusicFile file = allFiles.get(i);
                                    fileList.add(file);
                                }
                                fileRecycler.setVisibility(View.VISIBLE);
                                fileListAdapter.setFileList(fileList);
                            }
                        } else {
                            if (newText.length() > 0) {
                                // Results arrive in a callback, and the adapter update is posted
                                // to the UI thread before it runs.
                                SearchUtil.searchMusic(musicList, newText, new SearchUtil.OnResult() {
                                    @Override
                                    public void onResult(final List<Music> results) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                selectAdapter.setMusicList(results);
                                            }
                                        });
                                    }
                                });
                            } else {
                                // An empty query shows the whole library again.
                                selectAdapter.setMusicList(musicList);
                            }
                        }
                        return false;
                    }
                });

                // Closing the search restores the unfiltered list of the tab that is shown, just
                // as an empty query does.
                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        if (fileTabSelected) {
                            fileList.clear();
                            for (int i = 0; i < allFiles.size(); i++) {
                                MusicFile file = allFiles.get(i);
                                fileList.add(file);
                            }
                            fileRecycler.setVisibility(View.VISIBLE);
                            fileListAdapter.setFileList(fileList);
                        } else {
                            selectAdapter.setMusicList(musicList);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 取得文件大小，文件不存在时创建该文件
     */
    private static long getFileLength(File f) throws IOException {
        long s = 0;
        if (!f.exists()) {
            f.createNewFile();
        } else {
            FileInputStream fis = new FileInputStream(f);
            try {
                // The length is the number of bytes a fresh stream reports it can read without
                // blocking. The stream is closed in finally, even if available throws.
                s = fis.available();
            } finally {
                fis.close();
            }
        }
        return s;
    }

    /**
     * Rebuilds the file tab for one folder. It makes new lists, reads the folder's visible
     * subfolders and audio files, sorts them, copies them into allFiles, and attaches a new
     * FileListAdapter with its own click listener. Each tap on a folder or navigation row calls
     * this method again.
     */
    private void navigateTo(String rootPath) {
        // An open search is collapsed first, since its text would not apply to the new folder.
        if(searchView!=null){
            searchView.onActionViewCollapsed();
        }
        // The path shown on screen has its storage root replaced by a label. A path under the
        // public external directory gets the phone storage label. Any other path has the removable
        // volume's path replaced by the SD card label, so "<root>/Music" is displayed as
        // "<label>/Music".
        if (rootPath.contains(Environment.getExternalStoragePublicDirectory("").getPath())) {
            String modifyPath = rootPath.replace(Environment.getExternalStoragePublicDirectory("").getPath(), "手机存储");
            curPathText.setText(modifyPath);
        } else {
            String modifyPath = rootPath.replace(getExternalSdCardPath(SongSelectActivity.this), "SD卡存储");
            curPathText.setText(modifyPath);
        }
        // Fresh list objects for this folder. allFiles is filled only after fileList has been
        // sorted.
        navigationFiles = new ArrayList<>();
        fileList = new ArrayList<>();
        allFiles = new ArrayList<>();
        File file = new File(rootPath);
        currentPath = rootPath;
        if (file.exists()) {
            File[] datas = file.listFiles();
            // Navigation rows appear only below rootPath. The first points at this.rootPath and
            // the second at the parent folder, and both pass 0 as the modified time and size, the
            // slots the other rows fill from the file.
            if(!rootPath.equals(this.rootPath)){
                MusicFile backRoot = new MusicFile("返回根目录", this.rootPath, 0, 0);
                MusicFile backParent = new MusicFile("返回上一层", file.getParent(), 0, 0);
                navigationFiles.add(backRoot);
                navigationFiles.add(backParent);
            }

            if (datas != null) {
                for (int i = 0; i < datas.length; i++) {
                    File data = datas[i];
                    if (data.isDirectory()) {
                        // Folders whose names start with a dot are left out. Folders are listed
                        // with size 0, since only audio files are measured.
                        if (!data.getName().startsWith(".")) {
                            MusicFile musicFile = new MusicFile(data.getName(), data.getPath(), data.lastModified(), 0);
                            fileList.add(musicFile);
                        }
                    } else {
                        String name = data.getName();
                        // The suffix starts at the last dot. For example, "a.b.MP3" gives
                        // ".mp3" after lowercasing, and that is what is matched against
                        // R.array.music_extensions. Names with no dot are skipped.
                        int index = name.lastIndexOf('.');
                        if (index != -1) {
                            String suffix = name.substring(index);
                            String[] extension = getResources().getStringArray(R.array.music_extensions);
                            String lowerSuffix = suffix.toLowerCase();
                            if (Arrays.asList(extension).contains(lowerSuffix)) {
                                // Only files whose suffix is in the list are shown, and each one
                                // is measured through calculatePathSize.
                                MusicFile musicFile = new MusicFile(data.getName(), data.getPath(), data.lastModified(), calculatePathSize(data.getPath()));
                                fileList.add(musicFile);
                            }
                        }
                    }
                }
            }
        }
        // The folder follows the sort chosen in the panel, or name ascending if none has been
        // chosen yet.
        MusicFileComparator comparator = new MusicFileComparator();
        if (sortType != null) {
            comparator.sort(fileList, sortType, sortReversed);
        } else {
            comparator.sort(fileList, MusicComparator.SortType.NAME, false);
        }
        // allFiles takes the entries in the same sorted order, so clearing a search restores that
        // order.
        for (int i = 0; i < fileList.size(); i++) {
            allFiles.add(fileList.get(i));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(SongSelectActivity.this);
        fileListAdapter = new FileListAdapter(SongSelectActivity.this, navigationFiles, fileList, this.rootPath, selectedPaths, playingPath);
        // Merge mode lets many files be ticked, and crop mode lets one be ticked.
        if (editMode == 101) {
            fileListAdapter.setSingleSelect(false);
        } else if (editMode == 102) {
            fileListAdapter.setSingleSelect(true);
        }
        fileRecycler.setAdapter(fileListAdapter);
        fileRecycler.setLayoutManager(layoutManager);
        fileListAdapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Adapter positions count the navigation rows first, so position minus
                // navigationFiles.size() indexes fileList. At the root there are no rows, and
                // every position is a file or a folder.
                if (navigationFiles.size() == 0) {
                    File file = new File(fileList.get(position - navigationFiles.size()).getPath());
                    // Tapping a folder opens it, which replaces this adapter and listener with new
                    // ones.
                    if (file.isDirectory()) {
                        navigateTo(file.getPath());
                    } else {
                        if (editMode == 101) {
                            boolean isRemove = false;
                            // In merge mode, a tap on a path that is already picked takes it back.
                            // The path is removed from selectedPaths, every library Music with
                            // that path is unselected and dropped from selectedMusics, and if none
                            // exists, the last selectedMusics entry with that path is removed.
                            for (int i = 0; i < selectedPaths.size(); i++) {
                                if (fileList.get(position - navigationFiles.size()).getPath().equals(selectedPaths.get(i))) {
                                    selectedPaths.remove(fileList.get(position - navigationFiles.size()).getPath());
                                    boolean find = false;
                                    for (int m = 0; m < musicList.size(); m++) {
                                        Music music = musicList.get(m);
                                        if (fileList.get(position - navigationFiles.size()).getPath().equals(music.getPath())) {
                                            music.setSelected(false);
                                            find = true;
                                            selectedMusics.remove(music);
                                        }
                                    }
                                    // A file outside the library has no Music in musicList. Its
                                    // entry in selectedMusics was built in onPrepared, so it has
                                    // to be found by path.
                                    if (!find) {
                                        int musicIndex = -1;
                                        for (int k = 0; k < selectedMusics.size(); k++) {
                                            if (selectedMusics.get(k).getPath().equals(fileList.get(position - navigationFiles.size()).getPath())) {
                                                musicIndex = k;
                                            }
                                        }
                                        if (musicIndex >= 0) {
                                            selectedMusics.remove(musicIndex);
                                        }
                                    }
                                    isRemove = true;
                                }
                            }
                            if (isRemove) {      //移除音频不播放
                                // The player is paused only if the path taken back is the one last
                                // started. Taking back any other pick leaves the current playback
                                // running.
                                if (lastClickedPath.equals(fileList.get(position - navigationFiles.size()).getPath()) && mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                            } else {             //添加音频时播放
                                // A new pick becomes lastClickedPath, and every library Music with
                                // that path is marked selected and added to selectedMusics.
                                lastClickedPath = fileList.get(position - navigationFiles.size()).getPath();
                                boolean find = false;
                                for (int i = 0; i < musicList.size(); i++) {
                                    Music music = musicList.get(i);
                                    if (fileList.get(position - navigationFiles.size()).getPath().equals(music.getPath())) {
                                        music.setSelected(true);
                                        selectedMusics.add(music);
                                        find = true;
                                    }
                                }
                                Uri myUri = Uri.parse(fileList.get(position - navigationFiles.size()).getPath());
                                try {
                                    // reset returns the player to its idle state, which
                                    // setDataSource needs when a previous file is loaded.
                                    // prepareAsync returns at once, and onPrepared starts playback
                                    // later.
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(SongSelectActivity.this, myUri);
                                    mediaPlayer.prepareAsync();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A file outside the library that the player cannot load gets
                                    // no Music, so it is not counted as selected.
                                    if (!find) {
                                        return;
                                    }
                                }
                                // The flag is copied into a final variable for the listener. When
                                // no library Music matched, onPrepared builds one from
                                // lastClickedPath as it stands at that moment, with the player's
                                // duration and the file name, and adds it to selectedMusics.
                                final boolean flag = find;
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                        if (!flag) {
                                            Music music = new Music();
                                            music.setPath(lastClickedPath);
                                            music.setDuration(mp.getDuration());
                                            music.setName(FileUtil.getFileName(lastClickedPath));
                                            selectedMusics.add(music);
                                        }
                                    }
                                });
                                // Likewise when it fails to load later.
                                mediaPlayer.setOnErrorListener(deselectOnLoadError(flag, lastClickedPath));
                                // The path joins selectedPaths straight away, before the player
                                // prepares. The error listener may remove it again later.
                                selectedPaths.add(fileList.get(position - navigationFiles.size()).getPath());
                            }
                            // The count and the tapped row are refreshed for both adding and
                            // taking back.
                            selectCountText.setText("" + selectedPaths.size());
                            fileListAdapter.notifyItemChanged(position);
                        } else if (editMode == 102) {
                            // In crop mode, a tap on the file already in the player toggles
                            // between pause and play. Any other file becomes playingPath and the
                            // single pick.
                            if (playingPath.equals(fileList.get(position - navigationFiles.size()).getPath())) {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                    } else {
                                        mediaPlayer.start();
                                    }

                                }
                            } else {
                                playingPath = fileList.get(position - navigationFiles.size()).getPath();
                                // selectedMusic points at the library Music with that path. A file
                                // outside the library gets its Music only once the player prepares
                                // it, and only then is it marked in the list adapter.
                                boolean find = false;
                                for (int i = 0; i < musicList.size(); i++) {
                                    Music music = musicList.get(i);
                                    if (playingPath.equals(music.getPath())) {
                                        selectedMusic = music;
                                        find = true;
                                    }
                                }
                                Uri myUri = Uri.parse(playingPath);
                                try {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(SongSelectActivity.this, myUri);
                                    mediaPlayer.prepareAsync();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                final boolean flag = find;
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                        if (!flag) {
                                            Music music = new Music();
                                            music.setPath(playingPath);
                                            music.setDuration(mp.getDuration());
                                            music.setName(FileUtil.getFileName(playingPath));
                                            selectedMusic = music;
                                            selectAdapter.selectMusic(selectedMusic);
                                        }
                                    }
                                });
                                // A library match is marked in the list adapter straight away.
                                if (find) {
                                    selectAdapter.selectMusic(selectedMusic);
                                }
                            }
                        }
                    }
                } else if (position != 0 && position != 1) {
                    File file = new File(fileList.get(position - navigationFiles.size()).getPath());
                    if (file.isDirectory()) {
                        navigateTo(file.getPath());
                    } else {
                        if (editMode == 101) {
                            boolean isRemove = false;
                            for (int i = 0; i < selectedPaths.size(); i++) {
                                if (fileList.get(position - navigationFiles.size()).getPath().equals(selectedPaths.get(i))) {
                                    selectedPaths.remove(fileList.get(position - navigationFiles.size()).getPath());
                                    boolean find = false;
                                    for (int m = 0; m < musicList.size(); m++) {
                                        Music music = musicList.get(m);
                                        if (fileList.get(position - navigationFiles.size()).getPath().equals(music.getPath())) {
                                            music.setSelected(false);
                                            find = true;
                                            selectedMusics.remove(music);
                                        }
                                    }
                                    if (!find) {
                                        int musicIndex = -1;
                                        for (int k = 0; k < selectedMusics.size(); k++) {
                                            if (selectedMusics.get(k).getPath().equals(fileList.get(position - navigationFiles.size()).getPath())) {
                                                musicIndex = k;
                                            }
                                        }
                                        if (musicIndex >= 0) {
                                            selectedMusics.remove(musicIndex);
                                        }
                                    }
                                    isRemove = true;
                                }
                            }
                            if (isRemove) {
                                if (lastClickedPath.equals(fileList.get(position - navigationFiles.size()).getPath()) && mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                            } else {
                                lastClickedPath = fileList.get(position - navigationFiles.size()).getPath();
                                boolean find = false;
                                for (int i = 0; i < musicList.size(); i++) {
                                    Music music = musicList.get(i);
                                    if (fileList.get(position - navigationFiles.size()).getPath().equals(music.getPath())) {
                                        music.setSelected(true);
                                        selectedMusics.add(music);
                                        find = true;
                                    }
                                }
                                Uri myUri = Uri.parse(lastClickedPath);
                                try {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(SongSelectActivity.this, myUri);
                                    mediaPlayer.prepareAsync();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (!find) {
                                        return;
                                    }
                                }
                                final boolean flag = find;
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                        if (!flag) {
                                            Music music = new Music();
                                            music.setPath(lastClickedPath);
                                            music.setDuration(mp.getDuration());
                                            music.setName(FileUtil.getFileName(lastClickedPath));
                                            selectedMusics.add(music);
                                        }
                                    }
                                });
                                mediaPlayer.setOnErrorListener(deselectOnLoadError(flag, lastClickedPath));
                                selectedPaths.add(fileList.get(position - navigationFiles.size()).getPath());
                            }
                            selectCountText.setText("" + selectedPaths.size());
                            fileListAdapter.notifyItemChanged(position);
                        } else if (editMode == 102) {
                            if (playingPath.equals(fileList.get(position - navigationFiles.size()).getPath())) {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                    } else {
                                        mediaPlayer.start();
                                    }

                                }
                            } else {
                                playingPath = fileList.get(position - navigationFiles.size()).getPath();
                                boolean find = false;
                                for (int i = 0; i < musicList.size(); i++) {
                                    Music music = musicList.get(i);
                                    if (playingPath.equals(music.getPath())) {
                                        selectedMusic = music;
                                        find = true;
                                    }
                                }
                                Uri myUri = Uri.parse(playingPath);
                                try {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(SongSelectActivity.this, myUri);
                                    mediaPlayer.prepareAsync();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                final boolean flag = find;
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                        if (!flag) {
                                            Music music = new Music();
                                            music.setPath(playingPath);
                                            music.setDuration(mp.getDuration());
                                            music.setName(FileUtil.getFileName(playingPath));
                                            selectedMusic = music;
                                            selectAdapter.selectMusic(selectedMusic);
                                        }
                                    }
                                });
                                if (find) {
                                    selectAdapter.selectMusic(selectedMusic);
                                }
                            }
                        }
                    }
                } else {
                    // A navigation row carries its target folder as its path, so tapping it
                    // navigates there.
                    File file = new File(navigationFiles.get(position).getPath());
                    navigateTo(file.getPath());
                }
            }
        });
    }

    /**
     * Builds the library adapter over musicList and its tap handling. It must run before
     * initViews, which attaches this adapter and layoutManager to the RecyclerView.
     */
    private void initMusicList() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        selectAdapter = new SelectAdapter(musicList);

        if (editMode == 101) {
            selectAdapter.setSelectMode(false);
            Log.d("SongSelectActivity", "initData: EDIT_MODE_MERGE");
        } else if (editMode == 102) {
            selectAdapter.setSelectMode(true);
            Log.d("SongSelectActivity", "initData: EDIT_MODE_CROP");
        }

        selectAdapter.setItemClickListener(new SelectAdapter.ItemClickListener() {
            @Override
            public void onClick(int position, boolean isSelected, Music music) {
                // Outside crop mode, a tap adds the Music when it is newly selected and not yet
                // picked, and removes it when it is unselected and was picked. The contains checks
                // keep the same Music from being added twice.
                if (editMode != 102) {
                    if (!selectedMusics.contains(music) && isSelected) {
                        selectedPaths.add(music.getPath());
                        selectedMusics.add(music);
                        lastClickedPath = music.getPath();
                        // Playback starts only when a song is added. Taking a song back pauses the
                        // player only if that song was the last one started.
                        Uri myUri = Uri.parse(lastClickedPath);
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(SongSelectActivity.this, myUri);
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                    } else if (selectedMusics.contains(music) && !isSelected) {
                        selectedPaths.remove(music.getPath());
                        selectedMusics.remove(music);
                        if (lastClickedPath.equals(music.getPath()) && mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();

                        }
                    }
                    // The count is refreshed after every tap, including taps that changed nothing.
                    selectCountText.setText("" + selectedPaths.size());
                } else {
                    // In crop mode, every tap makes the tapped Music the single pick. A tap on the
                    // path already loaded toggles playback instead of reloading it.
                    selectedMusic = music;
                    if (playingPath.equals(music.getPath())) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            } else {
                                mediaPlayer.start();
                            }

                        }
                    } else {
                        playingPath = music.getPath();
                        Uri myUri = Uri.parse(playingPath);
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(SongSelectActivity.this, myUri);
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * A merge pick outside the library that the player fails to load gets no Music, so its path is
     * no longer counted as selected. Only the last clicked path is taken back.
     */
    private MediaPlayer.OnErrorListener deselectOnLoadError(final boolean inLibrary, final String path) {
        return new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The lastClickedPath check ignores an error for a file that is no longer the
                // latest pick. remove returns false when the path was already taken back, so the
                // count is then left alone.
                if (!inLibrary && path.equals(lastClickedPath) && selectedPaths.remove(path)) {
                    selectCountText.setText("" + selectedPaths.size());
                    fileListAdapter.notifyDataSetChanged();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // its completion listener.
                return true;
            }
        };
    }

    /**
     * Sorting runs on the UI thread, because the lists are the adapters' own and the scan adds to
     * musicList there. musicList, fileList and allFiles are sorted in place, then fileList is
     * rebuilt without duplicates (judged by equals). Both adapters are refreshed.
     */
    private void sortLists() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MusicComparator comparator = new MusicComparator();
                comparator.sort(musicList, sortType, sortReversed);
                MusicFileComparator fileComparator = new MusicFileComparator();
                fileComparator.sort(fileList, sortType, sortReversed);
                fileComparator.sort(allFiles, sortType, sortReversed);
                // Duplicates are dropped and the first occurrence is kept, so the sorted order
                // survives. For example, [A, B, A] becomes [A, B].
                List<MusicFile> list = new ArrayList<>();
                for (MusicFile file : fileList) {
                    if (!list.contains(file)) {
                        list.add(file);
                    }
                }
                // fileList is refilled in place rather than replaced, so any other holder of the
                // same list object sees the new order.
                fileList.clear();
                for (MusicFile file : list) {
                    fileList.add(file);
                }
                // This runs on the UI thread already, so the inner runOnUiThread runs its body at
                // once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectAdapter.notifyDataSetChanged();
                        // fileListAdapter stays null until navigateTo has run once.
                        if (fileListAdapter != null) {
                            fileListAdapter.setFileList(fileList);
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        // The file layout starts hidden because the library tab is shown first.
        fileLayout = findViewById(R.id.fileLayout);
        fileLayout.setVisibility(View.GONE);
        fileRecycler = findViewById(R.id.fileRecycler);
        curPathText = findViewById(R.id.curPath);
        // The root is the public external storage directory. navigateTo needs curPathText and
        // fileRecycler, which are found just above.
        rootPath = Environment.getExternalStoragePublicDirectory("").getPath();
        if (rootPath != null) {
            navigateTo(rootPath);
        }
        // Scrolling the folder list collapses any open search. Returning false lets the
        // RecyclerView still handle the touch and scroll.
        fileRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if(searchView!=null){
                            searchView.onActionViewCollapsed();
                        }
                        break;
                }
                return false;
            }
        });
        curPathText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The storage chooser opens only when the primary external storage is mounted and
                // removable. Otherwise a tap on the path text does nothing.
                boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
                boolean sdCardIsRemovable = Environment.isExternalStorageRemovable();
                if (sdCardExist && sdCardIsRemovable) {
                    ActionSheet.createBuilder(SongSelectActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("手机存储", "SD卡存储").setCancelableOnTouchOutside(true).setListener(SongSelectActivity.this).show();
                    setTheme(R.style.ActionSheetStyleiOS7);
                }
            }
        });

        recycleView = findViewById(R.id.recycle_view);
        // layoutManager and selectAdapter come from initMusicList, which scanMusic calls first.
        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(selectAdapter);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);

        maskView = findViewById(R.id.mask_view);
        // A tap on the mask closes an open sort panel, so tapping outside the panel dismisses it.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortPanelShown) {
                    sortPanelShown = false;
                    hideSortPanel();
                }
            }
        });
        // The mask starts hidden and fully transparent so that showSortPanel can fade it in.
        maskView.setVisibility(View.GONE);
        maskView.setAlpha(0f);

        sortView = findViewById(R.id.sort_view);
        sortView.setSortTypeChangeListener(sortTypeChangeListener);

        arrowImage = findViewById(R.id.arrow_iv);
        toolbarTitleContainer = findViewById(R.id.toolbar_title_container);
        // The title, which opens the sort panel, stays unclickable until the scan completes or is
        // cancelled. onComplete and onCancel both enable it. setOnClickListener makes a view
        // clickable, so the listener goes first.
        toolbarTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPanelShown = !sortPanelShown;
                toggleSortPanel();
            }
        });
        toolbarTitleContainer.setClickable(false);
    }

    /**
     * Shows or hides the panel according to sortPanelShown, which the caller has already flipped.
     */
    private void toggleSortPanel() {
        if (sortPanelShown) {
            showSortPanel();
        } else {
            hideSortPanel();
        }
    }

    /**
     * The arrow turns to 180 degrees and the sort view slides to translationY 0. The mask is made
     * visible before its fade starts so that the fade can be seen.
     */
    private void showSortPanel() {
        arrowImage.animate().rotation(180.f);
        sortView.animate().translationY(0f);
        maskView.setVisibility(View.VISIBLE);
        maskView.animate().alpha(1.0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                maskView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideSortPanel() {
        // The sort view slides back by the sort_view_translationY dimension. The mask is hidden
        // only when its fade ends, so until then it still takes taps.
        final float yTrans = getResources().getDimension(R.dimen.sort_view_translationY);
        arrowImage.animate().rotation(0.f);
        sortView.animate().translationY(yTrans);
        maskView.animate().alpha(0.0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                maskView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The built-in title is turned off, and the up arrow is shown; onOptionsItemSelected routes
     * that arrow to onBackPressed.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.select_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Without READ_EXTERNAL_STORAGE, a request goes out with code 1 and onRequestPermissionsResult
     * starts the scan if it is granted. With the permission already held, the scan starts at once.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 1);
        } else {
            scanMusic();
        }
    }

    /**
     * Builds the lists and views, shows the spinner, then starts the library query on a new
     * thread. Each callback posts its UI work with runOnUiThread. Both onComplete and onCancel end
     * the spinner and show the search.
     */
    private void scanMusic() {
        initMusicList();
        initViews();
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MusicDataUtil.getInstance().queryExternalMusic(new MusicDataUtil.OnMusicFound() {

                    @Override
                    public void onComplete() {
                        Log.d("扫描音乐", "musicFoundComplete: 扫描完成");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (toolbarTitleContainer != null) {
                                    toolbarTitleContainer.setClickable(true);
                                }
                                if (searchView != null) {
                                    searchView.setVisibility(View.VISIBLE);
                                }
                                hideProgress();
                                // The toast reports musicList.size() as the number of songs found.
                                String audio = getResources().getString(R.string.complete_fech_local_music_data, musicList.size());
                                Toast.makeText(SongSelectActivity.this, audio, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onMusicFound(final Music music) {
                        Log.d("扫描音乐", "musicFound: " + music.getName());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each found song goes to the adapter one at a time, so the list
                                // grows while the scan is still running.
                                selectAdapter.addMusic(music);
                            }
                        });

                    }

                    @Override
                    public void onCancel() {
                        Log.d("扫描音乐", "musicFoundCanceled: 取消扫描了");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (toolbarTitleContainer != null) {
                                    toolbarTitleContainer.setClickable(true);
                                }
                                if (searchView != null) {
                                    searchView.setVisibility(View.VISIBLE);
                                }
                                hideProgress();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Both methods check progressBar because it exists only after initViews. Hiding uses
     * INVISIBLE, so the bar keeps its space in the layout.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setIndeterminate(false);
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 is the first button, phone storage; any other index picks the removable volume.
        // navigateTo is called only for a path that is not null.
        if (index == 0) {
            rootPath = Environment.getExternalStoragePublicDirectory("").getPath();
        } else {
            rootPath = getExternalSdCardPath(SongSelectActivity.this);
        }
        if (rootPath != null) {
            navigateTo(rootPath);
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // The container is looked up once and then cached. It is hidden when the shared pay config
        // does not set shouldNoPay and getProductIsValid returns true for this context.
        if (bannerContainer == null) {
            bannerContainer = findViewById(R.id.banner_view_container);
            if (!AliPayCommonConfig.sharedCommonConfig.shouldNoPay && AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                bannerContainer.setVisibility(View.GONE);
            }
        }
        return bannerContainer;
    }

    @Override
    protected boolean shouldShowBannerView() {
        // Banners show only when RewardUtil reports neither an active reward nor the
        // remove-all-banners reward.
        boolean rewardActive = RewardUtil.hasReward();
        boolean rewarded = RewardUtil.isRemoveAllBannerRewarded();
        return !rewardActive && !rewarded;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sort panel. Only when the panel is closed does back finish the
        // screen, with the closing animation.
        if (sortPanelShown) {
            sortPanelShown = false;
            hideSortPanel();
        } else {
            finish();
            overridePendingTransition(R.anim.activity_standstill, R.anim.activity_close);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtility.setStatusBarColor(this, R.color.toolbar_color);
        setContentView(R.layout.activity_song_select);
        // Any "finishActivity" notification closes this screen, until onDestroy removes the observer.
        finishObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                SongSelectActivity.this.finish();
            }
        };
        NotificationCenter.getInstance().addObserver("finishActivity", finishObserver);
        int activityFrom = getIntent().getIntExtra("ACTIVITY_SOURCE_KEY", 0);
        // The mode and the source are read before checkStoragePermission, because a held
        // permission starts scanMusic at once, and scanMusic sets up the adapters from editMode.
        editMode = getIntent().getIntExtra("EDIT_MODE", 0);
        if (activityFrom == 2) {
            fromOtherSource = true;
        }
        checkStoragePermission();
        initToolbar();
        selectLayout = findViewById(R.id.selectLayout);
        selectCountText = findViewById(R.id.selectText);
        SegmentTabLayout segmentTabLayout = ViewFindUtils.findView(getWindow().getDecorView(), R.id.tabLayout);
        // Tab 0 is the media library and tab 1 the file browser.
        segmentTabLayout.setTabData(new String[]{getString(R.string.media_library), "文件"});
        segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Switching tabs shows one list and hides the other. The views are null-checked
                // because they exist only once the scan has started, which needs permission. The
                // picked-count bar shows only on the file tab in merge mode.
                switch (position) {
                    case 0:
                        fileTabSelected = false;
                        if (recycleView != null) {
                            recycleView.setVisibility(View.VISIBLE);
                        }
                        if (fileLayout != null) {
                            fileLayout.setVisibility(View.GONE);
                        }
                        if (selectAdapter != null) {
                            selectAdapter.notifyDataSetChanged();
                        }
                        if (selectLayout != null) {
                            selectLayout.setVisibility(View.GONE);
                        }
                        break;

                    case 1:
                        fileTabSelected = true;
                        if (recycleView != null) {
                            recycleView.setVisibility(View.GONE);
                        }
                        if (fileLayout != null) {
                            fileLayout.setVisibility(View.VISIBLE);
                        }
                        if (fileListAdapter != null) {
                            fileListAdapter.setFileList(fileList);
                        }
                        if (editMode == 101 && selectLayout != null) {
                            selectLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.toobar_menu_select, menu);
        initSearchView(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_select_complete:
                // A caller from another source gets selectedMusics in DATA_RETURN with RESULT_OK.
                // Otherwise, merge mode opens MergeActivity when anything is picked, and crop mode
                // opens CropActivity with the single pick. With nothing picked, the screen simply
                // closes.
                if (fromOtherSource) {
                    Intent intent = new Intent();
                    intent.putExtra("DATA_RETURN", selectedMusics);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.activity_standstill, R.anim.activity_close);
                } else if (editMode == 101) {
                    if (selectedMusics.size() > 0) {
                        MergeActivity.start(this, selectedMusics);

                    } else {
                        finish();
                        overridePendingTransition(R.anim.activity_standstill, R.anim.activity_close);
                    }
                } else if (editMode == 102) {
                    if (selectedMusic != null) {
                        CropActivity.start(this, selectedMusic);
                    } else {
                        finish();
                        overridePendingTransition(R.anim.activity_standstill, R.anim.activity_close);
                    }
                }
                break;
            default:
                break;
        }
        // Every item except home also reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Code 1 matches the request from checkStoragePermission, and only the first
                // result, for READ_EXTERNAL_STORAGE, decides. When it is denied, the views and
                // lists are never built and a toast explains why.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanMusic();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_permission_to_read_media_data), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The banner is checked again on every start, since the product state may change while the
        // screen is away. It is checked only once getBannerViewContainer has found the container.
        if (!AliPayCommonConfig.sharedCommonConfig.shouldNoPay) {
            if (bannerContainer != null) {
                if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                    bannerContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses playback, so a tap on the same song resumes it, and cancels
        // any scan still running.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        MusicDataUtil.getInstance().setCancelExternal(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release frees the player for good, so nothing may use it after this. Removing the
        // observer keeps a later "finishActivity" post from reaching this destroyed screen.
        mediaPlayer.release();
        NotificationCenter.getInstance().removeObserver("finishActivity", finishObserver);
    }

    public void selectImageClick(View view) {
        // Opens SelectFileDialog over selectedPaths so that picks can be taken back one at a time.
        // With nothing picked, a toast shows instead.
        if (selectedPaths.size() != 0) {
            final SelectFileDialog dialog = new SelectFileDialog(SongSelectActivity.this, R.style.dialog, selectedPaths, new SelectFileDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // The window animation and dim are set before show, so they apply from the dialog's
            // first appearance.
            dialog.getWindow().setWindowAnimations(R.style.todayDialogAnim);
            dialog.getWindow().setDimAmount(0.7f);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.setOnItemClickListener(new SelectFileDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Taking a pick back mirrors a second tap in the file tab. The player pauses
                    // if this was the song last started, and the path is dropped by index. Library
                    // Music with that path is unselected, and any remaining selectedMusics entries
                    // with that path are removed, walking backward so that removals do not shift
                    // the indexes still to be visited.
                    String removePath = selectedPaths.get(position);
                    if (removePath.equals(lastClickedPath)) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                    selectedPaths.remove(position);
                    for (int i = 0; i < musicList.size(); i++) {
                        Music music = musicList.get(i);
                        if (removePath.equals(music.getPath())) {
                            music.setSelected(false);
                            selectedMusics.remove(music);
                        }
                    }
                    for (int k = selectedMusics.size() - 1; k >= 0; k--) {
                        if (removePath.equals(selectedMusics.get(k).getPath())) {
                            selectedMusics.remove(k);
                        }
                    }
                    selectCountText.setText("" + selectedPaths.size());
                    // Resetting the file list redraws the file rows against the shorter
                    // selectedPaths.
                    fileListAdapter.setFileList(fileList);
                    // The dialog closes itself once nothing is left to take back.
                    if(selectedPaths.size()==0){
                        dialog.dismiss();
                    }
                }
            });
        } else {
            Toast.makeText(SongSelectActivity.this, "无选中音频", Toast.LENGTH_LONG).show();
        }
    }
}
