/*
 * Builds lists of audio tracks as Music objects from two sources: MediaStore rows for external
 * audio, and a direct scan of the songcutter folder under primary storage. queryExternalMusic
 * walks the MediaStore cursor and reports each track through OnMusicFound. It scans the folder
 * itself only when no MediaStore row already lives there. scanInternalMusic scans that folder
 * every time. Both scans use the singleton's cancel flags, which are read inside each loop, so
 * setting one ends the matching scan with onCancel instead of onComplete.
 */
package com.mellario.songcutter.pro.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.MyApplication;
import com.mellario.songcutter.pro.bean.Music;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MusicDataUtil {
    public static String highlightedPath = "";
    /**
     * volatile makes the double-checked locking in getInstance see a fully constructed object, not
     * one that is only partly set up.
     */
    private static volatile MusicDataUtil instance = null;
    /**
     * Set through setCancelExternal and setCancelInternal. Each is reset to false when its scan
     * starts and again when a loop acts on it, so one cancel stops only one scan.
     */
    private boolean cancelExternal = false;
    private boolean cancelInternal = false;
    /**
     * Each list is cleared by the scan that owns it and then filled one track at a time as tracks
     * are reported.
     */
    private ArrayList<Music> internalMusic = new ArrayList<>();
    private ArrayList<Music> externalMusic = new ArrayList<>();

    private String artistName = "";
    /**
     * Columns are looked up by name with getColumnIndexOrThrow, so their order here does not
     * matter.
     */
    private String[] mediaProjection = {
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.MediaColumns._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE };


    private MusicDataUtil() {
        // The application context must already be available when getInstance is first called.
        artistName ="" + MyApplication.getAppContext().getResources().getText(R.string.artist_name);
    }

    public static MusicDataUtil getInstance() {
        if(instance ==null) {
            // 加入线程锁,防止多个线程同时进入此处，然后创建多个MusicDataUtil实例
            synchronized (MusicDataUtil.class) {
                if(instance ==null) {
                    instance = new MusicDataUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the album_art column of the album row for album_id. It returns null when there is no
     * row, when the value is null or empty, or when the query throws. A null cursor ends in the
     * catch and also gives null.
     */
    private String getAlbumArt(Context context, int album_id) {
        String mUriAlbums = "content://media/external/audio/albums";
        String[] projection = new String[] { "album_art" };
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(
                    Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
                    projection, null, null, null);
            String album_art = "";
            // moveToFirst on an empty result leaves the cursor after the last row, which the next
            // check detects.
            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                album_art = cur.getString(0);
            }
            return (album_art == null
                    || TextUtils.isEmpty(album_art)) ? null : album_art;
        } catch (Exception e) {
            // 查询失败时没有专辑封面
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return null;
    }

    /**
     * Reads each regular file in filePath and skips any file whose metadata the catch rejects. The
     * scan ends with onComplete, even when the folder is absent or cannot be listed, unless it is
     * cancelled first.
     */
    private void loadMusicFromDir(boolean isExternal, String filePath, OnMusicFound listener) {

        File fileDir = new File(filePath);
        if (fileDir.exists() && fileDir.isDirectory()) {
            File[] files = fileDir.listFiles();
            // listFiles gives null when the folder cannot be read, for example without permission.
            if (files == null) {
                files = new File[0];
            }
            for (File file : files) {
                // Checked before each file, so a cancel takes effect between files. The flag is
                // reset, onCancel fires, and onComplete is not called.
                if (cancelExternal && isExternal) {
                    cancelExternal = false;
                    if (listener != null)
                        listener.onCancel();
                    return;
                }

                if (cancelInternal && !isExternal) {
                    cancelInternal = false;
                    if (listener != null)
                        listener.onCancel();
                    return;
                }

                if (file.exists() && file.isFile()) {
                    String musicPath = file.getAbsolutePath();
                    // A new retriever is used for each file and released in finally, even when
                    // reading the file fails.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    //阻止闪退。
                    try {
                        mmr.setDataSource(musicPath);
                        Music tempMusic = new Music();
                        //时长
                        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                        // Files with no duration metadata give null here. Integer.valueOf(null)
                        // throws NumberFormatException, the catch skips the file, and the scan
                        // goes on.
                        int time = Integer.valueOf(duration);
                        tempMusic.setDuration(time);
                        tempMusic.setPath(file.getAbsolutePath());
                        // Converts milliseconds to seconds, the same unit as MediaStore's
                        // DATE_MODIFIED. For example, 5,500 ms becomes 5.
                        tempMusic.setDateModified(file.lastModified() / 1000L);
                        tempMusic.setSize(file.length());
                        //艺术家
                        String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        tempMusic.setArtist(artist);
                        // Takes the text after the last '/', so "/x/y/a.mp3" gives "a.mp3".
                        String name = musicPath.substring(musicPath.lastIndexOf("/") + 1);
                        tempMusic.setName(name);

                        Log.d("MusicDataUtil", "getMusicListFromDir:  duration: " + duration + " filePath: " + filePath + " fileName: " + name);
                        if (isExternal) {
                            if (externalMusic != null)
                                externalMusic.add(tempMusic);
                        } else {
                            if (internalMusic != null)
                                internalMusic.add(tempMusic);
                        }
                        if (listener != null)
                            listener.onMusicFound(tempMusic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            mmr.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            // Reached only after every file has been tried and no cancel was seen.
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public void queryExternalMusic(OnMusicFound listener) {
        cancelExternal = false;
        boolean queryInternal = true;
        String path = "";
        try {
            // If this throws, the app's private files directory is used as the base path instead.
            path = Environment.getExternalStorageDirectory().getPath();//获取内置sd卡路径
        } catch (Exception e) {
            e.printStackTrace();
            path = MyApplication.getAppContext().getFilesDir().getPath();
        }
        if(externalMusic!=null)
            externalMusic.clear();
        ContentResolver cr = MyApplication.getAppContext().getContentResolver();
        // Rows come sorted by display name in descending order.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,mediaProjection,null,null,
                MediaStore.MediaColumns.DISPLAY_NAME+" desc", null); // 得到cursor实例
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Checked before each row. The cursor is closed here because the return skips the
                // close after the loop.
                if (cancelExternal) {
                    cursor.close();
                    if (listener != null)
                        listener.onCancel();
                    return;
                }
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));//歌曲名
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));//歌曲的地址
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));//艺术家
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));//长度
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));//专辑名
                // _ID is read as an int and widened to long.
                long songid = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));//歌曲id
                long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));//修改时间

                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));//歌曲大小
                int albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                Music music = new Music();
                music.setArtist(artist);
                music.setName(title);
                music.setPath(filePath);
                music.setDuration(duration);
                music.setDateModified(dateModified);
                music.setSize(fileSize);
                // Runs one extra album query for each row.
                music.setAlbumArt(getAlbumArt(MyApplication.getAppContext(), albumId));
                music.setId(songid);
                File file = new File(music.getPath());
                // Rows whose file is missing or empty on disk are not listed, and delete is called on
                // that path. The file itself is measured, since MediaStore's size can lag behind.
                if(file.exists()&&file.length()>0) {
                    externalMusic.add(music);
                    if (listener != null)
                        listener.onMusicFound(music);
                }else{
                    file.delete();
                }

                Log.d("MusicDataUtil", "fileName: " + title + "\nfilePath: " + filePath);
                Log.d("MusicDataUtil", "fileName: " + title + "\n图片的地址: " + music.getAlbumArt());
                String internalPath = path+"/media/audio/songcutter";
                // If any row's parent folder equals the songcutter folder, MediaStore already
                // indexes it and the direct folder scan is skipped. For example, with base path
                // "/s" and a row at "/s/media/audio/songcutter/a.mp3", the parent
                // "/s/media/audio/songcutter" matches. This check also runs for rows that were
                // dropped above.
                if(!TextUtils.isEmpty(music.getPath())) {
                    int lastIndex = music.getPath().lastIndexOf("/");
                    if(music.getPath().substring(0,lastIndex).equals(internalPath)){
                        queryInternal = false;
                    }
                }
            }
            cursor.close();
        }

        // The folder scan adds to externalMusic, because isExternal is true, and calls onComplete
        // or onCancel itself. Otherwise onComplete is called here, so each path ends in exactly
        // one callback.
        if (queryInternal) {

            loadMusicFromDir(true, path+"/media/audio/songcutter", listener);
        } else {
            if (listener != null)
                listener.onComplete();
        }
    }

    /**
     * Read before each cursor row and before each file in the folder fallback.
     */
    public void setCancelExternal(boolean cancel) {
        cancelExternal = cancel;
    }

    public interface OnMusicFound {
        void onMusicFound(Music music);

        void onComplete();

        void onCancel();
    }

    /**
     * internalMusic is cleared just before the size check, so the folder is scanned on every call.
     */
    public void scanInternalMusic(OnMusicFound listener) {
        cancelInternal = false;

        String path = "";
        internalMusic.clear();
        if (internalMusic.size() > 0) {
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            try {
                path = Environment.getExternalStorageDirectory().getPath();//获取内置sd卡路径
            } catch (Exception e) {
                e.printStackTrace();
                path = MyApplication.getAppContext().getFilesDir().getPath();

            }
            loadMusicFromDir(false, path+"/media/audio/songcutter", listener);
        }
    }


    /**
     * Takes effect at the next file checked by loadMusicFromDir.
     */
    public void setCancelInternal(boolean cancel) {
        cancelInternal = cancel;
    }
}
