/*
 * Shows an introduction screen with two actions. One opens ConnectActivity to search for a device,
 * and the other closes this screen and returns to the previous one.
 */
package com.brilavio.tvproject.ui;

import lib.sdk.base.util.StatusBarUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privevia.assemble.base.BaseActivity;
import com.brilavio.tvproject.R;

public class IntroduceActivity extends BaseActivity {
    private IntroduceActivity activity;

    public static void start(Context context) {
        Intent intent = new Intent(context, IntroduceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        StatusBarUtils.setTransparent(this);
        // The listeners below use this reference because, inside an anonymous class, this would
        // name the listener and not the activity.
        activity = this;
        findViewById(R.id.tv_search_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectActivity.start(activity);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
