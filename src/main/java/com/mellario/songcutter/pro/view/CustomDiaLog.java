/*
 * Two-button dialog built on BaseDialog. onCreateView sets the width and height scale, inflates
 * the layout and caches the cancel, OK and price views. setUiBeforShow then attaches click
 * handlers to the two buttons. Each button first notifies the optional OnClickCustomDialogListener
 * and then dismisses the dialog, so the listener never has to close it itself.
 */
package com.mellario.songcutter.pro.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.mellario.songcutter.R;

/**
 * 自定义的对话框
 */
public class CustomDiaLog extends BaseDialog<CustomDiaLog> {

    public OnClickCustomDialogListener clickListener;
    private TextView cancelButton;
    private TextView okButton;
    private TextView priceView;

    /**
     * Kept because onCreateView needs a Context to inflate the layout.
     */
    private Context context;

    public CustomDiaLog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The listener may be null, and can also be assigned later through the public field, because
     * both handlers check it before calling.
     */
    public CustomDiaLog(Context context, OnClickCustomDialogListener clickListener) {
        this(context);
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView() {
        //设置对话框的宽高比例
        widthScale(0.8f);
        // The scales are set here, before the view is built, so they apply to the dialog this view
        // belongs to.
        heightScale(0.833f);

        View view = View.inflate(context, R.layout.custom_dialog_layout, null);


        cancelButton = view.findViewById(R.id.cancel_btn);
        okButton = view.findViewById(R.id.ok_btn);
        priceView = view.findViewById(R.id.tv_price);

        return view;
    }

    /**
     * Wires the buttons found in onCreateView(). If this runs before onCreateView(), both button
     * fields are still null.
     */
    @Override
    public void setUiBeforShow() {

        //设置按钮点击回调
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCancelClick();
                }
                // Dismissal happens after the callback, whether or not a listener was set.
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onOkClick();
                }
                dismiss();
            }
        });

    }

    //对话框按钮回调接口
    public interface OnClickCustomDialogListener {
        void onCancelClick();

        void onOkClick();
    }

}
