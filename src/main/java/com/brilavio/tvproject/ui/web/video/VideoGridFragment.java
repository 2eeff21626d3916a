package com.brilavio.tvproject.ui.web.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilavio.tvproject.api.VideoApi;
import com.brilavio.tvproject.api.domain.SmallVideoDO;
import com.brilavio.tvproject.ui.VideosPageBrowseActivity;
import com.brilavio.tvproject.ui.adapter.WallpaperAdapter;
import com.privevia.network.api.smart.ApiCallback;
import com.privevia.network.api.smart.ApiResult;

import java.util.ArrayList;
import java.util.List;

import lib.sdk.base.util.ToastUtils;

/**
 * A grid of one category's small videos, loaded from the backend a page at a time whenever the
 * grid shows its end; the footer row stays while more can load. A cover opens the video pages
 * at that video.
 */
public abstract class VideoGridFragment extends Fragment
        implements ApiCallback<List<SmallVideoDO>>, WallpaperAdapter.WallpaperClickListener {
    static final int PAGE_SIZE = 6;
    static final int COLUMNS = 3;

    private final String category;
    private final ArrayList<SmallVideoDO> videos = new ArrayList<>();
    private WallpaperAdapter adapter;
    private int pagesLoaded;
    private boolean loading;
    private boolean hasMore = true;

    VideoGridFragment(String category) {
        this.category = category;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        adapter = new WallpaperAdapter(inflater.getContext());
        adapter.setFooterEnabled(hasMore);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setData(videos);
        // Also called after each layout, so a page too short to scroll loads the next at once.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (!view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        if (pagesLoaded == 0) {
            loadMore();
        }
        return recyclerView;
    }

    private void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        adapter.setFooterVisible(true);
        new VideoApi().fetchVideos(category, pagesLoaded + 1, PAGE_SIZE, this);
    }

    /**
     * A page shorter than PAGE_SIZE is the last: the footer row goes.
     */
    @Override
    public void onSuccess(List<SmallVideoDO> page) {
        loading = false;
        pagesLoaded++;
        if (page != null) {
            videos.addAll(page);
        }
        hasMore = page != null && page.size() == PAGE_SIZE;
        adapter.setFooterEnabled(hasMore);
        adapter.setData(videos);
    }

    /**
     * The footer is hidden until the grid's end is reached again, which retries.
     */
    @Override
    public void onFail(int code, String message) {
        loading = false;
        adapter.setFooterVisible(false);
        ToastUtils.show(message);
    }

    @Override
    public void onResult(ApiResult<List<SmallVideoDO>> result) {
    }

    @Override
    public void onItemClick(View itemView, int position, SmallVideoDO video) {
        VideosPageBrowseActivity.start(itemView.getContext(), videos, video);
    }
}
