/*
 * Stand-in for the pager listener of the layout-manager library (not served by a registry).
 */
package com.dingmouren.layoutmanagergroup.viewpager;

/**
 * What ViewPagerLayoutManager tells about its pages.
 */
public interface OnViewPagerListener {
    /** The page at the position was settled on; isBottom when it is the last one. */
    void onPageSelected(int position, boolean isBottom);

    /** The page at the position left the screen, going forward when isNext; it is still attached. */
    void onPageRelease(boolean isNext, int position);

    /** The first layout with pages is done. */
    void onInitComplete();
}
