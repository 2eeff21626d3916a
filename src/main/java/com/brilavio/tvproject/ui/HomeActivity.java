/*
 * Hosts the main screen, which is a bottom navigation bar over one frame with one fragment per
 * tab. onCreate sets the layout and prepares the shared PlayerManager. It then builds a three-tab
 * or a four-tab setup, depending on FeatureConfig.isProjectorTabEnabled(). Each tab maps to an
 * index in the fragments array, and currentTab records which index is showing. A selection calls
 * switchTab, which hides the old fragment and shows the new one, so visited fragments stay
 * attached instead of being recreated.
 */
package com.brilavio.tvproject.ui;

import lib.sdk.base.util.StatusBarUtils;
import lib.tv.core.config.FeatureConfig;
import lib.cast.core.player.PlayerManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.web.FileFragment;
import com.brilavio.tvproject.ui.web.HelpFragment;
import com.brilavio.tvproject.ui.web.MirrorFragment;
import com.brilavio.tvproject.ui.web.ProjectorFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HomeActivity extends AppCompatActivity{

    public static String mediaPathPrefix = "";

    private BottomNavigationView bottomNav;

    /**
     * Tab fragments in menu order. An index here is the tab number that currentTab and switchTab
     * use.
     */
    private Fragment[] fragments;

    /**
     * The same FileFragment object that sits at fragments[0], kept so the first transaction can
     * add it directly.
     */
    private FileFragment homeFragment;

    /**
     * Index of the visible fragment. It starts at 0 because the first transaction shows
     * homeFragment.
     */
    private int currentTab;

    private void initNavigation() {
        FrameLayout mainFrame = findViewById(R.id.fl_fragment);
        bottomNav = findViewById(R.id.bottom_navigation_view);
        // Without the projector tab the menu has three items and tab_my maps to index 2. With it,
        // tab_web takes 2 and tab_my moves to 3, so the two listeners cannot share one switch.
        if(!FeatureConfig.isProjectorTabEnabled()){
            bottomNav.inflateMenu(R.menu.menu_tab_0);
            fragments = new Fragment[]{
                    homeFragment = new FileFragment(),
                new MirrorFragment(),
                new HelpFragment(),
            };
            // replace() adds homeFragment to the frame, so later switchTab calls find it already
            // added and only hide or show it.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, homeFragment).show(homeFragment).commit();

            bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.tab_file:
                            // Reselecting the current tab returns true without a transaction.
                            // Example: tapping tab_mirror while on tab 0 calls switchTab(0, 1),
                            // then records 1.
                            if (currentTab != 0) {
                                switchTab(currentTab, 0);
                                currentTab = 0;
                            }
                            return true;
                        case R.id.tab_mirror:
                            if (currentTab != 1) {
                                switchTab(currentTab, 1);
                                currentTab = 1;
                            }
                            return true;
                        case R.id.tab_my:
                            if (currentTab != 2) {
                                switchTab(currentTab, 2);
                                currentTab = 2;
                            }
                            return true;
                    }
                    // Returning false for an unknown id tells BottomNavigationView not to mark
                    // that item as selected.
                    return false;
                }
            });
        }else{
            bottomNav.inflateMenu(R.menu.menu_tab);
            fragments = new Fragment[]{
                    homeFragment = new FileFragment(),
                    new MirrorFragment(),
                    new ProjectorFragment(),
                    new HelpFragment(),
            };
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, homeFragment).show(homeFragment).commit();
            bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.tab_file:
                            if (currentTab != 0) {
                                switchTab(currentTab, 0);
                                currentTab = 0;
                            }
                            return true;
                        case R.id.tab_mirror:
                            if (currentTab != 1) {
                                switchTab(currentTab, 1);
                                currentTab = 1;
                            }
                            return true;
                        case R.id.tab_web:
                            if (currentTab != 2) {
                                switchTab(currentTab, 2);
                                currentTab = 2;
                            }
                            return true;
                        case R.id.tab_my:
                            if (currentTab != 3) {
                                switchTab(currentTab, 3);
                                currentTab = 3;
                            }
                            return true;
                    }
                    return false;
                }
            });

        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, HomeActivity.class);
        context.startActivity(starter);
    }


    /**
     * The parameter currentTab shadows the field. Callers pass the field and update it afterwards.
     * A fragment is added only on its first visit, which avoids adding it twice.
     * commitAllowingStateLoss lets a switch go through even after state has been saved, but that
     * switch is then not kept in the saved state.
     */
    private void switchTab(int currentTab, int tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[currentTab]);
        if (!fragments[tab].isAdded()) {
            transaction.add(R.id.fl_fragment, fragments[tab]);
        }
        transaction.show(fragments[tab]).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_pro);
        StatusBarUtils.setTransparent(this);
        // PlayerManager is initialised with this activity before the tabs and their fragments are
        // built.
        PlayerManager.getInstance().init(this);
        initNavigation();
        initData();
    }

    private void initData() {
    }
}
