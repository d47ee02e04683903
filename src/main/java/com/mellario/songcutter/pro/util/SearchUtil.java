/*
 * Filters a list of Music by case-insensitive name match on a new worker thread and passes the
 * matches to a callback.
 */
package com.mellario.songcutter.pro.util;

import android.text.TextUtils;

import com.mellario.songcutter.pro.bean.Music;

import java.util.ArrayList;
import java.util.List;

public class SearchUtil {
    private static final String TAG = SearchUtil.class.getName();
    public interface OnResult {
        void onResult(List<Music> list);
    }

    /**
     * Case-insensitive substring match on names, run on a new thread. The callback fires on that
     * thread, with an empty list when nothing matches.
     */
    public static void searchMusic(final List<Music> musics, final String keyword, final OnResult callback){
        // A null or empty list, or an empty keyword, returns at once with no thread started and no
        // callback.
        if(musics==null||musics.size()==0||TextUtils.isEmpty(keyword)){
            return;
        }
        new Thread(new Runnable(){
            @Override
            public void run() {
                List<Music> result =new ArrayList<>();
                String lowerKeyword=keyword.toLowerCase();
                @SuppressWarnings("unchecked")
                List<Music> tempMusic = new ArrayList();
                for(int i=0;i<musics.size();i++){
                    tempMusic.add(musics.get(i));
                }
                for(Music music:tempMusic){
                    // Both sides are lowercased, so "My SONG" matches the keyword "song".
                    String title = music.getName().toLowerCase();
                    if(title.contains(lowerKeyword)){
                        result.add(music);
                    }
                }
                if (callback != null)
                    callback.onResult(result);
            }}).start();
    }
}
