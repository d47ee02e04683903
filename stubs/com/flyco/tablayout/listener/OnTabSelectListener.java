// Stand-in for FlycoTabLayout's tab listener (the library is not served); the callbacks that
// SegmentTabLayout (stand-in) makes when a tab is tapped.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
