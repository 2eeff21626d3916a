package com.brilavio.tvproject.ui;

import lib.sdk.ad.loader.RewardAdLoader;
import lib.sdk.base.util.FragmentUtils;
import lib.sdk.base.util.StatusBarUtils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.web.SmallVideoFragment;

public class SmallVideoActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video);
        StatusBarUtils.setTransparent(this);
        // The fragment fills fl_content, and the banner below loads into its own fl_ad_layout. A
        // recreated screen keeps the one restored with its state.
        if (savedInstanceState == null) {
            FragmentUtils.add(getSupportFragmentManager(), new SmallVideoFragment(), "小视频投屏", R.id.fl_content);
        }

        RewardAdLoader loader = new RewardAdLoader(this);
        loader.setPositionId("YOUR_BANNER_POSITION_ID");
        loader.setCodeId("YOUR_BANNER_CODE_ID");
        // The banner is requested at 600 by 300 and placed into the ad layout container.
        loader.load(findViewById(R.id.fl_ad_layout), 600, 300);
    }
}
