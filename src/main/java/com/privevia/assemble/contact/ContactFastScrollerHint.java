/*
 * Popup that shows a letter above a scrolling list of the entries under it; tapping an entry
 * reports the letter and the entry to an OnHintClickListener. The child views come from its own
 * layout, inflated in the constructor. onFinishInflate looks them up and builds the adapter, so
 * showHint works only once the view has been inflated from XML. Its height is capped at 280dp, and
 * from Lollipop on its outline is a rounded rectangle.
 */
package com.privevia.assemble.contact;

import lib.assemble.core.Drawables;
import lib.assemble.core.Ids;
import lib.assemble.core.Layouts;
import lib.assemble.core.util.DimensionUtils;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ContactFastScrollerHint extends LinearLayout {
    /**
     * Only the XML constructor exists; a view created in code would never get onFinishInflate,
     * which would leave hintView and the adapter null.
     */
    public ContactFastScrollerHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private TextView hintView;
    private RecyclerView recyclerView;

    private void init(Context context) {
        // Attaches the layout's children to this view itself, and onFinishInflate later searches
        // for them there.
        LinearLayout.inflate(context, Layouts.view_contact_fast_scroller_hint, this);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, DimensionUtils.dp2px(10.0F));
        setBackgroundResource(Drawables.bg_fast_scroller_hint);
        // ViewOutlineProvider exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    float density = getResources().getDisplayMetrics().density;
                    int padding = (int) (5 * density);
                    // With density 2 and a 200x300 view: padding is 10, the rect is (10, 0, 180,
                    // 270) and the corner radius is (200 - 30) / 2 = 85.
                    outline.setRoundRect(padding, 0, width - padding * 2, height - (int) (15 * density), (width - padding * 3) / 2f);
                }
            });
        }
    }

    private HintAdapter adapter;

    public void showHint(final String letter, Typeface typeface, List<String> items, OnHintClickListener listener) {
        // Only a new letter resets the text, typeface and items, so repeated calls for the same
        // letter do nothing beyond swapping the listener.
        if (!TextUtils.equals(letter, hintView.getText())) {
            hintView.setText(letter);
            if (typeface != null) {
                hintView.setTypeface(typeface);
            } else {
                hintView.setTypeface(Typeface.DEFAULT);
            }
            adapter.setItems(letter, items);
            // The item count changed, so the height must be measured again.
            requestLayout();
        }
        adapter.setListener(listener);
    }

    private static class HintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnHintClickListener listener;
        private String letter;
        /**
         * An own copy, so later changes to the caller's list do not show here.
         */
        private List<String> items = new ArrayList<>();

        public void setListener(OnHintClickListener listener) {
            this.listener = listener;
        }

        public void setItems(String letter, List<String> items) {
            this.letter = letter;
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The listener is captured at bind time; rows already bound keep theirs until the
            // adapter next rebinds them.
            final String text = items.get(position);
            ((HintViewHolder) holder).bind(text, listener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(Layouts.item_contact_fast_scroller_hint, parent, false);
            return new HintViewHolder(view);
        }

        class HintViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public HintViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(Ids.tv_hint_item);
            }

            public void bind(final String text, final OnHintClickListener listener) {
                textView.setText(text);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // letter is read from the adapter at click time, so it is the one from
                            // the latest setItems.
                            listener.onItemClick(letter, text);
                        }
                    }
                });
            }
        }
    }

    public interface OnHintClickListener {
        void onItemClick(String letter, String item);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hintView = findViewById(Ids.tv_hint_letter);
        recyclerView = findViewById(Ids.rv_hint);
        // consumes clicks on the letter so they do not fall through
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        adapter = new HintAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is left to the parent; height is at most 280dp, converted to pixels.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DimensionUtils.dp2px(280.0F), MeasureSpec.AT_MOST));
    }
}
