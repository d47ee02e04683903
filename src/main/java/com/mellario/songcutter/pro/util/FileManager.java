/*
 * Deletes single files or whole folder trees, and copies one file to another through byte streams.
 */
package com.mellario.songcutter.pro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件删除和复制
 */
public class FileManager {

    /**
     * 删除文件；文件夹连同其中的内容一起删除
     */
    public static void deleteFile(File file) {
        // Children are deleted first because a folder can only be removed once it is empty.
        // listFiles returns null when the folder cannot be read, and then only the folder's own
        // delete is tried.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * @return 复制成功时为 true；任何失败（包括路径为 null）为 false
     */
    public static boolean copyFile(String sourcePath, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(targetPath);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // The streams are closed in finally after this value is chosen, so a failing close is
            // only printed and the result stays true.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
