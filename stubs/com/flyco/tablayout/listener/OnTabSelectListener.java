// Stand-in for FlycoTabLayout's tab listener (the library is not served); the callbacks that
// SegmentTabLayout (stand-in) makes when a tab is tapped.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** A tab other than the current one was tapped and is now selected. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
