/*
 * Plays one audio file taken from a Music extra and shows its progress, in one of two modes: a
 * song from the list (SOURCE 1) or a freshly cut clip (any other SOURCE). onCreate reads the
 * extra, builds the views, then starts an asynchronous prepare. onPrepared sets the seek bar
 * range, starts a 10 ms progress timer, spins the disc image and starts playback. In list mode the
 * user can set the song as ringtone, notification or alarm sound, and may be sent to grant the
 * write-settings permission first, which resumes in onActivityResult. In clip mode the user can
 * save a copy under a unique name and move on to MenuActivity. onDestroy stops the timer, releases
 * the player and, in clip mode, deletes the played file.
 */
package com.mellario.songcutter.pro.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.NotificationCenter;
import com.cysano.common.ad.widget.AdButton;
import com.cysano.common.base.BaseActivity;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.util.FileManager;
import com.mellario.songcutter.pro.util.FileUtil;
import com.mellario.songcutter.pro.util.RewardUtil;
import com.mellario.songcutter.pro.util.StatusBarUtility;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private MediaPlayer mediaPlayer;
    private ImageButton playPauseButton;
    private ImageView discsImage;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView titleText;
    private TextView songNameText;
    private TextView setRingtoneText;

    private Timer progressTimer;
    private TimerTask progressTask;
    private Music music;
    /**
     * True while the user drags the seek bar. Timer ticks then skip their updates so they do not
     * move the thumb under the finger.
     */
    private boolean seeking;
    /**
     * Milliseconds. It holds the Music extra's duration for the first label, then onPrepared
     * replaces it with the player's value.
     */
    private long duration = 0;
    private int progress = 0;
    /**
     * Only SOURCE 1 sets this, and launch passes 2, so screens opened through launch run in clip
     * mode.
     */
    private boolean playingFromList = false; // true:歌曲列表播放 false:切割后播放
    private String filePath;
    private ImageButton backButton;
    private TextView saveButton;
    private MaterialDialog savingDialog;
    /**
     * Set by the play/pause button. While it is true, a running timer tick sits in its sleep loop
     * instead of returning.
     */
    private boolean paused = false;
    private boolean prepared = false;

    private ObjectAnimator rotationAnimator;
    /**
     * Static, so it survives across instances. The save button sets it, and onFileSaved clears it
     * once the saved path has been handed on.
     */
    private static boolean setAsDefaultRingtone = false;
    private LinearLayout bannerContainer;
    private Uri pendingRingtoneUri; // 等待权限的铃声Uri
    private Integer[] pendingRingtoneTypes; // 等待权限的铃声类型

    /**
     * Reads the mode from playingFromList. Both modes show a title, but only list mode shows the
     * song name and the ringtone action, and only clip mode shows the save button.
     */
    private void initViews() {
        AdButton editAdButton = findViewById(R.id.edit_ad_button);
        editAdButton.setAttachedActivity(this);
        titleText = findViewById(R.id.middle_title_tx);
        if (playingFromList) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.playing);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.audition));
        }
        discsImage = findViewById(R.id.discs_iv);
        currentTimeText = findViewById(R.id.current_play_time);
        totalTimeText = findViewById(R.id.total_time);
        playPauseButton = findViewById(R.id.play_pause_button);
        currentTimeText.setText("00:00");
        // Before the player is prepared this is the Music extra's duration, or 0 with no extra;
        // for example 125000 ms shows "02:05".
        totalTimeText.setText(formatTime(duration));

        songNameText = findViewById(R.id.song_name_tx);
        if (playingFromList) {
            songNameText.setVisibility(View.VISIBLE);
            songNameText.setText(music.getTitle());
        } else {
            songNameText.setVisibility(View.INVISIBLE);
        }

        setRingtoneText = findViewById(R.id.set_ringtone);
        setRingtoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAsRingtone();
            }
        });
        if (!playingFromList) {
            setRingtoneText.setVisibility(View.GONE);
        }

        // Toggles on isPlaying() and keeps the paused flag in step, because that flag holds timer
        // ticks in their sleep loop. stopDiscRotation needs an animator that startDiscRotation has
        // already created.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    stopDiscRotation();
                    paused = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playPauseButton.setBackground(getResources().getDrawable(R.drawable.four_discs_start));
                        }
                    });

                } else {
                    mediaPlayer.start();
                    startDiscRotation();
                    paused = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playPauseButton.setBackground(getResources().getDrawable(R.drawable.four_discs_stop));
                        }
                    });

                }
            }
        });

        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        saveButton = findViewById(R.id.save_ib);
        if (playingFromList) {
            saveButton.setVisibility(View.GONE);
        }
        // Raising the static flag before the dialog makes onFileSaved forward the saved path to
        // MenuActivity for ringtone setup.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAsDefaultRingtone = true;
                showSaveDialog();
            }
        });
    }

    /**
     * 请求修改系统设置权限
     */
    private void requestWriteSettingsPermission() {
        // Request code 4 is the one onActivityResult matches to apply the stored ringtone choice.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 4);
    }


    /**
     * Returns null when no Music extra arrived. The path becomes a file:// URI, the form a
     * ringtone setting can be played from.
     */
    private Uri getMusicUri() {
        return music != null ? Uri.fromFile(new File(music.getPath())) : null;
    }

    /**
     * filePath is parsed as a Uri and prepared asynchronously. The prepared callback comes through
     * the main looper, so it cannot run before this method returns, which is why the listener
     * registered after prepareAsync still catches it.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopDiscRotation();
                        playPauseButton.setBackground(getResources().getDrawable(R.drawable.four_discs_start));
                    }
                });
                // On completion the disc stops and the button shows "start" again; the progress
                // timer keeps ticking but updates nothing while not playing.
                prepared = false;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
            }
        });
        try {
            Uri musicFilePath = Uri.parse(filePath);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getApplicationContext(), musicFilePath);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.cannot_play_music), Toast.LENGTH_SHORT).show();
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek bar maximum is the duration in milliseconds, so seek bar progress and
                // player position share one unit.
                duration = mp.getDuration();
                updateDurationText();
                seekBar.setMax((int) duration);
                startProgressTimer();
                startDiscRotation();
                mediaPlayer.start();
                prepared = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playPauseButton.setBackground(getResources().getDrawable(R.drawable.four_discs_stop));
                    }
                });

            }
        });
    }


    /**
     * Each call builds a new animator that turns the image to 360 degrees over 15 s at constant
     * speed, repeating without end, and replaces the previous reference.
     */
    private void startDiscRotation() {
        rotationAnimator = ObjectAnimator.ofFloat(discsImage, "rotation", 360);
        rotationAnimator.setDuration(15000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.start();
    }

    /**
     * Cancel leaves the image at its current angle. Nulling the field means this must follow a
     * startDiscRotation call, or the next cancel has no animator.
     */
    private void stopDiscRotation() {
        rotationAnimator.cancel();
        rotationAnimator = null;
    }

    private void updateDurationText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                totalTimeText.setText(formatTime(duration));
            }

        });
    }

    /**
     * Reuses an existing timer and task if present. The task runs on the timer's background thread
     * with no initial delay and a 10 ms fixed delay between runs.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // Skipping while dragging keeps the timer from overwriting the position the
                    // user is choosing.
                    if (seeking) {
                        return;
                    }
                    // onDestroy releases the player under the same lock, so it cannot go between the
                    // null check and the calls.
                    synchronized (MusicPlayActivity.this) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            }
                        }
                    }
                    // The label is updated on the UI thread. The player is checked again there,
                    // because onDestroy may have released it since the tick posted this.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (currentTimeText != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
                                currentTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
                            }
                        }
                    });
                    // Timer runs all ticks on one thread, so this loop blocks every later tick in
                    // 1 s steps until play resumes or stopProgressTimer clears paused. With
                    // fixed-delay scheduling the missed ticks are not replayed in a burst.
                    while (paused) {
                        try {
                            Log.i("MusicPlayActivity", "sleep(1000)...");
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            };
        }
        if (progressTimer != null && progressTask != null) {
            progressTimer.schedule(progressTask, 0, 10);
        }
    }

    /**
     * Both references are nulled because a cancelled Timer or TimerTask cannot be scheduled again.
     * startProgressTimer then builds fresh ones. cancel does not stop a tick that is running, so
     * paused is cleared to let a tick held in its sleep loop end.
     */
    private void stopProgressTimer() {
        paused = false;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * i is in milliseconds because the maximum is the duration, and both drags and timer updates
     * land here; for example, 65000 shows "01:05".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        this.progress = i;
        currentTimeText.setText(formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The player seeks only when the drag ends, to the thumb's last position; clearing seeking
        // lets timer ticks resume.
        seeking = false;
        mediaPlayer.seekTo(seekBar.getProgress());

    }

    /**
     * Handles only what == 1, sent by showSaveDialog with the typed name in obj. It shows an
     * indeterminate dialog that cannot be cancelled, builds a unique target path with the source
     * file's suffix, and then copies the file at once in onFileSaved, which dismisses the dialog.
     */
    private Handler saveHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                savingDialog = new MaterialDialog.Builder(MusicPlayActivity.this)
                        .title(getResources().getString(R.string.saving))
                        .progress(true, 0)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .show();
                CharSequence fileName = (CharSequence) msg.obj;
                String fileSuffix = FileUtil.getSuffix(filePath);
                String saveFilePath = getRingtoneFilePath(fileName, fileSuffix);
                onFileSaved(saveFilePath);
            }
            return false;
        }
    });

    /**
     * Truncates to whole seconds and does not wrap minutes into hours: 3725000 ms gives 3725 s,
     * which is "62:05".
     */
    private String formatTime(long ms) {
        long secs = ms / 1000;
        long m = secs / 60;
        long s = secs % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    private String getRingtoneFilePath(CharSequence title, String fileSuffix) {
        return createUniqueFilePath(title, fileSuffix, "media/audio/songcutter/");
    }

    /**
     * Uses the external storage root, or the app files directory if reading it throws. The
     * subfolder is used only if a directory exists there after mkdirs; otherwise files go straight
     * into the root. Only letters and digits of the title are kept. For title "My Song!" with
     * suffix ".mp3", it tries "MySong.mp3", then "MySong1.mp3" up to "MySong99.mp3".
     */
    private String createUniqueFilePath(CharSequence title, String fileSuffix, String fileTypePath) {
        String externalRootDir;
        try {
            externalRootDir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            externalRootDir = getFilesDir().getPath();
        }
        Log.d("externalRootDir", "makeRingtoneFilename: " + externalRootDir);
        if (!externalRootDir.endsWith("/")) {
            externalRootDir += '/';
        }
        String parentPath = externalRootDir + fileTypePath;
        File parentDirFile = new File(parentPath);
        parentDirFile.mkdirs();
        if (parentDirFile.isDirectory()) {
            externalRootDir = parentPath;
        }
        StringBuilder fileNameBuilder = new StringBuilder();
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                fileNameBuilder.append(title.charAt(i));
            }
        }
        String filePath = null;
        // The first candidate has no number; later tries append i before the suffix, giving 100
        // names in all.
        for (int i = 0; i < 100; i++) {
            if (i > 0) {
                filePath = externalRootDir + fileNameBuilder + i + fileSuffix;
            } else {
                filePath = externalRootDir + fileNameBuilder + fileSuffix;
            }
            // a path that cannot be opened is still free
            try {
                RandomAccessFile f = new RandomAccessFile(new File(filePath), "r");
                f.close();
            } catch (Exception e) {
                return filePath;
            }
        }
        // Reached only when all 100 candidate names can be opened for reading.
        return null;
    }


    /**
     * SOURCE 2 puts the screen in clip mode, so onDestroy deletes the passed file when the screen
     * closes.
     */
    public static void launch(Activity activity, Music music) {
        Intent intent = new Intent(activity, MusicPlayActivity.class);
        intent.putExtra("MUSIC", music);
        intent.putExtra("SOURCE", 2);
        activity.startActivity(intent);
    }

    /**
     * 设置为铃声弹出对话框
     */
    private void showRingtoneDialog(String fileName, final Uri musicFileUri) {
        new MaterialDialog.Builder(MusicPlayActivity.this)
                .title(fileName)
                .items(R.array.ringtones)
                .itemsCallbackMultiChoice(new Integer[]{0}, new MaterialDialog.ListCallbackMultiChoice() {

                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        for (int i = 0; i < which.length; i++) {
                            Log.d("MusicPlayActivity", "text: " + text[i] + " which: " + which[i]);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(MusicPlayActivity.this)) {
                                // 暂存铃声Uri，等待权限回调时设置
                                pendingRingtoneUri = musicFileUri;
                                pendingRingtoneTypes = which;
                                requestWriteSettingsPermission();
                            } else {
                                setRingtones(which, musicFileUri);
                            }
                        } else {
                            setRingtones(which, musicFileUri);
                        }
                        return true;
                    }
                })
                .positiveText(R.string.menu_setting_title)
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Does nothing for an empty selection or a null uri. Each chosen type is set by its own call:
     * size starts at 3 and drops once per failed type. The success toast shows only when none
     * failed, and the failure toasts come from setRingtone itself.
     */
    private void setRingtones(Integer[] which, Uri musicFileUri) {
        if (which.length == 0 || musicFileUri == null) {
            return;
        }
        int size = 3;
        for (int i : which) {
            switch (i) {
                case 0:
                    boolean isSet1 = setRingtone(RingtoneManager.TYPE_RINGTONE, musicFileUri);
                    if (!isSet1) {
                        size--;
                    }
                    break;
                case 1:
                    boolean isSet2 = setRingtone(RingtoneManager.TYPE_NOTIFICATION, musicFileUri);
                    if (!isSet2) {
                        size--;
                    }
                    break;
                case 2:
                    boolean isSet3 = setRingtone(RingtoneManager.TYPE_ALARM, musicFileUri);
                    if (!isSet3) {
                        size--;
                    }
                    break;
                default:
                    break;
            }
        }
        // size counts failures, not choices. For example, picking items 0 and 2 with one of them
        // failing leaves 2, so no success toast appears.
        if (size == 3) {
            Toast.makeText(MusicPlayActivity.this, R.string.successful_set_ringtone, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置铃声
     *
     * @param type         表示设置来电铃声还是闹钟铃声还是通知音
     * @param musicFileUri 文件uri
     */
    private boolean setRingtone(int type, Uri musicFileUri) {
        if (type == RingtoneManager.TYPE_ALL || type == RingtoneManager.TYPE_NOTIFICATION || type == RingtoneManager.TYPE_RINGTONE ||
                type == RingtoneManager.TYPE_ALARM || musicFileUri != null) {
            // Below API 23 no runtime grant is needed to write system settings. From 23 on, the
            // grant is checked again here, and a missing grant gives a toast and false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(MusicPlayActivity.this)) {
                    Toast.makeText(MusicPlayActivity.this, R.string.no_permission_chang_ringtone, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(MusicPlayActivity.this, type, musicFileUri);
                    return true;
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(MusicPlayActivity.this, type, musicFileUri);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 保存文件，需要时交给菜单页设为默认铃声
     */
    private void onFileSaved(String savedWith) {
        boolean result = FileManager.copyFile(filePath, savedWith);
        if (result) {
            savingDialog.dismiss();
            RewardUtil.incrementTodayTimes();
            Intent intent = new Intent(this, MenuActivity.class);
            Log.v("====savedWith====", savedWith);
            if (setAsDefaultRingtone) {
                Log.v("====savedWith====", savedWith);
                MenuActivity.pendingRingtoneSet = true;
                intent.putExtra("SET_DEFAULT_RINGTONR_PATH", savedWith);
                setAsDefaultRingtone = false;
            }
            startActivity(intent);
            NotificationCenter.getInstance().postNotification("finishActivity");
            finish();
        } else {
            savingDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.file_save_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prefills the input with the current file name without its extension. The empty input
     * callback means the text is read only when the positive button is pressed.
     */
    private void showSaveDialog() {
        String fileName = getFileName(filePath);
        new MaterialDialog.Builder(MusicPlayActivity.this)
                .title(R.string.input_hint)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(null, fileName, new MaterialDialog.InputCallback() {

                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .positiveText(R.string.save)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        EditText editText = dialog.getInputEditText();
                        if (editText != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            // The Editable itself is passed rather than a copied String; the
                            // handler reads it later as a CharSequence.
                            msg.obj = editText.getText();
                            saveHandler.sendMessage(msg);
                        }
                    }
                })
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * 设置铃声
     */
    private void setAsRingtone() {
        if (music != null) {
            showRingtoneDialog(music.getTitle(), getMusicUri());
        }
    }

    /**
     * Returns the text between the last '/' and the last '.', so "/a/b/song.mp3" gives "song"; a
     * null or empty path gives null.
     */
    public String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
    }

    /**
     * The extras are read before initViews, which needs the mode, the Music object and the
     * duration. initPlayer runs after initViews because its callbacks touch the seek bar and the
     * button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtility.setStatusBarColor(this, R.color.toolbar_color);
        setContentView(R.layout.activity_music_play);
        Intent intent = this.getIntent();
        music = intent.getParcelableExtra("MUSIC");
        if (music != null) {
            filePath = music.getPath();
            duration = music.getDuration();
        }
        // A missing SOURCE extra reads as 0, which also means clip mode.
        playingFromList = intent.getIntExtra("SOURCE", 0) == 1;
        initViews();
        initPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides the banner when shouldNoPay is off and the product is valid. bannerContainer stays
     * null until getBannerViewContainer has run, so the first pass may skip this.
     */
    @Override
    protected void onStart() {
        super.onStart();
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
    }

    /**
     * The timer is stopped before the player is released. In clip mode the played file is deleted,
     * while a copy made by onFileSaved stays.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopProgressTimer();
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (!playingFromList) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * paused is not set here, so timer ticks keep running but change nothing while the player is
     * not playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            stopDiscRotation();
            playPauseButton.setBackground(getResources().getDrawable(R.drawable.four_discs_start));
        }
    }

    /**
     * Finds the container on first use and hides it under the same condition as onStart.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {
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

    /**
     * The banner shows only when neither reward is held, the full removal or the two-thirds
     * removal.
     */
    @Override
    protected boolean shouldShowBannerView() {
        boolean removeBanner = RewardUtil.isRemoveAllBannerRewarded();
        boolean removeTwoThirds = RewardUtil.isRemoveTwoThirdsRewarded();
        return !removeBanner && !removeTwoThirds;
    }

    @Override
    protected boolean shouldShowInterstitialAd() {
        return false;
    }

    /**
     * For code 4 on API 23 and up, the stored choice is applied only if the grant now exists;
     * otherwise nothing happens. Below 23 a failure toast is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理系统设置权限请求的返回结果
        if (requestCode == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    setRingtones(pendingRingtoneTypes, pendingRingtoneUri);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MusicPlayActivity.this, R.string.fail_set_ringtone, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
