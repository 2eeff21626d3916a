/*
 * Paints a rectangle the size of the row behind each visible row that ContactAdapter reports as
 * selected. It asks the adapter for each child on every draw, so it follows the selection on the
 * next redraw, which selectionChanged requests.
 */
package com.privevia.assemble.contact;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tints the rows of the selected contacts. The tint is opaque, so drawing it more than once looks
 * the same.
 */
public class SelectedItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public SelectedItemDecoration() {
        paint.setColor(Color.parseColor("#E3F4FF"));
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With any other adapter nothing is drawn.
        if (!(parent.getAdapter() instanceof ContactAdapter)) {
            return;
        }
        ContactAdapter adapter = (ContactAdapter) parent.getAdapter();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A view on its way out may report NO_POSITION; isSelected treats that as unselected.
            if (adapter.isSelected(parent.getChildAdapterPosition(child))) {
                canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
            }
        }
    }
}
