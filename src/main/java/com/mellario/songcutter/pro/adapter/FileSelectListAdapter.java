/*
 * Lists chosen file paths, each shown as its bare name without folder or extension, with a button
 * per row that removes that entry. The adapter keeps the list passed in rather than a copy, so a
 * removal through the button also changes the caller's list. Removal first tells the listener
 * which position is going, then drops the entry and rebinds all rows.
 */
package com.mellario.songcutter.pro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.songcutter.R;

import java.util.List;

public class FileSelectListAdapter extends RecyclerView.Adapter {

    private List<String> paths;


    public FileSelectListAdapter(Context context, List<String> paths)
    {
        this.paths = paths;
    }

    /**
     * Returns the text between the last '/' and the last '.', so "/music/song.mp3" gives "song". A
     * path lacking either character, or whose last '.' is in a folder name, gives "".
     */
    private String getFileNameWithoutExtension( String path) {
        int startIndex = path.lastIndexOf("/");
        int endIndex = path.lastIndexOf(".");

        String name = "";
        if (startIndex != -1 && endIndex > startIndex) {
            name = path.substring(startIndex + 1, endIndex);
        }
        return name;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public void setOnItemClickListener(FileListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

       /**
        * Reuses the click callback type declared in FileListAdapter; here it receives the position
        * of the row about to be removed.
        */
       private FileListAdapter.OnItemClickListener onItemClickListener;

    public void bindItemViewHolder(final ItemViewHolder itemviewholder, final int position) {
        String path = paths.get(position);
        itemviewholder.fileNameText.setText(getFileNameWithoutExtension(path));

        // The listener runs first while the path is still at that position, so
        // setOnItemClickListener must come before any click. Then the entry is removed and every
        // row is rebound, so each button captures its new position. Example: removing index 1 of
        // three paths leaves two rows, indexes 0 and 1.
        itemviewholder.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position);
                paths.remove(position);
                notifyDataSetChanged();
            }
        });

    }
    public ItemViewHolder inflateItemViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_select_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(rootView);
        return holder;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView fileNameText;
        ImageView rightImage;
        ItemViewHolder(View itemView) {
            super(itemView);
            fileNameText = itemView.findViewById(R.id.fileNameText);
            rightImage = itemView.findViewById(R.id.fileRightImage);

        }
    }

}
