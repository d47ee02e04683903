/*
 * Lets the user pick a start or end time for a track with four wheels: hours, minutes, seconds and
 * 50 ms steps. initViews loads the current time for the chosen side from the track's position and
 * formats it with StringUtil.formatDuration. It then sizes each wheel from the formatted total
 * duration and preselects the wheels from that time. On OK the wheel positions are turned back
 * into milliseconds and passed to the OnOkListener together with the TimeEnum, and the dialog
 * closes. The code assumes formatted times read "HH:MM:SS" when longer than six characters and
 * "MM:SS" otherwise.
 */
package com.mellario.songcutter.pro.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.adapter.EditAdapter;
import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.util.StringUtil;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

public class TimeDialog extends Dialog implements View.OnClickListener {
    private OnOkListener onOkListener;
    private Context context;

    private WheelView hourWheel, minuteWheel, secondWheel,msWheel;
    private TextView cancelView, okView, titleText,hourText;
    private String startTimeText = "", endTimeText = "";
    /**
     * Only the field for the side chosen by timeEnum is filled in; the other stays at 0 and its
     * text stays empty.
     */
    private float startTime = 0, endTime = 0;
    private EditAdapter.TimeEnum timeEnum;
    private Music music;

    public TimeDialog(Context context, int theme, EditAdapter.TimeEnum timeEnum, Music music, OnOkListener onOkListener) {
        super(context, theme);
        this.context = context;
        this.onOkListener = onOkListener;
        this.timeEnum = timeEnum;
        this.music = music;
    }

    /**
     * Builds two-digit hour labels from 00 up to the first two characters of the duration, so
     * "02:10:05" gives 00, 01 and 02. A duration without an hour field gives the single item "00".
     */
    private ArrayList<String> createHourItems(String maxData) {
        ArrayList<String> data = new ArrayList<>();
        if (maxData.length() > 6) {
            int itemCount = Integer.parseInt(maxData.substring(0, 2));
            for (int i = 0; i <= itemCount; i++) {
                if(i<10){
                    data.add("0"+i);
                }else{
                    data.add(i + "");
                }
            }
        } else {
            data.add("00");
        }
        return data;
    }

    private void initViews() {
        titleText = findViewById(R.id.titleText);
        cancelView = findViewById(R.id.timeDialogCancel);
        cancelView.setOnClickListener(this);
        okView = findViewById(R.id.timeDialogOk);
        okView.setOnClickListener(this);
        hourText = findViewById(R.id.timeHourText);

        if (this.timeEnum == EditAdapter.TimeEnum.START) {
            startTime = music.getPosition().getStartTime();
            startTimeText = StringUtil.formatDuration(startTime);
            titleText.setText("设置开始时间");
        } else {
            endTime = music.getPosition().getEndTime();
            endTimeText = StringUtil.formatDuration(music.getPosition().getEndTime());
            titleText.setText("设置结束时间");
        }

        hourWheel = findViewById(R.id.hourWheelView);
        minuteWheel = findViewById(R.id.minWheelView);
        secondWheel = findViewById(R.id.secondWheelView);
        msWheel = findViewById(R.id.msWheelView);

        String maxData;
        // The total duration sets the top value of the hour, minute and second wheels.
        maxData = StringUtil.formatDuration(music.getDuration());

        hourWheel.setWheelAdapter(new ArrayWheelAdapter(context)); // 文本数据源
        ArrayList<String> hourItems = createHourItems(maxData);
        hourWheel.setWheelData(hourItems);  // 数据集合
        WheelView.WheelViewStyle hourStyle = new WheelView.WheelViewStyle();
        hourStyle.selectedTextColor = Color.parseColor("#fffd2c5c");
        hourStyle.textColor = Color.BLACK;
        hourStyle.textSize = 20;
        hourWheel.setStyle(hourStyle);
        // Hours are preselected only when the duration reaches at least one hour. For "01:05:30"
        // the hour is 1, and that is also the wheel index, because the labels start at 00.
        if (hourItems.size() > 1) {
            int hour = 0;
            if(this.timeEnum == EditAdapter.TimeEnum.START){
                if(startTimeText.length()>6){
                    hour = Integer.parseInt(startTimeText.substring(0, 2));
                }
            }else{
                if(endTimeText.length()>6){
                    hour = Integer.parseInt(endTimeText.substring(0, 2));
                    hourWheel.setSelection(hour);
                }
            }
            hourWheel.setSelection(hour);
            hourWheel.setWheelSize(3);
        }

        minuteWheel.setWheelAdapter(new ArrayWheelAdapter(context)); // 文本数据源
        ArrayList<String> minuteItems = createMinuteItems(maxData);
        minuteWheel.setWheelData(minuteItems);  // 数据集合
        minuteWheel.setStyle(hourStyle);
        // For "01:05:30" the minute is characters 3 to 4, giving 5. For "03:25" it is characters 0
        // to 1, giving 3. A text of two characters or fewer gives 0.
        int minute = 0;
        if(this.timeEnum == EditAdapter.TimeEnum.START){
            if(startTimeText.length()>6){
                minute = Integer.parseInt(startTimeText.substring(3, 5));
            }else if(startTimeText.length()>2){
                minute = Integer.parseInt(startTimeText.substring(0, 2));
            }else{
                minute = 0;
            }
        }else{
            if(endTimeText.length()>6){
                minute = Integer.parseInt(endTimeText.substring(3, 5));
            }else if(endTimeText.length()>2){
                minute = Integer.parseInt(endTimeText.substring(0, 2));
            }else{
                minute = 0;
            }
        }

        minuteWheel.setSelection(minute);
        minuteWheel.setWheelSize(3);

        secondWheel.setWheelAdapter(new ArrayWheelAdapter(context)); // 文本数据源
        ArrayList<String> secondItems = createSecondItems(maxData);
        secondWheel.setWheelData(secondItems);  // 数据集合
        secondWheel.setStyle(hourStyle);
        // For "01:05:30" the seconds are everything from character 6, giving 30. For "03:25" they
        // are everything from character 3, giving 25.
        int second = 0;
        if(this.timeEnum == EditAdapter.TimeEnum.START){
            if(startTimeText.length()>6){
                second = Integer.parseInt(startTimeText.substring(6, startTimeText.length()));
            }else if(startTimeText.length()>3){
                second = Integer.parseInt(startTimeText.substring(3, startTimeText.length()));
            }else{
                second = 0;
            }
        }else{
            if(endTimeText.length()>6){
                second = Integer.parseInt(endTimeText.substring(6, endTimeText.length()));
            }else if(endTimeText.length()>3){
                second = Integer.parseInt(endTimeText.substring(3, endTimeText.length()));
            }else{
                second = 0;
            }
        }

        secondWheel.setSelection(second);
        secondWheel.setWheelSize(3);

        msWheel.setWheelAdapter(new ArrayWheelAdapter(context)); // 文本数据源
        ArrayList<String> msItems = createMsItems();
        msWheel.setWheelData(msItems);  // 数据集合
        msWheel.setStyle(hourStyle);
        int ms = 0;
        if(this.timeEnum == EditAdapter.TimeEnum.START){
            // The time is treated as milliseconds, and its sub-second part is rounded to the
            // nearest 50 ms index. For example, 61230 gives 230, and 230 / 50 = 4.6 rounds to 5,
            // which selects the label "250".
            ms = (int)Math.round(((int)startTime % 1000) / 50.0);
        }else{
            ms = (int)Math.round(((int)endTime % 1000) / 50.0);
        }

        msWheel.setSelection(ms);
        msWheel.setWheelSize(3);
        // The hour row is shown only when the duration reaches 3,600,000 ms, which is one hour. A
        // hidden hour wheel still adds its position to the result in onClick.
        if (music.getDuration() >= 60 * 60 * 1000) {
            hourText.setVisibility(View.VISIBLE);
            hourWheel.setVisibility(View.VISIBLE);
        } else {
            hourText.setVisibility(View.GONE);
            hourWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Gives 21 labels, from 0 to 1000 in steps of 50, so wheel index i stands for i * 50 ms.
     */
    private ArrayList<String> createMsItems() {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i <= 1000; i+=50) {
            data.add(i + "");
        }
        return data;
    }

    /**
     * When hours are present every minute of an hour can be chosen, 00 to 59. Otherwise the top of
     * the minute wheel is the duration's minute field, characters 0 and 1. For example, "03:25"
     * gives 00 to 03.
     */
    private ArrayList<String> createMinuteItems(String maxData) {
        int itemCount;
        if (maxData.length() > 6) {
            itemCount = 59;
        } else {
            itemCount = Integer.parseInt(maxData.substring(0, 2));
        }

        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i <= itemCount; i++) {
            if(i<10){
                data.add("0"+i);
            }else{
                data.add(i + "");
            }
        }
        return data;
    }

    /**
     * Tracks longer than one minute get 00 to 60, which is 61 items. Shorter ones end at the
     * duration's seconds field, so "00:45" gives 00 to 45.
     */
    private ArrayList<String> createSecondItems(String maxData) {
        ArrayList<String> data = new ArrayList<>();
        int itemCount;
        if (music.getDuration() > (60 * 1000)) {
            itemCount = 60;
        } else {
            if (maxData.length() > 6) {
                itemCount = Integer.parseInt(maxData.substring(6, maxData.length()));
            } else {
                itemCount = Integer.parseInt(maxData.substring(3, maxData.length()));
            }
        }


        for (int i = 0; i <= itemCount; i++) {
            if(i<10){
                data.add("0"+i);
            }else{
                data.add(i + "");
            }
        }
        return data;
    }

    public interface OnOkListener {
        void onClick(Dialog dialog, EditAdapter.TimeEnum timeEnum, float time);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.timeDialogCancel:
                dismiss();
                break;
            case R.id.timeDialogOk:
                // A negative wheel position counts as 0. For example, hour 0, minute 3, second 25
                // and ms index 4 give 0 + 180000 + 25000 + 200 = 205200 ms.
                int hour = (hourWheel.getCurrentPosition() >= 0 ? hourWheel.getCurrentPosition() : 0);
                int minute = (minuteWheel.getCurrentPosition() >= 0 ? minuteWheel.getCurrentPosition() : 0);
                int second = (secondWheel.getCurrentPosition() > 0 ? secondWheel.getCurrentPosition() : 0);
                int ms = msWheel.getCurrentPosition() > 0 ? msWheel.getCurrentPosition()*50 : 0;
                long time = (long) (hour * (60 * 60 * 1000) + minute * 60 * 1000 + second * 1000 + ms);

                // The listener gets the millisecond total as a float, together with the TimeEnum
                // that says whether it is the start or the end time.
                onOkListener.onClick(this, timeEnum, time);
                dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_dialog);
        setCanceledOnTouchOutside(true);
        initViews();

    }
}
