// Stand-in for the WheelView library's WheelView (the library is not served): a vertical list of
// wheelSize rows whose middle row is the current item; scrolling snaps an item into the middle,
// a tap on a row scrolls it there, and the current item is drawn in the style's selected colour.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends ListView implements AbsListView.OnScrollListener {
    private final Rows rows = new Rows();
    private final Paint linePaint = new Paint();
    private ArrayWheelAdapter<T> wheelAdapter;
    private List<T> data = new ArrayList<>();
    private WheelViewStyle style = new WheelViewStyle();
    private int wheelSize = 3;
    private int currentPosition = -1;
    private boolean snapping;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(this);
        linePaint.setColor(Color.parseColor("#ffd0d0d0"));
        linePaint.setStrokeWidth(dp(1));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - half();
                if (index >= 0 && index < data.size()) {
                    snapping = false;
                    smoothScrollBy(view.getTop() - half() * itemHeight(), 200);
                }
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        wheelAdapter.setData(data);
        setAdapter(rows);
    }

    public void setWheelData(List<T> list) {
        data = list;
        if (wheelAdapter != null) {
            wheelAdapter.setData(list);
        }
        currentPosition = list.isEmpty() ? -1 : 0;
        rows.notifyDataSetChanged();
        super.setSelection(Math.max(currentPosition, 0));
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        rows.notifyDataSetChanged();
        requestLayout();
    }

    /**
     * Any size is taken here, even ones; the library's setWheelSize throws WheelViewException for
     * an even size. With 4, half() is 2, so the current row is drawn third of four rows rather
     * than in the middle.
     */
    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        rows.notifyDataSetChanged();
        requestLayout();
        super.setSelection(Math.max(currentPosition, 0));
    }

    @Override
    public void setSelection(int position) {
        currentPosition = data.isEmpty() ? -1 : Math.max(0, Math.min(position, data.size() - 1));
        super.setSelection(Math.max(currentPosition, 0));
        refreshRows();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight() * wheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float top = half() * itemHeight();
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight(), getWidth(), top + itemHeight(), linePaint);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            snapping = false;
        } else if (scrollState == SCROLL_STATE_IDLE && getChildCount() > 0) {
            int top = getChildAt(0).getTop();
            if (top == 0) {
                snapping = false;
            } else if (!snapping) {
                snapping = true;
                smoothScrollBy(-top > itemHeight() / 2 ? itemHeight() + top : top, 150);
            } else {
                snapping = false;
                setSelectionFromTop(nearestTop(), 0);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getChildCount() == 0 || data.isEmpty()) {
            return;
        }
        int position = nearestTop();
        if (position != currentPosition) {
            currentPosition = position;
            refreshRows();
        }
    }

    /** The data index of the row nearest the top, which is the one in the middle row. */
    private int nearestTop() {
        int position = getFirstVisiblePosition();
        if (-getChildAt(0).getTop() > itemHeight() / 2) {
            position++;
        }
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private void refreshRows() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(first + i - half() == currentPosition ? style.selectedTextColor : style.textColor);
            }
        }
    }

    private int half() {
        return wheelSize / 2;
    }

    private int itemHeight() {
        float textHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.textSize, getResources().getDisplayMetrics()) * 2;
        return (int) Math.max(dp(40), textHeight);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The wheel's rows: half a wheel of empty rows above and below the adapter's items. */
    private class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            return data.isEmpty() ? 0 : data.size() + 2 * half();
        }

        @Override
        public Object getItem(int position) {
            int index = position - half();
            return index >= 0 && index < data.size() ? data.get(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = position - half();
            View row;
            if (getItemViewType(position) == 1) {
                row = convertView != null ? convertView : new View(parent.getContext());
            } else {
                TextView text = (TextView) wheelAdapter.getView(index, convertView, parent);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
                text.setTextColor(index == currentPosition ? style.selectedTextColor : style.textColor);
                row = text;
            }
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight()));
            return row;
        }
    }

    /** Colours (ARGB) and the text size (sp) of the wheel's rows. */
    public static class WheelViewStyle {
        /** Text colour of the other rows. */
        public int textColor = Color.GRAY;
        /** Text colour of the current item's row. */
        public int selectedTextColor = Color.BLACK;
        /** Text size (sp) of the rows. */
        public int textSize = 16;
    }
}
