package com.mellario.songcutter.pro.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.Dialog.TimeDialog;
import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.bean.Position;
import com.mellario.songcutter.pro.util.AnimatorUtil;
import com.mellario.songcutter.pro.util.StringUtil;
import com.mellario.songcutter.pro.util.ViewSizeUtil;
import com.mellario.songcutter.pro.view.ClipView;
import com.mellario.songcutter.pro.view.FakeWaveformView;
import com.mellario.songcutter.pro.view.SliderView;
import com.mellario.songcutter.pro.view.TranslationView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Holders are typed as RecyclerView.ViewHolder, but onCreateViewHolder builds the inner ViewHolder
 * for view type 0, which onBindViewHolder casts back; that inner class reads the adapter's
 * isSingle flag while it is built.
 */
public class EditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Milliseconds into the track, set by seekPlayback to clip start plus clip length. The timer
     * task stops an audition when the player time reaches it, and starts the fade-out
     * fadeOutDuration before it. Full playback started by the play button does not change it.
     */
    private long endTime; //部分试听时的结束时间，用于定时器

    /**
     * A TimeDialog is opened with one of these values and passes it back in its OK callback, where
     * START edits the clip start and END edits the clip end.
     */
    public enum TimeEnum { //用于TimeDIalog中更新时间
        START, END
    }

    /**
     * The constructor stores the caller's list object itself, so addMusics and removeMusic change
     * that same list the caller holds.
     */
    private List<Music> musics = new ArrayList<>();

    private Activity activity;

    /**
     * Built once by playItem from the context field and kept for the adapter's life; only the
     * MediaPlayer is released between plays.
     */
    private LibVLC libVlc;

    /**
     * The Media from the latest playItem call; it is released right after being handed to the
     * player.
     */
    private Media media;

    /**
     * One player for all rows. playItem creates it when null, and stopPlayback releases it and
     * sets it back to null, which is why the listeners check it for null before each use.
     */
    private MediaPlayer mediaPlayer;


    /**
     * Created by startTimer and cancelled and cleared by stopTimer; a java.util.Timer runs its
     * tasks on its own background thread, so view work in the task is posted to the UI thread.
     */
    private Timer timer;

    /**
     * The periodic task that moves the cursor and ends auditions. It captures the music and holder
     * it was built for, so clearing it in stopTimer lets the next Playing event build one for the
     * new item.
     */
    private TimerTask timerTask;

    /**
     * Set by playItem and cleared by stopTimer, so it becomes null after any stopPlayback. Seek
     * bar, delete and bind code compare paths against it to learn whether their row is the one
     * playing.
     */
    private Music currentMusic = null;

    /**
     * The row currently showing the playback cursor; when another row starts, showIndicator puts
     * this one back to idle buttons and removes its cursor.
     */
    private ViewHolder currentHolder = null;

    private boolean isSingle = false;   //是否单条音乐界面

    /**
     * Last row bound while isSingle is true; resetItemViews resets the buttons of this row.
     */
    private ViewHolder singleHolder = null;

    /**
     * The timer task does its work only at 5, and the fade animations push their final volume only
     * at 5. While it is 7, during a release, the timer task waits.
     */
    private int playState = 0; // 0 : 出错 3 : 开始播放 5 : 播放中 7 : 释放中 8 : 播放完毕 9 : 已释放

    /**
     * Cached on the first bind; onBindViewHolder divides clip x positions by it to turn pixels
     * into milliseconds.
     */
    private int screenWidth = 0;

    private int screenHeight = 0;

    /**
     * Host callbacks; each use checks for null, so rows work without a listener, except that
     * delete only acts through one.
     */
    private EditItemListener listener;

    /**
     * The volume and speed seek bars change the running player live only while this is true.
     */
    private boolean useItemVolume =false; //是否使用条目自身的音量和速度，点击试听时为true，点击播放时为false

    /**
     * Filled from the RecyclerView by the first onCreateViewHolder; LibVLC creation, TimeDialog
     * and the first-bind screen metrics depend on it.
     */
    private Context context;


    /**
     * With isSingle true, each row hides its delete button and the play button no longer stops
     * other items before playing.
     */
    public EditAdapter(Activity activity, List<Music> musics, boolean isSingle) {
        this.activity = activity;
        this.musics = musics;
        this.isSingle = isSingle;

    }

    /**
     * 音量渐变
     *
     * @param toLevel 目标音量
     * @param  time 渐变时长
     */
    private void animateVolume(int fromLevel, final int toLevel, long time) {
        // Animates a float from fromLevel to toLevel at constant speed and sets the player volume
        // to its int value on each frame. For example, 50 to 80 over 2000 ms gives volume 65 after
        // 1000 ms.
        ValueAnimator animator  = ValueAnimator.ofFloat(fromLevel, toLevel);
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress = (float) animation.getAnimatedValue();
                // If the player was released mid-fade this call throws; cancelling the animator
                // stops further frames and leads to onAnimationCancel.
                try {
                    mediaPlayer.setVolume((int)progress);
                }catch (Exception e){
                    animation.cancel();
                }

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Even after a cancel the target level is applied while playback is running, so an
                // interrupted fade does not leave the volume part way.
                try {
                    if (playState==5)
                        mediaPlayer.setVolume(toLevel);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The int cast can stop the last frame short of the target, so the exact level is
                // set once more while playing.
                if (playState==5)
                    mediaPlayer.setVolume(toLevel);
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 播放音乐
     *
     * @param time         播放起始位置
     * @param indicatorX 指示器初始位置
     * @param musicEntity  播放音乐实体
     * @param holder       视图 holder
     */
    private void playItem(final long time, final float indicatorX, final Music musicEntity, final ViewHolder holder, final boolean useItemVolume) {
        // Plays one item on the shared player from `time` ms. The cursor starts at pixel
        // `indicatorX`. useItemVolume chooses the item's volume and speed (true) or volume 100
        // and rate 1 (false).
        currentMusic = musicEntity;
        // Kept in the field so the seek bar listeners know whether live volume and speed changes
        // apply to this playback.
        this.useItemVolume=useItemVolume;
        musicEntity.getPosition().setPlaying(true);
        if (musicEntity == null || TextUtils.isEmpty(musicEntity.getPath()))
            return;
        // LibVLC and MediaPlayer are created lazily; after stopPlayback has nulled the player, a
        // fresh one is built here on the same LibVLC.
        if (libVlc == null)
            libVlc = new LibVLC(context);
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer(libVlc);
        // A new Media is built for every call, while the MediaPlayer itself is reused until
        // stopPlayback releases it. The player keeps its own hold on the Media, so ours is
        // released at once.
        media = new Media(libVlc, musicEntity.getPath());
        mediaPlayer.setMedia(media);
        media.release();
        // Each call installs a new listener on the player, so its events use this call's
        // musicEntity, holder and start time.
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event e) {
                switch (e.type) {
                    case MediaPlayer.Event.EncounteredError:
                        // An error only sets the state to 0, which makes the timer task skip its
                        // work; the row's buttons are left as they are.
                        playState = 0;
                        Log.d("MusicAdapter", "onError: ");
                        break;
                    case MediaPlayer.Event.EndReached://播放完毕
                        // At track end the timer and player are stopped first, then the row is put
                        // back to idle buttons and its cursor removed through runOnUiThread.
                        playState = 8;
                        stopTimer();
                        stopPlayback();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.auditionImage.setImageResource(R.drawable.ic_shiting);//播放完毕后显示试听图标
                                holder.playImage.setImageResource(R.drawable.ic_bofang);//播放完毕后显示播放图标
                                holder.auditionImage.setVisibility(View.VISIBLE);
                                holder.playImage.setVisibility(View.VISIBLE);
                                holder.stopImage.setVisibility(View.GONE);
                                holder.setStartButton.setVisibility(View.GONE);
                                holder.setEndButton.setVisibility(View.GONE);
                                musicEntity.getPosition().setPlaying(false);
                                removeIndicator(holder);
                            }
                        });
                        break;
                    case MediaPlayer.Event.Playing://开始播放时
                        // Once playback has begun, the seek to the start position is repeated,
                        // then the state becomes 5, which enables the timer task and the final
                        // volume step of the fades.
                        playState = 3;
                        mediaPlayer.setTime(time); //跳转到播放起始位置
                        playState = 5;
                        // With a fade-in on, volume ramps from 50 over fadeInDuration ms to the
                        // item's volume for item-volume playback or to 100 otherwise; with no
                        // fade-in the volume set before play() stays.
                        if(useItemVolume){
                            if (musicEntity.getPosition().isAuditioning() && musicEntity.getPosition().getFade() != null) {
                                if (musicEntity.getPosition().getFade().isFadeInEnabled())//淡入
                                    animateVolume(50, currentMusic.getPosition().getVolume(), musicEntity.getPosition().getFade().getFadeInDuration());
                            }
                        }else{
                            if (musicEntity.getPosition().isAuditioning() && musicEntity.getPosition().getFade() != null ) {
                                if(musicEntity.getPosition().getFade().isFadeInEnabled())//淡入
                                    animateVolume(50, 100, musicEntity.getPosition().getFade().getFadeInDuration());
                            }
                        }
                        // The cursor starts at indicatorX; the timer task then moves it every 50
                        // ms from the player's time.
                        showIndicator(holder.frameLayout, indicatorX, holder);//在试听窗内显示位置指示
                        startTimer(musicEntity, holder);
                        break;
                    default:
                        break;
                }
            }
        });
        // Start time, volume and rate are set before play() so the first audio uses them; the
        // Playing event seeks again once playback runs.
        mediaPlayer.setTime(time);
        if(useItemVolume){
            mediaPlayer.setVolume(currentMusic.getPosition().getVolume());//设置音量为当前媒体指定音量
            mediaPlayer.setRate(currentMusic.getPosition().getSpeed());//设置速度为当前媒体指定速度
        }else{
            mediaPlayer.setVolume(100);//播放器默认音量为100
            mediaPlayer.setRate(1);
        }

        mediaPlayer.play();
    }

    /**
     * 波形图指示器
     */
    private void showIndicator(ViewGroup frameLayout, float indicatorX, final ViewHolder holder) {
        // 当前列表已经有指示器显示并且与holder不相同
        if (currentHolder != null && currentHolder != holder) {
            // Only one row shows playback at a time: the previous row loses its cursor and gets
            // its idle audition and play icons back.
            removeIndicator(currentHolder);//移除前一个条目的指示器
            currentHolder.auditionImage.setImageResource(R.drawable.ic_shiting);
            currentHolder.playImage.setImageResource(R.drawable.ic_bofang);
            currentHolder.auditionImage.setVisibility(View.VISIBLE);
            currentHolder.playImage.setVisibility(View.VISIBLE);
            currentHolder.stopImage.setVisibility(View.GONE);
            currentHolder.setStartButton.setVisibility(View.GONE);
            currentHolder.setEndButton.setVisibility(View.GONE);
        }
        currentHolder = holder;
        if (frameLayout != null) {
            // Any older cursor of this row is removed first so the frame never holds two.
            if (holder.cursorView != null) {
                removeIndicator(holder);//若已有cursorView则先清除
            }
            // The cursor is a 5 px wide view as tall as the row's frame, placed by its left
            // margin; the timer task later moves it with setX.
            holder.cursorView = new View(activity);
            holder.cursorView.setBackgroundColor(activity.getResources().getColor(R.color.indicator_color));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(5, holder.frameLayout.getHeight());
            lp.leftMargin = (int) indicatorX;
            frameLayout.addView(holder.cursorView, lp);
        }
    }

    /**
     * 时间框
     */
    private void showTimeDialog(final TimeEnum timeEnum, final Music music, final ViewHolder holder) {
        // The OK callback gets the chosen time in ms as totalMills and keeps start no later than
        // end by moving the other bound when needed.
        TimeDialog timeDialog = new TimeDialog(context, R.style.TimeDialog, timeEnum, music, new TimeDialog.OnOkListener() {
            @Override
            public void onClick(final Dialog dialog, TimeEnum timeEnu, float totalMills) {

                if (timeEnu == TimeEnum.START) {
                    Position position = music.getPosition();

                    final float endTime;
                    float startTime = totalMills;
                    float prevEndTime = position.getEndTime();
                    // A start past the current end drags the end onto it, both capped at the
                    // duration. For example, end 30000, duration 40000 and a chosen start of 45000
                    // give start 40000 and end 40000.
                    if (totalMills > prevEndTime) {
                        if (totalMills > music.getDuration()) {
                            totalMills = music.getDuration();
                        }
                        startTime = totalMills;
                        endTime = totalMills;
                        // The int cast applies before %, so 61234.7 ms shows 234; the value is not
                        // zero-padded, so 5 ms shows as "5".
                        int msec = (int) totalMills % 1000;
                        holder.endMsText.setText(msec + "");//毫秒
                        String times = StringUtil.formatDuration(endTime);
                        // The formatted string is split by position: more than 6 characters means
                        // hours at 0–2, minutes at 3–5 and seconds from 6; otherwise minutes at
                        // 0–2 and seconds from 3, with the hour field set to 00.
                        if (times.length() > 6) {
                            holder.endHourText.setText(times.substring(0, 2));//时
                            holder.endMinText.setText(times.substring(3, 5));//分
                            holder.endSecText.setText(times.substring(6, times.length()));//秒
                        } else {
                            holder.endHourText.setText("00");//时
                            holder.endMinText.setText(times.substring(0, 2));//分
                            holder.endSecText.setText(times.substring(3, times.length()));//秒
                        }

                    } else
                        endTime = prevEndTime;
                    //保存时间
                    position.setStartTime(startTime);
                    position.setEndTime(endTime);
                    //设置时间显示
                    int msec = (int) startTime % 1000;
                    holder.startMsText.setText(msec + "");//毫秒
                    String times = StringUtil.formatDuration(startTime);
                    if (times.length() > 6) {
                        holder.startHourText.setText(times.substring(0, 2));//时
                        holder.startMinText.setText(times.substring(3, 5));//分
                        holder.startSecText.setText(times.substring(6, times.length()));//秒
                    } else {
                        holder.startHourText.setText("00");//时
                        holder.startMinText.setText(times.substring(0, 2));//分
                        holder.startSecText.setText(times.substring(3, times.length()));//秒
                    }
                    // Moves sliders, clip and labels to the new times and saves everything in
                    // Position, writing the same start and end times again.
                    updateTimeViews(music, startTime, endTime, holder);

                } else {
                    Position position = music.getPosition();

                    float startTime;
                    float prevStartTime = position.getStartTime();
                    // An end before the current start pulls the start down to it, before the
                    // duration cap. For example, start 20000 and a chosen end of 15000 give start
                    // 15000 and end 15000.
                    if (totalMills < prevStartTime) {
                        startTime = totalMills;
                        //保存音频起始时间
                        int msec = (int) totalMills % 1000;
                        holder.startMsText.setText(msec + "");//毫秒
                        String times = StringUtil.formatDuration(totalMills);
                        if (times.length() > 6) {
                            holder.startHourText.setText(times.substring(0, 2));//时
                            holder.startMinText.setText(times.substring(3, 5));//分
                            holder.startSecText.setText(times.substring(6, times.length()));//秒
                        } else {
                            holder.startHourText.setText("00");//时
                            holder.startMinText.setText(times.substring(0, 2));//分
                            holder.startSecText.setText(times.substring(3, times.length()));//秒
                        }
                    } else
                        startTime = prevStartTime;
                    //保存音频结束时间（判断是否超过最大时间）

                    if (totalMills > music.getDuration()) {
                        totalMills = music.getDuration();
                    }
                    final float endTime = totalMills;
                    //保存时间
                    position.setStartTime(startTime);
                    position.setEndTime(endTime);

                    //设置时间显示
                    int msec = (int) totalMills % 1000;
                    holder.endMsText.setText(msec + "");//毫秒
                    String times = StringUtil.formatDuration(totalMills);
                    if (times.length() > 6) {
                        holder.endHourText.setText(times.substring(0, 2));//时
                        holder.endMinText.setText(times.substring(3, 5));//分
                        holder.endSecText.setText(times.substring(6, times.length()));//秒
                    } else {
                        holder.endHourText.setText("00");//时
                        holder.endMinText.setText(times.substring(0, 2));//分
                        holder.endSecText.setText(times.substring(3, times.length()));//秒
                    }
                    updateTimeViews(music, startTime, endTime, holder);

                }
            }
        });
        // The dialog window sits at the bottom of the screen, uses the Animation_Bottom style, has
        // no decor padding and is stretched to full width.
        Window win = timeDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.Animation_Bottom);

        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        timeDialog.show();
    }

    private void removeIndicator(ViewHolder holder) {
        // Does nothing when the row has no cursor; otherwise the cursor's parent must be a
        // FrameLayout, as showIndicator arranges.
        if (holder.cursorView != null) {
            FrameLayout parent = (FrameLayout) holder.cursorView.getParent();
            parent.removeView(holder.cursorView);
            holder.cursorView = null;
        }
    }

    /**
     * Applies what a slider move computed in the holder (clipWidth, leftSliderX, rightSliderX) to
     * the views, derives the dragged edge's time, and saves the whole layout in the item's
     * Position.
     */
    private void updateClipLayout(final ViewHolder holder, int position) {
        // update clip width
        if (holder.clipWidth != holder.clipParams.width) {
            // Negative widths become 0 before they reach the layout.
            if (holder.clipWidth <= 0)
                holder.clipWidth = 0;
            holder.clipParams.width = holder.clipWidth;
            holder.clipView.setLayoutParams(holder.clipParams);
        }

        // The clip moves with the left slider and is held so its current width still fits in the
        // frame. For example, frame 1000, clip width 300 and leftSliderX 800 give 700.
        if (holder.draggingLeft && holder.leftSliderX != holder.leftSlider.getX()) {
            if (holder.leftSliderX > holder.frameLayout.getWidth() - holder.clipWidth) {
                holder.leftSliderX = holder.frameLayout.getWidth() - holder.clipWidth;
            } else if (holder.leftSliderX < 0) {
                holder.leftSliderX = 0;
            }
            holder.clipView.setX(holder.leftSliderX);
            holder.leftSlider.setX(holder.leftSliderX);
        }

        if (holder.draggingRight) {
            // The right slider is held between x 0 and frame width minus its own width.
            if (holder.rightSliderX > holder.frameLayout.getWidth() - holder.rightSlider.getWidth()) {
                holder.rightSliderX = holder.frameLayout.getWidth() - holder.rightSlider.getWidth();
            } else if (holder.rightSliderX < 0) {
                holder.rightSliderX = 0;
            }
            if (holder.rightSliderX != holder.rightSlider.getX())
                holder.rightSlider.setX(holder.rightSliderX);
        }

        // The item is found by the adapter position stored in the slider's tag, so the tag must
        // match the list.
        Music soundFile = musics.get(position);
        Position mPosition = soundFile.getPosition();
        if (holder.draggingLeft) {
            // update start time
            float startRatio = holder.leftSliderX / (float) holder.itemView.getWidth();
            final float startTime = soundFile.getDuration() * startRatio;
            holder.startTimeLabel.setText(StringUtil.formatDuration(startTime) + "." + String.format("%03d", (int) (startTime % 1000)));

            // The start label is centred on the slider by moving it left by half its width, but
            // not below x 0.
            float startLeftX = holder.leftSliderX - (float) (holder.startTimeLabel.getWidth() * 0.5);
            if (startLeftX <= 0) startLeftX = 0;

            holder.startTimeLabel.setX(startLeftX);
            if (mPosition != null)
                mPosition.setStartTime(startTime);

            //设置时间显示
            int msec = (int) startTime % 1000;
            holder.startMsText.setText(msec + "");
            // In the short MM:SS case the hour field shows "00", as in the dialog and stepper paths.
            String times = StringUtil.formatDuration(startTime);
            if (times.length() > 6) {
                holder.startHourText.setText(times.substring(0, 2));//时
                holder.startMinText.setText(times.substring(3, 5));//分
                holder.startSecText.setText(times.substring(6, times.length()));//秒
            } else {
                holder.startHourText.setText("00");//时
                holder.startMinText.setText(times.substring(0, 2));//分
                holder.startSecText.setText(times.substring(3, times.length()));//秒
            }
        }

        if (holder.draggingRight) {
            // End time uses the right edge of the right slider: x 760 plus 40 px width on a 1000
            // px row of a 200000 ms track gives 160000 ms.
            float endLeftX = holder.rightSliderX + holder.rightSlider.getWidth();
            float endRatio = endLeftX / (float) holder.itemView.getWidth();
            final float endTime = soundFile.getDuration() * endRatio;
            holder.endTimeLabel.setText(StringUtil.formatDuration(endTime) + "." + String.format("%03d", (int) (endTime % 1000)));

            // The end label is centred on that edge and kept inside the row on both sides.
            endLeftX = holder.rightSliderX + holder.rightSlider.getWidth() - (float) (holder.endTimeLabel.getWidth() * 0.5);
            if (endLeftX <= 0) {
                endLeftX = 0;
            } else if (endLeftX + holder.endTimeLabel.getWidth() >= holder.itemView.getWidth()) {
                endLeftX = holder.itemView.getWidth() - holder.endTimeLabel.getWidth();
            }
            holder.endTimeLabel.setX(endLeftX);

            if (mPosition != null)
                mPosition.setEndTime(endTime);

            //设置时间显示
            int msec = (int) endTime % 1000;
            holder.endMsText.setText(msec + "");
            String times = StringUtil.formatDuration(endTime);
            if (times.length() > 6) {
                holder.endHourText.setText(times.substring(0, 2));//时
                holder.endMinText.setText(times.substring(3, 5));//分
                holder.endSecText.setText(times.substring(6, times.length()));//秒
            } else {
                holder.endHourText.setText("00");//时
                holder.endMinText.setText(times.substring(0, 2));//分
                holder.endSecText.setText(times.substring(3, times.length()));//秒
            }
        }

        // Saving pixel positions and label texts lets onBindViewHolder put the row back the same
        // way after it is recycled.
        if (mPosition != null) {
            mPosition.setStartX(holder.clipView.getX());
            mPosition.setEndX(holder.clipView.getX() + holder.clipWidth);
            mPosition.setClipWidth(holder.clipWidth);
            mPosition.setStartTimeText(holder.startTimeLabel.getText().toString());
            mPosition.setEndTimeText(holder.endTimeLabel.getText().toString());
            mPosition.setStartLabelX(holder.startTimeLabel.getX());
            mPosition.setEndLabelX(holder.endTimeLabel.getX());
            mPosition.setRightSliderX(holder.clipView.getX() + holder.clipWidth - holder.rightSlider.getWidth());
            Log.d("EditAdapter", "updateDisplay: " + soundFile.getName() + " startTime: " + mPosition.getStartTimeText() + " endTime: " + mPosition.getEndTimeText());
            Log.d("EditAdapter", "updateDisplay:  控件名称为: " + soundFile.getName() +
                    "左边滑块的位置: " + mPosition.getStartX() +
                    " 右边滑块的位置: " + mPosition.getRightSliderX() +
                    " 左边滑块的时间: " + mPosition.getStartTimeText() + " " + mPosition.getStartLabelX() +
                    "  右边滑块的时间: " + mPosition.getEndTimeText() + " " + mPosition.getEndLabelX());
            soundFile.setPosition(mPosition);
        }
        holder.frameLayout.invalidate();
    }

    /**
     * Binds a row's lower panel: seek bars, hour field visibility, time fields, steppers, fade
     * toggles, play, audition and stop buttons, and the dialog openers. Each setter replaces the
     * holder's previous listener, so a recycled holder works on the music it now shows.
     */
    private void bindTimeViews(final Music music, float startTime, float endTime, final ViewHolder holder) {
        final Position position = music.getPosition();

        //保存滑动后数据
        final DecimalFormat format = new DecimalFormat("0.0");
        holder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is taken as a volume percentage and saved in Position at once; the
                // running player follows only if this row's path equals currentMusic's and
                // playback uses item volume.
                holder.volumeText.setText(progress + "%");
                position.setVolume(progress);
                if(currentMusic != null &&currentMusic.getPath().equals(music.getPath()))
                    if (mediaPlayer != null && mediaPlayer.isPlaying()&&useItemVolume)
                        mediaPlayer.setVolume(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });
        holder.speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress maps to speed 0.5 plus 0.1 per step, so 5 gives x1.0 and 15 gives x2.0;
                // onBindViewHolder sets progress with the reverse formula.
                float speednow =(float )(0.5+progress*0.1);
                holder.speedText.setText("x"+format.format(speednow));
                position.setSpeed(speednow);
                if(currentMusic != null &&currentMusic.getPath().equals(music.getPath()) )
                    if (mediaPlayer != null && mediaPlayer.isPlaying()&&useItemVolume)
                        mediaPlayer.setRate(speednow);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Hour fields are shown only for tracks of at least one hour, 3600000 ms.
        if (music.getDuration() >= 60 * 60 * 1000) {
            holder.startHourLayout.setVisibility(View.VISIBLE);
            holder.startHourRightText.setVisibility(View.VISIBLE);
            holder.endHourLayout.setVisibility(View.VISIBLE);
            holder.endHourRightText.setVisibility(View.VISIBLE);
        } else {
            holder.startHourLayout.setVisibility(View.GONE);
            holder.startHourRightText.setVisibility(View.GONE);
            holder.endHourLayout.setVisibility(View.GONE);
            holder.endHourRightText.setVisibility(View.GONE);
        }

        int msec = (int) startTime % 1000;
        holder.startMsText.setText(msec + "");
        int endMsec = (int) endTime % 1000;
        holder.endMsText.setText(endMsec + "");
        String times = StringUtil.formatDuration(startTime);
        if (times.length() > 6) {
            holder.startHourText.setText(times.substring(0, 2));//时
            holder.startMinText.setText(times.substring(3, 5));//分
            holder.startSecText.setText(times.substring(6, times.length()));//秒
        } else {
            holder.startMinText.setText(times.substring(0, 2));//分
            holder.startSecText.setText(times.substring(3, times.length()));//秒
        }
        String endTimes = StringUtil.formatDuration(endTime);
        if (endTimes.length() > 6) {
            holder.endHourText.setText(endTimes.substring(0, 2));//时
            holder.endMinText.setText(endTimes.substring(3, 5));//分
            holder.endSecText.setText(endTimes.substring(6, endTimes.length()));//秒
        } else {
            holder.endMinText.setText(endTimes.substring(0, 2));//分
            holder.endSecText.setText(endTimes.substring(3, endTimes.length()));//秒
        }
        // Stepper buttons get listeners bound to this music and holder.
        bindStartButtons(music, holder);
        bindEndButtons(music, holder);
        // Replaces the duration text written earlier in onBindViewHolder with StringUtil's format.
        holder.durationText.setText(StringUtil.formatDuration(music.getDuration()));
        holder.waveform.setMusic(music);
        holder.waveform.setColor(music.getColor());
        //波形图点击
        holder.waveform.setViewOnClickListener(new FakeWaveformView.ViewOnClickListener() {
            @Override
            public void onClick() {
                //切换底部设置框
                if (position.isBottomExpanded()) {
                    position.setBottomExpanded(false);
                    AnimatorUtil.animateCollapse(activity, holder.bottomLayout, true, 250);
                } else {
                    position.setBottomExpanded(true);
                    AnimatorUtil.animateCollapse(activity, holder.bottomLayout, false, 250);
                }
            }
        });

        //点击淡入
        holder.fadeInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the checked flag and copies it into the Fade object that playItem
                // and the timer task read.
                if (holder.fadeInImage != null) {
                    position.setFadeInChecked(!position.isFadeInChecked());
                    position.getFade().setFadeInEnabled(position.isFadeInChecked());
                    holder.fadeInImage.setImageDrawable(activity.getResources().getDrawable(position.isFadeInChecked() ? R.drawable.sev_yuankuan_sel : R.drawable.sev_yuankuan));
                }
            }
        });

        //点击淡出事件
        holder.fadeOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.fadeOutImage != null) {
                    position.setFadeOutChecked(!position.isFadeOutChecked());
                    position.getFade().setFadeOutEnabled(position.isFadeOutChecked());
                    holder.fadeOutImage.setImageDrawable(activity.getResources().getDrawable(position.isFadeOutChecked() ? R.drawable.sev_yuankuan_sel : R.drawable.sev_yuankuan));
                }
            }
        });
        //点击试听
        holder.auditionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap during a running audition of this row stops it; otherwise, whether idle or
                // auditioning but not playing, a new audition starts from the clip start through
                // seekPlayback.
                if(music.getPosition().isAuditioning()){ //如果正在试听该条目
                    if (position.isPlaying()) //正在播放时停止
                    {
                        music.getPosition().setAuditioning(false);
                        position.setPlaying(false);
                        holder.auditionImage.setImageResource(R.drawable.ic_shiting);
                        stopPlayback();
                        removeIndicator(holder);
                    } else {
                        music.getPosition().setAuditioning(true);
                        holder.auditionImage.setImageResource(R.drawable.ic_zanting);
                        holder.playImage.setImageResource(R.drawable.ic_bofang);
                        //点击部分试听
                        seekPlayback(music, holder);
                    }
                }else{
                    music.getPosition().setAuditioning(true);
                    holder.auditionImage.setImageResource(R.drawable.ic_zanting);
                    holder.playImage.setImageResource(R.drawable.ic_bofang);
                    //点击部分试听
                    seekPlayback(music, holder);
                }



            }
        });
        //点击播放或者停止播放播放事件

        holder.playImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //如果是单个item界面，无需终止其他播放项目
                if(isSingle){
                    if(music.getPosition().isAuditioning()){ //如果正在试听该条目
                        if (position.isPlaying()){ //正在播放时
                            stopPlayback();
                        }

                    }else{
                        if (position.isPlaying()){ //正在播放时
                            position.setPlaying(false);
                            stopPlayback();
                            holder.playImage.setImageResource(R.drawable.ic_bofang);
                            removeIndicator(holder);
                            return;
                        }
                    }
                }else{
                    // In list mode any other item's playback is stopped first, so one row plays at
                    // a time.
                    if (!music.equals(currentMusic))
                        stopPlayback();
                    // A running audition of this row is stopped and replaced by full playback
                    // below; full playback already running is stopped and the tap ends there, so
                    // the button toggles.
                    if(music.getPosition().isAuditioning()){ //如果正在试听该条目
                        if (position.isPlaying()){ //正在播放时
                            stopPlayback();
                        }

                    }else{
                        if (position.isPlaying()){ //正在播放时
                            position.setPlaying(false);
                            stopPlayback();
                            holder.playImage.setImageResource(R.drawable.ic_bofang);
                            removeIndicator(holder);
                            return;
                        }
                    }
                }

                // Full playback starts at 0 ms with the cursor at x 0 and ignores the item's
                // volume and speed.
                music.getPosition().setFullPlaying(true);
                music.getPosition().setAuditioning(false); //点击播放时取消试听状态（避免冲突）
                playItem( 0, 0, music, holder, false);//直接播放
                // During full playback the row shows the stop button and the two buttons that copy
                // the player time into the clip start or end.
                holder.auditionImage.setVisibility(View.GONE);
                holder.playImage.setVisibility(View.GONE);
                holder.stopImage.setVisibility(View.VISIBLE);
                holder.setStartButton.setVisibility(View.VISIBLE);
                holder.setEndButton.setVisibility(View.VISIBLE);

            }
        });

        //点击设置起始位置为当前播放位置
        holder.setStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStartToCurrentTime(music, holder);
            }
        });
        //点击设置结束位置为当前播放位置
        holder.setEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEndToCurrentTime(music, holder);
            }
        });
        holder.stopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row returns to its idle buttons even when nothing was playing.
                music.getPosition().setFullPlaying(false);//退出完整播放
                if (position.isPlaying()) {
                    position.setPlaying(false);
                    stopPlayback();
                }
                holder.auditionImage.setVisibility(View.VISIBLE);
                holder.auditionImage.setImageResource(R.drawable.ic_shiting);
                holder.playImage.setVisibility(View.VISIBLE);
                holder.playImage.setImageResource(R.drawable.ic_bofang);
                holder.stopImage.setVisibility(View.GONE);
                holder.setStartButton.setVisibility(View.GONE);
                holder.setEndButton.setVisibility(View.GONE);
                removeIndicator(holder);
            }
        });
        //时间框弹窗
        //设置起始时
        holder.startHourText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the four start fields opens the dialog in START mode; the four end
                // fields below open it in END mode.
                showTimeDialog(TimeEnum.START, music, holder);
            }
        });

        //设置起始分
        holder.startMinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(TimeEnum.START, music, holder);
            }
        });
        //设置起始秒
        holder.startSecText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(TimeEnum.START, music, holder);

            }
        });

        //设置起始毫秒
        holder.startMsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(TimeEnum.START, music, holder);
            }
        });
        //设置结束时
        holder.endHourText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(TimeEnum.END, music, holder);
            }
        });
        //设置结束分
        holder.endMinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(TimeEnum.END, music, holder);
            }
        });

        //设置结束秒
        holder.endSecText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(TimeEnum.END, music, holder);
            }
        });
        //设置结束毫秒
        holder.endMsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(TimeEnum.END, music, holder);
            }
        });
    }

    /**
     * Wires the row's gestures. The adapter position is stored in each view's tag and read back
     * when the event fires, so a removal followed by removeMusic's range refresh keeps the tags
     * current.
     */
    private void bindCallbacks(final Music soundFile, final int position, final ViewHolder holder) {
        holder.waveform.setTag(position);
        holder.waveform.setWaveformListener(new FakeWaveformView.WaveformListener() {
            @Override
            public void onWaveformTap(float tapPos) {
                if (listener != null) {
                    int tag = (int) holder.waveform.getTag();
                    // The host receives the row view, its position and the tapped x.
                    listener.onWaveformChanged(holder.itemView, tag, tapPos);
                }
            }
        });

        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    int tag = (int) holder.deleteButton.getTag();
                    // The host handles the removal; if the deleted row is the one playing,
                    // playback stops and its cursor goes.
                    listener.onDelete(tag);
                    if (currentMusic != null && currentMusic.getPath().equals(soundFile.getPath())) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            stopPlayback();
                            removeIndicator(holder);
                        }
                    }
                }
            }
        });

        // clip view event
        holder.clipView.setTranslationListener(new TranslationView.TranslationListener() {
            @Override
            public void onTranslationStart(TranslationView view) {
            }

            @Override
            public void onTranslating(TranslationView view, float offsetX, float offsetY) {
                // Drag offsets reach the host only after a long press has set draggingClip.
                if (holder.draggingClip && listener != null) {
                    listener.onTranslated(view, offsetX, offsetY);
                }
            }

            @Override
            public void onTranslationEnd(TranslationView view) {
            }
        });
        holder.clipView.setTag(position);
        holder.clipView.setLongPressListener(new TranslationView.LongPressListener() {
            @Override
            public void onLongPress(View view) {
                holder.draggingClip = true;
                if (listener != null) {
                    int tag = (int) holder.clipView.getTag();
                    listener.onClipLongPressed(holder.clipView, tag);
                }
            }

            @Override
            public void onSingleTap(View v, float offset) {
                // The tap offset is relative to the clip, so the clip's x is added to get an x in
                // the frame.
                float tapPos = v.getX() + offset;
                if (listener != null) {
                    int tag = (int) holder.clipView.getTag();
                    listener.onWaveformChanged(holder.itemView, tag, tapPos);
                }
                //显示或隐藏底部布局
                if (soundFile.getPosition().isBottomExpanded()) {
                    soundFile.getPosition().setBottomExpanded(false);
                    AnimatorUtil.animateCollapse(activity, holder.bottomLayout, true, 250);
                } else {
                    soundFile.getPosition().setBottomExpanded(true);
                    AnimatorUtil.animateCollapse(activity, holder.bottomLayout, false, 250);
                }

            }

            @Override
            public void onLongPressRelease(final View v) {
                // Ending the long press stops forwarding drags before the host gets the release.
                holder.draggingClip = false;
                if (listener != null) {
                    int tag = (int) holder.clipView.getTag();
                    listener.onClipReleased(holder, holder.clipView, tag);
                }
            }
        });

        // 左滑块事件
        holder.leftSlider.setTag(position);
        holder.leftSlider.setSliderListener(new SliderView.SliderListener() {
            @Override
            public void onSliderStart(SliderView v, float offsetX) {
                holder.draggingLeft = true;
                if (listener != null) {
                    listener.onEditStart();
                }
            }

            @Override
            public void onSliderMove(SliderView v, float offsetX) {
                // A slider already at x 0 ignores further leftward moves.
                if (holder.leftSlider.getX() < 0 || (holder.leftSlider.getX() == 0 && offsetX < 0)) {
                    return;
                }

                // The new left edge is held between 0 and the right slider's right edge, and the
                // clip spans from it to that edge. For example, right slider at 500 and 40 px wide
                // with the left edge at 200 give clipWidth 340.
                holder.leftSliderX = holder.leftSlider.getX() + offsetX;

                //限制左滑块不超过右滑块，且不小于0
                if (holder.leftSliderX >= holder.rightSlider.getX() + holder.rightSlider.getWidth()) {
                    holder.leftSliderX = holder.rightSlider.getX() + holder.rightSlider.getWidth();
                } else if (holder.leftSliderX <= 0) {
                    holder.leftSliderX = 0;
                }

                holder.clipWidth = (int) (holder.rightSlider.getX() - holder.leftSliderX + holder.rightSlider.getWidth());
                int tag = (int) holder.leftSlider.getTag();
                updateClipLayout(holder, tag);
            }

            @Override
            public void onSliderEnd(final SliderView v, float offsetX) {
                if (listener != null) {
                    listener.onEditEnd();
                }
                holder.draggingLeft = false;

                // When the drag ends, playback stops, audition mode is cleared and full-mode
                // playback starts from the clip's left edge. For example, clip x 300 on a 1200 px
                // frame of a 180000 ms track starts at 45000 ms.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    stopPlayback();
                }
                if (soundFile.getPosition().isAuditioning()) {
                    soundFile.getPosition().setAuditioning(false);
                    holder.auditionImage.setImageResource(R.drawable.ic_shiting);
                }
                holder.playImage.setImageResource(R.drawable.ic_zanting);
                //开始播放
                float playX = holder.clipView.getX();
                long startTime = (long) ((playX / holder.frameLayout.getWidth()) * (float) soundFile.getDuration());
                playItem(startTime, playX, soundFile, holder,false);
            }
        });

        // 右滑块事件
        holder.rightSlider.setTag(position);
        holder.rightSlider.setSliderListener(new SliderView.SliderListener() {
            @Override
            public void onSliderStart(SliderView v, float offsetX) {
                holder.draggingRight = true;
                if (listener != null) {
                    listener.onEditStart();
                }
            }

            @Override
            public void onSliderMove(SliderView v, float offsetX) {

                // At the frame's right limit further rightward moves are ignored.
                if (holder.rightSliderX > holder.frameLayout.getWidth() - holder.rightSlider.getWidth()
                        || holder.rightSliderX == holder.frameLayout.getWidth() - holder.rightSlider.getWidth() && offsetX > 0) {
                    return;
                }

                // The clip grows by the drag offset, not below 0, and the right slider's right
                // edge sits on the clip's end. For example, clip x 100, width 300, offset 20 and a
                // 40 px slider give clipWidth 320 and rightSliderX 380.
                holder.clipWidth = (int) (holder.clipView.getWidth() + offsetX);
                if (holder.clipWidth <= 0)
                    holder.clipWidth = 0;

                holder.rightSliderX = holder.clipView.getX() + holder.clipWidth - holder.rightSlider.getWidth();
                // The slider may not go left of the clip start minus its own width, which is where
                // it sits on a zero-width clip.
                if (holder.rightSliderX <= holder.clipView.getX() - holder.rightSlider.getWidth())
                    holder.rightSliderX = holder.clipView.getX() - holder.rightSlider.getWidth();

                int tag = (int) holder.rightSlider.getTag();
                updateClipLayout(holder, tag);
            }

            @Override
            public void onSliderEnd(final SliderView v, float offsetX) {
                if (listener != null) {
                    listener.onEditEnd();
                }
                holder.draggingRight = false;

                // As for the left slider, but playback starts at the clip's right edge.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    stopPlayback();
                }
                if (soundFile.getPosition().isAuditioning()) {
                    soundFile.getPosition().setAuditioning(false);
                    holder.auditionImage.setImageResource(R.drawable.ic_shiting);
                }
                holder.playImage.setImageResource(R.drawable.ic_zanting);
                //开始播放
                float playX = holder.clipView.getX() + holder.clipView.getWidth();
                long startTime = (long) ((playX / holder.frameLayout.getWidth()) * (float) soundFile.getDuration());
                playItem(startTime, playX, soundFile, holder,false);
            }
        });
    }

    /**
     * Steps per tap: hours ±3600000 ms, minutes ±60000 ms, seconds +5000 or −1000 ms, milliseconds
     * +50 or −10 ms.
     */
    private void bindStartButtons(final Music music, final ViewHolder holder) {
        holder.startHourAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftStartTime(music, true, 60 * 60 * 1000, 0, holder);
            }
        });
        holder.startHourCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftStartTime(music, false, 0, 60 * 60 * 1000, holder);
            }
        });

        holder.startMinAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftStartTime(music, true, 60 * 1000, 0, holder);
            }
        });
        holder.startMinCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftStartTime(music, false, 0, 60 * 1000, holder);
            }
        });

        holder.startSecAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftStartTime(music, true, 5 * 1000, 0, holder);
            }
        });
        holder.startSecCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftStartTime(music, false, 0, 1000, holder);
            }
        });

        holder.startMsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftStartTime(music, true, 5 * 10, 0, holder);
            }
        });
        holder.startMsCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftStartTime(music, false, 0, 10, holder);
            }
        });
    }

    /**
     * Moves the clip start one step: increases stop at the current end and decreases stop at 0.
     * For example, start 58000 with end 60000 and +5000 gives 60000.
     */
    private void shiftStartTime(Music music, boolean bAdd, int addMills, int cutMills, ViewHolder holder) {
        Position position = music.getPosition();
        float startTime = position.getStartTime();
        float endTime = position.getEndTime();
        if (bAdd) {
            startTime = startTime + addMills;
            if (startTime >= endTime) {
                startTime = endTime;
            }

        } else {
            startTime = startTime - cutMills;
            if (startTime <= 0) {
                startTime = 0;
            }
        }
        int msec = (int) startTime % 1000;
        holder.startMsText.setText(msec + "");//毫秒
        String times = StringUtil.formatDuration(startTime);
        if (times.length() > 6) {
            holder.startHourText.setText(times.substring(0, 2));//时
            holder.startMinText.setText(times.substring(3, 5));//分
            holder.startSecText.setText(times.substring(6, times.length()));//秒
        } else {
            holder.startHourText.setText("00");//时
            holder.startMinText.setText(times.substring(0, 2));//分
            holder.startSecText.setText(times.substring(3, times.length()));//秒
        }
        // Moves the left slider, clip and labels and saves the new start with the unchanged end.
        updateTimeViews(music, startTime, endTime, holder);
    }

    // 根据起止时间更新滑块和时间标签
    private void updateTimeViews(Music music, float startTime, float endTime, ViewHolder holder) {
        /*************** 左边滑块设置 **********************/
        // update text
        holder.startTimeLabel.setText(StringUtil.formatDuration(startTime) + "." + String.format("%03d", (int) (startTime % 1000)));

        // update left view
        holder.leftSliderX = startTime / music.getDuration() * holder.frameLayout.getWidth();
        // Times become pixels as their share of the duration times frame width: start 60000 of
        // 240000 ms on a 1000 px frame puts the left slider at 250; the start label is centred
        // over it, not below 0.
        float startLeftX = holder.leftSliderX - (float) (holder.startTimeLabel.getWidth() * 0.5);
        if (startLeftX <= 0) startLeftX = 0;
        holder.startTimeLabel.setX(startLeftX);
        holder.clipView.setX(holder.leftSliderX);
        holder.leftSlider.setX(holder.leftSliderX);

        /*************** 右边滑块设置 **********************/
        // update text
        holder.endTimeLabel.setText(StringUtil.formatDuration(endTime) + "." + String.format("%03d", (int) (endTime % 1000)));

        // update right view
        holder.rightSliderX = endTime / music.getDuration() * holder.frameLayout.getWidth() - holder.rightSlider.getWidth();
        // The right slider's x is the end pixel minus its width, so its right edge marks the end;
        // the end label is centred on that edge and kept inside the frame.
        float endLeftX = holder.rightSliderX + holder.rightSlider.getWidth() - (float) (holder.endTimeLabel.getWidth() * 0.5);
        if (endLeftX <= 0) {
            endLeftX = 0;
        } else if (endLeftX + holder.endTimeLabel.getWidth() >= holder.frameLayout.getWidth()) {
            endLeftX = holder.frameLayout.getWidth() - holder.endTimeLabel.getWidth();
        }
        holder.endTimeLabel.setX(endLeftX);
        //处理时间超出范围的问题
        if (holder.rightSliderX > holder.frameLayout.getWidth() - holder.rightSlider.getWidth()) {
            holder.rightSliderX = holder.frameLayout.getWidth() - holder.rightSlider.getWidth();
        } else if (holder.rightSliderX < 0) {
            holder.rightSliderX = 0;
        }
        // After clamping to between 0 and frame width minus slider width, the slider is moved only
        // if its x changed.
        if (holder.rightSliderX != holder.rightSlider.getX())
            holder.rightSlider.setX(holder.rightSliderX);
        /***************  中间部分设置 **********************/
        holder.clipWidth = (int) (holder.rightSlider.getX() - holder.leftSliderX + holder.rightSlider.getWidth());
        // Width comes from the right slider's actual x, so after clamping the clip still ends at
        // that slider's right edge; layout is requested only when the width changed.
        if (holder.clipWidth != holder.clipParams.width) {
            if (holder.clipWidth <= 0)
                holder.clipWidth = 0;
            holder.clipParams.width = holder.clipWidth;
            holder.clipView.setLayoutParams(holder.clipParams);
        }

        // Times, pixel positions and label texts go into Position so the row can be rebuilt on
        // rebind.
        Position mPosition = music.getPosition();

        if (mPosition != null) {
            mPosition.setStartX(holder.clipView.getX());
            mPosition.setEndX(holder.clipView.getX() + holder.clipWidth);
            mPosition.setClipWidth(holder.clipWidth);
            mPosition.setStartTimeText(holder.startTimeLabel.getText().toString());
            mPosition.setEndTimeText(holder.endTimeLabel.getText().toString());
            mPosition.setStartLabelX(holder.startTimeLabel.getX());
            mPosition.setEndLabelX(holder.endTimeLabel.getX());
            mPosition.setStartTime(startTime);
            mPosition.setEndTime(endTime);
            mPosition.setRightSliderX(holder.rightSliderX);
            music.setPosition(mPosition);
        }
    }

    /**
     * Same step sizes as the start steppers, applied to the end.
     */
    private void bindEndButtons(final Music music, final ViewHolder holder) {
        holder.endHourAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftEndTime(music, true, 60 * 60 * 1000, 0, holder);
            }
        });
        holder.endHourCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftEndTime(music, false, 0, 60 * 60 * 1000, holder);
            }
        });

        holder.endMinAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftEndTime(music, true, 60 * 1000, 0, holder);
            }
        });
        holder.endMinCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftEndTime(music, false, 0, 60 * 1000, holder);
            }
        });

        holder.endSecAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftEndTime(music, true, 5 * 1000, 0, holder);
            }
        });
        holder.endSecCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftEndTime(music, false, 0, 1000, holder);
            }
        });

        holder.endMsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftEndTime(music, true, 5 * 10, 0, holder);
            }
        });
        holder.endMsCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftEndTime(music, false, 0, 10, holder);
            }
        });
    }

    /**
     * Moves the clip end one step: increases stop at the duration and decreases stop at the start.
     * For example, end 10000 with start 9500 and −1000 gives 9500.
     */
    private void shiftEndTime(final Music music, boolean bAdd, int addMills, int cutMills, final ViewHolder holder) {
        Position position = music.getPosition();
        float startTime = position.getStartTime();
        float endTime = position.getEndTime();
        if (bAdd) {
            endTime = endTime + addMills;
            if (endTime >= music.getDuration()) {
                endTime = music.getDuration();
            }

        } else {
            endTime = endTime - cutMills;
            if (endTime <= startTime) {
                endTime = startTime;
            }
        }


        //设置时间显示
        int msec = (int) endTime % 1000;
        holder.endMsText.setText(msec + "");//毫秒
        String times = StringUtil.formatDuration(endTime);
        if (times.length() > 6) {
            holder.endHourText.setText(times.substring(0, 2));//时
            holder.endMinText.setText(times.substring(3, 5));//分
            holder.endSecText.setText(times.substring(6, times.length()));//秒
        } else {
            holder.endHourText.setText("00");//时
            holder.endMinText.setText(times.substring(0, 2));//分
            holder.endSecText.setText(times.substring(3, times.length()));//秒
        }
        updateTimeViewsWithLog(music, startTime, endTime, holder);

    }

    /**
     * Same steps as updateTimeViews, with two debug log lines of the saved state added.
     */
    private void updateTimeViewsWithLog(final Music music, float startTime, float endTime, final ViewHolder holder) {
        /*************** 左边滑块设置 **********************/
        // update text
        holder.startTimeLabel.setText(StringUtil.formatDuration(startTime) + "." + String.format("%03d", (int) (startTime % 1000)));

        // update left view
        holder.leftSliderX = startTime / music.getDuration() * holder.frameLayout.getWidth();
        float startLeftX = holder.leftSliderX - (float) (holder.startTimeLabel.getWidth() * 0.5);
        if (startLeftX <= 0) startLeftX = 0;
        holder.startTimeLabel.setX(startLeftX);
        holder.clipView.setX(holder.leftSliderX);
        holder.leftSlider.setX(holder.leftSliderX);

        /*************** 右边滑块设置 **********************/
        // update text
        holder.endTimeLabel.setText(StringUtil.formatDuration(endTime) + "." + String.format("%03d", (int) (endTime % 1000)));

        // update right view
        holder.rightSliderX = endTime / music.getDuration() * holder.frameLayout.getWidth() - holder.rightSlider.getWidth();
        float endLeftX = holder.rightSliderX + holder.rightSlider.getWidth() - (float) (holder.endTimeLabel.getWidth() * 0.5);
        if (endLeftX <= 0) {
            endLeftX = 0;
        } else if (endLeftX + holder.endTimeLabel.getWidth() >= holder.frameLayout.getWidth()) {
            endLeftX = holder.frameLayout.getWidth() - holder.endTimeLabel.getWidth();
        }
        holder.endTimeLabel.setX(endLeftX);
        //处理时间超出范围的问题
        if (holder.rightSliderX > holder.frameLayout.getWidth() - holder.rightSlider.getWidth()) {
            holder.rightSliderX = holder.frameLayout.getWidth() - holder.rightSlider.getWidth();
        } else if (holder.rightSliderX < 0) {
            holder.rightSliderX = 0;
        }
        if (holder.rightSliderX != holder.rightSlider.getX())
            holder.rightSlider.setX(holder.rightSliderX);
        /***************  中间部分设置 **********************/
        holder.clipWidth = (int) (holder.rightSlider.getX() - holder.leftSliderX + holder.rightSlider.getWidth());
        if (holder.clipWidth != holder.clipParams.width) {
            if (holder.clipWidth <= 0)
                holder.clipWidth = 0;
            holder.clipParams.width = holder.clipWidth;
            holder.clipView.setLayoutParams(holder.clipParams);
        }

        Position mPosition = music.getPosition();

        if (mPosition != null) {
            mPosition.setStartX(holder.clipView.getX());
            mPosition.setEndX(holder.clipView.getX() + holder.clipWidth);
            mPosition.setClipWidth(holder.clipWidth);
            mPosition.setStartTimeText(holder.startTimeLabel.getText().toString());
            mPosition.setEndTimeText(holder.endTimeLabel.getText().toString());
            mPosition.setStartLabelX(holder.startTimeLabel.getX());
            mPosition.setEndLabelX(holder.endTimeLabel.getX());
            mPosition.setStartTime(startTime);
            mPosition.setEndTime(endTime);
            mPosition.setRightSliderX(holder.rightSliderX);
            Log.d("EditAdapter", "updateDisplay: " + music.getName() + " startTime: " + mPosition.getStartTimeText() + " endTime: " + mPosition.getEndTimeText());
            Log.d("EditAdapter", "updateDisplay:  控件名称为: " + music.getName() +
                    "左边滑块的位置: " + mPosition.getStartX() +
                    " 右边滑块的位置: " + mPosition.getRightSliderX() +
                    " 左边滑块的时间: " + mPosition.getStartTimeText() + " " + mPosition.getStartLabelX() +
                    "  右边滑块的时间: " + mPosition.getEndTimeText() + " " + mPosition.getEndLabelX());
            music.setPosition(mPosition);
        }
    }

    /**
     * Copies the player's current time in ms into the clip start; with no player, for example
     * after stopPlayback released it, nothing happens.
     */
    private void setStartToCurrentTime(Music music, final ViewHolder holder) {
        Position position = music.getPosition();

        if (mediaPlayer == null)
            return;
        float startTime = mediaPlayer.getTime();
        float endTime = position.getEndTime();
        // If the player is already past the end, the end is placed 5 s later, at most at the
        // track's end. For example, a start of 42000 gives an end of 47000.
        if (startTime > endTime) {
            endTime = Math.min(startTime + 5000, music.getDuration());
            int msec = (int) endTime % 1000;
            holder.endMsText.setText(msec + "");//毫秒
            String times = StringUtil.formatDuration(endTime);
            if (times.length() > 6) {
                holder.endHourText.setText(times.substring(0, 2));//时
                holder.endMinText.setText(times.substring(3, 5));//分
                holder.endSecText.setText(times.substring(6, times.length()));//秒
            } else {
                holder.endHourText.setText("00");//时
                holder.endMinText.setText(times.substring(0, 2));//分
                holder.endSecText.setText(times.substring(3, times.length()));//秒
            }
        }

        //设置时间显示
        int msec = (int) startTime % 1000;
        holder.startMsText.setText(msec + "");//毫秒
        String times = StringUtil.formatDuration(startTime);
        if (times.length() > 6) {
            holder.startHourText.setText(times.substring(0, 2));//时
            holder.startMinText.setText(times.substring(3, 5));//分
            holder.startSecText.setText(times.substring(6, times.length()));//秒
        } else {
            holder.startHourText.setText("00");//时
            holder.startMinText.setText(times.substring(0, 2));//分
            holder.startSecText.setText(times.substring(3, times.length()));//秒
        }

        // Moves sliders and labels and saves both times, so a pushed-out end is saved too.
        updateTimeViews(music, startTime, endTime, holder);
    }

    /**
     * 设置结束位置为当前播放位置
     */
    private void setEndToCurrentTime(Music music, ViewHolder holder) {

        // Mirror of setStartToCurrentTime: the player time becomes the clip end.
        Position position = music.getPosition();

        if (mediaPlayer == null) return;
        float endTime = mediaPlayer.getTime();
        float startTime = position.getStartTime();
        // If the player is before the start, the start is placed 5 s earlier, at least at 0. For
        // example, an end of 12000 gives a start of 7000.
        if (endTime < startTime) {
            startTime = Math.max(endTime - 5000, 0);
            int msec = (int) startTime % 1000;
            holder.startMsText.setText(msec + "");//毫秒
            String times = StringUtil.formatDuration(startTime);
            if (times.length() > 6) {
                holder.startHourText.setText(times.substring(0, 2));//时
                holder.startMinText.setText(times.substring(3, 5));//分
                holder.startSecText.setText(times.substring(6, times.length()));//秒
            } else {
                holder.startHourText.setText("00");//时
                holder.startMinText.setText(times.substring(0, 2));//分
                holder.startSecText.setText(times.substring(3, times.length()));//秒
            }
        }

        //设置时间显示
        int msec = (int) endTime % 1000;
        holder.endMsText.setText(msec + "");//毫秒
        String times = StringUtil.formatDuration(endTime);
        if (times.length() > 6) {
            holder.endHourText.setText(times.substring(0, 2));//时
            holder.endMinText.setText(times.substring(3, 5));//分
            holder.endSecText.setText(times.substring(6, times.length()));//秒
        } else {
            holder.endHourText.setText("00");//时
            holder.endMinText.setText(times.substring(0, 2));//分
            holder.endSecText.setText(times.substring(3, times.length()));//秒
        }

        // Moves sliders and labels and saves both times.
        updateTimeViews(music, startTime, endTime, holder);
    }


    /**
     * Builds the periodic task bound to this music and holder and schedules it on the timer's
     * background thread.
     */
    private void startTimer(final Music music, final ViewHolder holder) {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null)
            timerTask = new TimerTask() {
                // Per-task flag so the fade-out starts once per playback; the next playback builds
                // a new task with the flag reset.
                private boolean reached=false;
                @Override
                public void run() {
                    if (playState == 5) {//正在播放
                        //试听时，检查淡出和结束时间
                        // stopPlayback releases the player under the same lock, so it cannot go
                        // between the null check and the calls.
                        synchronized (EditAdapter.this) {
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                               if(music.getPosition().isAuditioning()){
                                   if(music.getPosition().getFade() != null&&music.getPosition().getFade().isFadeOutEnabled()) {
                                       // Fade-out begins fadeOutDuration before endTime and ramps
                                       // from the item's volume to 50. For example, endTime 30000
                                       // and a 3000 ms fade start it at 27000 ms.
                                       float animateVolumeTime=endTime-music.getPosition().getFade().getFadeOutDuration();
                                       if (!reached && mediaPlayer.getTime() >= animateVolumeTime){
                                           reached=true;
                                           activity.runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   animateVolume(music.getPosition().getVolume(), 50, music.getPosition().getFade().getFadeOutDuration());
                                               }
                                           });
                                       }
                                   }

                                   // Only auditions stop at endTime. Full playback runs on until the
                                   // player reports EndReached. This call runs on the Timer thread;
                                   // the row is reset on the UI thread, as after EndReached.
                                   if (mediaPlayer.getTime() >= endTime) {//达到播放结束时间，则停止播放
                                       stopPlayback();
                                       activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               music.getPosition().setPlaying(false);
                                               holder.auditionImage.setImageResource(R.drawable.ic_shiting);
                                               removeIndicator(holder);
                                           }
                                       });
                                       return;
                                   }
                               }

                                // Cursor x is the played share of the duration times frame width:
                                // 90000 of 180000 ms on a 1000 px frame gives 500.
                                final float x = (float) mediaPlayer.getTime() / (float) music.getDuration() * holder.frameLayout.getWidth();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (holder.cursorView != null)
                                            holder.cursorView.setX(x);
                                    }
                                });

                            }
                        }

                        // While a release is in progress, this task's thread sleeps in 1 s steps
                        // until the state leaves 7.
                        while (playState == 7) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            };
        if (timer != null) {
            // Runs at once and then every 50 ms.
            timer.schedule(timerTask, 0, 50);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return musics == null ? 0 : musics.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == musics.size() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (context == null) {
            // The first parent's context is kept for LibVLC, dialogs and screen metrics.
            context = parent.getContext();
        }
        if (viewType == 0) {
            // Rows are inflated with the parent for layout params but not attached; the
            // RecyclerView attaches them.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_song_item, parent, false);
            holder = new ViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (position != musics.size()) {
            final Music music = musics.get(position);
            final ViewHolder mHolder = (ViewHolder) holder;
            if (isSingle) {
                singleHolder = mHolder;
            }
            //设置名称
            String name = music.getName()+"-"+music.getArtist();
            // Title and artist are joined with "-".
            mHolder.nameText.setText(name);
            //设置时间
            long totalSeconds = music.getDuration() / 1000L;
            // Minutes and seconds from whole seconds, minutes not capped at 59: 3725000 ms shows
            // 62:05. bindTimeViews later replaces this text.
            String times = String.format(Locale.getDefault(), "%02d:%02d", totalSeconds / 60, totalSeconds % 60);

            mHolder.durationText.setText(times);

            //设置text的背景色
            mHolder.clipView.setBackgroundColor(music.getColor());
            // Alpha 168 of 255 lets the waveform show through the clip.
            mHolder.clipView.getBackground().setAlpha(168);
            // 设置波形图颜色及形状（重要）
            mHolder.waveform.setMusic(music);
            mHolder.waveform.setColor(music.getColor());
            // Screen size is read once and reused by later binds.
            if (screenWidth == 0)
                screenWidth = ViewSizeUtil.getScreenWidth(context);
            if (screenHeight == 0)
                screenHeight = ViewSizeUtil.getScreenHeight(context);

            Position clipPosition = music.getPosition();
            // On the first bind the clip defaults to 20 dp to 120 dp; times are each edge's share
            // of screen width times the duration. For example, density 3, a 1080 px screen and
            // 180000 ms give start 10000 ms and end 60000 ms.
            if (music.isFirstBind()) { //第一次进入界面，设置初始时间位置，长度和长宽比例
                //计算滑块，音频长条状控件，开始时间和结束时间的位置
                DisplayMetrics dm = new DisplayMetrics();
                Activity activity = (Activity) context;
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                float scaleFactor = dm.density;
                clipPosition.setClipWidth((int) (100 * scaleFactor));
                clipPosition.setStartX(20 * scaleFactor);
                clipPosition.setEndX(120 * scaleFactor);
                clipPosition.setRightSliderX(100 * scaleFactor);


                String startTimeText = StringUtil.formatDuration(((float) music.getDuration()) * (clipPosition.getStartX()) / (float) screenWidth) + "." + String.format("%03d", (int) (((float) music.getDuration()) * (clipPosition.getStartX()) / (float) screenWidth % 1000.0f));
                String endTimeText = StringUtil.formatDuration(((float) music.getDuration()) * (clipPosition.getEndX()) / (float) screenWidth) + "." + String.format("%03d", (int) (((float) music.getDuration()) * (clipPosition.getEndX()) / (float) screenWidth % 1000.0f));
                clipPosition.setStartTime((float) music.getDuration() * clipPosition.getStartX() / (float) screenWidth);
                clipPosition.setEndTime((float) music.getDuration() * clipPosition.getEndX() / (float) screenWidth);

                clipPosition.setStartTimeText(startTimeText);
                clipPosition.setEndTimeText(endTimeText);
                mHolder.startTimeLabel.setText(clipPosition.getStartTimeText());
                mHolder.endTimeLabel.setText(clipPosition.getEndTimeText());

                // Labels are centred on the clip edges using widths from ViewSizeUtil.
                int startTimeWidth = ViewSizeUtil.getViewWidth(mHolder.startTimeLabel);
                clipPosition.setStartLabelX(clipPosition.getStartX() - Math.round(0.5 * startTimeWidth));

                int endTimeWidth = ViewSizeUtil.getViewWidth(mHolder.endTimeLabel);
                clipPosition.setEndLabelX(clipPosition.getEndX() - Math.round(0.5 * endTimeWidth));

                // The first bind places the clip, sliders and labels by left margin; later binds
                // move them with setX to the saved positions.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHolder.clipView.getLayoutParams();
                lp.width = clipPosition.getClipWidth();
                lp.leftMargin = (int) clipPosition.getStartX();

                mHolder.clipView.setLayoutParams(lp);

                mHolder.leftSliderParams.leftMargin = (int) clipPosition.getStartX();
                mHolder.rightSliderParams.leftMargin = (int) clipPosition.getRightSliderX();
                mHolder.startTimeParams.leftMargin = Math.round(clipPosition.getStartLabelX());
                mHolder.endTimeParams.leftMargin = Math.round(clipPosition.getEndLabelX());
                // Later binds restore the saved layout instead of recomputing the defaults.
                music.setFirstBind(false);

                mHolder.fadeInImage.setImageDrawable(activity.getResources().getDrawable(clipPosition.isFadeInChecked() ? R.drawable.sev_yuankuan_sel : R.drawable.sev_yuankuan));
                mHolder.fadeOutImage.setImageDrawable(activity.getResources().getDrawable(clipPosition.isFadeOutChecked() ? R.drawable.sev_yuankuan_sel : R.drawable.sev_yuankuan));

            } else { //不是第一次进入界面
                mHolder.startTimeLabel.setText(clipPosition.getStartTimeText());
                mHolder.endTimeLabel.setText(clipPosition.getEndTimeText());

                mHolder.clipView.setX(clipPosition.getStartX());

                mHolder.leftSlider.setX(clipPosition.getStartX());
                mHolder.rightSlider.setX(clipPosition.getRightSliderX());

                mHolder.startTimeLabel.setX(clipPosition.getStartLabelX());
                mHolder.endTimeLabel.setX(clipPosition.getEndLabelX());

                mHolder.fadeInImage.setImageDrawable(activity.getResources().getDrawable(clipPosition.isFadeInChecked() ? R.drawable.sev_yuankuan_sel : R.drawable.sev_yuankuan));
                mHolder.fadeOutImage.setImageDrawable(activity.getResources().getDrawable(clipPosition.isFadeOutChecked() ? R.drawable.sev_yuankuan_sel : R.drawable.sev_yuankuan));

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHolder.clipView.getLayoutParams();
                lp.width = clipPosition.getClipWidth();
                mHolder.clipView.setLayoutParams(lp);

            }
            // A row whose path matches the playing item gets its play-state buttons back; other
            // rows are reset to idle with their cursor hidden. With nothing playing, buttons are
            // left as bound before.
            if (currentMusic != null) {
                if (music.getPath().equals(currentMusic.getPath())) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (mHolder.cursorView != null) {
                            mHolder.cursorView.setVisibility(View.VISIBLE);
                        }
                        if (clipPosition.isAuditioning()) {
                            mHolder.auditionImage.setImageResource(R.drawable.ic_zanting);        //显示试听录音图标
                            mHolder.playImage.setImageResource(R.drawable.ic_bofang);         //显示播放图标
                        } else if (clipPosition.isFullPlaying()) {
                            mHolder.auditionImage.setVisibility(View.GONE);
                            mHolder.playImage.setVisibility(View.GONE);
                            mHolder.stopImage.setVisibility(View.VISIBLE);
                            mHolder.setStartButton.setVisibility(View.VISIBLE);
                            mHolder.setEndButton.setVisibility(View.VISIBLE);
                        } else {
                            mHolder.auditionImage.setImageResource(R.drawable.ic_shiting);        //显示试听录音图标
                            mHolder.playImage.setImageResource(R.drawable.ic_zanting);         //显示暂停录音图标
                        }
                    }
                } else {
                    // 此条音乐不是播放的音乐，则不显示指示器,重置图标
                    if (mHolder.cursorView != null) {
                        mHolder.cursorView.setVisibility(View.GONE);
                    }
                    mHolder.auditionImage.setImageResource(R.drawable.ic_shiting);
                    mHolder.playImage.setImageResource(R.drawable.ic_bofang);
                    mHolder.auditionImage.setVisibility(View.VISIBLE);
                    mHolder.playImage.setVisibility(View.VISIBLE);
                    mHolder.stopImage.setVisibility(View.GONE);
                    mHolder.setStartButton.setVisibility(View.GONE);
                    mHolder.setEndButton.setVisibility(View.GONE);
                }
            }

            // Single mode collapses the panel on each bind; list mode collapses the row at
            // position 1 when there are several items, or position 0 when there is one.
            if (isSingle) {
                // collapse the bottom layout
                clipPosition.setBottomExpanded(false);
            } else {
                if (musics.size() > 1) {
                    if (position == 1) {
                        // collapse the bottom layout
                        clipPosition.setBottomExpanded(false);
                    }
                } else {
                    if (position == 0) {
                        // collapse the bottom layout
                        clipPosition.setBottomExpanded(false);
                    }
                }
            }

            //整体布局显示或隐藏

            if (clipPosition.isBottomExpanded()) {
                // Duration 0 applies the saved state without a visible animation.
                AnimatorUtil.animateCollapse(activity, mHolder.bottomLayout, false, 0);
            } else {
                AnimatorUtil.animateCollapse(activity, mHolder.bottomLayout, true, 0);
            }
            bindCallbacks(music, position, mHolder);

            // Times are derived from the saved pixel positions and screen width, as on the first
            // bind.
            bindTimeViews(music, music.getDuration() * clipPosition.getStartX() / (float) screenWidth, music.getDuration() * clipPosition.getEndX() / (float) screenWidth, mHolder);//绑定部分显示
            // The seek bars are set once bindTimeViews has given them this row's listeners, so a
            // recycled row does not write into the music it showed before.
            //设置音量大小
            mHolder.volumeSeekBar.setProgress(clipPosition.getVolume());
            // Set after bindTimeViews so the new listeners write into this row's music; the speed
            // formula is the reverse of the one in the speed listener.
            mHolder.speedSeekBar.setProgress((int)((clipPosition.getSpeed()-0.5)*10));
        }
    }

    public void setEditItemListener(EditItemListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one row's views and its drag state. leftSliderX and rightSliderX are pixel x values in
     * frameLayout that the slider listeners compute and updateClipLayout or updateTimeViews apply.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        FakeWaveformView waveform;

        TextView durationText;
        ImageButton deleteButton;
        TextView nameText;

        TextView startTimeLabel;
        RelativeLayout.LayoutParams startTimeParams;

        TextView endTimeLabel;
        RelativeLayout.LayoutParams endTimeParams;

        ClipView clipView;

        SliderView leftSlider;
        FrameLayout.LayoutParams leftSliderParams;
        SliderView rightSlider;
        FrameLayout frameLayout;
        FrameLayout.LayoutParams rightSliderParams;
        FrameLayout.LayoutParams clipParams;
        /**
         * Clip width in pixels; kept in step with clipParams.width, which updateClipLayout
         * compares it against before requesting layout.
         */
        int clipWidth;

        /**
         * Set by showIndicator and cleared by removeIndicator; null while this row shows no
         * cursor.
         */
        View cursorView;

        ImageView startHourAdd, startMinAdd, startSecAdd, startMsAdd;
        ImageView startHourCut, startMinCut, startSecCut, startMsCut;
        ImageView endHourAdd, endMinAdd, endSecAdd, endMsAdd;
        ImageView endHourCut, endMinCut, endSecCut, endMsCut;

        TextView startHourText, startMinText, startSecText, startMsText;
        TextView endHourText, endMinText, endSecText, endMsText;

        LinearLayout fadeInLayout, fadeOutLayout, startHourLayout, endHourLayout;
        TextView startHourRightText, endHourRightText;

        SeekBar volumeSeekBar, speedSeekBar;
        TextView volumeText, speedText;

        ImageView fadeInImage, fadeOutImage;

        ImageView auditionImage,playImage,stopImage;

        Button setStartButton,setEndButton; //设置起点和终点按钮

        LinearLayout bottomLayout;

        float leftSliderX;

        float rightSliderX;

        /**
         * draggingClip gates drag forwarding to the host; draggingLeft and draggingRight tell
         * updateClipLayout which edge a move belongs to.
         */
        private boolean draggingClip = false;

        private boolean draggingLeft = false;

        private boolean draggingRight = false;

        ViewHolder(final View v) {
            super(v);
            rootView = v;


            waveform = v.findViewById(R.id.wave_form);

            durationText = v.findViewById(R.id.edit_item_duration_tv);
            deleteButton = v.findViewById(R.id.edit_item_delete_btn);
            // Reads the adapter's isSingle flag, so the flag must be set before holders are
            // created.
            if (isSingle) {
                deleteButton.setVisibility(View.GONE);
            }
            nameText = v.findViewById(R.id.leftNameText);
            startTimeLabel = v.findViewById(R.id.start_time);
            startTimeParams = (RelativeLayout.LayoutParams) startTimeLabel.getLayoutParams();

            endTimeLabel = v.findViewById(R.id.end_time);
            endTimeParams = (RelativeLayout.LayoutParams) endTimeLabel.getLayoutParams();

            clipView = v.findViewById(R.id.clip_view);

            leftSlider = v.findViewById(R.id.left_slide_view);
            leftSliderParams = (FrameLayout.LayoutParams) leftSlider.getLayoutParams();

            rightSlider = v.findViewById(R.id.right_slide_view);
            frameLayout = v.findViewById(R.id.frame_layout);
            rightSliderParams = (FrameLayout.LayoutParams) rightSlider.getLayoutParams();

            clipParams = (FrameLayout.LayoutParams) clipView.getLayoutParams();
            // Taken from the layout width so the first comparison in updateClipLayout uses a real
            // value.
            clipWidth = clipParams.width;

            // The left slider's x starts from its layout margin; rightSliderX is not set here.
            leftSliderX = ((FrameLayout.LayoutParams) leftSlider.getLayoutParams()).leftMargin;
            /**
             * 时间调整相关
             */
            startHourAdd = v.findViewById(R.id.startHourImageAdd);
            startHourText = v.findViewById(R.id.startHourText);
            // Time fields are underlined; tapping any of them opens the TimeDialog.
            startHourText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            startHourCut = v.findViewById(R.id.startHourImageCut);
            startMinAdd = v.findViewById(R.id.startMinImageAdd);
            startMinText = v.findViewById(R.id.startMinText);
            startMinText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            startMinCut = v.findViewById(R.id.startMinImageCut);
            startSecAdd = v.findViewById(R.id.startSecondImageAdd);
            startSecText = v.findViewById(R.id.startSecondText);
            startSecText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            startSecCut = v.findViewById(R.id.startSecondImageCut);
            startMsAdd = v.findViewById(R.id.startMsImageAdd);
            startMsText = v.findViewById(R.id.startMsText);
            startMsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            startMsCut = v.findViewById(R.id.startMsImageCut);

            endHourAdd = v.findViewById(R.id.endHourImageAdd);
            endHourText = v.findViewById(R.id.endHourText);
            endHourText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            endHourCut = v.findViewById(R.id.endHourImageCut);
            endMinAdd = v.findViewById(R.id.endMinImageAdd);
            endMinText = v.findViewById(R.id.endMinText);
            endMinText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            endMinCut = v.findViewById(R.id.endMinImageCut);
            endSecAdd = v.findViewById(R.id.endSecondImageAdd);
            endSecText = v.findViewById(R.id.endSecondText);
            endSecText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            endSecCut = v.findViewById(R.id.endSecondImageCut);
            endMsAdd = v.findViewById(R.id.endMsImageAdd);
            endMsText = v.findViewById(R.id.endMsText);
            endMsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            endMsCut = v.findViewById(R.id.endMsImageCut);

            fadeInLayout = v.findViewById(R.id.fade_in_ll);
            fadeOutLayout = v.findViewById(R.id.fade_out_ll);
            startHourLayout = v.findViewById(R.id.startHourLayout);
            startHourRightText = v.findViewById(R.id.startHourRightText);
            endHourLayout = v.findViewById(R.id.endHourLayout);
            endHourRightText = v.findViewById(R.id.endHourRightText);

            volumeSeekBar = v.findViewById(R.id.voiceSeekBar);
            volumeText = v.findViewById(R.id.voiceText);
            speedSeekBar = v.findViewById(R.id.speedSeekBar);
            speedText = v.findViewById(R.id.speedText);
            fadeInImage = v.findViewById(R.id.fade_in_iv);
            fadeOutImage = v.findViewById(R.id.fade_out_iv);
            auditionImage = v.findViewById(R.id.auditionImage);
            playImage = v.findViewById(R.id.playImage);

            setStartButton = v.findViewById(R.id.setStartTimeBtn);
            setEndButton = v.findViewById(R.id.setEndTimeBtn);

            stopImage = v.findViewById(R.id.stopMusic);
            bottomLayout = v.findViewById(R.id.buttomLayout);
        }
    }

    /**
     * Host callbacks fired from bindCallbacks; each position argument comes from a view tag set at
     * bind time.
     */
    public interface EditItemListener {
        void onWaveformChanged(View view, int position, float offset);

        void onDelete(int position);

        void onEditStart();

        void onEditEnd();

        void onClipLongPressed(ClipView view, int position);

        void onTranslated(View view, float offsetX, float offsetY);

        void onClipReleased(ViewHolder holder, ClipView view, int position);
    }

    /**
     * Stops playback if the item's Position says it is playing, then resets singleHolder's buttons
     * and cursor; list-mode rows are not reset here.
     */
    public void resetItemViews(Music music) {
        Position mPosition = music.getPosition();
        if (mPosition.isPlaying()) {
            mPosition.setPlaying(false);
            stopPlayback();
        }
        if (singleHolder != null) {
            singleHolder.auditionImage.setVisibility(View.VISIBLE);
            singleHolder.auditionImage.setImageResource(R.drawable.ic_shiting);
            singleHolder.playImage.setVisibility(View.VISIBLE);
            singleHolder.playImage.setImageResource(R.drawable.ic_bofang);
            singleHolder.stopImage.setVisibility(View.GONE);
            singleHolder.setStartButton.setVisibility(View.GONE);
            singleHolder.setEndButton.setVisibility(View.GONE);
            /*
            * 停止播放后，移除停止播放后遗留的指示器
             */
            removeIndicator(singleHolder);
        }
    }
    /**
     * 点击试听
     */
    public void seekPlayback(Music soundFile, ViewHolder holder) {
        //当有播放的音频文件时，停止
        if (playState == 5) {
            // Only running playback, state 5, is stopped before the new audition.
            stopPlayback();
        }
        // 开始播放
        if (holder.clipView != null) {
            // Clip x and width become start time and length as shares of frame width. For example,
            // x 200 and width 300 on a 1000 px frame of a 200000 ms track give start 40000, length
            // 60000 and endTime 100000.
            float playX = holder.clipView.getX();
            long startTime = (long) ((playX / holder.frameLayout.getWidth()) * (float) soundFile.getDuration());
            long playTime = (long) (((holder.clipWidth * 1.0) / holder.frameLayout.getWidth())
                    * (float) soundFile.getDuration());
            endTime=playTime+startTime; //设置时间轴终点时间
            //设置播放时间
            if(soundFile.getPosition().getFade().isFadeInEnabled()||soundFile.getPosition().getFade().isFadeOutEnabled())
                soundFile.getPosition().getFade().configureForLength(playTime);
            playItem(startTime, playX, soundFile, holder,true);
        }
    }

    /**
     * Appends clone() of each given item, then reports one inserted range at the old end; an empty
     * list changes nothing.
     */
    public void addMusics(ArrayList<Music> list) {
        int count = list.size();
        if (count > 0) {
            int prevCount = musics.size();
            Iterator<Music> iterator = list.iterator();
            Music cloneMusic;
            while (iterator.hasNext()) {
                cloneMusic = (Music) iterator.next().clone();
                musics.add(cloneMusic);
            }
            notifyItemRangeInserted(prevCount, count);
        }

    }

    /**
     * Synchronized on the adapter, the same lock the timer task takes while it reads the player.
     */
    public synchronized void stopPlayback() {

        // The timer stops even when the player is not playing. The player is stopped and released
        // only while isPlaying() is true, under the lock the timer task holds while it uses it.
        this.stopTimer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            // State is 7 during the release and 9 after it, and the player reference is cleared so
            // playItem builds a new one.
            playState=7;
            mediaPlayer.release();
            playState=9; //已释放
            mediaPlayer=null;
        }
    }

    /**
     * 用于停止定时器
     */
    private void stopTimer() {
        // Clearing currentMusic here means every stopPlayback also forgets the current item.
        currentMusic = null;
        Log.d("MusicAdapter", "stopTimer: 计时器停止");
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            // purge drops cancelled tasks from the timer's queue before the timer is discarded.
            timer.purge();
            timer = null;
        }
    }

    /**
     * After the removal, rows from pos onward are rebound so their view tags hold their new
     * positions again.
     */
    public void removeMusic(int pos){
        musics.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, musics.size());
    }

}
