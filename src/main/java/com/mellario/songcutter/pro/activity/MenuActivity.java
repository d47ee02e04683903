/*
 * Lists the audio files found by a media scan in a RecyclerView and offers per-file actions
 * (rename, delete, open elsewhere, share, set as ringtone, show save path) through a context menu,
 * plus multi-select delete through an action mode. onCreate works out the songcutter folder and
 * checks storage. It then asks for storage permission, and only after that are views bound and the
 * adapter built. Each onResume may forward once to SongSelectActivity, then rescans and appends
 * found files to the adapter, and may offer the ringtone chooser for a path passed in the intent.
 * currentMusic, set by a row's more button, is the file every context action works on. The chosen
 * ringtone types and URI are kept across the round trip to the system write-settings screen.
 */
package com.mellario.songcutter.pro.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.NotificationCenter;
import com.cysano.common.base.BaseActivity;
import com.cysano.common.preferences.Preferences;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.adapter.MainAdapter;
import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.util.FileUtil;
import com.mellario.songcutter.pro.util.MusicDataUtil;
import com.mellario.songcutter.pro.util.RewardUtil;
import com.mellario.songcutter.pro.util.SharePreferenceUtil;
import com.mellario.songcutter.pro.util.StatusBarUtility;
import com.mellario.songcutter.pro.view.SelectView;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MenuActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MainAdapter adapter;
    /**
     * Folder handed to the media scanner; built in onCreate from the external storage path, or
     * from the app files directory if reading that path throws.
     */
    private String songCutterDir;

    /**
     * The same list instance is given to MainAdapter in setupRecyclerView and is edited here when
     * files are deleted.
     */
    private ArrayList<Music> musicList = new ArrayList<>();
    /**
     * Created on first selection. The item-selected listener keeps it free of duplicates, and
     * onDestroyActionMode clears each entry's selected flag.
     */
    private ArrayList<Music> selectedMusics;
    /**
     * Set by onMoreClick just before the context menu opens; every context action and
     * getCurrentMusicUri read it.
     */
    private Music currentMusic;
    private TextView tipTextView;
    private ActionMode actionMode;
    private String currentFilter = "";
    /**
     * Kept with selectedRingtoneTypes so the ringtone can still be applied after the user returns
     * from the write-settings screen.
     */
    private Uri pendingRingtoneUri;
    private LinearLayout bannerContainer;
    private SelectView selectView;
    private View maskView;
    private Integer[] selectedRingtoneTypes;
    /**
     * Set when ringtone setting had to detour through the write-settings screen; cleared in
     * onActivityResult.
     */
    private boolean waitingWritePermission = false;
    private Observer finishObserver;

    public static boolean refreshOnResume = false;
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.actionmode, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after
        // onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so nothing is redrawn.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;
            switch (item.getItemId()) {
                case R.id.menu_select_delete:
                    // Deletion runs before finish() because finishing the mode calls
                    // onDestroyActionMode, which clears the selected flags on the same Music
                    // objects.
                    deleteSelectedMusic();
                    actionMode.finish();
                    result = true;
                    break;
                default:
                    break;
            }
            return result;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets later code tell that no action mode is active; the selected
            // items are reset and the adapter leaves select mode so rows lose their selection
            // state.
            actionMode = null;
            if (selectedMusics != null) {
                for (Music music : selectedMusics) {
                    music.setSelected(false);
                }
            }
            adapter.setSelectMode(false);
        }
    };

    private boolean ringtoneEnabled = true;
    private boolean handledStartIntent = false; // 标记启动参数是否已处理，防止重复触发
    private boolean menuOpen = false;

    public static boolean pendingRingtoneSet = false;
    public static String defaultRingtonePath = "";

    private void updateSelectView() {
        // The panel is hidden by moving it down by its own height and shown by moving it back to
        // zero offset.
        float hiddenY = getResources().getDimension(R.dimen.select_view_height);
        if (menuOpen) {
            selectView.animate().translationY(0);
            // The mask is made visible before it fades in so the fade can be seen; on close it
            // only becomes GONE once the fade to zero ends, so it stops taking taps after it has
            // fully faded.
            maskView.setVisibility(View.VISIBLE);
            maskView.animate().alpha(1).withEndAction(new Runnable() {
                @Override
                public void run() {
                    maskView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            selectView.animate().translationY(hiddenY);
            maskView.animate().alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    maskView.setVisibility(View.GONE);
                }
            });
        }
    }

    // 扫描歌曲之后，可以根据结果来判断是否显示"暂无文件"的字样
    private void updateTipVisibility() {
        // A null list also counts as empty.
        boolean empty = musicList == null || musicList.size() <= 0;
        tipTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void checkSdcardState() {
        // Each state other than a writable mount shows a dialog that cannot be cancelled, and its
        // OK button closes this screen; onCreate still goes on to the permission request
        // meanwhile.
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showErrorDialog(getResources().getText(R.string.sdcard_readonly));
        } else if (sdStatus.equals(Environment.MEDIA_SHARED)) {
            showErrorDialog(getResources().getText(R.string.sdcard_shared));
        } else if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            showErrorDialog(getResources().getText(R.string.no_sdcard));
        }
    }

    private void requestStoragePermission() {
        // Request code 3 is matched in onRequestPermissionsResult, which calls initAfterPermission
        // on a grant. When the permission is already held, setup runs at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else {
            initAfterPermission();
        }
    }

    private void initAfterPermission() {
        bindViews();
        setupRecyclerView();
        // Registering the list lets a context menu opened from a row reach onCreateContextMenu
        // here. Until this setup runs, adapter is null, which scanMusicFiles checks for.
        registerForContextMenu(recyclerView);
    }


    private void showRingtoneDialog() {
        Music music = getCurrentMusic();
        if (music != null) {
            // Opened from the context menu, so the "no longer alert" button is not offered here.
            showRingtoneChooser(music.getName(), getCurrentMusicUri(), false);
        }
    }

    private void onRingtonesSet() {
    }

    public static void launchFromMain(MainActivity activity) {
        Intent intent = new Intent(activity, MenuActivity.class);
        // An empty path extra means the onResume ringtone step has no file to highlight.
        intent.putExtra("SET_DEFAULT_RINGTONR_PATH", "");
        activity.startActivity(intent);
    }

    private void showErrorDialog(CharSequence message) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message).setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closing the screen is the only way out of this dialog, since it cannot be
                // cancelled.
                finish();
            }
        })
                .setCancelable(false).show();
    }

    private void showRingtoneChooser(String title, final Uri uri, boolean showNoLongerAlert) {
        // Item 0 starts checked, so the first ringtone type in R.array.ringtones is preselected.
        // The multi-choice callback runs when the positive button is pressed and hands the checked
        // indices on to applyRingtones; returning true accepts the selection.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(title)
                .items(R.array.ringtones)
                .itemsCallbackMultiChoice(new Integer[]{0}, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        for (int i = 0; i < which.length; i++) {
                            Log.d("MenuActivity", "text: " + text[i] + " which: " + which[i]);
                        }

                        applyRingtones(which, uri);
                        return true;
                    }
                })
                .positiveText(R.string.menu_setting_title)
                .negativeText(R.string.cancel);

        if (showNoLongerAlert) {
            builder.neutralText(R.string.no_longer_alert).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Turning this preference off stops onResume from offering the chooser for
                    // newly saved files.
                    SharePreferenceUtil.saveBoolean("IS_SHOW_SET_ALERT_DIALOG", false);
                }
            });
        }
        builder.show();
    }

    private void applyRingtones(Integer[] indices, Uri uri) {
        // Both values are stored before the permission check so onActivityResult can apply them
        // after the detour.
        this.selectedRingtoneTypes = indices;
        this.pendingRingtoneUri = uri;

        // From Android 6.0, changing a system ringtone needs the write-settings grant; without it
        // the system settings screen is opened and this call ends there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            waitingWritePermission = true;
            requestWriteSettings();
            return;
        }
        setRingtoneByTypes(indices, uri);
    }


    private boolean setSystemRingtone(int type, Uri uri) {
        boolean isSuccessful = false;
        if ((type == RingtoneManager.TYPE_ALARM || type == RingtoneManager.TYPE_NOTIFICATION || type == RingtoneManager.TYPE_RINGTONE || type == RingtoneManager.TYPE_ALL)
                || uri != null) {
            // On Android 6.0 and later the write-settings grant is checked again, and the method
            // returns false with a toast when it is missing. On older versions the setting is
            // written directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    isSuccessful = true;
                } else {
                    Toast.makeText(this, R.string.no_permission_chang_ringtone, Toast.LENGTH_SHORT).show();
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                isSuccessful = true;
            }

        }
        return isSuccessful;
    }

    /**
     * Indices come from the R.array.ringtones dialog: 0 is ringtone, 1 is notification, 2 is
     * alarm. An empty choice does nothing. Each chosen type is set by its own call.
     */
    private void setRingtoneByTypes(Integer[] indices, Uri uri) {
        // An empty choice returns before any toast is shown.
        if (indices.length == 0) return;

        // Starts at three and drops by one for each failed call, so the success toast only appears
        // when no chosen type failed. For example, choosing ringtone and alarm where the alarm
        // call fails leaves 2 and shows nothing.
        int count = 3;
        for (int index : indices) {
            switch (index) {
                case 0:
                    boolean set = setSystemRingtone(RingtoneManager.TYPE_RINGTONE, uri);
                    if (!set) {
                        count -= 1;
                    }
                    break;
                case 1:
                    set = setSystemRingtone(RingtoneManager.TYPE_NOTIFICATION, uri);
                    if (!set) {
                        count -= 1;
                    }
                    break;
                case 2:
                    set = setSystemRingtone(RingtoneManager.TYPE_ALARM, uri);
                    if (!set) {
                        count -= 1;
                    }
                    break;
                default:
                    break;
            }
        }

        // The count does not depend on how many types were chosen: one successful type also keeps
        // it at 3.
        if (count == 3) {
            onRingtonesSet();
            Toast.makeText(this, R.string.successful_set_ringtone, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteSelectedMusic() {
        // With nothing selected, the list and adapter are left as they are.
        if (selectedMusics == null || selectedMusics.size() <= 0) return;
        for (Music music : selectedMusics) {
            File file = new File(music.getPath());
            if (file.exists()) {
                file.delete();
            }
            // The entry leaves the list whether or not the file existed or its delete call
            // succeeded.
            musicList.remove(music);
        }
        // The adapter is given the whole edited list again, and the empty-list tip is updated
        // after.
        adapter.setMusicList(musicList);
        updateTipVisibility();
    }


    private void renameMusic() {
        final Music music = getCurrentMusic();
        if (music == null) return;
        final String path = music.getPath();
        final String oldName = FileUtil.getFileName(path, false);
        // A non-empty path is required before the dialog is built.
        if (TextUtils.isEmpty(path)) return;
        // 根据新的文件名进行重命名：
        new MaterialDialog.Builder(this)
                .title(R.string.rename_string)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getResources().getString(R.string.please_input_new_name), oldName, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // alwaysCallInputCallback below makes this callback run on each text
                        // change, so the content line gives live feedback while the user types.
                        EditText editText = dialog.getInputEditText();
                        if (editText != null) {
                            editText.setHintTextColor(getResources().getColor(R.color.white));
                        }
                        if (input.toString().equals(oldName)) {
                            // Typing the current name disables the confirm button and shows the
                            // "already exists" message.
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                            dialog.setContent(R.string.filename_already_exist);
                        } else if (TextUtils.isEmpty(input)) {
                            dialog.setContent(R.string.filename_cannot_be_null);
                        } else {
                            dialog.setContent((CharSequence) null);
                        }
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String newName = dialog.getInputEditText().getText().toString();
                        String newFilePath = FileUtil.getRenamedPath(path, newName);
                        File file = new File(path);
                        // Renaming is tried only for an existing regular file and only when
                        // FileUtil produced a target path. Otherwise the dialog closes silently.
                        if (file.exists() && file.isFile() && newFilePath != null) {
                            boolean isSuccess = file.renameTo(new File(newFilePath));
                            if (isSuccess) {
                                Toast.makeText(MenuActivity.this, R.string.modify_success, Toast.LENGTH_SHORT).show();
                                // The Music object is updated in place, so the adapter only needs
                                // the one row redrawn.
                                music.setPath(newFilePath);
                                music.setName(FileUtil.getFileName(newFilePath, true));
                                // The row index is looked up by currentMusic, and the refresh
                                // happens only when the lookup succeeds.
                                int index = musicList.indexOf(currentMusic);
                                if (index >= 0 && index < musicList.size()) {
                                    adapter.refreshItem(index);
                                }
                            } else {
                                Toast.makeText(MenuActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .alwaysCallInputCallback()
                .show();
    }

    private void showSavePath() {
        Music currentMusic = getCurrentMusic();
        if (currentMusic == null) return;
        final String path = currentMusic.getPath();
        // Drops everything before the "/0/" folder segment. For example,
        // "/storage/emulated/0/media/a.mp3" has "/0/" at index 17, so the text starts at index 19
        // and reads "/media/a.mp3".
        String savePath = path.substring(path.indexOf("/0/") + 2, path.length());
        new MaterialDialog.Builder(this)
                .title(R.string.save_path)
                .content("手机存储：" + savePath)
                .show();
    }


    private void requestWriteSettings() {
        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI opens the write-settings page for this app. Request code 4 is matched
        // in onActivityResult.
        settingsIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(settingsIntent, 4);

    }

    private void shareMusic() {
        final Music music = getCurrentMusic();
        if (music == null) return;
        final String path = music.getPath();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        Uri uri = Uri.parse(path);
        if (!path.startsWith("file://")) {
            uri = Uri.parse("file://" + path);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(music.getPath());
            uri = FileProvider.getUriForFile(this,
                    getApplicationContext()
                            .getPackageName() + ".my.package.name.provider", file);

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String title = getResources().getString(R.string.share);
        // The chooser is started only when some app can take the intent, which avoids
        // ActivityNotFoundException.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, title));
        }
    }

    private Music getCurrentMusic() {
        return currentMusic;
    }


    private void openInOtherApp() {
        final Music music = getCurrentMusic();
        if (music == null) return;
        final String path = music.getPath();
        Intent openIntent = new Intent();
        openIntent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(path);
        if (!path.startsWith("file://")) {
            uri = Uri.parse("file://" + path);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(music.getPath());
            uri = FileProvider.getUriForFile(this,
                    getApplicationContext()
                            .getPackageName() + ".my.package.name.provider", file);

            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        openIntent.setDataAndType(uri, "audio/*");
        String openInOtherApp = getResources().getString(R.string.context_menu_open_in_other_app);
        if (openIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(openIntent, openInOtherApp));
        }

    }

    private void confirmDelete() {
        final Music music = getCurrentMusic();
        if (music == null) return;
        new MaterialDialog.Builder(this)
                .title(music.getName())
                .content(R.string.sure_to_delete)
                .positiveText(R.string.delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        File file = new File(music.getPath());
                        final boolean deleteSuccess;
                        // A missing file counts as a failed delete.
                        if (file.exists()) {
                            deleteSuccess = file.delete();
                        } else {
                            deleteSuccess = false;
                        }
                        // The row is removed from the adapter even when the delete failed; the
                        // toast then reports the failure.
                        int index = musicList.indexOf(currentMusic);
                        if (index != -1) {
                            adapter.removeMusicAt(index);
                        }
                        updateTipVisibility();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MenuActivity.this,
                                        deleteSuccess ? R.string.delete_success : R.string.delete_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .show();
    }

    private void scanMusicFiles() {
        // Without read permission nothing is scanned, and the list keeps whatever it already
        // holds.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // The system media scanner is run on the songcutter folder first. Only when it reports
            // completion does MusicDataUtil search for music.
            MediaScannerConnection.scanFile(this,
                    new String[]{songCutterDir}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("MenuActivity", "onScanCompleted: " + path + " uri: " + uri);
                            MusicDataUtil.getInstance().scanInternalMusic(new MusicDataUtil.OnMusicFound() {
                                @Override
                                public void onComplete() {
                                    // Each MusicDataUtil callback posts its work to the UI thread
                                    // before touching views.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("搜索本地音乐", "musicFoundComplete: 搜索完毕");
                                            updateTipVisibility();
                                        }
                                    });
                                }

                                @Override
                                public void onMusicFound(final Music music) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("搜索本地音乐", "run: " + music.getName());
                                            // The adapter exists only after storage permission has
                                            // been granted, so files found before then are not
                                            // added.
                                            if (adapter != null) {
                                                adapter.addMusic(music);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("搜索本地音乐", "musicFoundCanceled: 取消搜索");
                                            updateTipVisibility();
                                        }
                                    });
                                }
                            });

                        }
                    });
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.main_recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives musicList itself along with the layout manager and the list view.
        adapter = new MainAdapter(musicList, linearLayoutManager, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new MainAdapter.ItemClickListener() {

            @Override
            public void onMoreClick(View view, Music music) {
                // Must be set before the menu opens: onCreateContextMenu uses it for the header,
                // and every menu action reads it.
                currentMusic = music;
                openContextMenu(view);
            }

            @Override
            public void onClick(boolean selectMode, Music music, int position) {
                // A tap on the row marked by MusicDataUtil.highlightedPath clears the marker and redraws
                // that row before opening the player.
                if (music.getPath().equals(MusicDataUtil.highlightedPath)) {
                    MusicDataUtil.highlightedPath = "";
                    adapter.refreshItem(position);
                }
                Intent intent = new Intent(MenuActivity.this, MusicPlayActivity.class);
                // The Music object is passed as an extra together with SOURCE 1 for
                // MusicPlayActivity.
                intent.putExtra("MUSIC", music);
                intent.putExtra("SOURCE", 1);
                startActivity(intent);


            }
        });
        adapter.setItemSelectedListener(new MainAdapter.ItemSelectedListener() {

            @Override
            public void onClick(boolean selected, Music music) {
                if (selectedMusics == null) {
                    selectedMusics = new ArrayList<>();
                }
                // The contains checks keep selectedMusics free of duplicates and make a repeated
                // deselect do nothing.
                if (selected && !selectedMusics.contains(music)) {
                    selectedMusics.add(music);
                } else if (!selected && selectedMusics.contains(music)) {
                    selectedMusics.remove(music);
                }
            }
        });
    }

    private void onInitDone() {
    }

    private void bindViews() {
        findViewById(R.id.back_ib).setOnClickListener(this);
        findViewById(R.id.add_ib).setOnClickListener(this);
        tipTextView = findViewById(R.id.tip_textview);
        selectView = findViewById(R.id.select_view);
        selectView.setSelectActionListener(selectActionListener);
        maskView = findViewById(R.id.mask_view);
        maskView.setOnClickListener(this);
        maskView.setVisibility(View.GONE);
        maskView.setAlpha(0);
    }

    private void hideSelectView() {
        if (menuOpen) {
            menuOpen = false;
            updateSelectView();
        }
    }

    private SelectView.SelectActionListener selectActionListener = new SelectView.SelectActionListener() {
        @Override
        public void onMerge() {
            // A valid purchase opens merge mode (101) at once. Otherwise the free trial is used
            // when this is not the first launch and mergeCount is still below freeTrialLimit. If
            // neither holds, the subscribe dialog is shown.
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(MenuActivity.this)) {
                hideSelectView();
                SongSelectActivity.startForEditMode(MenuActivity.this, 101);
            } else {
                if (!MainActivity.firstLaunch && MainActivity.mergeCount < MainActivity.freeTrialLimit) {
                    hideSelectView();
                    SongSelectActivity.startForEditMode(MenuActivity.this, 101);
                } else {
                    MainActivity.showSubscribeDialog(MenuActivity.this);
                    // firstLaunch is cleared and saved after the first subscribe prompt, so a
                    // later tap can take the trial path if mergeCount is still under the limit.
                    MainActivity.firstLaunch = false;
                    Preferences.getInstance().putValue("isfirstlaunch", Boolean.valueOf(MainActivity.firstLaunch));
                }
            }
        }

        @Override
        public void onCrop() {
            // Same gating as onMerge, but it counts cropCount and opens crop mode (102).
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(MenuActivity.this)) {
                hideSelectView();
                SongSelectActivity.startForEditMode(MenuActivity.this, 102);
            } else {
                if (!MainActivity.firstLaunch && MainActivity.cropCount < MainActivity.freeTrialLimit) {
                    hideSelectView();
                    SongSelectActivity.startForEditMode(MenuActivity.this, 102);
                } else {
                    MainActivity.showSubscribeDialog(MenuActivity.this);
                    MainActivity.firstLaunch = false;
                    Preferences.getInstance().putValue("isfirstlaunch", Boolean.valueOf(MainActivity.firstLaunch));
                }
            }
        }

        @Override
        public void onCancel() {
            hideSelectView();
        }
    };

    @Override
    protected ViewGroup getBannerViewContainer() {
        // The container is looked up once and then cached. When shouldNoPay is off and the
        // purchase is valid, it is hidden on that first lookup.
        if (bannerContainer == null) {
            bannerContainer = findViewById(R.id.banner_view_container);
            if (!AliPayCommonConfig.sharedCommonConfig.shouldNoPay) {
                if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                    bannerContainer.setVisibility(View.GONE);
                }
            }
        }
        return bannerContainer;
    }

    @Override
    protected boolean shouldShowBannerView() {
        // The banner shows only while RewardUtil reports no reward.
        return !RewardUtil.hasReward();
    }

    /**
     * Returns null until a row has been chosen through its more button. The path becomes a file://
     * URI, the form a ringtone setting can be played from.
     */
    public Uri getCurrentMusicUri() {
        return currentMusic != null ? Uri.fromFile(new File(currentMusic.getPath())) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the write-settings screen opened by requestWriteSettings, which is
        // reached only after applyRingtones has stored the types and URI. Both branches then apply
        // them with the same call.
        if (requestCode == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    if (waitingWritePermission) {
                        waitingWritePermission = false;
                        ringtoneEnabled = true;
                        setRingtoneByTypes(selectedRingtoneTypes, pendingRingtoneUri);
                    } else {
                        ringtoneEnabled = true;
                        setRingtoneByTypes(selectedRingtoneTypes, pendingRingtoneUri);
                    }
                } else {
                    // If the grant was not given, the failure toast is shown and the stored choice
                    // is left unused.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MenuActivity.this, R.string.fail_set_ringtone, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the selection panel first; only when it is closed does it leave the screen.
        if (menuOpen) {
            hideSelectView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                onBackPressed();
                break;
            case R.id.add_ib:
                // The add button toggles the panel, and updateSelectView animates it to the new
                // state.
                menuOpen = !menuOpen;
                updateSelectView();
                break;
            case R.id.mask_view:
                hideSelectView();
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handleResult = true;
        // The item ids match the ones added in onCreateContextMenu; any other id goes to the
        // superclass.
        switch (item.getItemId()) {
            case 8:
                showRingtoneDialog();
                break;
            case 4:
                renameMusic();
                break;
            case 5:
                confirmDelete();
                break;
            case 6:
                openInOtherApp();
                break;
            case 7:
                shareMusic();
                break;
            case 9:
                showSavePath();
                break;
            default:
                handleResult = super.onContextItemSelected(item);
                break;
        }
        return handleResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtility.setStatusBarColor(this, R.color.toolbar_color);
        setContentView(R.layout.activity_menu);

        // Posting "finishActivity" to NotificationCenter closes this screen, until onDestroy
        // removes the observer.
        finishObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                finish();
            }
        };
        // The same observer instance has to be kept in the field so onDestroy can remove it.
        NotificationCenter.getInstance().addObserver("finishActivity", finishObserver);

        String sdDir = null;

        // If the external storage path cannot be read, the app files directory is used as the base
        // instead.
        try {
            sdDir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            sdDir = getFilesDir().getPath();
        }
        songCutterDir = sdDir + "/media/audio/songcutter";
        checkSdcardState();

        onInitDone();
        // View setup waits on this permission request; see initAfterPermission.
        requestStoragePermission();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (currentMusic != null) {
            menu.setHeaderTitle(currentMusic.getName());
        }
        // Each item uses a fixed id from 4 to 9, which onContextItemSelected switches on.
        menu.add(0, 4, 0, R.string.rename_string);
        menu.add(0, 5, 0, R.string.delete);
        menu.add(0, 6, 0, R.string.context_menu_open_in_other_app);
        menu.add(0, 7, 0, R.string.share);
        menu.add(0, 8, 0, R.string.set_as_ringtone);
        menu.add(0, 9, 0, R.string.save_path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer stops NotificationCenter from holding this destroyed activity and
        // calling finish on it.
        NotificationCenter.getInstance().removeObserver("finishActivity", finishObserver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getIntent in onResume return it.
        setIntent(intent);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle state) {
        super.onPostCreate(savedInstanceState, state);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // check permission
        switch (requestCode) {
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initAfterPermission();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_permission_to_read_media_data), Toast.LENGTH_SHORT).show();

                }
                break;
            }

        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent() != null) {
            if (!handledStartIntent) {
            // START_ACTIVITY_CODE 101 or 102 opens SongSelectActivity in the same mode as the
            // merge or crop button. handledStartIntent limits this to once, and the early return
            // skips scanning on that pass.
            int code = getIntent().getIntExtra("START_ACTIVITY_CODE", 0);
            if (code == 101) {
                handledStartIntent = true;
                SongSelectActivity.startForEditMode(MenuActivity.this, 101);
                return;
            } else if (code == 102) {
                handledStartIntent = true;
                SongSelectActivity.startForEditMode(MenuActivity.this, 102);
                return;
            }
            }
        }

        // Runs on every resume, so files saved in another screen appear when the user comes back.
        scanMusicFiles();

        Log.d("MenuActivity", "onResume: " + refreshOnResume);

        if (refreshOnResume) {
            refreshOnResume = false;
        }

        if (getIntent() != null) {
            Intent intent = getIntent();
            // The path extra is copied into MusicDataUtil.highlightedPath, which marks one list row. The
            // pending flag is cleared, and the saved file's ringtone chooser shown, only while the
            // IS_SHOW_SET_ALERT_DIALOG preference is on.
            if (pendingRingtoneSet) {
                defaultRingtonePath = intent.getStringExtra("SET_DEFAULT_RINGTONR_PATH");
                String defaultRingtonePath = MenuActivity.defaultRingtonePath;
                MusicDataUtil.highlightedPath = MenuActivity.defaultRingtonePath;
                boolean isShowSwitch = SharePreferenceUtil.loadBoolean("IS_SHOW_SET_ALERT_DIALOG");
                if (isShowSwitch) {
                    pendingRingtoneSet = false;
                    showRingtoneChooser(new File(defaultRingtonePath).getName(), Uri.fromFile(new File(defaultRingtonePath)), true);
                }
            }
        } else {
            // With no intent, the highlighted row follows the stored static path.
            MusicDataUtil.highlightedPath = MenuActivity.defaultRingtonePath;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A purchase may complete while this screen is in the background, so the banner is
        // re-checked on each start. Nothing happens before getBannerViewContainer has stored the view.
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


        // Sets MusicDataUtil's cancel flag when the screen stops; the onCancel callback in
        // scanMusicFiles then updates the empty-list tip.
        MusicDataUtil.getInstance().setCancelInternal(true);
    }


}
