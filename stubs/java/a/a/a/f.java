/*
 * An overlay built by a_2 adds itself to the activity's content view when a() is called and skips
 * a second add while it still has a parent. On each layout and draw it finds the focused view in
 * window coordinates, cuts that shape out of an even-odd dim fill and puts the title under the
 * shape, or above it when there is no room below. A tap anywhere removes the overlay and, when e
 * showed it, asks that e for the next one.
 */
package a.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

// Stand-in for the tutorial overlay of the library that ShowcaseHelper calls under the names
// a.a.a (not served by any registry here). f is one overlay, built with f.a_2: it covers the
// activity's content with a dim colour, leaves the focused view clear inside an outlined shape,
// shows its title next to that view and goes away on a tap. No animations.
public class f extends FrameLayout {

    /** Builds an overlay; each setter returns the builder. */
    public static class a_2 {

        private final Activity activity;
        private View focusView;
        private g shape = g.CIRCLE;
        private int borderColor;
        private int borderWidth;
        private int backgroundColor;
        private int cornerRadius;
        private double circleRadiusFactor = 0.5;
        private boolean touchFocusedView;
        private String title;
        private int titleStyle;
        private int titleGravity = Gravity.CENTER_HORIZONTAL;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        /** The view to leave clear and to put the title by. */
        public a_2 a(View focusView) {
            this.focusView = focusView;
            return this;
        }

        /** The shape cut around the focused view. */
        public a_2 a(g shape) {
            this.shape = shape;
            return this;
        }

        /** The colour of the outline around the focused view. */
        public a_2 a(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        /** Whether a tap on the focused view also reaches that view (it always closes the overlay). */
        public a_2 a(boolean touchFocusedView) {
            this.touchFocusedView = touchFocusedView;
            return this;
        }

        /** The title text. */
        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        /** The corner radius of a ROUNDED_RECTANGLE, in pixels. */
        public a_2 d(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /** The text appearance style of the title and its Gravity within the overlay's width. */
        public a_2 a(int titleStyle, int titleGravity) {
            this.titleStyle = titleStyle;
            this.titleGravity = titleGravity;
            return this;
        }

        /** The width of the outline, in pixels. */
        public a_2 b(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        /** The dim colour over the rest of the activity. */
        public a_2 c(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /** The radius of a CIRCLE as a share of the focused view's diagonal (0.5 meets its corners). */
        public a_2 a(double circleRadiusFactor) {
            this.circleRadiusFactor = circleRadiusFactor;
            return this;
        }

        /** Builds the overlay; f.a() shows it. */
        public f a() {
            return new f(this);
        }
    }

    private final Activity activity;
    private final View focusView;
    private final g shape;
    private final int cornerRadius;
    private final double circleRadiusFactor;
    private final boolean touchFocusedView;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView titleView;
    /** The queue that showed this overlay, told when it goes so that it can show the next one. */
    e queue;

    private f(a_2 builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        shape = builder.shape;
        cornerRadius = builder.cornerRadius;
        circleRadiusFactor = builder.circleRadiusFactor;
        touchFocusedView = builder.touchFocusedView;
        backgroundPaint.setColor(builder.backgroundColor);
        borderPaint.setColor(builder.borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(builder.borderWidth);
        setWillNotDraw(false);

        titleView = new TextView(builder.activity);
        if (builder.titleStyle != 0) {
            titleView.setTextAppearance(builder.activity, builder.titleStyle);
        }
        titleView.setGravity(builder.titleGravity);
        titleView.setText(builder.title);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Shows the overlay over the activity's content. */
    public void a() {
        if (getParent() != null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        ViewGroup content = (ViewGroup) decor.findViewById(android.R.id.content);
        if (content == null) {
            content = (ViewGroup) decor;
        }
        content.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        if (queue != null) {
            queue.showNext();
        }
    }

    /** The focused view's bounds in this overlay's coordinates, or null while it is not shown. */
    private RectF focusBounds() {
        if (focusView == null || !focusView.isShown() || focusView.getWidth() == 0) {
            return null;
        }
        int[] focusAt = new int[2];
        int[] overlayAt = new int[2];
        focusView.getLocationInWindow(focusAt);
        getLocationInWindow(overlayAt);
        float left = focusAt[0] - overlayAt[0];
        float top = focusAt[1] - overlayAt[1];
        return new RectF(left, top, left + focusView.getWidth(), top + focusView.getHeight());
    }

    private Path focusOutline(RectF bounds) {
        Path outline = new Path();
        if (shape == g.ROUNDED_RECTANGLE) {
            outline.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        } else {
            float radius = (float) (circleRadiusFactor * Math.hypot(bounds.width(), bounds.height()));
            outline.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
        }
        return outline;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The title goes below the focused view, or above it when there is no room below.
        RectF bounds = focusBounds();
        int height = bottom - top;
        int titleHeight = titleView.getMeasuredHeight();
        int titleTop = (height - titleHeight) / 2;
        if (bounds != null) {
            RectF around = new RectF();
            focusOutline(bounds).computeBounds(around, true);
            titleTop = (int) around.bottom + borderPaintWidth();
            if (titleTop + titleHeight > height) {
                titleTop = Math.max(0, (int) around.top - borderPaintWidth() - titleHeight);
            }
        }
        titleView.layout(0, titleTop, right - left, titleTop + titleHeight);
    }

    private int borderPaintWidth() {
        return (int) Math.ceil(borderPaint.getStrokeWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = focusBounds();
        Path dim = new Path();
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        Path outline = bounds == null ? null : focusOutline(bounds);
        if (outline != null) {
            // Even-odd filling leaves the focused shape out of the dim colour.
            dim.setFillType(Path.FillType.EVEN_ODD);
            dim.addPath(outline);
        }
        canvas.drawPath(dim, backgroundPaint);
        if (outline != null && borderPaint.getStrokeWidth() > 0) {
            canvas.drawPath(outline, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchFocusedView && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            RectF bounds = focusBounds();
            if (bounds != null && bounds.contains(event.getX(), event.getY())) {
                // The tap goes on to the focused view under the overlay, which closes.
                post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
