/*
 * Robolectric test of SmallVideoActivity against the backend that BackendRule serves. Tabs come
 * from the categories it returns. Each tab's grid loads covers page by page, with a footer row
 * spanning the full width. A cover opens VideosPageBrowseActivity with the clicked item and the
 * loaded list. Loading is asynchronous, so the test waits with rule.await until the adapter
 * reaches each expected count.
 */
package com.brilavio.tvproject.ui;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.api.domain.SmallVideoDO;
import com.brilavio.tvproject.ui.adapter.TabPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.privevia.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmallVideoActivityTest {
    @Rule
    public BackendRule rule = new BackendRule();

    /** A screen where the first page of covers and the footer don't fit. */
    @Test
    @Config(qualifiers = "h360dp")
    public void tabsShowTheirCategoryPageByPageAndACoverOpensItsVideo() {
        SmallVideoActivity activity = Robolectric.buildActivity(SmallVideoActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each title is followed by a space, which the expected string keeps at its end.
            titles += tabs.getTabAt(i).getText() + " ";
        }
        assertEquals("小姐姐 情侣 音乐 搞笑 ", titles);

        ViewPager pager = activity.findViewById(R.id.viewPager2);
        // getItem(0) is the first category's fragment, and its root view is the cover grid.
        RecyclerView grid = (RecyclerView) ((TabPagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView.Adapter<?> covers = grid.getAdapter();
        // The first page of 6 and the footer row, which spans the 3 columns.
        rule.await(() -> covers.getItemCount() == 7);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // Position 6 is the footer spanning all 3 columns; position 5 is a cover taking 1.
        assertEquals(3, spans.getSpanSize(6));
        assertEquals(1, spans.getSpanSize(5));

        // The grid's end loads the next page, the last (shorter): the footer goes.
        grid.scrollBy(0, 2000);
        rule.await(() -> covers.getItemCount() == 8);
        // Waiting for laid-out children makes sure the view holder for position 1 exists before it
        // is clicked.
        rule.await(() -> grid.getChildCount() > 0);

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideosPageBrowseActivity.class.getName(), opened.getComponent().getClassName());
        // The clicked item travels as extra_domain, and its tag shows it is the second cover.
        // extra_domain_list carries all 8 loaded items.
        SmallVideoDO video = opened.getParcelableExtra("extra_domain");
        assertEquals("古风", video.tag);
        assertEquals(8, opened.getParcelableArrayListExtra("extra_domain_list").size());
    }
}
