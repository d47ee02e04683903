/*
 * Holds the name, path, modification time and size of one entry in a file list; the values are set
 * once in the constructor and only read afterwards.
 */
package com.mellario.songcutter.pro.bean;

/**
 * 文件列表中的一个文件或文件夹
 */
public class MusicFile {
    private String name;
    private String path;
    private long lastModified;
    private long size;

    public MusicFile(String name, String path, long lastModified, long size) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getSize() {
        return size;
    }
}
