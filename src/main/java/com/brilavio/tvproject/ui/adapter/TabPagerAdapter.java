/*
 * Supplies four fixed video-category fragments to a view pager and labels the matching tabs,
 * pairing titles and fragments by index.
 */
package com.brilavio.tvproject.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brilavio.tvproject.ui.web.video.CoupleFragment;
import com.brilavio.tvproject.ui.web.video.FunnyFragment;
import com.brilavio.tvproject.ui.web.video.GirlFragment;
import com.brilavio.tvproject.ui.web.video.MusicFragment;
import com.google.android.material.tabs.TabLayout;

public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * The title at index i names the fragment at index i in fragments, so both arrays must keep
     * the same order and length.
     */
    public String[] titles = new String[]{"小姐姐", "情侣", "音乐", "搞笑"};

    private Fragment[] fragments = new Fragment[]{
            new GirlFragment(),
            new CoupleFragment(),
            new MusicFragment(),
            new FunnyFragment()
    };

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * tabLayout must already hold a tab at every title index, for example after being linked to
     * the pager, or getTabAt returns null.
     */
    public void setupTabs(TabLayout tabLayout) {
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    /**
     * Returns the same instance created with the adapter each time, not a new fragment.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

}
