/*
 * Holds the clip editing state of one track: pixel positions of the clip box, slider and labels,
 * start and end times with their display text, volume, speed, fade choices, and playback and
 * layout flags. It goes into and out of a parcel only through Music, which calls writeToParcel and
 * the package-private parcel constructor as the last part of its own stream, so both sides must
 * keep the same field order. Two sets of fade flags are kept: the checked booleans, which
 * getEffect turns into a new FadeConfigure, and the live fade object that getFade returns.
 */
package com.mellario.songcutter.pro.bean;

import android.os.Parcel;

import com.mellario.songcutter.pro.FadeConfigure;

/**
 * 一个音轨的剪辑状态：剪辑框的位置和宽度，开始和结束时间，音量、音速、淡入淡出以及播放状态。
 */
public class Position implements Cloneable {
    private float startX;
    private float endX;
    private float rightSliderX;
    private int clipWidth;
    private float startLabelX;
    private float endLabelX;
    private float startTime;
    private float endTime;
    private String startTimeText;
    private String endTimeText;
    /**
     * A new Position starts at volume 100 and speed 1.0; the parcel constructor overwrites both
     * with the stored values.
     */
    private int volume = 100;
    private float speed = 1.0f;
    private boolean fadeInChecked;
    private boolean fadeOutChecked;
    private boolean auditioning;
    private boolean playing;
    private boolean fullPlaying;
    private boolean bottomExpanded;
    /**
     * Initialized at declaration, so fade already exists when a constructor body runs; the parcel
     * constructor relies on this.
     */
    private FadeConfigure fade = new FadeConfigure();

    public Position() {
    }

    /**
     * Package-private, so only code in this package, such as Music, can read a Position from a
     * parcel.
     */
    Position(Parcel in) {
        startX = in.readFloat();
        endX = in.readFloat();
        rightSliderX = in.readFloat();
        clipWidth = in.readInt();
        startLabelX = in.readFloat();
        endLabelX = in.readFloat();
        startTime = in.readFloat();
        endTime = in.readFloat();
        startTimeText = in.readString();
        endTimeText = in.readString();
        volume = in.readInt();
        speed = in.readFloat();
        fadeInChecked = in.readByte() != 0;
        fadeOutChecked = in.readByte() != 0;
        auditioning = in.readByte() != 0;
        playing = in.readByte() != 0;
        fullPlaying = in.readByte() != 0;
        bottomExpanded = in.readByte() != 0;
        // Only the two enabled flags of fade are read back into the new FadeConfigure; nothing
        // else from the fade object is in the stream.
        fade.setFadeInEnabled(in.readByte() != 0);
        fade.setFadeOutEnabled(in.readByte() != 0);
    }

    void writeToParcel(Parcel dest) {
        dest.writeFloat(startX);
        dest.writeFloat(endX);
        dest.writeFloat(rightSliderX);
        dest.writeInt(clipWidth);
        dest.writeFloat(startLabelX);
        dest.writeFloat(endLabelX);
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
        dest.writeString(startTimeText);
        dest.writeString(endTimeText);
        dest.writeInt(volume);
        dest.writeFloat(speed);
        dest.writeByte((byte) (fadeInChecked ? 1 : 0));
        dest.writeByte((byte) (fadeOutChecked ? 1 : 0));
        dest.writeByte((byte) (auditioning ? 1 : 0));
        dest.writeByte((byte) (playing ? 1 : 0));
        dest.writeByte((byte) (fullPlaying ? 1 : 0));
        dest.writeByte((byte) (bottomExpanded ? 1 : 0));
        // These two bytes must stay last and in this order to match the parcel constructor.
        dest.writeByte((byte) (fade.isFadeInEnabled() ? 1 : 0));
        dest.writeByte((byte) (fade.isFadeOutEnabled() ? 1 : 0));
    }

    /**
     * 复制一份，拷贝有自己的淡入淡出配置（时长由 configureForLength 按剪辑长度重新得出）
     */
    @Override
    public Position clone() {
        try {
            // super.clone copies all primitive and String fields; fade is then replaced so the
            // copy does not share the original's FadeConfigure.
            Position position = (Position) super.clone();
            position.fade = new FadeConfigure();
            // Only the enabled flags are copied into the new fade, the same pair that goes through
            // the parcel.
            position.fade.setFadeInEnabled(fade.isFadeInEnabled());
            position.fade.setFadeOutEnabled(fade.isFadeOutEnabled());
            return position;
        } catch (CloneNotSupportedException e) {
            // Position implements Cloneable, so this catch only satisfies the checked exception.
            throw new AssertionError(e);
        }
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public float getRightSliderX() {
        return rightSliderX;
    }

    public void setRightSliderX(float rightSliderX) {
        this.rightSliderX = rightSliderX;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public void setClipWidth(int clipWidth) {
        this.clipWidth = clipWidth;
    }

    public float getStartLabelX() {
        return startLabelX;
    }

    public void setStartLabelX(float startLabelX) {
        this.startLabelX = startLabelX;
    }

    public float getEndLabelX() {
        return endLabelX;
    }

    public void setEndLabelX(float endLabelX) {
        this.endLabelX = endLabelX;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public String getStartTimeText() {
        return startTimeText;
    }

    public void setStartTimeText(String startTimeText) {
        this.startTimeText = startTimeText;
    }

    public String getEndTimeText() {
        return endTimeText;
    }

    public void setEndTimeText(String endTimeText) {
        this.endTimeText = endTimeText;
    }

    /**
     * @return 音量，百分比
     */
    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isFadeInChecked() {
        return fadeInChecked;
    }

    public void setFadeInChecked(boolean fadeInChecked) {
        this.fadeInChecked = fadeInChecked;
    }

    public boolean isFadeOutChecked() {
        return fadeOutChecked;
    }

    public void setFadeOutChecked(boolean fadeOutChecked) {
        this.fadeOutChecked = fadeOutChecked;
    }

    public boolean isAuditioning() {
        return auditioning;
    }

    public void setAuditioning(boolean auditioning) {
        this.auditioning = auditioning;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isFullPlaying() {
        return fullPlaying;
    }

    public void setFullPlaying(boolean fullPlaying) {
        this.fullPlaying = fullPlaying;
    }

    public boolean isBottomExpanded() {
        return bottomExpanded;
    }

    public void setBottomExpanded(boolean bottomExpanded) {
        this.bottomExpanded = bottomExpanded;
    }

    public FadeConfigure getFade() {
        // Returns the live object, not a copy, so changes made through it affect this Position and
        // are not seen by a clone made earlier.
        return fade;
    }

    /**
     * 交给 EditMusic 的淡入淡出设置，按剪辑时的勾选新建，不受试听对 getFade() 的改动影响
     */
    public FadeConfigure getEffect() {
        FadeConfigure effect = new FadeConfigure();
        // Built from fadeInChecked and fadeOutChecked, not from fade, so the two can differ: with
        // fadeInChecked true and fade in turned off on fade, the effect still has fade in enabled.
        effect.setFadeInEnabled(fadeInChecked);
        effect.setFadeOutEnabled(fadeOutChecked);
        return effect;
    }
}
