/*
 * Shows a file list in a dialog and reports which row the user taps. The constructor copies the
 * caller's names, onCreate inflates the layout, and initViews binds the RecyclerView to a
 * FileSelectListAdapter. Each row tap is forwarded by position to the listener given to
 * setOnItemClickListener. The back area dismisses the dialog.
 */
package com.mellario.songcutter.pro.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.adapter.FileListAdapter;
import com.mellario.songcutter.pro.adapter.FileSelectListAdapter;

import java.util.ArrayList;

public class SelectFileDialog extends Dialog implements View.OnClickListener {
    private ArrayList<String> fileList = new ArrayList<>();

    private OnCloseListener onCloseListener;
    private RecyclerView recyclerView;
    private Context context;

    /**
     * Copies the names one by one into the dialog's own list, so later changes to the caller's
     * list do not change the rows shown.
     */
    public SelectFileDialog(Context context, int theme, ArrayList<String> fileList, OnCloseListener onCloseListener) {
        super(context, theme);
        this.context = context;
        this.onCloseListener = onCloseListener;
        for (int i = 0; i < fileList.size(); i++) {
            this.fileList.add(fileList.get(i));
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycleFileList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        final FileSelectListAdapter adapter = new FileSelectListAdapter(context, fileList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // The listener field is read only when a row is tapped, so setOnItemClickListener can be
        // called after the dialog is shown, as long as it is before the first tap.
        adapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onItemClickListener.onItemClick(position);
            }
        });

        RelativeLayout backLayout = findViewById(R.id.backLayout);  // 返回按钮触发事件
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks up views
        // in it.
        setContentView(R.layout.select_file_dialog);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }


    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
