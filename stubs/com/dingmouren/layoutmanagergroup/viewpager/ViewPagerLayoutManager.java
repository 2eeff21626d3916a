/*
 * Stand-in for the pager layout manager of the layout-manager library (not served by a
 * registry): a LinearLayoutManager that snaps one page at a time.
 */
package com.dingmouren.layoutmanagergroup.viewpager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays out full-size pages in a line and snaps to one page at a time. Only the pages on screen
 * are attached, so when one settles it is child 0. Tells its listener (setOnViewPagerListener) when the first layout
 * is done, when a page leaves the screen (before it is detached) and when a page is settled on.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener listener;
    private boolean laidOut;
    private int selected = RecyclerView.NO_POSITION;
    private int lastScroll;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    /**
     * Sets the listener; null stops the calls.
     */
    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
    }

    /**
     * No page beyond the screen is laid out ahead.
     */
    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        extraLayoutSpace[0] = 0;
        extraLayoutSpace[1] = 0;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!laidOut && getChildCount() > 0) {
            laidOut = true;
            selected = getPosition(getChildAt(0));
            if (listener != null) {
                listener.onInitComplete();
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastScroll = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastScroll = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    /**
     * Called for each page that scrolling moves off the screen.
     */
    @Override
    public void removeAndRecycleViewAt(int index, @NonNull RecyclerView.Recycler recycler) {
        if (listener != null) {
            listener.onPageRelease(lastScroll > 0, getPosition(getChildAt(index)));
        }
        super.removeAndRecycleViewAt(index, recycler);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        View page = snapHelper.findSnapView(this);
        int position = page == null ? RecyclerView.NO_POSITION : getPosition(page);
        if (position != RecyclerView.NO_POSITION && position != selected) {
            selected = position;
            if (listener != null) {
                listener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }
}
