/*
 * Shows a web search in an embedded fragment, collects the video URLs the fragment reports, and
 * lets the user cast them through the shared PlayerManager. onCreate builds the views, passes the
 * search words from the launching intent to the fragment after a delay, and loads a reward ad into
 * the ad slot. Found URLs go into foundUrls with the newest first. refreshUrlList hands that list
 * to the panel's adapter and sets its title, and the panel opens when the fragment reports onPlay.
 * The transport buttons and each row's play icon check the cast connection before sending a
 * command, and back press closes the panel, then steps back in web history, before leaving.
 */
package com.brilavio.tvproject.ui;

import lib.cast.core.helper.CastHelper;
import lib.cast.core.player.PlayerManager;
import lib.sdk.ad.loader.RewardAdLoader;
import lib.common.base.adapter.BaseRecyclerAdapter;
import lib.common.base.adapter.BaseViewHolder;
import lib.sdk.base.util.FragmentUtils;
import lib.sdk.base.util.Logger;
import lib.sdk.base.util.StatusBarUtils;
import lib.sdk.base.util.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevia.assemble.base.BaseActivity;
import com.privevia.assemble.image.ImageUtil;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.web.ProjectorFragment;
import com.brilavio.tvproject.ui.web.WebSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class WebSearchActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleView;
    private VideoUrlAdapter urlAdapter;
    private RecyclerView recyclerView;
    private View projectorListView;
    private WebSearchFragment webFragment;
    /**
     * Holds every reported URL with the newest at index 0. A URL reported twice is kept twice, and
     * the adapter is handed this same list on each refresh.
     */
    private List<String> foundUrls = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so posted work runs there; onDestroy clears
     * every pending task on it.
     */
    private Handler handler = new Handler();
    private View closeView;
    private View playButton;
    private View pauseButton;
    private View stopButton;
    private View volumeAddButton;
    private View volumeLessButton;
    private String searchWords;

    /**
     * Stores the words under the "extra_words" key that onCreate reads back. A null value is
     * passed on unchanged to the fragment's search.
     */
    public static void start(Context context, String searchWords) {
        Intent starter = new Intent(context, WebSearchActivity.class);
        starter.putExtra("extra_words", searchWords);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_search);
        StatusBarUtils.setColor(this, Color.parseColor("#000000"));

        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            searchWords = intent.getStringExtra("extra_words");
            // The search runs one second later, so it reaches webFragment only after the fragment
            // added in initViews has had time to attach; onDestroy drops it if the activity is
            // gone first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webFragment.search(searchWords);
                }
            }, 1000);
        }

        // The ad loads into the fl_ad_layout view on every create, whether or not a search was
        // started.
        RewardAdLoader adLoader = new RewardAdLoader(this);
        adLoader.setPositionId("YOUR_AD_PLACEMENT_ID");
        adLoader.setCodeId("YOUR_AD_SLOT_ID");

        adLoader.load(findViewById(R.id.fl_ad_layout), 600, 90);
    }

    private void initViews() {
        FrameLayout fl_wraper = findViewById(R.id.fl_wraper);
        webFragment = new WebSearchFragment();
        // Adds the fragment with an empty tag into the fl_wraper container. The listener set below
        // is what links its page events back to this activity.
        FragmentUtils.add(getSupportFragmentManager(), webFragment, "", R.id.fl_wraper);
        webFragment.setListener(new WebSearchFragment.WebSearchListener() {
            @Override
            public void onPageFinished() {

            }

            @Override
            public void onVideoFound(String url) {
                Logger.debug("onFindVideoUrl：" + url);
                // Inserting at 0 keeps the latest find at the top of the list.
                foundUrls.add(0, url);
                // The refresh is posted to the main-thread handler so views are touched on that
                // thread, whatever thread reports the URL. It updates the list without opening the
                // panel.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUrlList(false);
                    }
                });
            }

            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onPlay() {
                // This is the only call that passes true, so the panel opens only when the
                // fragment reports onPlay; it also brings the list and title up to date.
                refreshUrlList(true);
            }
        });
        closeView = findViewById(R.id.iv_close);
        // projectorListView is assigned a few lines below, but no click can arrive before
        // initViews returns, so the field is set by then.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectorListView.setVisibility(View.GONE);
            }
        });

        projectorListView = findViewById(R.id.rl_projector_list);
        titleView = findViewById(R.id.tv_projector_list_title);
        recyclerView = findViewById(R.id.recyclerView);
        // The panel is hidden at start, and only onPlay shows it.
        projectorListView.setVisibility(View.GONE);

        urlAdapter = new VideoUrlAdapter(this);
        recyclerView.setAdapter(urlAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        pauseButton = findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);
        stopButton = findViewById(R.id.btn_stop);
        stopButton.setOnClickListener(this);
        volumeAddButton = findViewById(R.id.btn_volume_add);
        volumeAddButton.setOnClickListener(this);
        volumeLessButton = findViewById(R.id.btn_volume_less);
        volumeLessButton.setOnClickListener(this);
    }

    /**
     * Each transport method below shows a toast and returns without sending a command when
     * PlayerManager reports no connected device.
     */
    void volumeDown() {
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");

            return;
        }
        ToastUtils.show("减小音量");
        PlayerManager.getInstance().volumeDown();
    }

    void play() {
        // Unlike the other transport methods, play runs CastHelper.prepare before the connection
        // check, so preparation happens even when the play is then refused.
        CastHelper.prepare(this);
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");

            return;
        }
        ToastUtils.show("播放");
        PlayerManager.getInstance().play();
    }

    void pause() {
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");

            return;
        }
        ToastUtils.show("暂停");
        PlayerManager.getInstance().pause();
    }

    void stop() {
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");

            return;
        }
        ToastUtils.show("停止");
        PlayerManager.getInstance().stop();
    }

    void volumeUp() {
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");

            return;
        }
        ToastUtils.show("增大音量");
        PlayerManager.getInstance().volumeUp();
    }

    /**
     * A non-static inner class, so each row's play icon can call the activity's private playUrl.
     */
    public class VideoUrlAdapter extends BaseRecyclerAdapter<String> {

        public VideoUrlAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_projector_item;
        }

        @Override
        public void bindView(final BaseViewHolder holder, int position) {
            // url is captured on each bind, so a row's click plays the URL that row showed when it
            // was bound.
            final String url = getData().get(position);
            final EditText et_url = (EditText) holder.findView(R.id.et_url);
            final View iv_play = holder.findView(R.id.iv_play);
            final ImageView iv_thumb = (ImageView) holder.findView(R.id.iv_thumb);
            // The thumbnail is requested from the video URL itself, with img_video_faile as the
            // placeholder.
            ImageUtil.getInstance().loadImageWithPlaceholder(context, url, iv_thumb, R.drawable.img_video_faile);
            iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebSearchActivity.this.playUrl(url);
                }
            });
            et_url.setText(url);
        }
    }

    /**
     * Empty or null URLs are ignored before anything is recorded.
     */
    private void playUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Records the URL in ProjectorFragment's static urlList at most once, before the
        // connection check, so it is kept even when the cast is refused.
        if (!ProjectorFragment.urlList.contains(url)) {
            ProjectorFragment.urlList.add(url);
        }
        CastHelper.prepare(this);
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");
            return;
        }
        ToastUtils.show("播放");
        PlayerManager.getInstance().playUrl(url, PlayerManager.TYPE_VIDEO);
    }

    /**
     * show only ever opens the panel; false leaves its visibility as it is. The title carries the
     * count, so three found URLs give a title with 3 in it, and an empty list gives the not-found
     * text.
     */
    private void refreshUrlList(boolean show) {
        if (show) {
            projectorListView.setVisibility(View.VISIBLE);
        }
        urlAdapter.setData(foundUrls);
        if (foundUrls.size() > 0) {
            titleView.setText("页面中发现 " + foundUrls.size() + " 个视频\n点击投屏按钮开始投屏吧");
        } else {
            titleView.setText("页面中暂未发现视频\n请点击后退键继续搜索");
        }
    }

    @Override
    public void onBackPressed() {
        // Back press is handled in three steps. An open panel closes first, then the web view
        // steps back in its history if it can, and only then does the activity handle back
        // normally.
        if (projectorListView.getVisibility() == View.VISIBLE) {
            projectorListView.setVisibility(View.GONE);
            return;
        }
        if (webFragment != null) {
            WebView webView = webFragment.webView;
            if (webView != null) {
                if (webView.canGoBack()) {
                    webFragment.webView.goBack();
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed search and any pending list refresh, so none of them runs after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Routes the five transport buttons by view id; any other view is ignored.
        if (v.getId() == R.id.btn_play) {
            play();
        } else if (v.getId() == R.id.btn_pause) {
            pause();
        } else if (v.getId() == R.id.btn_stop) {
            stop();
        } else if (v.getId() == R.id.btn_volume_add) {
            volumeUp();
        } else if (v.getId() == R.id.btn_volume_less) {
            volumeDown();
        }
    }
}
