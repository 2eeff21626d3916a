/*
 * Shows a list of short videos as a vertical full-screen pager that starts at a chosen item. The
 * intent supplies the list and the starting video, and findCurrentIndex turns that video into a
 * position. The pager's listener calls playPage for each selected page. playPage either shows an
 * ad area or plays the video in the page's IjkVideoView, and wires the page's buttons for casting
 * through PlayerManager. Pause, resume and release act on the pager's children by index, taking
 * the visible page as child 0. Leaving through back may show a reward ad before the screen closes.
 */
package com.brilavio.tvproject.ui;

import lib.sdk.ad.config.AdSwitch;
import lib.sdk.ad.loader.RewardAdConfig;
import lib.sdk.ad.loader.RewardAdListener;
import lib.sdk.ad.loader.RewardAdLoader;
import lib.common.base.adapter.BaseRecyclerAdapter;
import lib.common.base.adapter.BaseViewHolder;
import lib.sdk.base.util.Logger;
import lib.sdk.base.util.StatusBarUtils;
import lib.sdk.base.util.ToastUtils;
import lib.tv.core.config.FeatureConfig;
import lib.cast.core.player.PlayerManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.api.domain.SmallVideoDO;
import com.brilavio.tvproject.player.IjkVideoView;

import java.util.ArrayList;
import java.util.List;

public class VideosPageBrowseActivity extends Activity {
    private RecyclerView recyclerView;
    /**
     * Received through the intent and handed to the adapter. Positions in this list are the
     * pager's page numbers.
     */
    private ArrayList<SmallVideoDO> videoList;

    private SmallVideoDO currentVideo;

    /**
     * Supplies item_video_page rows for the data list set in initRecyclerView.
     */
    public static class VideoPageAdapter extends BaseRecyclerAdapter<SmallVideoDO> {

        public VideoPageAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_video_page;
        }

        @Override
        public void bindView(BaseViewHolder holder, int position) {
            // Pages are filled in by playPage when they are selected, not here.
            SmallVideoDO videoDO = getData().get(position);

        }
    }

    private ViewPagerLayoutManager layoutManager;
    private int currentPosition = 0;
    private VideoPageAdapter adapter;

    private void findCurrentIndex(){
        // indexOf relies on SmallVideoDO.equals. The loop then prefers the first item with the
        // same view_video and is_ad. Example: with the list [url1 video, url2 video] and a current
        // url2 video, the position is 1. If neither finds a match, indexOf's -1 stays.
        // currentVideo and its view_video must be non-null.
        currentPosition = videoList.indexOf(currentVideo);
        for (int i=0;i<videoList.size();i++){
            if(currentVideo.view_video.equals(videoList.get(i).view_video) && videoList.get(i).is_ad == currentVideo.is_ad){
                currentPosition = i;
                break;
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.layout_recyclerview);
        layoutManager = new ViewPagerLayoutManager(this,
                OrientationHelper.VERTICAL);
        adapter = new VideoPageAdapter(this);
        // The first layout replays onPageSelected() for the starting position so it begins
        // playing.
        layoutManager.setOnViewPagerListener(
                new OnViewPagerListener() {
                    @Override
                    public void onPageSelected(int position, boolean isBottom) {
                        currentPosition = position;
                        Logger.debug("onInitComplete position:" + position + ",isBottom:" + isBottom);
                        // position indexes the adapter's data, which is videoList.
                        playPage(adapter.getData().get(position));
                        if (isBottom) {
                            ToastUtils.show("到底了");
                        }
                    }

                    @Override
                    public void onPageRelease(boolean isNext, int position) {
                        Logger.debug("onInitComplete isNext:" + isNext + ",position:" + position);
                        // Moving forward releases child 0, and moving back releases child 1.
                        releaseVideoAt(isNext ? 0 : 1);
                    }

                    @Override
                    public void onInitComplete() {
                        Logger.debug("onInitComplete");
                        onPageSelected(currentPosition, false);
                    }
                });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The position is set before the data arrives, so the first layout opens on the starting
        // page rather than page 0.
        layoutManager.scrollToPosition(currentPosition);
        adapter.setData(videoList);
    }

    private void readIntent(Intent intent) {
        // Both extras are written by start() under these keys.
        currentVideo = intent.getParcelableExtra("extra_domain");
        videoList = intent.getParcelableArrayListExtra("extra_domain_list");
        if(currentVideo == null){
        }
    }

    private void pauseCurrentVideo(){
        View itemView = recyclerView.getChildAt(0);// the visible page is the first child
        if (itemView == null) {
            Logger.debug("pauseVideo ItemView == null");
            return;
        }
        IjkVideoView player = itemView.findViewById(R.id.ijkVideoView);
        player.pause();
    }

    private void playPage(SmallVideoDO videoDO) {
        if (videoDO == null) {
            return;
        }
        View itemView = recyclerView.getChildAt(0);// the visible page is the first child
        if (itemView == null) {
            Logger.debug("onPageRelease ItemView == null");
            return;
        }

        RelativeLayout rlVideo = itemView.findViewById(R.id.rl_video);
        FrameLayout flAd = itemView.findViewById(R.id.fl_ad_layout);
        // Ad items only swap which container is visible. Nothing is loaded into fl_ad_layout here.
        if (videoDO.isAd()) {
            rlVideo.setVisibility(View.GONE);
            flAd.setVisibility(View.VISIBLE);
            Logger.debug("ad show");
        } else {
            rlVideo.setVisibility(View.VISIBLE);
            flAd.setVisibility(View.GONE);

            final IjkVideoView player = itemView.findViewById(R.id.ijkVideoView);

            TextView tvTitle = itemView.findViewById(R.id.tv_title);
            View tvBack = itemView.findViewById(R.id.iv_back);
            Button btnPlay = itemView.findViewById(R.id.btn_play_on_tv);
            Button btnStop = itemView.findViewById(R.id.btn_stop_on_tv);
            Button btnVolumeUp = itemView.findViewById(R.id.btn_volume_increase);
            Button btnVolumeDown = itemView.findViewById(R.id.btn_volume_decrease);

            tvTitle.setText(videoDO.tag);

            // A player that is already running is resumed. Otherwise playback starts from
            // view_video.
            if (player.isPlaying()) {
                player.resume();
            } else {
                player.startPlay(videoDO.view_video);
            }
            player.setLooping(true);
            // These listeners are set again on every selection, replacing the ones from earlier
            // visits, and they capture this page's player and item.
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connected device the user is sent to ConnectActivity. With one, a
                    // non-empty URL is cast and the local preview is paused so only the device
                    // plays.
                    if(!PlayerManager.getInstance().isConnected()){
                        ToastUtils.showLong("还未连接设备");
                        ConnectActivity.start(VideosPageBrowseActivity.this);
                        return;
                    }
                    if(!TextUtils.isEmpty(videoDO.view_video)){
                        ToastUtils.showLong("正在投屏");
                        Logger.debug("play:"+videoDO.view_video);
                        PlayerManager.getInstance().play(videoDO.view_video, PlayerManager.TYPE_VIDEO);
                        player.pause();
                    }
                }
            });
            btnStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping the cast resumes the local preview that the cast button paused.
                    PlayerManager.getInstance().stop();
                    player.resume();
                }
            });
            btnVolumeUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerManager.getInstance().volumeUp();
                }
            });
            btnVolumeDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerManager.getInstance().volumeDown();
                }
            });
        }
    }

    private void resumeCurrentVideo(){
        View itemView = recyclerView.getChildAt(0);// the visible page is the first child
        // With no page laid out yet, this only logs.
        if (itemView == null) {
            Logger.debug("resumeVideo ItemView == null");
            return;
        }
        IjkVideoView player = itemView.findViewById(R.id.ijkVideoView);
        player.resume();
    }

    /**
     * videos must actually be an ArrayList, because of the cast.
     */
    public static void start(Context context, List<SmallVideoDO> videos, SmallVideoDO current) {
        Intent starter = new Intent(context, VideosPageBrowseActivity.class);
        starter.putParcelableArrayListExtra("extra_domain_list", (ArrayList<? extends Parcelable>) videos);
        starter.putExtra("extra_domain", current);
        context.startActivity(starter);
    }

    private void releaseVideoAt(int index) {
        View itemView = recyclerView.getChildAt(index);
        // A missing child, such as when fewer than two pages exist, is logged and skipped.
        if (itemView == null) {
            Logger.debug("onPageRelease ItemView == null");
            return;
        }
        IjkVideoView player = itemView.findViewById(R.id.ijkVideoView);
        player.releasePlayer();
    }

    void finishWithAd() {
        // The reward ad shows only when both AdSwitch and the feature flag allow it. The screen
        // closes when the ad fails to load or when the ad closes. Finishing the video alone does
        // not close it.
        if (AdSwitch.isEnabled() && FeatureConfig.isCloseAdEnabled()) {
            RewardAdLoader loader = new RewardAdLoader(this);
            loader.setCodeId("YOUR_REWARD_CODE_ID");
            loader.setPositionId("YOUR_REWARD_POSITION_ID");
            loader.loadRewardVideo(new RewardAdConfig("小视频关闭"), new RewardAdListener() {
                @Override
                public void onFail(String msg) {
                    finish();
                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onAdClose() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back, and the page's back icon through onBackPressed, both go through finishWithAd
        // instead of closing at once.
        finishWithAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_page_browse);
        StatusBarUtils.setTransparent(this);
        readIntent(getIntent());
        findCurrentIndex();
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both possible pages release their players before the listener is cleared, so no later
        // page callbacks reach this activity.
        releaseVideoAt(1);
        releaseVideoAt(0);
        if(layoutManager != null){
            layoutManager.setOnViewPagerListener(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming touch only the visible page's player.
        pauseCurrentVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCurrentVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
