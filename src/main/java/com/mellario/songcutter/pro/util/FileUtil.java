/*
 * Path helpers built on searches for the last '/' and '.', plus the external-storage temp folder
 * where cut outputs and intermediate files are kept.
 */
package com.mellario.songcutter.pro.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件名、后缀、输出路径和临时文件夹
 */
public class FileUtil {

    /**
     * @return 带点的后缀，例如 "/a/b/song.mp3" 得到 ".mp3"；没有后缀时为 ""
     */
    public static String getSuffix(String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash, so "/a.b/song" has no suffix. A name that starts
        // with a dot, such as "/x/.cfg", is all suffix.
        return dot > slash ? path.substring(dot) : "";
    }

    /**
     * @return 不带后缀的文件名，例如 "/a/b/song.mp3" 得到 "song"
     */
    public static String getFileName(String path) {
        return getFileName(path, false);
    }

    /**
     * @param withSuffix 为 true 时保留后缀，例如 "/a/b/song.mp3" 得到 "song.mp3"
     */
    public static String getFileName(String path, boolean withSuffix) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (withSuffix) {
            return name;
        }
        // Removes the suffix's length from the end of the name, so "/x/.cfg" gives "".
        return name.substring(0, name.length() - getSuffix(name).length());
    }

    /**
     * @return 同一文件夹下、同样后缀、名为 newName 的路径；path 或 newName 为空时为 null
     */
    public static String getRenamedPath(String path, String newName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newName)) {
            return null;
        }
        // A path with no parent folder gives just newName plus the suffix, because File ignores a
        // null parent.
        return new File(new File(path).getParent(), newName + getSuffix(path)).getPath();
    }

    /**
     * 在临时文件夹中生成剪辑输出路径，例如 name "song"、timestamp "2019_0_1_2_3_4"、suffix ".mp3"
     * 得到 "<temp>/song_2019_0_1_2_3_4.mp3"
     */
    public static String createOutputPath(String name, String timestamp, String suffix) {
        // Slashes become underscores so the name cannot add folders. A null name gives "", so the
        // file name then starts with "_".
        String baseName = name == null ? "" : name.replace('/', '_');
        // A name that already ends in the suffix, in any case, loses it so the suffix is not
        // doubled: "Song.MP3" with ".mp3" gives "Song".
        if (!TextUtils.isEmpty(suffix) && baseName.toLowerCase().endsWith(suffix.toLowerCase())) {
            baseName = baseName.substring(0, baseName.length() - suffix.length());
        }
        return getDirectory() + "/" + baseName + "_" + timestamp + suffix;
    }

    /**
     * @return 临时文件夹 media/audio/temp（在外部存储下，不存在时创建）
     */
    public static String getDirectory() {
        File directory = new File(Environment.getExternalStorageDirectory(), "media/audio/temp");
        if (!directory.exists()) {
            // This check runs on every lookup, so the folder is created again if it was removed.
            directory.mkdirs();
        }
        return directory.getPath();
    }

    /**
     * 删除文件；文件夹连同其中的内容一起删除
     */
    public static void deleteFile(File file) {
        FileManager.deleteFile(file);
    }
}
