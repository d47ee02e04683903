/*
 * Home screen that gates the merge (101) and crop (102) features behind a subscription check with
 * a free daily allowance. onCreate loads the first-launch flag and the per-feature usage counts
 * from Preferences into static fields, resets the counts when the calendar day advances, and
 * starts NoticeService. Button clicks go to startFeature, which either opens SongSelectActivity or
 * shows the subscription dialog that leads to DingyueActivity. onStart hides the questionnaire
 * image once it is completed, deletes the temp audio folder and hides the banner for subscribers.
 * onResume initializes RewardUtil on the first resume only.
 */
package com.mellario.songcutter.pro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.base.BaseActivity;
import com.cysano.common.feedback.activity.WenJuanActivity;
import com.cysano.common.preferences.Preferences;
import com.cysano.common.rate.AppRateButton;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.service.NoticeService;
import com.mellario.songcutter.pro.util.FileManager;
import com.mellario.songcutter.pro.util.RewardUtil;
import com.mellario.songcutter.pro.view.CustomDiaLog;

import java.io.File;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    /**是否是第一次启动*/
    public static boolean firstLaunch;
    /**
     * Daily free uses per feature for non-subscribers. startFeature compares mergeCount and
     * cropCount against it, so with 3 a feature opens while its count is 0, 1 or 2.
     */
    public static int freeTrialLimit=3;
    /**自动拼接使用的次数*/
    public static int mergeCount;
    /**手动截取使用的次数*/
    public static int cropCount;
    private ImageView wenjuanImage;
    private LinearLayout bannerContainer;
    private int resumeCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();

        // When shouldNoPay is set, the stored flag and counts are not loaded, so the static fields
        // keep whatever values they already hold in this process.
        if (!AliPayCommonConfig.sharedCommonConfig.shouldNoPay) {
            firstLaunch = (Boolean) Preferences.getInstance().getValue("isfirstlaunch", true);
            cropCount = (Integer) Preferences.getInstance().getValue("currentCropCount", 0);
            mergeCount = (Integer) Preferences.getInstance().getValue("currentMergeCount", 0);
        }

        // 按日期重置每日使用次数
        int currentTime=parseDateToInt(AliPayCommonConfig.sharedCommonConfig.getCurrentTime());
        // Defaulting to currentTime means a first run finds no stored day and skips the reset. The
        // reset fires only when the day number grows, and the stored day is overwritten in either
        // case.
        int lastTime=(Integer)Preferences.getInstance().getValue("lastTime",currentTime);
        if(currentTime>lastTime){
            cropCount=0;
            mergeCount=0;
            Preferences.getInstance().putValue("currentCropCount", cropCount);
            Preferences.getInstance().putValue("currentMergeCount", mergeCount);
        }
        Preferences.getInstance().putValue("lastTime",currentTime);

        Intent intent = new Intent(this, NoticeService.class);
        startService(intent);

    }

    public int parseDateToInt(String dateTime){
        // "yyyy-MM-dd ..." -> yyyyMMdd
        String[] strings=dateTime.split(" ");
        String date=strings[0];
        // The three dash-separated fields are joined as text before parsing, so with a four-digit
        // year and two-digit month and day the results order like calendar days. A date part with
        // fewer than three fields throws ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        int timeInt= Integer.parseInt(date.split("-")[0]+date.split("-")[1]+date.split("-")[2]);
        return timeInt;
    }

    private void startFeature(int type) {

        if (type == 101) {
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                SongSelectActivity.startForEditMode(this, 101);
            } else {
                // Free use also requires firstLaunch to be false. A non-subscriber's first tap
                // therefore always shows the dialog and clears the flag, and later taps are
                // allowed while the count is under the limit. This method only reads the counts
                // and never changes them.
                if(!firstLaunch && mergeCount<freeTrialLimit){
                    SongSelectActivity.startForEditMode(this, 101);
                }else {
                    showSubscribeDialog(MainActivity.this);
                    firstLaunch = false;
                    Preferences.getInstance().putValue("isfirstlaunch", firstLaunch);
                }
            }
        } else if (type == 102) {

            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                SongSelectActivity.startForEditMode(this, 102);
            } else {
                if(!firstLaunch && cropCount<freeTrialLimit){
                    SongSelectActivity.startForEditMode(this, 102);
                }else {
                    showSubscribeDialog(MainActivity.this);
                    firstLaunch = false;
                    Preferences.getInstance().putValue("isfirstlaunch", firstLaunch);
                }
            }
        }
    }

    /**
     * Static so any Activity can show the offer. OK opens DingyueActivity with request code 520,
     * whose RESULT_OK arrives in the caller's onActivityResult, and cancel only dismisses the
     * dialog.
     */
    public static void showSubscribeDialog(final Activity activity) {
        CustomDiaLog customDiaLog = new CustomDiaLog(activity, new CustomDiaLog.OnClickCustomDialogListener() {

            @Override
            public void onOkClick() {
                Intent intent = new Intent(activity, DingyueActivity.class);
                activity.startActivityForResult(intent, 520);
            }

            @Override
            public void onCancelClick() {

            }
        });
        customDiaLog.show();
    }

    /**
     * 初始化所有View
     */
    private void initViews() {
        AppRateButton rate = findViewById(R.id.top_rate);
        rate.setAttachedActivity(this);

        ImageButton settingButton = findViewById(R.id.setting_ib);
        settingButton.setOnClickListener(this);

        TextView songMenu = findViewById(R.id.my_music_iv);
        songMenu.setOnClickListener(this);

        TextView mergeSongTv = findViewById(R.id.merge_tv);
        mergeSongTv.setOnClickListener(this);

        TextView cutSongTv = findViewById(R.id.crop_tv);
        cutSongTv.setOnClickListener(this);

        wenjuanImage = findViewById(R.id.mainWenjuanImage);
    }

    /**
     * 清空app的temp文件夹
     */
    private void clearTempDir() {
        String path = "";
        try {
            // If reading external storage throws, the app cache directory becomes the base, and
            // the same relative temp path is deleted there instead.
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = getCacheDir().getPath();
        }
        String tempPath = path + "/media/audio/temp";
        FileManager.deleteFile(new File(tempPath));
    }

    /**
     * 所有按钮事件监听
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_ib:
                SettingsActivity.launch(this);
                break;

            case R.id.my_music_iv:
                MenuActivity.launchFromMain(this);
                break;

            case R.id.merge_tv:
                startFeature(101);
                break;
            case R.id.crop_tv:
                startFeature(102);
                break;

            default:
                break;
        }
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // The container is looked up once and cached. The subscriber check here covers that first
        // lookup, and onStart repeats it on later visits.
        if (bannerContainer == null) {
            bannerContainer = this.findViewById(R.id.banner_view_container);

            if (!AliPayCommonConfig.sharedCommonConfig.shouldNoPay && AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                bannerContainer.setVisibility(View.GONE);
            }
        }
        return bannerContainer;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (WenJuanActivity.isCompleted(this)) {
            wenjuanImage.setVisibility(View.GONE);
        }
        clearTempDir();

        // Rechecked on each start so the banner hides after returning from a purchase. Skipped
        // until getBannerViewContainer has set the field.
        if (!AliPayCommonConfig.sharedCommonConfig.shouldNoPay && bannerContainer != null) {
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                bannerContainer.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;
        // resumeCount belongs to the instance, so RewardUtil.init runs on the first resume of each
        // new MainActivity, including one recreated by the system.
        if(1==resumeCount){
            RewardUtil.init();
        }else if(2==resumeCount){
        }

    }
}
