package lib.common.base.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder that remembers its view type and the views already looked up in it.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final int viewType;
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
