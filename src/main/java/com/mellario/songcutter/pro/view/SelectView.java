/*
 * Compound bar, inflated from a layout, holding a cancel button plus merge and crop actions. Each
 * of the three children gets this view as its click listener. onClick maps the clicked id to the
 * matching SelectActionListener callback. Clicks made before a listener is set are ignored.
 */
package com.mellario.songcutter.pro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mellario.songcutter.R;

public class SelectView extends LinearLayout implements View.OnClickListener {
    private SelectActionListener listener;

    public SelectView(Context context) {
        super(context);
        setup(context);
    }

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }


    private void setup(Context context) {
        // attachToRoot is true, so the inflated children are added to this LinearLayout, and the
        // returned view is this view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.select_view_layout, this, true);
        View cancel = view.findViewById(R.id.cancel_ib);
        View merge = view.findViewById(R.id.merge_tv);
        View crop = view.findViewById(R.id.crop_tv);
        cancel.setOnClickListener(this);
        merge.setOnClickListener(this);
        crop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three wired in setup cannot arrive here, since no other child has
        // this view as its listener.
        switch (v.getId()) {
            case R.id.merge_tv:
                if (listener != null) {
                    listener.onMerge();
                }
                break;
            case R.id.crop_tv:
                if (listener != null) {
                    listener.onCrop();
                }
                break;
            case R.id.cancel_ib:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

    /**
     * Passing null turns all three callbacks off, leaving the buttons clickable but silent.
     */
    public void setSelectActionListener(SelectActionListener listener) {
        this.listener = listener;
    }

    public interface SelectActionListener {

        void onCancel();

        void onMerge();

        void onCrop();
    }
}
