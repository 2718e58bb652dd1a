package com.belronor.wxworks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.util.Random;

/**
 * An image that slowly zooms and pans: each transition moves the shown part of the drawable from
 * one rectangle to another (both with the view's aspect ratio) and the next one starts where it
 * ended. Views marked for cutting are left out of the image so the view's background (the blurred
 * image) shows through them.
 */
public class KenBurnsView extends ImageView {

    /** Part of the shown width a page change pans by. */
    private static final float PAGE_PAN_FACTOR = 0.25f;

    /**
     * Eases in and out, so each transition starts and ends at rest and the next one joins without
     * a jolt.
     */
    private static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    private final TransitionGenerator transitionGenerator = new TransitionGenerator();
    private final Matrix drawMatrix = new Matrix();
    private final RectF drawableRect = new RectF();
    private final RectF viewportRect = new RectF();
    /** The part of the drawable shown at the last frame. */
    private final RectF currentRect = new RectF();

    /** Null until a frame is drawn with an image and a size. */
    private Transition transition;
    private long transitionStartMillis;

    private View cutViewsRoot;
    private String cutViewsMarker;

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only MATRIX makes ImageView draw through the matrix set on every frame.
        setScaleType(ScaleType.MATRIX);
    }

    /** Drops the transition; the next frame starts a new one from a random rectangle. */
    public void startNewTransition() {
        transition = null;
        invalidate();
    }

    public TransitionGenerator getTransitionGenerator() {
        return transitionGenerator;
    }

    /** Pans the shown part by dx, dy view pixels; the transition goes on from there. */
    public void shiftViewPosition(float dx, float dy) {
        // Before the first frame there is no rect to pan.
        if (transition == null) {
            return;
        }
        // Drawable pixels per view pixel, e.g. a 600 px wide shown part on a 1200 px view gives
        // 0.5, so a 100 px shift pans 50.
        final float scale = currentRect.width() / getWidth();
        transition.src.offset(dx * scale, dy * scale);
        transition.dst.offset(dx * scale, dy * scale);
        // Both ends are clamped, so every rect in between also stays inside the drawable.
        keepInside(transition.src, drawableRect);
        keepInside(transition.dst, drawableRect);
        invalidate();
    }

    /**
     * Pans toward the next page (to the right) or the previous one within durationMillis; the slow
     * transitions go on from there.
     */
    public void startNextTransition(boolean moveNext, long durationMillis) {
        if (transition == null) {
            return;
        }
        // A copy of what is shown now, so the pan starts without a jump; currentRect itself
        // changes every frame.
        final RectF dst = new RectF(currentRect);
        // e.g. an 800 px wide shown part pans by 200 px.
        dst.offset((moveNext ? 1 : -1) * currentRect.width() * PAGE_PAN_FACTOR, 0);
        keepInside(dst, drawableRect);
        // When this pan ends, updateMatrix starts a slow transition from its dst.
        startTransition(new Transition(new RectF(currentRect), dst, durationMillis), SystemClock.uptimeMillis());
        invalidate();
    }

    /** Stops the transition and lets the image go; the next image starts a new transition. */
    public void release() {
        transition = null;
        // With no drawable, onDraw stops scheduling frames.
        setImageDrawable(null);
    }

    /** Leaves out of the image the views under root whose tag equals marker. */
    public void setCutViewRegions(View root, String marker) {
        cutViewsRoot = root;
        cutViewsMarker = marker;
        invalidate();
    }

    public void clearCutViewRegions() {
        cutViewsRoot = null;
        cutViewsMarker = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangles have the old aspect ratio.
        transition = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        // getIntrinsicWidth is -1 for drawables without a size, such as colors; then no matrix is
        // set and no next frame is asked for.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && getWidth() > 0) {
            updateMatrix(drawable);
            // Asks for the next frame, so the animation runs for as long as the view is drawn.
            postInvalidateOnAnimation();
        }
        // The clip must be set before super.onDraw to keep the image out of the cut areas, and
        // restored so later drawing is not clipped.
        canvas.save();
        if (cutViewsRoot != null) {
            // Both sides use screen positions, so marked views can sit anywhere under root.
            clipOut(canvas, cutViewsRoot, Extensions.getScreenX(this), Extensions.getScreenY(this));
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    private void updateMatrix(Drawable drawable) {
        final long now = SystemClock.uptimeMillis();
        drawableRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        viewportRect.set(0, 0, getWidth(), getHeight());
        // Null after startNewTransition, release or a size change: both ends are random.
        if (transition == null) {
            startTransition(transitionGenerator.generateNextTransition(drawableRect, viewportRect, null), now);
        } else if (now - transitionStartMillis >= transition.duration) {
            startTransition(transitionGenerator.generateNextTransition(drawableRect, viewportRect, transition.dst), now);
        }
        // transition is non-null from here on.
        transition.rectAt(now - transitionStartMillis, currentRect);

        // Fits the part's width to the view; the height follows since the rect has the view's
        // aspect ratio. E.g. 600 px shown on a 1200 px view gives scale 2.
        final float scale = getWidth() / currentRect.width();
        drawMatrix.setScale(scale, scale);
        // Applied after the scale, so the offset is in view pixels and the part's top-left lands
        // at 0,0.
        drawMatrix.postTranslate(-currentRect.left * scale, -currentRect.top * scale);
        setImageMatrix(drawMatrix);
    }

    private void startTransition(Transition transition, long startMillis) {
        this.transition = transition;
        transitionStartMillis = startMillis;
    }

    /** Clips out the shown views marked for cutting, in this view's coordinates (at x, y on screen). */
    private void clipOut(Canvas canvas, View view, int x, int y) {
        // Called on the marker, since a view's tag may be null; a marked view's children are not
        // searched.
        if (cutViewsMarker.equals(view.getTag())) {
            // A marked view that is hidden, or has a hidden ancestor, keeps the image under it.
            if (view.isShown()) {
                final Rect rect = Extensions.getRectOnScreen(view);
                rect.offset(-x, -y);
                // Each DIFFERENCE removes one more rect from the clip, so all marked views are
                // left out.
                canvas.clipRect(rect, Region.Op.DIFFERENCE);
            }
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clipOut(canvas, group.getChildAt(i), x, y);
            }
        }
    }

    /** Moves rect (never larger than bounds) back inside bounds. */
    private static void keepInside(RectF rect, RectF bounds) {
        // First pushes right or down past the left or top edge, then left or up past the right or
        // bottom; e.g. left -20 moves the rect 20 right.
        rect.offset(Math.max(0, bounds.left - rect.left), Math.max(0, bounds.top - rect.top));
        rect.offset(Math.min(0, bounds.right - rect.right), Math.min(0, bounds.bottom - rect.bottom));
    }

    /** Makes the slow transitions: random rectangles of the drawable with the viewport's aspect ratio. */
    public static class TransitionGenerator {
        private static final long DURATION_MILLIS = 10000;
        /** The smallest rectangle's size relative to the largest that fits the drawable. */
        private static final float MIN_RECT_FACTOR = 0.75f;

        private final Random random = new Random();

        /** A transition from `from` (a random rectangle when null) to a random rectangle. */
        Transition generateNextTransition(RectF drawableBounds, RectF viewport, @Nullable RectF from) {
            final RectF src = from != null ? new RectF(from) : randomRect(drawableBounds, viewport);
            return new Transition(src, randomRect(drawableBounds, viewport), DURATION_MILLIS);
        }

        private RectF randomRect(RectF drawableBounds, RectF viewport) {
            final float aspectRatio = viewport.width() / viewport.height();
            // The widest rect that fits both the drawable's width and, through the ratio, its
            // height; e.g. 1000x800 in a 2:1 viewport gives min(1000, 1600) = 1000.
            final float maxWidth = Math.min(drawableBounds.width(), drawableBounds.height() * aspectRatio);
            // Between 75% and 100% of that width.
            final float width = maxWidth * (MIN_RECT_FACTOR + random.nextFloat() * (1 - MIN_RECT_FACTOR));
            final float height = width / aspectRatio;
            // A random position that keeps the whole rect inside the bounds.
            final float left = drawableBounds.left + random.nextFloat() * (drawableBounds.width() - width);
            final float top = drawableBounds.top + random.nextFloat() * (drawableBounds.height() - height);
            return new RectF(left, top, left + width, top + height);
        }
    }

    /** A move of the shown part of the drawable from src to dst. */
    static class Transition {
        final RectF src;
        final RectF dst;
        final long duration;

        Transition(RectF src, RectF dst, long duration) {
            this.src = src;
            this.dst = dst;
            this.duration = duration;
        }

        /** Sets out to the rectangle shown elapsedMillis after the start. */
        void rectAt(long elapsedMillis, RectF out) {
            // Clamped to 1, so past the duration the rect rests at dst until the next frame swaps
            // the transition.
            final float t = INTERPOLATOR.getInterpolation(Math.min(1f, elapsedMillis / (float) duration));
            out.set(src.left + t * (dst.left - src.left),
                    src.top + t * (dst.top - src.top),
                    src.right + t * (dst.right - src.right),
                    src.bottom + t * (dst.bottom - src.bottom));
        }
    }
}
