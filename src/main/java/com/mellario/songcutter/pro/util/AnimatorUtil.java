/*
 * Shows or hides a view by animating its layout height with a ValueAnimator, then hands the height
 * back to WRAP_CONTENT at the end.
 */
package com.mellario.songcutter.pro.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 展开和收起视图的动画
 */
public class AnimatorUtil {

    /**
     * 收起时高度从当前值变到 0，然后隐藏；展开时显示并从 0 变到内容高度。duration 为 0 时立即生效。
     *
     * @param collapse true 收起，false 展开
     */
    public static void animateCollapse(Activity activity, final View view, final boolean collapse, int duration) {
        // A zero or negative duration skips the animation and sets the final state directly.
        if (duration <= 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
            view.setVisibility(collapse ? View.GONE : View.VISIBLE);
            return;
        }
        int targetHeight = 0;
        if (!collapse) {
            // A view that has not been laid out has width 0, so the screen width is used instead.
            // The UNSPECIFIED height makes the measure report the full content height to expand
            // to.
            int width = view.getWidth() > 0 ? view.getWidth() : ViewSizeUtil.getScreenWidth(activity);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            targetHeight = view.getMeasuredHeight();
        }
        int startHeight = collapse ? view.getHeight() : 0;
        if (!collapse) {
            // The height is set to 0 before the view becomes visible, so the view grows from
            // nothing instead of appearing at full size.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, targetHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each update writes the animated height and then requests a layout, because
                // changing LayoutParams alone does not lay the view out again.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (collapse) {
                    view.setVisibility(View.GONE);
                }
                // Returning to WRAP_CONTENT lets later content changes resize the view instead of
                // leaving it at the last animated height.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }
}
