/*
 * Shows the settings screen: a toolbar with an up arrow, and an expandable list from
 * SettingDataUtility with every group expanded and kept open. Child clicks are handled by child
 * position alone, and the meaning of each position depends on shouldNoPay. With it set, 0 sends
 * the feedback mail and 1 offers the rate dialog. Otherwise 0 opens DingyueActivity, 1 sends mail
 * and 2 offers rating. A separate row opens WenJuanActivity and is hidden in onStart once that
 * reports completion.
 */
package com.mellario.songcutter.pro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.base.BaseActivity;
import com.cysano.common.feedback.activity.WenJuanActivity;
import com.cysano.common.rate.AppRater;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.adapter.MyExpandableListAdapter;
import com.mellario.songcutter.pro.util.SendMailUtility;
import com.mellario.songcutter.pro.util.SettingDataUtility;
import com.mellario.songcutter.pro.util.StatusBarUtility;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity {
    private ExpandableListView expandableListView;
    private RelativeLayout wenjuanLayout;
    private Toolbar toolbar;

    public static void launch(MainActivity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    private void initExpandableList() {
        expandableListView = findViewById(R.id.my_expandableListView);
        ArrayList data = SettingDataUtility.buildSettingData(this);
        MyExpandableListAdapter adapter = new MyExpandableListAdapter(data, this);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);
        expandableListView.setDivider(null);
        expandableListView.setChildIndicator(null);
        // Expands each group up front, because group clicks are blocked below and groups could not
        // be opened otherwise.
        for (int i = 0; i < data.size(); i++) {
            expandableListView.expandGroup(i);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups never collapse.
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // groupPosition is ignored, so equal child positions in different groups do the
                // same thing. The rate dialog appears only when canRate allows it.
                if (AliPayCommonConfig.sharedCommonConfig.shouldNoPay) {
                    if (childPosition == 0) {
                        SendMailUtility.getInstance(SettingsActivity.this).sendFeedbackMail();
                    } else if (childPosition == 1) {
                        if (AppRater.sharedInstance.canRate()) {
                            AppRater.sharedInstance.showRateDialog(SettingsActivity.this);
                        }
                    }
                } else {
                    if (childPosition == 0) {
                        startActivity(new Intent(SettingsActivity.this, DingyueActivity.class));
                    } else if (childPosition == 1) {
                        SendMailUtility.getInstance(SettingsActivity.this).sendFeedbackMail();
                    } else if (childPosition == 2) {
                        if (AppRater.sharedInstance.canRate()) {
                            AppRater.sharedInstance.showRateDialog(SettingsActivity.this);
                        }
                    }
                }
                return true;
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.my_toolbar_setting);
        toolbar.setTitle(R.string.menu_setting_title);
        if (toolbar != null) {
            //将Toolbar显示到界面
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtility.setStatusBarColor(this, R.color.toolbar_color);
        setContentView(R.layout.setting);
        initToolbar();
        initExpandableList();
        // Fetched in onCreate, which runs before onStart reads it.
        wenjuanLayout = findViewById(R.id.wenjuanLayout);
        wenjuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WenJuanActivity.start(SettingsActivity.this, "https://www.wenjuan.in/s/ZB7NNz/");
            }
        });
    }

    /**
     * Checked on every start, so returning from the survey hides the row at once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (WenJuanActivity.isCompleted(this)) {
            wenjuanLayout.setVisibility(View.GONE);
        }
    }

}
