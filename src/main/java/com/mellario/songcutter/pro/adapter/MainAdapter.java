/*
 * Shows the main song list: each row gives the name, an mm:ss duration, and a name colour that
 * marks the entry matching MusicDataUtil.highlightedPath. The whole bind happens in the payload
 * overload of onBindViewHolder; payload 1 from refreshItem only redraws the name. A row click
 * flips the song's selected flag and reports it to itemSelectedListener in select mode, or to
 * itemClickListener otherwise. The held layout manager and RecyclerView let addMusic scroll to a
 * newly added highlighted song.
 */
package com.mellario.songcutter.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.util.MusicDataUtil;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case getItemCount reports an empty list.
     */
    private ArrayList<Music> musicList;
    private ItemClickListener itemClickListener;
    private ItemSelectedListener itemSelectedListener;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private Context context;
    /**
     * In select mode rows show the check mark by selection state and hide the more button, and
     * clicks go to itemSelectedListener instead of itemClickListener.
     */
    private boolean selectMode = false;

    public MainAdapter(ArrayList<Music> musicList, LinearLayoutManager linearLayoutManager, RecyclerView recyclerView){
        this.musicList = musicList;
        layoutManager = linearLayoutManager;
        this.recyclerView = recyclerView;
    }

    /**
     * Scrolls so that row index is shown. A row above or below the visible range is jumped to with
     * scrollToPosition. A visible row is scrolled by its view's top offset; for example, with
     * first visible 3, index 5 and that view's top at 240 px, the call is scrollBy(0, 240), moving
     * it to the top edge.
     */
    public static void scrollToItem(LinearLayoutManager linearLayoutManager, RecyclerView recyclerView, int index) {
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        if (index <= firstItem) {
            recyclerView.scrollToPosition(index);
        } else if (index <= lastItem) {
            // getChildAt counts attached children from the first one, so index - firstItem gives
            // the row's child slot.
            int top = recyclerView.getChildAt(index - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else { // 如果要滚动的位置要大于最后一项
            recyclerView.scrollToPosition(index);
        }
    }

    private void bindMusicItem(final ViewHolder holder, final int position, List<Object> payloads){
        Music music = musicList.get(position);
        holder.songName.setText(music.getName());

        // Duration is in milliseconds: 185000 ms gives 185 s and "03:05". Minutes are not wrapped
        // into hours, so 3725 s shows "62:05".
        long number = music.getDuration()/1000L;
        String text = String.format("%02d:%02d", number/60,number%60);
        holder.timeText.setText(text);

        Log.v("=====isMusic====", music.getPath()+"====="+ MusicDataUtil.highlightedPath);
        // Entries whose path equals MusicDataUtil.highlightedPath get a different name colour.
        if(music.getPath().equals(MusicDataUtil.highlightedPath)){
            holder.songName.setTextColor(Color.parseColor("#fffd2c5c"));
        }else {
            holder.songName.setTextColor(Color.parseColor("#fff8e1e6"));
        }
        // Outside select mode the check mark is always hidden, whatever the song's selected flag
        // holds.
        if(!selectMode) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }else {
            holder.checkBox.setVisibility(music.isSelected()?View.VISIBLE:View.INVISIBLE);
        }

        holder.moreButton.setVisibility(selectMode?View.INVISIBLE:View.VISIBLE);
        holder.rootView.setTag(music);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Music music = (Music)v.getTag();
                // The selected flag flips on every click in either mode, before a listener reads
                // it.
                music.setSelected(!music.isSelected());

                if(selectMode){
                    if(null != itemSelectedListener){
                        itemSelectedListener.onClick(music.isSelected(), music);
                    }
                }else {
                    if(null != itemClickListener){
                        // The holder's current position: rows below a removed one are not rebound.
                        itemClickListener.onClick(music.isSelected(), music, holder.getAdapterPosition());
                    }
                }
            }
        });

        holder.moreButton.setTag(music);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != itemClickListener){
                    Music music = (Music)v.getTag();
                    itemClickListener.onMoreClick(v, music);
                }
            }
        });

    }

    /**
     * Matches by path rather than by object, so a second Music for the same file counts as
     * present; a null argument gives false.
     */
    private boolean containsMusic(Music music){
        if(null != music){
            for(Music music2:musicList){
                if(music2.getPath().equals(music.getPath())){
                    return true;
                }
            }
        }

        return false;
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
        // Left empty: RecyclerView calls the payload overload below, which does the full bind when
        // no payload is given.
        bindEmptyHolder((ViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        bindWithPayloads((ViewHolder) holder, position, payloads);
    }


    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener){
        this.itemSelectedListener = itemSelectedListener;
    }

    public void bindEmptyHolder(ViewHolder holder, final int position) {

    }

    public void bindWithPayloads(final ViewHolder holder, final int position, List<Object> payloads) {
        // Empty payloads mean a full bind. Payload 1, sent by refreshItem, only resets the song
        // name and keeps the colours, check mark and listeners from the last full bind.
        if (payloads.isEmpty()) {
            bindMusicItem(holder, position, payloads);

        } else {

            if (payloads.get(0).equals(1)) {
                Music music = musicList.get(position);
                holder.songName.setText(music.getName());
            }
        }
    }

    public void addMusic(Music music){
        // A song whose path is already listed is ignored; a new one goes to the end, and only that
        // row is announced as inserted.
        if(null != musicList && !containsMusic(music)) {
            musicList.add(music);
            notifyItemInserted(musicList.size()-1);
            // Only an added highlighted entry scrolls the list to the new last row.
            if(music.getPath().equals(MusicDataUtil.highlightedPath)) {
                MainAdapter.scrollToItem(layoutManager, recyclerView, musicList.size() - 1);
            }
        }
    }

    public void setMusicList(ArrayList<Music> musicList){
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode){
        // A full rebind so every row updates its check mark and more button.
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the first parent seen and is kept for later inflations.
        if(context == null){
            context = parent.getContext();
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.main_song_item, parent, false);
        ViewHolder holder = new ViewHolder(rootView);
        return holder;
    }

    public void refreshItem(int index){
        // Payload 1 makes bindWithPayloads update only the name instead of rebinding the whole
        // row.
        notifyItemChanged(index, 1);
    }

    public void removeMusicAt(int index){
        // Marks the Music deleted before dropping it, so any code still holding that object can
        // see it is gone.
        Music music = musicList.get(index);
        music.setDeleted(true);
        musicList.remove(index);
        notifyItemRemoved(index);
    }

    public interface ItemClickListener{
        void onClick(boolean isSelect, Music music, int position);
        void onMoreClick(View moreIB, Music music);
    }

    public interface ItemSelectedListener{
        void onClick(boolean isSelect, Music music);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        TextView songName;
        TextView timeText;
        ImageView songImage;
        ImageView checkBox;
        AppCompatImageButton moreButton;

        ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            songName = rootView.findViewById(R.id.song_name_tx);
            timeText  = rootView.findViewById(R.id.time_tx);
            songImage  = rootView.findViewById(R.id.song_imageview);
            moreButton  = rootView.findViewById(R.id.right_more_ib);
            checkBox = rootView.findViewById(R.id.checkbox_iv);

        }
    }

}
