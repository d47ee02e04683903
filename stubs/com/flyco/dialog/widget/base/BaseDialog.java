// Stand-in for FlycoDialog's BaseDialog (the library is not served): a Dialog whose content is the
// subclass's onCreateView(), wired by setUiBeforShow() before it is shown, and sized to the asked
// share of the screen's width (widthScale) and height (heightScale).
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    private float widthScale = 0;
    private float heightScale = 0;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Creates the dialog's content view. */
    public abstract View onCreateView();

    /** Wires the content view's controls; runs after onCreateView(). */
    public abstract void setUiBeforShow();

    /** Sets the dialog's width as a share of the screen's width. */
    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    /** Sets the dialog's height as a share of the screen's height. */
    @SuppressWarnings("unchecked")
    public T heightScale(float heightScale) {
        this.heightScale = heightScale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = widthScale > 0 ? (int) (metrics.widthPixels * widthScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = heightScale > 0 ? (int) (metrics.heightPixels * heightScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(width, height);
        setUiBeforShow();
    }
}
