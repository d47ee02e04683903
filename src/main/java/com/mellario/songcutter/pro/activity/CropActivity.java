/*
 * Runs the crop screen for one track. start passes a Music through the intent, and onCreate puts
 * it into a one-item list shown by an EditAdapter. The crop button checks the free-trial count for
 * non-subscribers, then startClip turns the on-screen clip window into a start time and a
 * duration. clipMusic then runs EditMusic with the track's volume, effect and speed. EditMusic
 * callbacks update a MaterialDialog progress bar by parsing "time=" from each message. On the
 * final stage the count is bumped, temp files are removed and the result opens in
 * MusicPlayActivity. A "finishActivity" notification closes the screen, and banner visibility
 * depends on subscription and reward state.
 */
package com.mellario.songcutter.pro.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mobstat.StatService;
import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.NotificationCenter;
import com.cysano.common.base.BaseActivity;
import com.cysano.common.preferences.Preferences;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.adapter.EditAdapter;
import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.bean.Position;
import com.mellario.songcutter.pro.bulider.EditMusic;
import com.mellario.songcutter.pro.util.ColorUtil;
import com.mellario.songcutter.pro.util.FileUtil;
import com.mellario.songcutter.pro.util.RewardUtil;
import com.mellario.songcutter.pro.util.StatusBarUtility;
import com.mellario.songcutter.pro.util.ViewSizeUtil;
import com.mellario.songcutter.pro.view.ClipView;
import com.mellario.songcutter.pro.view.MyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class CropActivity extends BaseActivity {
    private MyRecyclerView recyclerView;
    private EditAdapter adapter;
    private LinearLayoutManager layoutManager;
    private MaterialDialog progressDialog;
    private LinearLayout bannerContainer; // 横幅广告容器

    /**
     * Only index 0 is read by the clip code.
     */
    private List<Music> musicList = new ArrayList<>(); // 音乐列表，每个音乐只能有一个

    private EditMusic editMusic = null;

    private Observer finishObserver;

    /**
     * The progress bar's maximum in whole seconds, set in startClip and compared with the bar's
     * maximum during the speed stage.
     */
    private int totalDuration = 0;

    /**
     * The extra key must match the one read in onCreate. Without the extra, onCreate skips
     * initViews and adapter stays null.
     */
    public static void start(Activity context, Music music) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("MUSIC_ITEM_KEY", music);
        context.startActivity(intent);
    }


    /**
     * Does nothing when music is null or has no path. startTime arrives in seconds and duration in
     * milliseconds, as startClip computes them.
     */
    private void clipMusic(Music music, float startTime, float duration) {
        if (music != null && !TextUtils.isEmpty(music.getPath())) {
            String suffix = FileUtil.getSuffix(music.getPath());
            Log.d("CropActivity", "suffix: " + suffix);
            // The timestamp keeps output names apart between runs, except for two runs in the same
            // second.
            final String outputPath = FileUtil.createOutputPath(music.getName(), createTimestamp(), suffix);
            Map<String, String> map = new HashMap<>();
            map.put("filePath", music.getPath());
            map.put("duration", duration + "");
            StatService.onEvent(this, "clip_music", "剪辑的音频路径、时长", 1, map);
            Log.v("===clipMusic===", "finalPath" + outputPath);
            // Resets the track's item views before the edit starts.
            adapter.resetItemViews(music);
            Position position = music.getPosition();
            editMusic = new EditMusic.Builder()
                    .context(this)
                    .inputPath(music.getPath())
                    .outputPath(outputPath)
                    .startTime(startTime)
                    .duration(duration)
                    .volume(position.getVolume())
                    .effect(position.getEffect())
                    .speed(position.getSpeed())
                    .build();
            editMusic.setExecuteListener(new EditMusic.ExecuteListener() {
                @Override
                public void onStart() {

                    Log.v("===ffmpeg====", "onStart");
                }

                @Override
                public void onProgress(String message, EditMusic.EditMusicValue value, boolean isLastVoice) {
                    // The stage from the callback only chooses the dialog text. The progress value
                    // still comes from the message.
                    if (value == EditMusic.EditMusicValue.CLIP) {
                        progressDialog.setContent("正在裁剪音乐，请稍后……");
                    } else if (value == EditMusic.EditMusicValue.VOICE) {
                        progressDialog.setContent("正在修改音量，请稍后……");
                    } else {
                        // 修改音速时
                        progressDialog.setContent("正在修改音速，请稍后……");
                        // Rescales the bar once for the speed stage. For example, 100 s at speed
                        // 2.0 becomes 50 s. After that the maximum no longer equals totalDuration,
                        // so later callbacks do not divide again.
                        if (progressDialog.getMaxProgress() == totalDuration) {
                            int newDuration = (int) (progressDialog.getMaxProgress() / musicList.get(0).getPosition().getSpeed());
                            progressDialog.setMaxProgress(newDuration);
                        }
                    }
                    onClipProgress(message, isLastVoice);
                }

                @Override
                public void onSuccess(String message, boolean isLastVoice) {
                    onClipSuccess(message, outputPath, duration, isLastVoice);
                }

                @Override
                public void onCancel(boolean isLastVoice) {
                }

                @Override
                public void onFailure(String message, boolean isLastVoice) {
                    onClipFailure(message, outputPath, isLastVoice);
                }
            });
            // The cancel hooks are attached after execute has been called. Both the negative
            // button and a dialog cancel route to cancelClip with the same output path.
            editMusic.execute(this);

            if (progressDialog != null) {
                progressDialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        cancelClip(outputPath);
                    }
                });
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelClip(outputPath);
                    }
                });
            }
        }
    }

    /**
     * 取消剪切
     *
     * @param outputPath
     */
    private void cancelClip(String outputPath) {
        if (editMusic != null) {
            editMusic.cancel(outputPath);
        }
        Log.d("CropActivity", "onCancel: 点击了取消按钮");
    }

    /**
     * 剪辑成功
     *
     * @param message  成功后的返回信息
     * @param filePath 文件输出路径
     */
    private void onClipSuccess(String message, String filePath, float duration, boolean isLastVoice) {
        Toast.makeText(this, getResources().getString(R.string.clip_success), Toast.LENGTH_SHORT).show();
        Log.d("CropActivity", "onSuccess: " + message + filePath);
        if (isLastVoice) {
            if (!AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                MainActivity.cropCount++;
                Preferences.getInstance().putValue("currentCropCount", MainActivity.cropCount);
            }

            String suffix = FileUtil.getSuffix(filePath);
            File tempFile = new File(FileUtil.getDirectory() + "/clipTmpe" + suffix);
            if (tempFile.exists()) {
                tempFile.delete();
            }

            File outVoiceFile = new File(FileUtil.getDirectory() + "/outVoice" + suffix);
            if (outVoiceFile.exists()) {
                outVoiceFile.delete();
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // 停止播放主界面的音乐
            if (adapter != null) {
                adapter.stopPlayback();
            }

            // Passes a new Music with only the output path and the cropped duration set.
            Music music = new Music();
            music.setPath(filePath);
            music.setDuration((int) duration);
            MusicPlayActivity.launch(CropActivity.this, music);
        }
    }

    /**
     * 剪辑失败
     *
     * @param message  失败后信息
     * @param filePath 文件输出路径
     */
    private void onClipFailure(String message, String filePath, boolean isLastVoice) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        File tempFile = new File(filePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        String suffix = FileUtil.getSuffix(filePath);
        File clipTempFile = new File(FileUtil.getDirectory() + "/clipTmpe" + suffix);
        if (clipTempFile.exists()) {
            clipTempFile.delete();
        }

        File outVoiceFile = new File(FileUtil.getDirectory() + "/outVoice" + suffix);
        if (outVoiceFile.exists()) {
            outVoiceFile.delete();
        }

        Log.d("CropActivity", "onFailure: " + message);
        Toast.makeText(this, getResources().getString(R.string.clip_failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * 剪辑过程中的进度
     *
     * @param message 返回的信息
     */
    private void onClipProgress(String message, boolean isLastVoice) {
        Log.d("CropActivity", "onProgress: " + message);
        // message 形如
        // frame=   39 fps=3.7 q=3.5 size=     284kB time=00:00:01.55 bitrate=1492.7kbits/s speed=0.148x
        // 获取带有time=的字段
        if (TextUtils.isEmpty(message)) {
            return;
        }
        int startIndex = message.indexOf("time=");

        if (startIndex != -1) {
            startIndex += "time=".length();
            int currentProgress = parseTimeToSeconds(message.substring(startIndex, startIndex + 11));

            Log.d("CropActivity", "currentProgress: " + currentProgress);
            if (progressDialog != null && progressDialog.isShowing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(currentProgress);
                    }
                });
            }
        }
    }

    /**
     * 将时间换成以秒为单位的时间
     *
     * @param time 时间字符，格式是
     *             00:00:01.55
     * @return 时间，以秒为单位
     */
    private int parseTimeToSeconds(String time) {
        int seconds = 0;
        String[] units = time.split(":");
        try {
            if (time.length() > 0) {
                seconds += Integer.parseInt(units[0]) * 3600;
                if (time.length() > 1) {
                    seconds += Integer.parseInt(units[1]) * 60;
                    if (time.length() > 2) {
                        seconds += Float.parseFloat(units[2]);
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return seconds;
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Gives the single track the first track colour before the adapter is built from the list.
        int color = ColorUtil.getFirstTrackColor(this);
        musicList.get(0).setColor(color);

        findViewById(R.id.crop_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始裁减

                if (!AliPayCommonConfig.sharedCommonConfig.getProductIsValid(CropActivity.this)) {
                    if (MainActivity.cropCount >= MainActivity.freeTrialLimit) {
                        MainActivity.showSubscribeDialog(CropActivity.this);
                    } else {
                        // 停止播放主界面的音乐
                        if (adapter != null) {
                            adapter.stopPlayback();
                        }
                        startClip();
                    }
                } else {
                    // 停止播放主界面的音乐
                    if (adapter != null) {
                        adapter.stopPlayback();
                    }
                    startClip();
                }
            }
        });
        recyclerView = findViewById(R.id.cropRecycler);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new EditAdapter(this, musicList, true);
        adapter.setEditItemListener(new EditAdapter.EditItemListener() {
            @Override
            public void onEditStart() {
                // Stops the list from sliding while a track is being edited. onEditEnd turns
                // sliding back on.
                recyclerView.setSlideMove(true);
            }

            @Override
            public void onDelete(int position) {

            }

            @Override
            public void onTranslated(View view, float xOffset, float yOffset) {

            }

            @Override
            public void onWaveformChanged(View view, int pointerIndex, float value) {

            }

            @Override
            public void onClipReleased(EditAdapter.ViewHolder item, ClipView view, int position) {

            }

            @Override
            public void onClipLongPressed(ClipView view, int position) {

            }

            @Override
            public void onEditEnd() {
                recyclerView.setSlideMove(false);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 开始执行音乐剪辑，显示进度条
     */
    private void startClip() {
        // Maps pixels to time using the screen width as the track length. For example, with a 1080
        // px screen, a 200000 ms track and a clip width of 540 px, the duration is 100000 ms. A
        // start x of 270 px gives 200000 * 270 / 1080 / 1000 = 50 s.
        int screenWidth = ViewSizeUtil.getScreenWidth(this);
        // 获取剪辑的宽度，单位是毫秒
        final float duration = musicList.get(0).getPosition().getClipWidth() * musicList.get(0).getDuration() / screenWidth;
        // 开始位置
        float startPosition = musicList.get(0).getPosition().getStartX(); // 获取剪辑的开始位置
        final float startTime = (float) (musicList.get(0).getDuration() * startPosition / screenWidth / 1000.0); // 音乐开始剪辑的时间
        // Whole seconds, so the 100000 ms clip gives a bar maximum of 100. The bar is in seconds
        // because onClipProgress reports seconds.
        totalDuration = (int) (duration / 1000);
        // The dialog cannot be dismissed by touch or back, so the cancel button is the way to stop
        // the job.
        progressDialog = new MaterialDialog.Builder(this)
                .content("正在裁剪音乐，请稍后……")
                .progress(false, totalDuration)
                .negativeText(android.R.string.cancel)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();

        // The dialog is shown before clipMusic, because clipMusic attaches its cancel callbacks to
        // it.
        clipMusic(musicList.get(0), startTime, duration);
    }


    /**
     * 创建时间戳，以便于区别音频输出的路径
     *
     * @return 时间戳字符串
     */
    private String createTimestamp() {
        // Calendar.MONTH is zero-based and HOUR_OF_DAY uses a 24-hour clock. Two clips started
        // within the same second get the same stamp.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return year + "_" + month + "_" + date + "_" + hour + "_" + minute + "_" + second;
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Finds the container once and caches it. It is hidden when payment applies and the
        // product is valid.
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
        // The banner is hidden if either reward has been earned.
        boolean removeBanner = RewardUtil.isRemoveAllBannerRewarded();
        boolean removeTwoThirds = RewardUtil.isRemoveTwoThirdsRewarded();
        return !(removeBanner || removeTwoThirds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理编辑中的裁剪
        switch (requestCode) {
            // Request code 1 with RESULT_OK adds the returned tracks as clones. Each clone is
            // marked selected and gets a new track colour, so the returned objects themselves are
            // not changed.
            case 1:
                if (resultCode == RESULT_OK) {
                    ArrayList<Music> arrayList = data.getParcelableArrayListExtra("DATA_RETURN");
                    ArrayList<Music> musics = new ArrayList<>();
                    for (Music music : arrayList) {
                        Music copy = (Music) music.clone();
                        copy.setSelected(true);
                        int color = ColorUtil.getTrackColor(this);
                        copy.setColor(color);
                        musics.add(copy);
                    }
                    adapter.addMusics(musics);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtility.setStatusBarColor(this, R.color.toolbar_color);
        setContentView(R.layout.activity_crop);
        // When "finishActivity" is posted, this observer finishes the activity. onDestroy removes it.
        finishObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                CropActivity.this.finish();
            }
        };
        NotificationCenter.getInstance().addObserver("finishActivity", finishObserver);
        // 获取编辑界面的歌曲信息
        Music music = getIntent().getParcelableExtra("MUSIC_ITEM_KEY");
        if (music != null) {
            musicList.add(music); //音轨列表每次只有一个
            initViews();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats the banner check from getBannerViewContainer() on every start. It is skipped
        // until that method has located the container.
        if (!AliPayCommonConfig.sharedCommonConfig.shouldNoPay && bannerContainer != null) {
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback whenever the screen is no longer visible. The null check covers the case
        // where initViews never ran.
        if (adapter != null) {
            adapter.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer added in onCreate, so a later "finishActivity" post does not reach
        // this instance.
        NotificationCenter.getInstance().removeObserver("finishActivity", finishObserver);
    }
}
