/*
 * Backs an expandable settings list from a list of maps, where each group map carries its header
 * text under "GROUP_TITLE" and its child strings as an ArrayList under "GROUP_DATA". Group and
 * child views are inflated once, with their TextView stored as the view tag and reused when the
 * list hands back a converted view.
 */
package com.mellario.songcutter.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mellario.songcutter.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    // 声明
    private ArrayList<HashMap<String, Object>> groups;
    private Context context;

    // 在构造方法中实例化
    public MyExpandableListAdapter(ArrayList<HashMap<String, Object>> groups,
                                   Context context) {
        this.groups = groups;
        this.context=context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null; // 获取每个子项
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat the group position, so all children of one group share an id, and every
        // group id is 0.
        return groupPosition; // 获取每个group组的各子项的ID？
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        TextView name = null;
        if (convertView == null) {
            // The layout is inflated without a parent, and the TextView is saved as the tag so a
            // recycled view skips findViewById.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_child_item, null);
            name = convertView
                    .findViewById(R.id.setting_child_textView);
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        // The cast needs GROUP_DATA to be an ArrayList of strings; childPosition stays below the
        // size reported by getChildrenCount.
        name.setText(((ArrayList<String>) groups.get(groupPosition).get(
                "GROUP_DATA")).get(childPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) { // 获取某一组的数量
        // 返回每个group
        ArrayList<String> list = (ArrayList<String>) groups.get(groupPosition).get("GROUP_DATA");

        // A group without GROUP_DATA has no children instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // A null groups list shows as empty.
        return groups != null ? groups.size() : 0; // 获取group组的数量
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0; // 获取group组ID？
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        TextView name = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.setting_group_item, null);
            name = convertView
                    .findViewById(R.id.setting_group_textView);
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }

        // GROUP_TITLE must hold a String, or the cast fails.
        name.setText((String) groups.get(groupPosition).get("GROUP_TITLE"));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
