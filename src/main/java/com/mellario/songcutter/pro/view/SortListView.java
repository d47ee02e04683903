/*
 * Header bar of three sort choices (date, name and size), each with a direction arrow. Tapping the
 * active choice flips the direction. Tapping another choice makes it active, shows only its arrow
 * and keeps the current direction. After each tap the listener, if any, receives the matching
 * MusicComparator.SortType and the ascending flag. The view starts on name sort, descending; this
 * is set during inflation, before any listener can be attached, so that start is never reported.
 */
package com.mellario.songcutter.pro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.bean.MusicComparator;

/**
 * Description : 包含名称、大小、时间的排序条件选择view
 */
public class SortListView extends LinearLayout implements View.OnClickListener {

    /**
     * Internal codes stored in sortType. The field default 0 matches none of them, so the first
     * updateSortType call always takes the change branch.
     */
    private static final int DateSort = 1;
    private static final int NameSort = 2;
    private static final int SizeSort = 3;

    /**
     * State is updated before the listener call, so the listener sees the new direction. For
     * example, with name sort descending, tapping name reports NAME with ascending true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_container:
                updateSortType(DateSort);
                if (sortTypeChangeListener != null) {
                    sortTypeChangeListener.onSortTypeChanged(MusicComparator.SortType.DATE, ascending);
                }
                break;
            case R.id.name_container:
                updateSortType(NameSort);
                if (sortTypeChangeListener != null) {
                    sortTypeChangeListener.onSortTypeChanged(MusicComparator.SortType.NAME, ascending);
                }
                break;
            case R.id.size_container:
                updateSortType(SizeSort);
                if (sortTypeChangeListener != null) {
                    sortTypeChangeListener.onSortTypeChanged(MusicComparator.SortType.SIZE, ascending);
                }
                break;
        }
    }

    public interface SortTypeChangeListener {
        void onSortTypeChanged(MusicComparator.SortType sortType, boolean ascending);
    }

    private SortTypeChangeListener sortTypeChangeListener;

    private LinearLayout dateContainer;
    private LinearLayout nameContainer;
    private LinearLayout sizeContainer;

    private ImageView dateArrow;
    private ImageView nameArrow;
    private ImageView sizeArrow;

    private LinearLayout layout;

    /**
     * Holds one of the internal codes above. getSortType returns this int, not a
     * MusicComparator.SortType.
     */
    private int sortType;
    /**
     * Shared by all three choices. For example, date ascending followed by a tap on size gives
     * size ascending.
     */
    private boolean ascending = false;


    private void updateSortType(int sortType) {
        //排序类型不变,排序方向翻转
        if (sortType == this.sortType) {
            ascending = !ascending;
            updateArrowIcon(sortType, ascending);
        }
        //排序类型不一样,显示该排序对应的箭头,隐藏其他排序的箭头
        else {
            this.sortType = sortType;

            dateArrow.setVisibility(sortType == DateSort ? VISIBLE : INVISIBLE);
            nameArrow.setVisibility(sortType == NameSort ? VISIBLE : INVISIBLE);
            sizeArrow.setVisibility(sortType == SizeSort ? VISIBLE : INVISIBLE);

            // Only the newly active arrow's icon is refreshed. The hidden arrows keep whatever
            // icon they last showed, which does not matter while they are invisible.
            updateArrowIcon(sortType, ascending);
        }
    }

    /**
     * 更新箭头的样式
     */
    private void updateArrowIcon(int sortType, boolean ascending) {
        Drawable drawable;
        if (ascending) {
            drawable = getResources().getDrawable(R.drawable.second_up_order);
        } else {
            drawable = getResources().getDrawable(R.drawable.second_descending_order);
        }
        switch (sortType) {
            case DateSort:
                dateArrow.setImageDrawable(drawable);
                break;
            case NameSort:
                nameArrow.setImageDrawable(drawable);
                break;
            case SizeSort:
                sizeArrow.setImageDrawable(drawable);
                break;

        }
    }

    private void initView(Context context) {
        // Inflating with a root attaches the layout and returns that root, so layout is this view
        // itself.
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sort_list_layout, this);
        dateContainer = layout.findViewById(R.id.date_container);
        dateContainer.setOnClickListener(this);
        nameContainer = layout.findViewById(R.id.name_container);
        nameContainer.setOnClickListener(this);
        sizeContainer = layout.findViewById(R.id.size_container);
        sizeContainer.setOnClickListener(this);

        // All three arrows must be found before the updateSortType call below, which sets the
        // visibility of each of them.
        nameArrow = layout.findViewById(R.id.name_arrow);
        dateArrow = layout.findViewById(R.id.date_arrow);
        sizeArrow = layout.findViewById(R.id.size_arrow);

        //默认按名称排序
        updateSortType(NameSort);
    }

    public SortListView(Context context) {
        super(context);
        initView(context);
    }

    public SortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setSortTypeChangeListener(SortTypeChangeListener sortTypeChangeListener) {
        this.sortTypeChangeListener = sortTypeChangeListener;
    }

    /**
     * The value is 1, 2 or 3 after construction, since initView always sets name sort.
     */
    public int getSortType() {
        return sortType;
    }
}
