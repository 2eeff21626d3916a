package com.brilavio.tvproject.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavio.tvproject.R;

/**
 * Round remote-control menu: up to four quarter-circle buttons (left, top, right, bottom, in the
 * order added) around a round centre button. Each is a child view with its own id that takes only
 * the touches falling on its own shape.
 */
public class RoundMenuView extends FrameLayout {

    /**
     * One sector button: fill and border colours, icon and what a tap does.
     */
    public static class MenuItem {
        public int backgroundColor;
        public int borderColor;
        public Drawable icon;
        public View.OnClickListener clickListener;
    }

    private static final int[] SECTOR_IDS = {R.id.round_menu_left, R.id.round_menu_top, R.id.round_menu_right,
            R.id.round_menu_bottom};
    private int sectors;

    public RoundMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the next sector, below the centre button.
     */
    public void addMenuItem(MenuItem item) {
        Part part = new Part(getContext(), item.backgroundColor, item.backgroundColor, item.borderColor, 1, item.icon,
                135 + 90 * sectors, 0);
        part.setId(SECTOR_IDS[sectors]);
        part.setOnClickListener(item.clickListener);
        addView(part, sectors++);
    }

    /**
     * The centre button: colours when idle and pressed, border colour and width (dp), its radius
     * as a share of the menu's, its icon and what a tap does.
     */
    public void setCenterButton(int color, int pressedColor, int borderColor, int borderWidth, double radiusRatio,
                                Drawable icon, View.OnClickListener listener) {
        Part part = new Part(getContext(), color, pressedColor, borderColor, borderWidth, icon, 0, radiusRatio);
        part.setId(R.id.round_menu_center);
        part.setOnClickListener(listener);
        addView(part);
    }

    /**
     * A 90-degree sector from startAngle (clockwise from 3 o'clock), or a centre circle when
     * radiusRatio is above 0.
     */
    private static class Part extends View {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int color;
        private final int pressedColor;
        private final Drawable icon;
        private final float startAngle;
        private final double radiusRatio;

        Part(Context context, int color, int pressedColor, int borderColor, int borderWidth, Drawable icon,
             float startAngle, double radiusRatio) {
            super(context);
            this.color = color;
            this.pressedColor = pressedColor;
            this.icon = icon;
            this.startAngle = startAngle;
            this.radiusRatio = radiusRatio;
            border.setStyle(Paint.Style.STROKE);
            border.setColor(borderColor);
            border.setStrokeWidth(borderWidth * context.getResources().getDisplayMetrics().density);
        }

        private float radius() {
            return Math.min(getWidth(), getHeight()) / 2f - border.getStrokeWidth();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float r = radius();
            fill.setColor(isPressed() ? pressedColor : color);
            float iconX = cx;
            float iconY = cy;
            float iconSize;
            if (radiusRatio > 0) {
                r *= radiusRatio;
                canvas.drawCircle(cx, cy, r, fill);
                canvas.drawCircle(cx, cy, r, border);
                iconSize = r * 0.8f;
            } else {
                RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
                canvas.drawArc(oval, startAngle, 90, true, fill);
                canvas.drawArc(oval, startAngle, 90, true, border);
                double middle = Math.toRadians(startAngle + 45);
                iconX += (float) (r * 0.66 * Math.cos(middle));
                iconY += (float) (r * 0.66 * Math.sin(middle));
                iconSize = r * 0.3f;
            }
            if (icon != null) {
                icon.setBounds((int) (iconX - iconSize / 2), (int) (iconY - iconSize / 2), (int) (iconX + iconSize / 2),
                        (int) (iconY + iconSize / 2));
                icon.draw(canvas);
            }
        }

        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && !contains(event.getX(), event.getY())) return false;
            return super.onTouchEvent(event);
        }

        private boolean contains(float x, float y) {
            double dx = x - getWidth() / 2f;
            double dy = y - getHeight() / 2f;
            double distance = Math.hypot(dx, dy);
            if (radiusRatio > 0) return distance <= radius() * radiusRatio;
            double angle = (Math.toDegrees(Math.atan2(dy, dx)) - startAngle + 720) % 360;
            return distance <= radius() && angle < 90;
        }
    }
}
