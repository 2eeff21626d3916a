/*
 * Reserves a one-pixel gap below each contact row and paints it in the contact_divider color,
 * starting 16 dp in from the row's left edge. Header rows get neither gap nor line. Both steps use
 * isContact, so the reserved space and the drawn line always agree.
 */
package com.privevia.assemble.contact;

import lib.assemble.core.util.DimensionUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privevia.assemble.R;

/**
 * A thin line under each contact row, indented like the names; none under letter headers.
 */
public class ContactDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    /**
     * In pixels, not dp, so the line stays one pixel thick at any density.
     */
    private final int height = 1;
    private final int indent = DimensionUtils.dp2px(16.0F);

    public ContactDividerDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.contact_divider));
    }

    private static boolean isContact(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        // NO_POSITION covers views being removed or not yet bound; they count as not contacts.
        return position != RecyclerView.NO_POSITION && parent.getAdapter().getItemViewType(position) == 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom offset is set, equal to the drawn height, so the line fills the gap
        // exactly.
        outRect.set(0, 0, 0, isContact(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isContact(child, parent)) {
                // onDraw paints beneath the item views; the line shows because it lies in the gap
                // no view covers.
                canvas.drawRect(child.getLeft() + indent, child.getBottom(), child.getRight(), child.getBottom() + height, paint);
            }
        }
    }
}
