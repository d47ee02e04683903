/*
 * Lets the user cut ranges out of a list of songs, collect the cut clips in a bottom strip, play
 * them back one after another, and join them into one audio file with FFmpeg. Songs arrive in the
 * launch intent, are cloned into musicList and shown by an EditAdapter. Dropping a range on the
 * bottom area runs an FFmpeg cut on a worker thread, and on success addClipView adds a weighted
 * clip view and appends the clip to selectedClips. The combine button builds a concat-protocol
 * command when every input ends in .mp3, and a concat-filter command otherwise, then opens
 * MusicPlayActivity with the result. One MediaPlayer, the playState field and two Timers are
 * shared between UI callbacks and timer threads, and stopPlayback and the indicator timer lock on
 * the activity.
 */
package com.mellario.songcutter.pro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.NotificationCenter;
import com.cysano.common.base.BaseActivity;
import com.cysano.common.config.ad.AdConfig;
import com.cysano.common.preferences.Preferences;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.adapter.EditAdapter;
import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.util.ColorUtil;
import com.mellario.songcutter.pro.util.FileUtil;
import com.mellario.songcutter.pro.util.StatusBarUtility;
import com.mellario.songcutter.pro.util.ViewSizeUtil;
import com.mellario.songcutter.pro.view.ClipView;
import com.mellario.songcutter.pro.view.FakeWaveformTranslationView;
import com.mellario.songcutter.pro.view.MyRecyclerView;
import com.mellario.songcutter.pro.view.TempView;
import com.mellario.songcutter.pro.view.TranslationView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MergeActivity extends BaseActivity
{
    /**
     * Request code that onActivityResult matches; music returned under it is cloned and handed to
     * the adapter.
     */
    private static final int ADD_MUSIC_REQ_CODE = 1;
    private static final String TAG = "MergeActivity";

    //底部view
    private FrameLayout bottomView;
    //上一级view
    FrameLayout parentView;
    //ffmpeg
    private FFmpeg ffmpeg;
    //clip list
    private MyRecyclerView recyclerView;
    /**
     * Origin of the floating drag view in parentView coordinates; drag deltas are added to it, and
     * a clip dropped back in the strip animates back to it.
     */
    private float dragStartX = 0;
    private float dragStartY = 0;
    /**
     * Floating copy added to parentView while a list range or a strip clip is dragged;
     * showDragView replaces it on every drag.
     */
    private TempView dragView;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    //播放按钮
    private ImageButton playButton;
    /**
     * Top of the window's visible frame, refreshed in onWindowFocusChanged and subtracted when
     * window coordinates are turned into parentView coordinates; it stays 0 until the first focus
     * change.
     */
    private int statusBarTop;

    /**
     * Sum of the clip durations in milliseconds passed to addClipView. It is lowered when a clip
     * is dragged out, reset by clearTempClips, and stored as the merged file's duration.
     */
    private float totalDuration = 0;
    //播放点击的view
    private View currentClipView;
    private EditAdapter clipAdapter;
    private LinearLayoutManager layoutManager;
    private TextView bottomTip;
    private ImageButton adButton;
    //拼接按钮
    private TextView combineButton;
    //后退按钮
    private ImageButton backButton;
    //底部内容区域
    private LinearLayout bottomContent;
    //播放指示器
    private View indicatorView;
    private boolean playbackStarted = false;
    //播放状态
    private int playState = 0;
    //声音相关,播放相关
    private MediaPlayer mediaPlayer;
    /**
     * List position of the song last started from its waveform; onDelete compares against it to
     * stop playback of a song being removed.
     */
    private int selectedIndex = -1;//被选中的下标
    /**
     * Moves the indicator while audio plays; startPlayTimer and stopPlayTimer create and discard
     * it together with playTimerTask.
     */
    private Timer playTimer; //播放时的计时器,定时更新indicator位置
    private TimerTask playTimerTask;


    /**
     * Drives the fake combine progress bar; it is paired with timerTask in the same way as the
     * play timer.
     */
    private Timer progressTimer;
    private TimerTask timerTask;//拼接时显示进度
    /**
     * Cut clips in the order they joined the bottom strip, so index i matches bottomContent child
     * i as long as every add and remove updates both. Preview playback and the combine command
     * read clips from it in this order.
     */
    private final ArrayList<Music> selectedClips = new ArrayList<>();
    /**
     * Working copies of the songs; the same list object is handed to EditAdapter, and long-press,
     * release and waveform callbacks index it by adapter position.
     */
    private ArrayList<Music> musicList;
    //是否拼接中，拼接前需要先对没有裁切的音频裁切，然后再进行拼接
    private boolean pendingCombine = false;
    //广告横幅容器
    private LinearLayout bannerContainer;
    /**
     * X of the strip clip now playing in preview; the indicator is placed at this value plus the
     * played fraction of that clip's width.
     */
    private float segmentStartX =0;
    /**
     * True while strip clips play one after another. It changes which layout holds the indicator
     * and how far the indicator moves.
     */
    private boolean previewMode;
    /**
     * Index in selectedClips of the clip now playing in preview; onCompletion increments it before
     * it picks the next clip.
     */
    private int previewIndex =0;
    /**
     * Kept in a field so onDestroy can unregister the same instance it registered.
     */
    private Observer finishObserver;

    /**
     * Stores the song list under the key that initClipList reads back.
     */
    public static void start(Context context, ArrayList<Music> musics) {
        Intent intent = new Intent(context, MergeActivity.class);
        intent.putExtra("MUSIC_ARRAY_KEY", musics);
        context.startActivity(intent);
    }

    /**
     * Looks up the banner container once and caches it for later calls.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {
        if(bannerContainer==null){
            bannerContainer = findViewById(R.id.banner_view_container);
        }
        return bannerContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The status bar colour is set before the layout is inflated.
        StatusBarUtility.setStatusBarColor(MergeActivity.this,R.color.toolbar_color);

        setContentView(R.layout.activity_edit);
        // onDestroy removes this observer again.
        finishObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                MergeActivity.this.finish();
            }
        };
        // Any notification posted under "finishActivity" closes this screen.
        NotificationCenter.getInstance().addObserver("finishActivity", finishObserver);
        //媒体库初始化
        MediaScannerConnection.scanFile(this,
                new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
        // initButtons must run before initClipList because updateEmptyTip and the drag callbacks
        // need bottomContent, bottomTip and bottomView. initClipList sets recyclerView and
        // parentView, which the drag handlers use.
        initFFmpeg();
        initToolbar();
        initButtons();
        initClipList();

        Log.d(TAG, "onDestroy: ");
    }

    //初始化顶部Toolbar
    private void initToolbar(){

        // The toolbar's height is later subtracted in the drag-position math, so this view is used
        // outside the action bar as well.
        toolbar = findViewById(R.id.edit_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    //初始化底部按钮区域
    private void initButtons() {
        //广告按钮
        adButton = findViewById(R.id.edit_ad_button);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAd();
            }
        });
        // INVISIBLE hides the ad button but keeps its space in the layout, so the other bottom
        // buttons do not shift.
        if(AdConfig.adEnabled){
            adButton.setVisibility(View.VISIBLE);
        }else{
            adButton.setVisibility(View.INVISIBLE);
        }
        //拼接按钮
        combineButton = findViewById(R.id.edit_menu_combine);
        combineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name joins the base names of the strip's source songs with "_" in strip
                // order, skipping any name already contained in the string. For example, clips
                // from a.mp3, b.mp3 and a.mp3 give "a_b". Because the check is a substring test,
                // "song" placed after "song2" is also skipped.
                String outputFileName = "";
                //底部没有片段时，先裁剪全部音频再合成
                if(bottomContent.getChildCount() == 0){
                    clipAllMusic();
                }else {
                    for (int i = 0; i < bottomContent.getChildCount(); i++) {
                        TranslationView view = (TranslationView) bottomContent.getChildAt(i);
                        Music music = view.getSourceMusic();
                        String name = getFileBaseName(music.getPath());
                        //不存在的话添加进去
                        if (!outputFileName.contains(name)) {
                            if (i == 0) {
                                outputFileName += name;
                            } else {
                                outputFileName += "_" + name;
                            }
                        }
                    }
                    if (outputFileName == null) {
                        outputFileName = getResources().getString(R.string.app_name);
                    }

                    final String outputFilePath = makeOutputPath(outputFileName, ".mp3");
                    // The command is built as one string and later split on single spaces into
                    // FFmpeg arguments.
                    String command = buildCombineCommand(selectedClips, outputFilePath);
                    Log.d(TAG, "cmd: " + command);
                    progressDialog = new ProgressDialog(MergeActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(getResources().getString(R.string.combining));
                    progressDialog.setCancelable(true);
                    // Cancelling kills the running FFmpeg process and stops the fake progress bar.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (ffmpeg.isFFmpegCommandRunning()) {
                                ffmpeg.killRunningProcesses();
                            }
                            stopProgressTimer();
                            progressDialog.setProgress(0);
                        }
                    });
                    progressDialog.show();

                    //开始拼接
                    try {
                        // onStart starts the fake progress timer. onSuccess and onFailure stop it
                        // and dismiss the dialog.
                        ffmpeg.execute(command.split(" "), new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onSuccess(String message) {
                                super.onSuccess(message);
                                Log.d("combine", "onSuccess: " + message);
                                stopProgressTimer();
                                progressDialog.dismiss();
                                // Merges made without a valid product are counted in
                                // MainActivity.mergeCount, which is saved under
                                // "currentMergeCount".
                                if (!AliPayCommonConfig.sharedCommonConfig.getProductIsValid(MergeActivity.this)) {
                                    MainActivity.mergeCount++;
                                    Preferences.getInstance().putValue("currentMergeCount", MainActivity.mergeCount);
                                }

                                // The result is shown as a new Music object whose duration comes
                                // from totalDuration cast to int, and it is opened with SOURCE set
                                // to 2.
                                Music music = new Music();
                                music.setPath(outputFilePath);
                                music.setDuration((int) totalDuration);
                                Intent intent = new Intent(MergeActivity.this, MusicPlayActivity.class);
                                intent.putExtra("MUSIC", music);
                                intent.putExtra("SOURCE", 2);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure(String message) {
                                super.onFailure(message);
                                Log.d("combine", "onFailure: " + message);
                                stopProgressTimer();
                                progressDialog.dismiss();
                                progressDialog.setProgress(0);

                                Toast.makeText(MergeActivity.this, getResources().getString(R.string.combine_failure), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onProgress(String message) {
                                super.onProgress(message);
                                Log.d("combine", "onProgress: " + message);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                Log.d("combine", "onStart: ");
                                startProgressTimer();
                                if (progressDialog != null) {
                                    progressDialog.setProgress(0);
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                Log.d("combine", "onFinish: ");
                            }
                        });
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        // Handle if FFmpeg is already running
                        e.printStackTrace();
                        // FFmpeg throws this when another command is still running, for example a
                        // cut started by clipAllMusic; the user only sees a failure toast.
                        Log.d("combine", "printStackTrace: ");

                        Toast.makeText(MergeActivity.this, getResources().getString(R.string.combine_failure), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //后退按钮
        backButton = findViewById(R.id.edit_menu_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears selectedClips and removes the temp directory before the screen closes.
                clearTempClips(selectedClips);
                finish();
            }
        });
        //播放
        playButton = findViewById(R.id.edit_bottom_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the strip is empty. While playState is 5, which onPrepared
                // sets after start(), a click stops playback; any other state starts the preview
                // from the first clip and spins the button.
                if(bottomContent.getChildCount() != 0){
                    if (playState == 5) {
                        stopPlayback();
                        stopPlayTimer();
                        removeIndicator();
                    } else {
                        startPreview();
                        startPlayButtonAnimation();
                    }
                }

            }
        });
        //底部空布局提示
        bottomTip = findViewById(R.id.bottom_tip_tv);
        //底部背景view
        bottomView = findViewById(R.id.edit_bottom_view);

        //底部拼接的就区域
        bottomContent = findViewById(R.id.edit_bottom_content_view);
        // Shows the empty-strip hint at start, because bottomContent has no children yet.
        updateEmptyTip();
    }

    /**
     * Cuts every listed song to its selected range and sets pendingCombine. addClipView then
     * triggers the combine once one clip per song has arrived. Clips are added in the order their
     * commands finish, not in list order. If a clip fails, the flag is cleared and no combine
     * happens.
     */
    private void clipAllMusic() {
        if (musicList != null && musicList.size() != 0) {
            pendingCombine = true;

            // Clip positions are stored in screen pixels and converted to milliseconds in
            // proportion to the song length. For example, a 200000 ms song on a 1080-px screen
            // with clipWidth 540 gives 100000 ms, and startX 270 gives 50000 ms, which is 50 s.
            int screenWidth = ViewSizeUtil.getScreenWidth(MergeActivity.this);
            for (Music music : musicList) {
                float duration = music.getDuration() * music.getPosition().getClipWidth();
                duration = duration / screenWidth;
                float startPos = music.getDuration() * music.getPosition().getStartX();
                startPos = startPos / screenWidth;
                float startSec = startPos / 1000f;
                //截取到整秒
                startSec = (float) (Math.round((int) startSec * 10) / 10.0);

                clipMusic(music, startSec, duration);
            }
        }
    }

    /**
     * 依次播放底部片段
     */
    private void startPreview() {
        // Playback always restarts from the first strip clip, and the indicator starts at x 0.
        previewMode = true;
        previewIndex = 0;
        segmentStartX = 0;
        // With one clip, that view's fragment music is played; otherwise selectedClips[0] is
        // played. In both cases the song starts at 0 ms and the indicator starts at 0.
        if(bottomContent.getChildCount()==1){
            TranslationView view = (TranslationView) bottomContent.getChildAt(previewIndex);
            Music music = view.getFragmentMusic();
            playMusic(music, 0, 0);
        }else if(previewIndex <= selectedClips.size()){
            //获取第一个view
            Music music = selectedClips.get(previewIndex);
            playMusic(music, 0, 0);
        }

    }


    /**
     * 删除指示器
     */
    private void removeIndicator() {
        if (indicatorView != null) {
            // showIndicator only receives parents from getPlaybackParent, which returns a
            // FrameLayout or null, so this cast matches.
            FrameLayout parent = (FrameLayout) indicatorView.getParent();
            parent.removeView(indicatorView);
            indicatorView = null;
        }

    }

    //启动播放时的计时器
    private void startPlayTimer() {
        // stopPlayTimer sets both fields to null. A cancelled Timer cannot be scheduled again, so
        // each playback gets a new Timer and TimerTask here.
        if (playTimer == null) {
            playTimer = new Timer();
        }

        if (playTimerTask == null) {
            playTimerTask = new TimerTask() {
                int layoutWidth = 0;

                @Override
                public void run() {
                    // Runs on the Timer's thread every 10 ms and acts only while playState is 5.
                    if (playState == 5) {
                        FrameLayout view = getPlaybackParent();

                        if (view != null) {
                            layoutWidth = view.getWidth();
                            //播放
                            // stopPlayback releases the player under the same lock, so it cannot
                            // go between the null check and the calls.
                            synchronized (MergeActivity.this) {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                                    //当前播放位置和总时长的百分比
                                    float ratio = (float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
                                    //indicator相对的位置
                                    float needX = 0;
                                    //预览播放状态
                                    if (previewMode) {

                                        //根据previewIndex，获取下标的view
                                        View segmentView = bottomContent.getChildAt(previewIndex);
                                        if (segmentView != null) {
                                            needX = segmentStartX + ratio * segmentView.getWidth();
                                        }

                                    } else {
                                        needX = layoutWidth * ratio;
                                    }

                                    final float indicatorX = needX;
                                    // View properties may only be changed on the UI thread, so the
                                    // computed x is posted there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (indicatorView != null) {
                                                indicatorView.setX(indicatorX);
                                            }
                                        }
                                    });
                                }
                            }
                            // Holds the timer thread in one-second sleeps for as long as playState
                            // stays 7, which stopPlayback sets between stop() and release().
                            while (playState == 7) {
                                try {
                                    //处于播放暂停状态时
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
            };
        }
        if (playTimer != null) {
            // Starts with no delay and repeats every 10 ms.
            playTimer.schedule(playTimerTask, 0, 10);
        }
    }

    /**
     * 停止播放时的计时器
     */
    private void stopPlayTimer() {
        Log.d(TAG, "stopTimer: 计时器停止");
        if (playTimer != null) {
            // The Timer and its task are cancelled and set to null, so the next start creates new
            // ones.
            playTimer.cancel();
            playTimer = null;
        }
        if (playTimerTask != null) {
            playTimerTask.cancel();
            playTimerTask = null;
        }
    }

    //转码或合成时的进度 每500ms更新
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        // Each tick adds 1 percent every 500 ms. When the bar reads 95 the timer is stopped, but
        // that same tick still adds 1, so the bar ends at 96, about 48 s after onStart.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "startProgressTimer: 计时器开始");
                    if (progressDialog != null) {
                        //到达最大时，取消计时器
                        if (progressDialog.getProgress() == 95) {
                            stopProgressTimer();
                        }
                        progressDialog.incrementProgressBy(1);
                    }
                }
            };
        }
        if (progressTimer != null) {
            progressTimer.schedule(timerTask, 0, 500);
        }
    }

    /**
     * 停止进度时的计时器
     */
    private void stopProgressTimer() {
        Log.d(TAG, "stopProgressTimer: 计时器停止");
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private String makeOutputPath(CharSequence title, final String extension) {
        // Cut clips and the merged file are both written to this directory, which clearTempClips
        // deletes as a whole.
        return makeOutputFilename(title, extension, "media/audio/temp/");
    }

    private String makeOutputFilename(CharSequence title, final String extension, final String tempDirPath)
    {
        final int MAX_FILE_NUM = 100;
        final String externalRootDir = Environment.getExternalStorageDirectory().getPath();
        Log.d("externalRootDir", "makeRingtoneFilename: "+externalRootDir);
        String parentDir = externalRootDir;
        // The slash keeps the root path and the relative subdirectory from running together.
        if (!parentDir.endsWith("/")) {
            parentDir += "/";
        }
        String tempDirFullPath = parentDir + tempDirPath;

        File tempDir = new File(tempDirFullPath);
        // If the subdirectory cannot be created, files go straight into the external storage root.
        tempDir.mkdirs();
        if (tempDir.isDirectory()) {
            parentDir = tempDirFullPath;
        }

        // Build the filename from title.
        String filename = "";
        // Only letters and digits are kept, so "My Song-1" becomes "MySong1".
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i)))
                filename += title.charAt(i);
        }

        // Find a filename that does not exist yet.
        String path = null;
        // Tries name+ext, then name1+ext, name2+ext and so on up to name99. A name counts as free
        // when opening it read-only throws any exception. After 100 taken names the method returns
        // null.
        for (int i = 0; i < MAX_FILE_NUM; i++) {
            if (i > 0) {
                path = parentDir + filename + (i) + extension;
            } else {
                path = parentDir + filename + extension;
            }
            try {
                RandomAccessFile file = new RandomAccessFile(new File(path), "r");
                file.close();
            } catch (Exception e) {
                // Ok, file does not exist.
                break;
            }
            if (i == MAX_FILE_NUM - 1) {
                // We could not find a unique filename in MAX_FILE_NUM trials.
                return null;
            }
        }
        return path;
    }

    //获取文件后缀
    private String getFileSuffix(String path) {
        String suffix = "";
        if (!TextUtils.isEmpty(path)) {
            // The result keeps the dot: "/x/a.m4a" gives ".m4a". A path with no dot makes
            // lastIndexOf return -1, which substring rejects.
            int lastIndex = path.lastIndexOf(".");
            suffix = path.substring(lastIndex);
        }
        return suffix;
    }

    /**
     * 使用单一的命令实现
     * @param outputFilePath
     */
    private String buildCombineCommand(ArrayList<Music> musicList, String outputFilePath) {
        //mp3拼接比较简单
        boolean canCombineMp3 = true;
        // endsWith is case-sensitive, so one input such as "b.MP3" or "c.m4a" sends every input
        // through the filter path.
        for (Music entry : musicList) {
            String path = entry.getPath();
            if (!path.endsWith(".mp3")) {
                canCombineMp3 = false;
            }
        }

        String cmd;
        if (canCombineMp3) {
            cmd = buildConcatProtocolCommand(musicList, outputFilePath);
        } else {
            cmd = buildConcatFilterCommand(musicList, outputFilePath);
        }
        return cmd;
    }

    //拼接视频和音频等
    private String buildConcatFilterCommand(List<Music> musicList, String outputFilePath) {

        // Example with two inputs: "-y -i a.m4a -i b.m4a -filter_complex
        // [0:0][1:0]concat=n=2:v=0:a=1[out] -map [out] out.mp3". Each input's first stream is
        // joined into one audio-only output, which is encoded rather than stream-copied.
        StringBuilder filterCmd = new StringBuilder();

        StringBuilder cmd = new StringBuilder("-y ");

        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            filterCmd.append("[" + i + ":0]");
            cmd.append("-i " + music.getPath() + " ");
        }

        filterCmd.append("concat=n=" + musicList.size() + ":v=0:a=1[out] ");
        cmd.append("-filter_complex " + filterCmd + "-map [out] " + outputFilePath);

        return cmd.toString();
    }

    //对音频进行裁切
    private void clipMusic(final Music music, final float start, final float duration) {
        // Runs on its own thread because makeOutputPath does file I/O and runClipCommand may sleep
        // and retry while another FFmpeg command runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String suffix = getFileSuffix(music.getPath());
                Log.d(TAG, "suffix: " + suffix);
                // The clip keeps the source file's extension because the audio is copied without
                // re-encoding.
                String outputFilePath = makeOutputPath(music.getName(), suffix);
                // -vn drops any video or cover stream, -acodec copy copies audio without
                // re-encoding, -ss takes seconds, and -t receives milliseconds divided by 1000.
                // For example, start 12.0 and duration 8000 give "-ss 12.0 -t 8.0".
                String[] cmd = new String[]{"-i", music.getPath(), "-vn", "-acodec",
                        "copy", "-ss", "" + start,
                        "-t", "" + duration / 1000, "-write_xing", "0", outputFilePath};
                Log.d(TAG, "cmd: " + cmd);
                runClipCommand(cmd, duration, outputFilePath, music);
            }
        }).start();

    }

   private void updateEmptyTip() {
        // The hint is shown only when the strip has no clips.
        int childCount = bottomContent.getChildCount();
        bottomTip.setVisibility(childCount == 0 ? View.VISIBLE : View.INVISIBLE);
    }
    //添加裁剪片段到底部
    private void addClipView(float width, Music sourceMusic, Music fragmentMusic) {
        // The clip's duration in milliseconds doubles as its layout weight, so clips of 8000 and
        // 4000 ms take two thirds and one third of the strip width.
        totalDuration = totalDuration + width;
        selectedClips.add(fragmentMusic);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, width);
        FakeWaveformTranslationView clipItemView = new FakeWaveformTranslationView(this);
        //源歌曲
        clipItemView.setSourceMusic(sourceMusic);
        //裁切歌曲
        clipItemView.setFragmentMusic(fragmentMusic);
        //设置背景颜色
        clipItemView.setMusic(sourceMusic);
        clipItemView.setBackgroundColor(sourceMusic.getColor());
        // Dragging a strip clip moves the floating copy. Dropping it high enough removes the clip;
        // otherwise the copy animates back and the original is shown again.
        clipItemView.setTranslationListener(new TranslationView.TranslationListener() {
            @Override
            public void onTranslating(TranslationView view, float dx, float dy) {
                if (dragView != null) {
                    dragView.setX(dragStartX + dx);
                    dragView.setY(dragStartY + dy);
                }
            }

            @Override
            public void onTranslationEnd(TranslationView view) {

                //避免在按钮处放下，底部调不高于此值，删除音频
                float bottomHeight = getScreenHeight() - statusBarTop - toolbar.getHeight() - bottomView.getHeight();
                if (dragView.getHeight() + dragView.getY() < bottomHeight) {
                    if (dragView != null) {
                        Music music = view.getFragmentMusic();
                        if (music != null) {
                            long musicWidth = music.getDuration();
                            // Removal undoes the duration that addClipView added for this clip.
                            totalDuration = totalDuration - musicWidth;
                        }
                        //从拼接list中删除音频
                        if (selectedClips.contains(music)) {
                            // remove uses equals to find the clip, and it also keeps the list in
                            // step with the strip's children.
                            selectedClips.remove(music);
                            Log.d(TAG, "touchEnd: 删除临时的底部的临时裁剪片段");
                        }

                        parentView.removeView(dragView);

                        //停止播放和删除指示器
                        stopPlayback();
                        removeIndicator();
                    }
                    bottomContent.removeView(view);
                    //更新空提示
                    updateEmptyTip();

                    Music music = view.getFragmentMusic();
                    // The cut file on disk is deleted together with its view.
                    File file = new File(music.getPath());
                    if (file.exists()) {
                        file.delete();
                    }


                } else {

                    //从手指释放的位置到原始位置的动画
                    final TranslateAnimation animation = new TranslateAnimation(dragView.getX(), dragStartX, dragView.getY(), dragStartY);
                    animation.setDuration(1000);
                    animation.setFillAfter(true);
                    dragView.startAnimation(animation);
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTranslationStart(TranslationView view) {
                final FakeWaveformTranslationView clipItemView = (FakeWaveformTranslationView) view;
                // showDragView overwrites these values right away with window-based coordinates
                // for the enlarged copy.
                dragStartX = view.getX();
                dragStartY = view.getY();
                //显示拖动图片
                showDragView(view);
                dragView.setBackground(view.getBackground());
                dragView.setSourceMusic(clipItemView.getSourceMusic());
                // The original is hidden during the drag so only the floating copy is seen.
                view.setVisibility(View.INVISIBLE);
            }
        });
        bottomContent.addView(clipItemView, lp);
        updateEmptyTip();

        // A new clip shifts the other clips' positions, so any running playback and its indicator
        // are stopped.
        stopPlayback();
        removeIndicator();

        // Compares counts only, so the combine fires once the strip holds as many clips as
        // musicList has songs; the flag is then cleared.
        if (pendingCombine && selectedClips.size() == musicList.size()) {
            combineButton.callOnClick();
            pendingCombine = false;
        }
    }

    /**
     * 获取文件名，不带后缀
     *
     * @param originPath
     * @return
     */
    private String getFileBaseName(String originPath) {
        // Takes the text between the last '/' and the last '.', so "/sdcard/Music/a.b.mp3" gives
        // "a.b".
        return originPath.substring(originPath.lastIndexOf('/') + 1, originPath.lastIndexOf('.'));
    }


    private void showDragView(View view) {
        //dragView 显示的位置是控件在window上的
        int[] location = new int[2];
        view.getLocationInWindow(location);
        dragView = new TempView(MergeActivity.this);
        // The copy is 10 px larger than the source view and shifted 5 px up and left, so it frames
        // the source.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getWidth() + 10, view.getHeight() + 10);

        //view 距离window的左边
        dragStartX = location[0] - 10.0f / 2;
        // Window y is turned into parentView coordinates by subtracting the toolbar height and
        // statusBarTop.
        dragStartY = location[1] - toolbar.getHeight() - statusBarTop - 10.0f / 2;
        dragView.setX(dragStartX);
        dragView.setY(dragStartY);
        parentView.addView(dragView, lp);
    }

    // 显示指示条
    private void showIndicator(ViewGroup parent, float x) {
        if (parent != null) {
            // In preview mode the existing indicator is kept, so it carries on across clips;
            // otherwise it is replaced at the new x.
            if (indicatorView != null) {
                if (previewMode) {
                    return;
                } else {
                    removeIndicator();
                }
            }
            indicatorView = new View(this);
            indicatorView.setBackgroundColor(getResources().getColor(R.color.indicator_color));
            // A 5-px bar as tall as its parent, placed by left margin here and later moved by the
            // play timer with setX.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(5, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.leftMargin = (int) x;
            parent.addView(indicatorView, lp);
        }
    }

    private void initFFmpeg() {
        ffmpeg = FFmpeg.getInstance(this);
        try {
            // The binary loads asynchronously and its callbacks only log. A command can still fail
            // until loading is done.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.d("FFmpeg", "onStart: ");
                }

                @Override
                public void onFinish() {
                    Log.d("FFmpeg", "onFinish: ");
                }

                @Override
                public void onFailure() {
                    Log.d("FFmpeg", "onFailure: ");
                }

                @Override
                public void onSuccess() {
                    Log.d("FFmpeg", "onSuccess: ");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported by device
            Log.e("EditActivity", "该设备部支持FFmpeg");
            // The dialog cannot be cancelled, and its OK button finishes the activity.
            showErrorDialog(getResources().getString(R.string.device_not_support_ffmpeg));
        }
    }

    /**
     * 根据播放状态获取播放的父布局
     * @return
     */
    private FrameLayout getPlaybackParent() {
        FrameLayout parentView = null;
        // Preview draws the indicator over the bottom area; otherwise it goes into the
        // frame_layout of the tapped song row. null is returned when no row has been tapped.
        if (previewMode) {
            parentView = bottomView;
        } else {
            if (currentClipView != null) {
                FrameLayout frameLayout = currentClipView.findViewById(R.id.frame_layout);
                if (frameLayout != null) {
                    parentView = frameLayout;
                }
            }
        }
        return parentView;
    }

    /**
     * A playing player is stopped; a playing, preparing or completed one is then released. The
     * lock keeps the play timer's thread from using the player while it is released.
     */
    private synchronized void stopPlayback() {

        // The timer is stopped first so it stops reading the player before release.
        stopPlayTimer();

        stopPlayButtonAnimation();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // playState is briefly 7 between stop and release, then left at 9 once the player is
            // gone.
            playState = 7;
            mediaPlayer.release();
            playState = 9;
            mediaPlayer = null;
        }
    }

    /**
     * 播放按钮旋转启动
     */
    private void startPlayButtonAnimation() {
        // A linear turn that repeats forever, with one full rotation every 15 s;
        // stopPlayButtonAnimation clears it.
        RotateAnimation am = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        playButton.setAnimation(am);
        am.setDuration(15000);
        am.setRepeatCount(Animation.INFINITE);
        am.setInterpolator(new LinearInterpolator());
        am.setFillAfter(true);// 不回到起始位置
        playButton.startAnimation(am);//启动动画
    }

    /**
     * 播放按钮旋转结束
     */
    private void stopPlayButtonAnimation() {
        playButton.clearAnimation();
    }

    private void clearTempClips(ArrayList<Music> selectedList) {
        if (selectedList != null)
            selectedList.clear();
        // The duration sum is reset together with the list so later clips start from zero.
        totalDuration = 0;

        //删除已经制作的临时片段
        String sdRootDir = Environment.getExternalStorageDirectory().getPath();
        // Same directory that makeOutputPath writes into, so cut clips and any merged output in it
        // are deleted.
        String tempDirPath = sdRootDir + "/media/audio/temp";

        File file = new File(tempDirPath);
        FileUtil.deleteFile(file);
    }

    private void runClipCommand(String[] cmd, final float duration, final String outputFilePath, final Music music) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    Log.d(TAG, "onSuccess: " + message);
                    // Successful cuts become new Music objects whose duration is the rounded
                    // millisecond value; addClipView then puts them in the strip.
                    Music clip = new Music();
                    clip.setPath(outputFilePath);
                    clip.setDuration(Math.round(duration));
                    addClipView(duration, music, clip);
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.d(TAG, "onFailure: " + message);
                    Toast.makeText(MergeActivity.this, getResources().getString(R.string.clip_failure), Toast.LENGTH_SHORT).show();

                    // Any failed cut cancels the pending combine. Clips that were already cut stay
                    // in the strip and can be combined by hand.
                    if (pendingCombine) {
                        pendingCombine = false;
                    }
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    Log.d(TAG, "onProgress: " + message);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.d(TAG, "onFinish: ");
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.d(TAG, "onStart: ");
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // FFmpeg runs one command at a time, so this clip thread waits and tries again.
            try {
                // Retries every 100 ms by recursion on the clip's worker thread until FFmpeg
                // accepts the command.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            runClipCommand(cmd, duration, outputFilePath, music);
        }
    }


    private void showErrorDialog(CharSequence message)
    {
        // Used when FFmpeg cannot run on the device; it offers only an OK button.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    //使用输入协议合成
    private String buildConcatProtocolCommand(List<Music> songList, String outputPath) {
        // Example: "-y -i concat:/a.mp3|/b.mp3 -vn -acodec copy -write_xing 0 /out.mp3". The
        // concat protocol joins the MP3 data directly, and the stream is copied without
        // re-encoding.
        StringBuilder cmd = new StringBuilder();
        for (int i = 0; i < songList.size(); i++) {
            Music music = songList.get(i);

            if (i == 0) {
                cmd.append("-y -i concat:" + music.getPath());
            } else {
                cmd.append("|" + music.getPath());
            }
        }

        cmd.append(" -vn -acodec copy -write_xing 0 " + outputPath);

        return cmd.toString();
    }

    //开始播放歌曲
    private void playMusic(Music music, final float seekPosition, final float indicatorX) {
        playbackStarted = true;
        // Each call makes a new player and stores it in the shared field. stopPlayback and the
        // completion listener release the old one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                //预览模式和点击播放模式的区分
                previewIndex++;
                //注意previewIndex指向的是下一个将要播放的,当下标越界时，也退出预览
                if (!previewMode || previewIndex == selectedClips.size()) {
                    playState = 8;
                    stopPlayTimer();
                    stopPlayback();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!previewMode) {
                                removeIndicator();
                            }

                        }
                    });
                } else {

                    // Advancing to the next clip: the timer is stopped, the finished player is
                    // released, the next clip starts at 0 ms, and the indicator origin moves to
                    // that clip's x.
                    playState = 8;
                    // The timer is stopped before the next clip plays because onPrepared starts a
                    // new one. The finished clip's player is released under the timer's lock.
                    stopPlayTimer();
                    synchronized (MergeActivity.this) {
                        mp.release();
                        mediaPlayer = null;
                    }

                    //播放下一段
                    Music music = selectedClips.get(previewIndex);
                    playMusic(music, 0, 0);

                    View view = bottomContent.getChildAt(previewIndex);
                    segmentStartX = view.getX();

                }
            }
        });
        try {
            Uri data = Uri.parse(music.getPath());
            mediaPlayer.reset();

            // playState goes to 1, 2 and then 4 as the data source is set and asynchronous
            // preparation starts; an IOException sets it back to 0.
            playState = 1;
            mediaPlayer.setDataSource(getApplicationContext(), data);

            playState = 2;
            mediaPlayer.prepareAsync();

            playState = 4;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.cannot_play_music), Toast.LENGTH_SHORT).show();

            playState = 0;
        }
        //load成功回调
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // seekPosition is in milliseconds. After start, playState becomes 5, the indicator
                // is placed at indicatorX in the current playback parent, and the movement timer
                // starts.
                playState = 3;

                mp.seekTo((int) seekPosition);
                mediaPlayer.start();

                playState = 5;

                //显示指示条
                FrameLayout parentView = getPlaybackParent();
                showIndicator(parentView, indicatorX);

                startPlayTimer();

            }
        });
        //玩错回调
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the OnCompletionListener next, so an
                // error follows the same path as the end of a clip.
                playState = 0;
                Log.d(TAG, "onError: ");
                return false;
            }
        });
    }

    //初始化clip adapter
    private void initClipList() {
        if (musicList == null) {
            musicList = new ArrayList<>();
        }

        // The launching intent must carry MUSIC_ARRAY_KEY. Each entry is cloned.
        ArrayList<Music> tempList = getIntent().getParcelableArrayListExtra("MUSIC_ARRAY_KEY");
        // The launching intent must carry this extra. The first clone gets the first-track colour
        // and each later one gets a track colour from ColorUtil.
        for (Music tempMusic : tempList) {
            Music copy = (Music) tempMusic.clone();
            copy.setColor(musicList.isEmpty() ? ColorUtil.getFirstTrackColor(this) : ColorUtil.getTrackColor(this));
            musicList.add(copy);
        }

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        clipAdapter = new EditAdapter(this, musicList, false);
        clipAdapter.setEditItemListener(new EditAdapter.EditItemListener() {
            @Override
            public void onDelete(int removePos) {

                // If the removed song is the one last started from its waveform, playback and the
                // indicator are also stopped.
                clipAdapter.removeMusic(removePos);

                if (selectedIndex == removePos) {
                    stopPlayback();
                    stopPlayTimer();
                    removeIndicator();
                }

            }

            @Override
            public void onClipLongPressed(ClipView itemView, int downPos) {
                recyclerView.setLongPress(true);
                // The floating copy takes the song's colour at alpha 200 and springs from scale
                // 1.0 to 1.1, using value × 0.1 + 1, with tension 90 and friction 1.5.
                Music music = musicList.get(downPos);
                showDragView(itemView);
                dragView.setBackgroundColor(music.getColor());
                dragView.getBackground().setAlpha(200);

                Spring spring = SpringSystem.create().createSpring();
                spring.addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float value = (float) spring.getCurrentValue();
                        float scale = value * 0.1f + 1f;
                        dragView.setScaleX(scale);
                        dragView.setScaleY(scale);
                    }
                });
                spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(90.0, 1.5));
                spring.setEndValue(1.0);
            }

            @Override
            public void onTranslated(View itemView, float dx, float dy) {
                if (dragView != null) {
                    dragView.setX(dragStartX + dx);
                    dragView.setY(dragStartY + dy);
                }
            }

            @Override
            public void onClipReleased(final EditAdapter.ViewHolder itemHolder, ClipView dragView, int downPos) {
                Log.d(TAG, "onLongPressEnd: ");
                recyclerView.setLongPress(false);

                // The dragView parameter is the ClipView in the row; MergeActivity.this.dragView
                // is the floating copy whose position decides the drop.
                if (MergeActivity.this.dragView != null) {
                    int[] dragLocation = new int[2];
                    int[] bottomLocation = new int[2];
                    MergeActivity.this.dragView.getLocationInWindow(dragLocation);
                    bottomView.getLocationInWindow(bottomLocation);

                    //当dragView中心位于底部区域顶部之下时
                    if (dragLocation[1] + MergeActivity.this.dragView.getHeight() / 2 > bottomLocation[1]) {
                        Music music = musicList.get(downPos);

                        float itemDuration = music.getDuration();
                        // Pixel range inside the row is mapped to milliseconds. For example, x 270
                        // and width 540 in a 1080-px row of a 200000 ms song give a start of 50000
                        // ms, or 50.0 s, and a length of 100000 ms.
                        float selectStartPos = dragView.getX() / itemHolder.itemView.getWidth() * itemDuration;
                        float selectWidth = (float) dragView.getWidth() / itemHolder.itemView.getWidth() * itemDuration;

                        selectStartPos = selectStartPos / 1000;
                        selectStartPos = (float) (Math.round((int) selectStartPos * 10) / 10.0);
                        clipMusic(music, selectStartPos, selectWidth);
                    }

                    parentView.removeView(MergeActivity.this.dragView);
                }
            }

            @Override
            public void onWaveformChanged(View itemView, int downPos, float offset) {
                Music music = musicList.get(downPos);

                // A tap at offset 540 in a 1080-px row of a 200000 ms song seeks to 100000 ms and
                // puts the indicator at x 540.
                float separatorX = offset / itemView.getWidth();

                //如果播放中，停止播放和删除指示器
                if (playState == 5) {
                    stopPlayback();
                    if (previewMode){
                        removeIndicator();
                        previewMode = false;
                    }
                } else {
                    previewMode =false;
                    playMusic(music, separatorX * music.getDuration(), offset);
                    selectedIndex = downPos;
                }

                // Remembered so getPlaybackParent can find this row's frame_layout for the
                // indicator.
                currentClipView = itemView;
            }

            @Override
            public void onEditStart() {
                // Tells the list that a range edit is in progress; onEditEnd clears the flag.
                recyclerView.setSlideMove(true);
            }

            @Override
            public void onEditEnd() {
                recyclerView.setSlideMove(false);
            }
        });

        // Assigned after the listener is created; the callbacks use it only once the user
        // interacts.
        recyclerView = findViewById(R.id.edit_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(clipAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        parentView = findViewById(R.id.parent_view);

    }

    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Full display height in pixels, used for the drop-to-remove line in addClipView.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case ADD_MUSIC_REQ_CODE://添加新音频
                if (resultCode == RESULT_OK) {
                    // Songs returned from the picker under "DATA_RETURN" are cloned and appended
                    // through the adapter.
                    ArrayList<Music> musics = data.getParcelableArrayListExtra("DATA_RETURN");
                    ArrayList<Music> additionList = new ArrayList<>();
                    for (Music music : musics) {
                        Music copy = (Music) music.clone();
                        // Music added from the picker is cloned in the same way as the initial list.
                        additionList.add(copy);
                    }
                    clipAdapter.addMusics(additionList);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //app/media/audio/temp
        clearTempClips(selectedClips);
        NotificationCenter.getInstance().removeObserver("finishActivity", finishObserver);

        Log.d(TAG, "onDestroy: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        // Playback and the indicator stop whenever the screen leaves the foreground.
        stopPlayTimer();
        stopPlayback();
        removeIndicator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is the status bar height when the window draws below it; showDragView and the
        // drop test use this value.
        statusBarTop = frame.top;
    }
}
