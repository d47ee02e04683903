/*
 * Shows a folder browser as a list: optional header rows ("上一级" and the current path) come first,
 * followed by one row per MusicFile with its name, date and a folder or file icon. Positions are
 * shared, so headers take positions 0 and 1 when present and file rows are offset by
 * headerList.size(). A file row shows a tick when it matches selectedPath in single-select mode,
 * or any entry of selectedPaths otherwise. A click reports the position to the registered listener
 * first; in single-select mode, clicking a non-directory then updates selectedPath and rebinds
 * every row.
 */
package com.mellario.songcutter.pro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.bean.MusicFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter {

   /**
    * Either empty or holding the header rows in order: index 0 is the "上一级" row and index 1 the
    * current-path row. When it is non-empty, positions 0 and 1 always read from it and every later
    * position maps into fileList.
    */
   private List<MusicFile> headerList;
   private List<MusicFile> fileList;
   private String currentDir;
   /**
    * Decoded once here and shared by every row, so a bind only swaps bitmap references instead of
    * decoding a resource per row.
    */
   private Bitmap fileBackBitmap,backBitmap, folderBitmap, fileBitmap;
   /**
    * Paths shown ticked in multi-select mode; the adapter only reads this list, so the caller
    * changes it and then refreshes the list.
    */
   private ArrayList<String> selectedPaths;
   private boolean singleSelect = false; //默认可以选择多个
   /**
    * Single-select state, written by a click on a non-directory row and read on bind; null means
    * no row shows a tick.
    */
   private String selectedPath;//被选中的文件路径


    public FileListAdapter(Context context,
                           List<MusicFile> headerList,
                           List<MusicFile> fileList,
                           String currentDir,
                           ArrayList<String> selectedPaths,
                           String selectedPath)
    {
        this.headerList = headerList;
        this.fileList = fileList;
        this.currentDir = currentDir;
        this.selectedPaths = selectedPaths;
        this.selectedPath = selectedPath;
        fileBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file_back);
        backBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_back02);
        folderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_fodler);
        fileBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file);

    }

    @Override
    public int getItemCount() {
        // Header and file rows share one position range: with 2 headers and 10 files there are 12
        // rows, and positions 2..11 are files 0..9.
        return fileList.size()+headerList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public void bindItemViewHolder(final ItemViewHolder itemviewholder, final int position) {
        // Formats getLastModified, used as milliseconds since the epoch, as a calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if(headerList.size()==0)//没有"上一级" 和 当前路径的item
        {
            String filename , datestr;
            // With no headers the offset is zero, so position indexes fileList directly.
            MusicFile musicFile =  fileList.get(position - headerList.size());
            filename = musicFile.getName();
            itemviewholder.fileNameText.setText(filename);
            datestr = sdf.format(new Date(musicFile.getLastModified()));
            itemviewholder.dateText.setText(datestr);

            File file = new File(musicFile.getPath());
            // Replaces the name set above with the last segment of the path, so the row shows the
            // file system name.
            itemviewholder.fileNameText.setText(file.getName());
            // Directories always show the arrow in the select slot and take no part in selection;
            // only files get the tick icon.
            if(file.isDirectory())
            {
                itemviewholder.selectImage.setVisibility(View.VISIBLE);
                itemviewholder.selectImage.setImageResource(R.drawable.home_icon_arrow);

                itemviewholder.fileIcon.setImageBitmap(folderBitmap);
            }else
            {
                itemviewholder.selectImage.setImageResource(R.drawable.icon_select);
                itemviewholder.selectImage.setVisibility(View.GONE);

                itemviewholder.fileIcon.setImageBitmap(fileBitmap);

                // Both modes compare whole path strings, so only an exact match shows the tick.
                if(singleSelect) {
                    if (selectedPath != null) {
                        if (selectedPath.equals(musicFile.getPath())) {
                            itemviewholder.selectImage.setVisibility(View.VISIBLE);

                        } else {
                            itemviewholder.selectImage.setVisibility(View.GONE);

                        }
                    } else {
                        itemviewholder.selectImage.setVisibility(View.GONE);
                    }
                }else {
                    boolean isSelect = false;

                    // Scans the whole list; a path listed twice still just shows the tick.
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        if (file.getPath().equals(selectedPaths.get(i))) {
                            itemviewholder.selectImage.setVisibility(View.VISIBLE);
                            isSelect = true;
                        }
                    }
                    if (!isSelect) {
                        itemviewholder.selectImage.setVisibility(View.GONE);
                    }
                }
            }
        }else // 有"上一级" 和 当前路径的item，
        {
            if(position==0)//"上一级"
            {
                // Header rows hide date and tick; since holders are recycled, the file branch
                // below makes the date visible again.
                itemviewholder.dateText.setVisibility(View.GONE);
                itemviewholder.selectImage.setVisibility(View.GONE);
                itemviewholder.fileNameText.setText(headerList.get(position).getName());
                itemviewholder.fileIcon.setImageBitmap(fileBackBitmap);
            }else if(position==1) {//当前路径
                itemviewholder.dateText.setVisibility(View.GONE);
                itemviewholder.selectImage.setVisibility(View.GONE);
                itemviewholder.fileNameText.setText(headerList.get(position).getName());
                itemviewholder.fileIcon.setImageBitmap(backBitmap);
            }else // MusicFile bean
            {
                String filename, datestr;
                // Example: position 4 with two headers reads fileList index 2.
                MusicFile musicFile = fileList.get(position - headerList.size());
                filename = musicFile.getName();
                itemviewholder.fileNameText.setText(filename);
                itemviewholder.dateText.setVisibility(View.VISIBLE);
                datestr = sdf.format(new Date(musicFile.getLastModified()));
                itemviewholder.dateText.setText(datestr);

                File file = new File( musicFile.getPath());
                itemviewholder.fileNameText.setText(file.getName());
                if (file.isDirectory()) {
                    itemviewholder.selectImage.setVisibility(View.VISIBLE);
                    itemviewholder.selectImage.setImageResource(R.drawable.home_icon_arrow);

                    itemviewholder.fileIcon.setImageBitmap(folderBitmap);
                } else {
                    itemviewholder.selectImage.setImageResource(R.drawable.icon_select);

                    if (singleSelect) {
                        if (selectedPath != null) {
                            if (selectedPath.equals( musicFile.getPath())) {
                                itemviewholder.selectImage.setVisibility(View.VISIBLE);

                            } else {
                                itemviewholder.selectImage.setVisibility(View.GONE);

                            }
                        } else {
                            itemviewholder.selectImage.setVisibility(View.GONE);
                        }
                    } else {
                        boolean isSelect = false;

                        for (int i = 0; i < selectedPaths.size(); i++) {
                            if (file.getPath().equals(selectedPaths.get(i))) {
                                itemviewholder.selectImage.setVisibility(View.VISIBLE);
                                isSelect = true;
                            }
                        }
                        if (isSelect) {
                            itemviewholder.selectImage.setVisibility(View.VISIBLE);
                        } else {
                            itemviewholder.selectImage.setVisibility(View.GONE);
                        }
                    }
                    itemviewholder.fileIcon.setImageBitmap(fileBitmap);

                }

            }
        }

        // A new listener is attached on each bind and captures this bind's position.
        // setOnItemClickListener must be called before rows can be clicked, and the callback runs
        // before selectedPath changes.
        itemviewholder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position);
                if(headerList.size()==0) {
                    if (!new File(fileList.get(position).getPath()).isDirectory()) {
                        if(singleSelect) {
                            selectedPath = fileList.get(position).getPath();
                            // A full refresh so the previously ticked row loses its tick and the
                            // new one gains it.
                            notifyDataSetChanged();
                        }
                    }
                } else
                {
                    if(position!=0&&position!=1) {
                        if (!new File(fileList.get(position - headerList.size()).getPath()).isDirectory()) {
                            if(singleSelect) {
                                selectedPath = fileList.get(position - headerList.size()).getPath();
                                notifyDataSetChanged();

                            }
                        }
                    } else
                    {
                        // Header rows use their own path, so a header pointing at a file rather
                        // than a directory can become the single selection.
                        if (!new File(headerList.get(position).getPath()).isDirectory()) {
                            if(singleSelect) {
                                selectedPath = headerList.get(position).getPath();
                                notifyDataSetChanged();

                            }

                        }

                    }

                }

            }
        });


    }

    public ItemViewHolder inflateItemViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(rootView);
        return holder;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView fileNameText;
        TextView dateText;
        ImageView fileIcon;
        ImageView selectImage;
        RelativeLayout itemLayout;
        ItemViewHolder(View itemView) {
            super(itemView);
            fileNameText = itemView.findViewById(R.id.fileText);
            dateText  = itemView.findViewById(R.id.dateText);
            fileIcon  = itemView.findViewById(R.id.fileIcon);
            itemLayout  = itemView.findViewById(R.id.fileItemLayout);
            selectImage  = itemView.findViewById(R.id.fileSelectImage);

        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    //点击事件处理
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces only the rows below the headers and rebinds everything; headerList and
     * selectedPaths are unchanged.
     */
    public void setFileList(List<MusicFile> fileList){
        this.fileList = fileList;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; rows reflect it on their next bind, so set it before the list is shown
     * or refresh afterwards.
     */
    public void setSingleSelect(boolean singleSelect){
        this.singleSelect = singleSelect;
    }

}
