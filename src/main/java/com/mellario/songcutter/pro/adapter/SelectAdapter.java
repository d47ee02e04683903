/*
 * Shows songs for picking, each row with its name, artist and mm:ss length, a date, album art
 * loaded through Glide and a tick. In select mode, a click or selectMusic clears the previous pick
 * before setting the new one, so one song stays selected at a time; otherwise a click just toggles
 * that song. Selection changes are redrawn through payload 1, which only updates the tick and the
 * text colours, while a bind with no payload redraws the whole row.
 */
package com.mellario.songcutter.pro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.bean.Music;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 选择界面的音乐列表
 */
public class SelectAdapter extends RecyclerView.Adapter {
    private ArrayList<Music> musicList;
    private ItemClickListener itemClickListener;
    private Context context;
    private boolean selectMode = false;
    /**
     * The last song picked in select mode or through selectMusic; its flag is cleared before
     * another song is picked.
     */
    private Music selectedMusic;


    public SelectAdapter(ArrayList<Music> musicList){
        this.musicList = musicList;
    }

    private void bindMusicItem(ViewHolder holder, final int position){
        final Music music = musicList.get(position);
        // The position is stored on the view and read at click time; payload-only rebinds do not
        // update it.
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int)v.getTag();
                Music music = musicList.get(pos);
                // In select mode the previous pick is cleared and redrawn first. Clicking the
                // current pick again clears it and then the toggle below sets it back, so it stays
                // selected. Outside select mode only the clicked song toggles, so several can be
                // selected.
                if(selectMode) {
                    // 取消之前的选中状态
                    if(null != selectedMusic){
                        if(selectedMusic.isSelected()){
                            selectedMusic.setSelected(false);
                        }
                    }
                    int oldSelectedPos = indexOfMusic(selectedMusic);
                    if(oldSelectedPos >= 0){
                        SelectAdapter.this.notifyItemChanged(oldSelectedPos, 1);
                    }
                    selectedMusic = music;
                }
                music.setSelected(!music.isSelected());
                SelectAdapter.this.notifyItemChanged(pos, 1);


                if(null != itemClickListener){
                    itemClickListener.onClick(pos,music.isSelected(), music);
                }

            }
        });
        holder.songName.setText(music.getName());

        holder.selectImage.setVisibility(music.isSelected()?View.VISIBLE:View.GONE);

        // getDate is in seconds, hence the factor 1000 to give Date milliseconds.
        String dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date(music.getDate() * 1000L));

        holder.artistAndDate.setText(dateString);
        holder.songName.setTextColor(context.getResources().getColor(music.isSelected()?R.color.song_name_text_selected:R.color.song_name_text_normal));
        holder.artistAndTime.setTextColor(context.getResources().getColor(music.isSelected()?R.color.song_artist_text_selected:R.color.song_artist_text_normal));
        holder.artistAndDate.setTextColor(context.getResources().getColor(music.isSelected()?R.color.song_name_text_selected:R.color.song_artist_text_normal));

        //歌曲头像
        String albumUrl = music.getAlbumArt();
        // Songs without album art show a bundled placeholder image.
        if(albumUrl == null){
            Glide.with(context).load(R.drawable.die_default).into(holder.songImage);

        }else {
            Glide.with(context).load(albumUrl).into(holder.songImage);

        }
        // Milliseconds to whole seconds, then minutes and seconds: 185000 ms shows "03:05".
        long number = music.getDuration()/1000L;
        String length = String.format(Locale.getDefault(), "%02d:%02d", number/60,number%60);
        String artistAndTime = music.getArtist()+"  " + length;
        holder.artistAndTime.setText(TextUtils.isEmpty(artistAndTime)? "":artistAndTime);



    }

    private int indexOfMusic(Music music){
        // Relies on Music equality; a null selectedMusic gives -1 when the list holds no null
        // entries, so nothing is redrawn.
        return musicList.indexOf(music);
    }

    @Override
    public int getItemCount() {
        int musicListSize = 0;
        if(null != musicList){
            musicListSize = musicList.size();
        }
        return musicListSize ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindEmptyHolder((ViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        bindWithPayloads((ViewHolder) holder, position, payloads);
    }


    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }


    public void bindEmptyHolder(ViewHolder holder, final int position) {

    }

    public void bindWithPayloads(final ViewHolder holder, final int position, List<Object> payloads) {
        // Empty payloads mean a full bind; payload 1 only refreshes the tick and the three text
        // colours from the selected flag.
        if (payloads.isEmpty()) {
            bindMusicItem(holder, position);

        } else {

            if (payloads.get(0).equals(1)) {
                Music music = musicList.get(position);
                holder.selectImage.setVisibility(music.isSelected()?View.VISIBLE:View.INVISIBLE);
                holder.songName.setTextColor(context.getResources().getColor(music.isSelected()?R.color.song_name_text_selected:R.color.song_name_text_normal));
                holder.artistAndTime.setTextColor(context.getResources().getColor(music.isSelected()?R.color.song_artist_text_selected:R.color.song_artist_text_normal));
                holder.artistAndDate.setTextColor(context.getResources().getColor(music.isSelected()?R.color.song_name_text_selected:R.color.song_artist_text_normal));
            }
        }
    }

    public void addMusic(Music music){
        if(null != music){
            // Duplicates are detected with equals here, while selectMusic finds rows by path.
            if(musicList != null && !musicList.contains(music)) {
                musicList.add(music);
                notifyItemInserted(musicList.size()-1);
            }
        }
    }

    public void setMusicList(List<Music> musicList){
        // The cast needs the caller to pass an ArrayList; any other List type fails here.
        this.musicList = (ArrayList)musicList;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode){
        // Only the flag changes; no rows are redrawn until the next click or refresh.
        this.selectMode = selectMode;


    }

    /**
     * Runs the same single-selection steps as a click in select mode, whether or not selectMode is
     * set. The row to redraw is found by path, and with duplicate paths the last match is the one
     * redrawn.
     */
    public void selectMusic(Music music){
        if(null != selectedMusic){
            if(selectedMusic.isSelected()){
                selectedMusic.setSelected(false);
            }
        }
        int oldSelectedPos = indexOfMusic(selectedMusic);
        if(oldSelectedPos >= 0){
            this.notifyItemChanged(oldSelectedPos, 1);
        }

        selectedMusic = music;
        // Toggles rather than sets: passing the current pick first clears it above and then sets
        // it again here.
        music.setSelected(!music.isSelected());
        int pos = -1;
        for(int i = 0; i< musicList.size(); i++){
            Music item = musicList.get(i);
            if(music.getPath().equals(item.getPath())){
                pos = i;
            }
        }
        if(pos >= 0){
            this.notifyItemChanged(pos, 1);
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the first parent seen and is used later for colours and Glide;
        // binding always follows creation, so it is set by then.
        if(context == null){
            context = parent.getContext();
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.select_song_item, parent, false);
        ViewHolder holder = new ViewHolder(rootView);
        return holder;
    }

    public interface ItemClickListener{
        void onClick(int position, boolean isSelect, Music music);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        TextView songName;
        TextView artistAndTime;
        TextView artistAndDate;
        ImageView selectImage;
        ImageView songImage;

        ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            songName = rootView.findViewById(R.id.song_name_tx);
            artistAndTime  = rootView.findViewById(R.id.artist_and_time_tx);
            artistAndDate  = rootView.findViewById(R.id.artist_and_date_tx);
            songImage  = rootView.findViewById(R.id.song_imageview);
            selectImage = rootView.findViewById(R.id.song_select_imageview);

        }
    }

}
