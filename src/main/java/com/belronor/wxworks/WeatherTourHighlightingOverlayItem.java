/*
 * Builds one overlay entry from an inflated layout that has a background holder, a content holder
 * and a divider. The background holder gets two full-size layers. The lower layer is a gradient
 * running from bottom to top, from colorStart to colorEnd. The upper layer is a solid "popped out"
 * layer that starts fully transparent in colorStart, so it shows only when its alpha is raised.
 * The caller's content view fills the content holder. The item also records its position and size
 * as a RectF. release() empties both holders, which detaches the content from this item. Equality
 * and hashing use the root view, the two holders, the colors and the geometry. The content view
 * and the background layers take no part in them.
 */
package com.belronor.wxworks;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Objects;

class WeatherTourHighlightingOverlayItem {
    private final View        view;
    private final FrameLayout backgroundHolder;
    private final FrameLayout contentHolder;
    private final View        highlightedBackground;
    private final View        poppedOutBackground;
    private final View        content;
    private final View        dividerView;
    private final int         colorStart;
    private final int         colorEnd;
    private final float       x;
    private final float       y;
    private final int         width;
    private final int         height;
    private final RectF       bounds;

    WeatherTourHighlightingOverlayItem(final Context context, final View content, final int colorStart,
                                       final int colorEnd, float x, float y, int width, int height) {
        // Inflating with a null root discards the layout's root LayoutParams, and the view is not
        // attached anywhere. The caller must add getView() to a parent.
        this.view = LayoutInflater.from(context).inflate(R.layout.weather_tour_highlighting_overlay_item, null);
        this.backgroundHolder = view.findViewById(R.id.weather_tour_item_highlighting_overlay_item_background_holder);
        this.contentHolder = view.findViewById(R.id.weather_tour_item_highlighting_overlay_item_content_holder);
        this.dividerView = view.findViewById(R.id.weather_tour_item_highlighting_overlay_item_divider);
        this.colorStart = colorStart;
        this.colorEnd = colorEnd;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        this.bounds = new RectF(x, y, x + width, y + height);

        // With BOTTOM_TOP, colorStart is drawn at the bottom edge and colorEnd at the top edge.
        final GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{colorStart, colorEnd});
        // Square corners.
        gradient.setCornerRadius(0f);

        this.highlightedBackground = new View(context);
        this.highlightedBackground.setBackground(gradient);

        this.poppedOutBackground = new View(context);
        // Starts invisible, so only the gradient shows until a caller raises this layer's alpha.
        this.poppedOutBackground.setAlpha(0f);
        setPoppedOutBackgroundColor(colorStart);

        // Populate the background holder
        backgroundHolder.addView(highlightedBackground, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so the FrameLayout draws it on top of the gradient layer.
        backgroundHolder.addView(poppedOutBackground, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.content = content;
        // Populate the content holder
        this.contentHolder.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    View getView() {
        return view;
    }

    FrameLayout getBackgroundHolder() {
        return backgroundHolder;
    }

    FrameLayout getContentHolder() {
        return contentHolder;
    }

    View getHighlightedBackground() {
        return highlightedBackground;
    }

    View getPoppedOutBackground() {
        return poppedOutBackground;
    }

    View getDividerView() {
        return dividerView;
    }

    View getContent() {
        return content;
    }

    float getX() {
        return x;
    }

    float getY() {
        return y;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    RectF getBounds() {
        return bounds;
    }

    int getColorStart() {
        return colorStart;
    }

    int getColorEnd() {
        return colorEnd;
    }

    /**
     * Replaces the drawable with a new solid color and leaves the layer's current alpha unchanged.
     */
    void setPoppedOutBackgroundColor(final int color) {
        poppedOutBackground.setBackground(new ColorDrawable(color));
    }

    /**
     * Detaches both background layers and the content. The content can then be added to another
     * parent, but this item no longer shows anything.
     */
    void release() {
        backgroundHolder.removeAllViews();
        contentHolder.removeAllViews();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final WeatherTourHighlightingOverlayItem that = (WeatherTourHighlightingOverlayItem) o;
        // Floats are compared with ==, so NaN coordinates never compare equal. Content and
        // background views are ignored here.
        return colorStart == that.colorStart &&
                colorEnd == that.colorEnd &&
                x == that.x &&
                y == that.y &&
                width == that.width &&
                height == that.height &&
                Objects.equals(view, that.view) &&
                Objects.equals(backgroundHolder, that.backgroundHolder) &&
                Objects.equals(contentHolder, that.contentHolder);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal items get equal hash codes.
        return Objects.hash(view, backgroundHolder, contentHolder,
                colorStart, colorEnd, x, y, width, height);
    }

    @Override
    public String toString() {
        return "WeatherTourHighlightingOverlayItem{" +
                "view=" + view +
                ", backgroundHolder=" + backgroundHolder +
                ", contentHolder=" + contentHolder +
                ", colorStart=" + colorStart +
                ", colorEnd=" + colorEnd +
                ", x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
