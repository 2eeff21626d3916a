package com.brilavio.tvproject.ui;

import lib.sdk.base.util.FragmentUtils;
import lib.sdk.base.util.StatusBarUtils;

import android.graphics.Color;
import android.os.Bundle;

import com.privevia.assemble.base.BaseActivity;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.web.MineFragment;

public class MineActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        StatusBarUtils.setColor(this, Color.parseColor("#000000"));
        // Puts a MineFragment into the wrapper with an empty tag, so the fragment cannot be looked
        // up by a tag later. A recreated screen keeps the one restored with its state.
        if (savedInstanceState == null) {
            FragmentUtils.add(getSupportFragmentManager(), new MineFragment(), "", R.id.fl_mine_wrapper);
        }
    }
}
