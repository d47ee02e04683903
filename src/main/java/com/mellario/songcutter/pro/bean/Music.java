/*
 * Holds one audio file's metadata and list display flags together with its clip editing state in a
 * Position, and passes all of it between Android components as a Parcelable. The parcel
 * constructor and writeToParcel handle the fields in exactly the same order, and the Position is
 * written last by its own writeToParcel. clone gives the copy its own Position, so the copy's clip
 * can be edited on its own. getWaveformPoints draws a fake waveform seeded from the path, so the
 * same path, screen and height always give the same shape.
 */
package com.mellario.songcutter.pro.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.mellario.songcutter.pro.util.ViewSizeUtil;

import java.util.Random;

/**
 * 一首音乐：文件信息、显示状态以及它的剪辑状态 Position
 */
public class Music implements Parcelable, Cloneable {
    private String name;
    private String path;
    private String artist;
    private long duration; // 毫秒
    private long date; // 修改时间，秒
    private long size;
    private long id;
    private String albumArt;
    private int color;
    private boolean selected;
    private boolean deleted;
    /**
     * Starts true for a new Music and is carried through the parcel, so a restored copy keeps
     * whatever value it had when it was written.
     */
    private boolean firstBind = true;
    private String title;
    private int backgroundImage;
    private Position position = new Position();

    public Music() {
    }

    /**
     * Reads must follow writeToParcel field for field; an extra, missing or reordered read shifts
     * every later value, including the Position at the end.
     */
    protected Music(Parcel in) {
        name = in.readString();
        path = in.readString();
        artist = in.readString();
        duration = in.readLong();
        date = in.readLong();
        size = in.readLong();
        id = in.readLong();
        albumArt = in.readString();
        color = in.readInt();
        selected = in.readByte() != 0;
        deleted = in.readByte() != 0;
        firstBind = in.readByte() != 0;
        title = in.readString();
        backgroundImage = in.readInt();
        // Position reads its own fields from the rest of the stream, matching
        // position.writeToParcel at the end of writeToParcel.
        position = new Position(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(artist);
        dest.writeLong(duration);
        dest.writeLong(date);
        dest.writeLong(size);
        dest.writeLong(id);
        dest.writeString(albumArt);
        dest.writeInt(color);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (firstBind ? 1 : 0));
        dest.writeString(title);
        dest.writeInt(backgroundImage);
        position.writeToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    /**
     * 复制一份，拷贝有自己的 Position
     */
    @Override
    public Object clone() {
        try {
            // super.clone copies every field as it is, so without the next line both objects would
            // share and edit the same Position.
            Music music = (Music) super.clone();
            music.position = position.clone();
            return music;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 生成假的波形图，宽度为屏幕宽度，高度为 height，以 drawLines 的线段点 (x0,y0,x1,y1...) 返回。
     * 同一首音乐（按路径）总是得到相同的波形。
     *
     * @param height 视图高度，未测量（<= 0）时返回 null
     */
    public float[] getWaveformPoints(Context context, int height) {
        if (height <= 0) {
            return null;
        }
        int width = ViewSizeUtil.getScreenWidth(context);
        // Lines are two density-independent pixels apart but never closer than one pixel: density
        // 3 gives a step of 6, and density 0.25 gives 0.5, which is raised to 1.
        float step = Math.max(1f, 2 * context.getResources().getDisplayMetrics().density);
        // Example: width 1080 and step 6 give 180 lines, stored as 720 floats, four per line.
        int count = (int) (width / step);
        float[] points = new float[count * 4];
        // A fixed seed makes java.util.Random repeat the same sequence, so the same path gives the
        // same waveform; a null path uses seed 0, so all such tracks look alike.
        Random random = new Random(path == null ? 0 : path.hashCode());
        float center = height / 2f;
        float level = 0.5f;
        for (int i = 0; i < count; i++) {
            // 在上一条的基础上随机起伏，振幅在高度的 10% 到 90% 之间
            level += (random.nextFloat() - 0.5f) * 0.4f;
            level = Math.max(0.1f, Math.min(0.9f, level));
            // The level is scaled by a random factor from 0.6 up to 1; with height 200, center
            // 100, level 0.5 and factor 0.8, the half is 40, giving a line from 60 to 140.
            float half = center * level * (0.6f + 0.4f * random.nextFloat());
            float x = i * step;
            // Each line is vertical: both ends share x and lie symmetric around the center.
            points[i * 4] = x;
            points[i * 4 + 1] = center - half;
            points[i * 4 + 2] = x;
            points[i * 4 + 3] = center + half;
        }
        return points;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDate() {
        return date;
    }

    public void setDateModified(long date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isFirstBind() {
        return firstBind;
    }

    public void setFirstBind(boolean firstBind) {
        this.firstBind = firstBind;
    }

    /**
     * @return 标题，未设置时为文件名
     */
    public String getTitle() {
        return title != null ? title : name;
    }

    public int getBackgroundImage() {
        return backgroundImage;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }
}
