/*
 * Hosts the casting screen: a keyword search that opens a web search page, three quick-pick slots
 * for recent keywords, a list of stored video URLs that can each be played, and buttons that drive
 * playback on a connected device. Search input, history slots and the editor action all end in the
 * search button's click handler, which records the keyword and starts the search activity. The two
 * static lists are shared by every instance and outlive the fragment. onResume reloads the URL
 * list and device label, so changes made elsewhere show once the user returns here. Each playback
 * action checks the connection first and shows a toast instead when no device is connected.
 */
package com.brilavio.tvproject.ui.web;

import lib.sdk.ad.loader.RewardAdLoader;
import lib.common.base.adapter.BaseRecyclerAdapter;
import lib.common.base.adapter.BaseViewHolder;
import lib.base.common.util.KeyboardUtils;
import lib.sdk.base.util.ToastUtils;
import lib.cast.core.player.PlayerManager;
import lib.cast.core.helper.CastHelper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevia.assemble.image.ImageUtil;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.ConnectActivity;
import com.brilavio.tvproject.ui.WebSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class ProjectorFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    private FrameLayout adLayout;

    private EditText searchInput;
    private TextView searchButton;

    /**
     * Static, so it holds URLs for the whole process and every instance sees the same list;
     * playUrl adds to it, and refreshHistory shows it.
     */
    public static List<String> urlList = new ArrayList<>();
    /**
     * Newest keyword at index 0 with no size limit; only the first three entries are ever shown.
     */
    public static List<String> historyList = new ArrayList<>();
    private TextView historyView1, historyView2, historyView3;

    private HistoryAdapter historyAdapter;

    private View controlLayout;
    private View playButton, pauseButton, stopButton, volumeUpButton, volumeDownButton;

    private RecyclerView historyRecycler;

    private Button deviceButton;

    /**
     * The URL is stored before the connection check, so a URL tapped while no device is connected
     * still stays in the list. An empty URL is ignored and not stored, and one already in the list
     * is not added again.
     */
    private void playUrl(String url){
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!urlList.contains(url)) {
            urlList.add(url);
        }
        // Called before the connection check, so the cast layer is set up even when the call ends
        // at the not-connected toast.
        CastHelper.prepare(getContext());
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");
            return;
        }

        ToastUtils.show("播放");

        PlayerManager.getInstance().playUrl(url, PlayerManager.TYPE_VIDEO);
    }

    private void initViews(){
        adLayout = rootView.findViewById(R.id.ad_layout);

        searchInput = rootView.findViewById(R.id.et_search);
        searchButton = rootView.findViewById(R.id.tv_search);
        // Returning false consumes no key, so the editor action listener below still receives
        // Enter.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is included so a hardware Enter key also submits, on its key down only.
                // Both keys go through the button's click handler, so there is only one submit path.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        searchButton.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = searchInput.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    KeyboardUtils.hideSoftKeyboard(getActivity());
                    WebSearchActivity.start(getActivity(), keyword);

                    updateHistory(keyword);
                }
            }
        });
        // Each slot copies its text into the search box and reuses the search click; a slot that
        // is still blank gives an empty keyword, which the click handler ignores.
        historyView1 = rootView.findViewById(R.id.tv_history_1);
        historyView2 = rootView.findViewById(R.id.tv_history_2);
        historyView3 = rootView.findViewById(R.id.tv_history_3);
        historyView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText(historyView1.getText().toString());
                searchButton.performClick();
            }
        });
        historyView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText(historyView2.getText().toString());
                searchButton.performClick();
            }
        });
        historyView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText(historyView3.getText().toString());
                searchButton.performClick();
            }
        });

        controlLayout = rootView.findViewById(R.id.ll_control);
        historyRecycler = rootView.findViewById(R.id.recordRecyclerView);
        historyAdapter = new HistoryAdapter(getContext());
        historyRecycler.setAdapter(historyAdapter);
        // Rows come from urlList through refreshHistory, which runs on each resume, not here.
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        playButton = rootView.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        pauseButton = rootView.findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);
        stopButton = rootView.findViewById(R.id.btn_stop);
        stopButton.setOnClickListener(this);
        volumeUpButton = rootView.findViewById(R.id.btn_volume_add);
        volumeUpButton.setOnClickListener(this);
        volumeDownButton = rootView.findViewById(R.id.btn_volume_less);
        volumeDownButton.setOnClickListener(this);

        deviceButton = rootView.findViewById(R.id.btn_device);
        deviceButton.setOnClickListener(this);
    }

    /**
     * Runs from onViewCreated, so a new ad is requested each time the view is attached again, even
     * though the views are built only once; 600 and 260 are the size handed to the loader.
     */
    private void loadAd(){
        RewardAdLoader rewardAdLoader = new RewardAdLoader(getActivity());
        rewardAdLoader.setCodeId("YOUR_CODE_ID");
        rewardAdLoader.setPositionId("YOUR_POS_ID");
        rewardAdLoader.load(adLayout, 600, 260);
    }

    /**
     * A keyword already in the list returns early, so searching it again does not move it to the
     * front. For example, with [b, a], searching c gives [c, b, a] and the slots show c, b, a;
     * searching a next changes nothing.
     */
    private void updateHistory(String keyword){
        if (historyList.contains(keyword)) {
            return;
        }
        // Slots are cleared first so a slot beyond the list size stays blank instead of keeping an
        // old value.
        historyView1.setText("");
        historyView2.setText("");
        historyView3.setText("");
        historyList.add(0, keyword);
        int size = historyList.size();
        // Caps the loop at the three slots; with one or two entries only those slots are filled.
        if (size >= 3) {
            size = 3;
        }
        for (int i = 0; i < size; i++) {
            String his = historyList.get(i);
            if (i == 0) {
                historyView1.setText(his);
            } else if (i == 1) {
                historyView2.setText(his);
            } else if (i == 2) {
                historyView3.setText(his);
            }
        }
    }

    /**
     * The control panel is shown only while at least one URL is stored, and hidden when the list
     * is empty.
     */
    private void refreshHistory(){
        historyAdapter.setData(urlList);
        if (urlList.size() > 0) {
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            controlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the five playback buttons and the device button, dispatching by view id; other ids
     * do nothing.
     */
    @Override
    public void onClick(View v) {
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
        } else if (v.getId() == R.id.btn_device) {
            ConnectActivity.start(getContext());
        }
    }

    /**
     * This is the only control action that calls CastHelper.prepare before the connection check.
     */
    void play(){
        CastHelper.prepare(getContext());
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");
            return;
        }

        ToastUtils.show("播放");

        PlayerManager.getInstance().play();
    }

    /**
     * Unlike play and playUrl, this and the other controls below skip CastHelper.prepare and only
     * check the connection.
     */
    void volumeUp(){
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");
            return;
        }

        ToastUtils.show("增大音量");

        PlayerManager.getInstance().volumeUp();
    }

    void volumeDown(){
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");
            return;
        }

        ToastUtils.show("减小音量");

        PlayerManager.getInstance().volumeDown();
    }

    void pause(){
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");
            return;
        }

        ToastUtils.show("暂停");

        PlayerManager.getInstance().pause();
    }

    void stop(){
        if (!PlayerManager.getInstance().isConnected()) {
            ToastUtils.show("还未连接设备");
            return;
        }

        ToastUtils.show("停止");

        PlayerManager.getInstance().stop();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is cached, so initViews and its listeners run once per fragment instance and
        // later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_web, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHistory();

        // When connected, the label shows the name of the selected device; otherwise it falls back
        // to a fixed not-connected text.
        if (PlayerManager.getInstance().isConnected()) {
            deviceButton.setText(PlayerManager.getInstance().getSelectedDevice().getDevice().getName());
        } else {
            deviceButton.setText("未连接设备");
        }
    }

    /**
     * Inner class, so it can call playUrl and read rootView from the enclosing fragment.
     */
    public class HistoryAdapter extends BaseRecyclerAdapter<String> {
        public HistoryAdapter(Context context){
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_projector_item;
        }

        @Override
        public void bindView(BaseViewHolder holder, int position) {
            final String url = getData().get(position);
            EditText urlText = (EditText) holder.findView(R.id.et_url);
            ImageView playBtn = (ImageView) holder.findView(R.id.iv_play);
            ImageView thumbView = (ImageView) holder.findView(R.id.iv_thumb);

            // The stored URL doubles as the thumbnail source; if it cannot be loaded as an image,
            // the placeholder drawable is shown instead.
            ImageUtil.getInstance().loadImageWithPlaceholder(rootView.getContext(), url, thumbView, R.drawable.img_video_faile);
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // url is captured per row, so each button plays the URL bound at that
                    // position.
                    playUrl(url);
                }
            });
            urlText.setText(url);
        }
    }

}
