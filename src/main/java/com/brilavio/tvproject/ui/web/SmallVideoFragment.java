/*
 * Hosts a tabbed pager of short-video pages. TabPagerAdapter supplies the pages through the child
 * fragment manager, so the page fragments belong to this fragment. The TabLayout is linked to the
 * ViewPager, then setupTabs runs last so its tab setup is not replaced when setupWithViewPager
 * rebuilds the tabs from the adapter.
 */
package com.brilavio.tvproject.ui.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.adapter.TabPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class SmallVideoFragment extends Fragment {

  private View rootView;
  private ViewPager viewPager;
  private TabLayout tabLayout;
  private TabPagerAdapter pagerAdapter;

  private void initViews(){
    viewPager = rootView.findViewById(R.id.viewPager2);
    pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    tabLayout = rootView.findViewById(R.id.tabLayout);
    tabLayout.setupWithViewPager(viewPager);
    pagerAdapter.setupTabs(tabLayout);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Builds the pager and tabs only on the first call; later calls reuse rootView.
    if(rootView==null) {
      rootView = inflater.inflate(R.layout.fragment_small_video, container, false);
      initViews();
    }
    return rootView;
  }
}
