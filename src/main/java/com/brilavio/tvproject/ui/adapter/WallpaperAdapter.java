/*
 * Shows video thumbnails from SmallVideoDO items in a list or grid, with an optional footer row
 * after the last item. The item count, view type and holder creation all follow one rule: while
 * footerEnabled is set, one extra position equal to the data size holds the footer. Binding a
 * normal row loads its image and forwards taps to the listener. Binding the footer keeps its view
 * so that setFooterVisible can show or hide it later, and on a GridLayoutManager the footer spans
 * the whole row.
 */
package com.brilavio.tvproject.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevia.assemble.image.ImageUtil;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.api.domain.SmallVideoDO;

import lib.common.base.adapter.BaseRecyclerAdapter;
import lib.common.base.adapter.BaseViewHolder;

public class WallpaperAdapter extends BaseRecyclerAdapter<SmallVideoDO> {
    private WallpaperClickListener listener;

    private View footerView;

    public WallpaperAdapter(Context context) {
        super(context);
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_wallpager;
    }

    /**
     * Defaults to on, so a new adapter shows a footer even with no data.
     */
    private boolean footerEnabled = true;

    @Override
    public void setFooterEnabled(boolean enabled) {
        this.footerEnabled = enabled;
    }

    @Override
    public int getItemCount() {
        // With five items and the footer enabled this returns 6, and position 5 is the footer.
        if (footerEnabled) {
            return super.getItemCount() + 1;
        }
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the footer row after the last item, type 2 a normal item
        if (footerEnabled && position == getData().size()) {
            return 1;
        }
        return 2;
    }

    @Override
    public void bindView(final BaseViewHolder holder, final int position) {
        // The holder's type comes from onCreateViewHolder, not from the position.
        if (holder.getViewType() == 2) {

            final SmallVideoDO smallVideoDO = getData().get(position);
            final View container = holder.findView(R.id.rl_container);
            ImageView iv_wallpager = (ImageView) holder.findView(R.id.iv_wallpager);
            ImageUtil.getInstance().loadImage(context, smallVideoDO.img, iv_wallpager);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is the value captured when this row was bound.
                        listener.onItemClick(container, position, smallVideoDO);
                    }
                }
            });
        } else if (holder.getViewType() == 1) {
            // Each bind of the footer stores its view and makes it visible again, so
            // setFooterVisible acts on the footer bound most recently.
            this.footerView = holder.findView(R.id.rl_container);
            this.footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the footer layout and type 2 the item layout. Each holder is tagged with
        // its type so bindView can tell them apart.
        if (viewType == 1) {
            View view = inflater.inflate(getFooterLayoutId(), parent, false);
            return new BaseViewHolder(view, 1);
        }
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new BaseViewHolder(view, 2);
    }

    public int getFooterLayoutId() {
        return R.layout.item_callshow_footer;
    }

    @Override
    public void setFooterVisible(boolean visible) {
        // Before the footer is first bound there is no view to change, and the call does nothing.
        if (this.footerView != null) {
            this.footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    public void setOnItemClickListener(WallpaperClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager must be set on the RecyclerView before this adapter is attached, or
        // the span lookup is never installed.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager != null) {
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With a span count of 3, the footer takes all 3 columns and each item
                        // takes 1.
                        return getItemViewType(position) == 1 ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }

        }
    }

    public interface WallpaperClickListener {
        void onItemClick(View itemView, int position, SmallVideoDO video);
    }
}
