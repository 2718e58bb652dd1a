/*
 * Supplies a view's outline as a rounded rectangle shifted by fixed horizontal and vertical
 * offsets. By default the rectangle spans the whole view. Once custom bounds are enabled, the top
 * and bottom come from customTop and customBottom instead. Those setters only store values, so the
 * outline takes them only the next time the platform asks for it. customTop and customBottom start
 * at 0, so enabling custom bounds without setting them gives a rectangle with zero height.
 */
package com.belronor.wxworks;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class WeatherTourHighlightingOutlineProvider extends ViewOutlineProvider {

    private final int              horizontalOffset;
    private final int              verticalOffset;
    private final float            cornerRadius;
    private       boolean          useCustomShadowBounds;
    private       int              customTop;
    private       int              customBottom;

    WeatherTourHighlightingOutlineProvider(int horizontalOffset, int verticalOffset, float cornerRadius) {
        this.cornerRadius = cornerRadius;
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
        this.useCustomShadowBounds = false;
    }

    void setUseCustomShadowBounds(boolean useCustomShadowBounds) {
        this.useCustomShadowBounds = useCustomShadowBounds;
    }

    int getCustomTop() {
        return customTop;
    }

    int getCustomBottom() {
        return customBottom;
    }

    void setCustomTop(int customTop) {
        this.customTop = customTop;
    }

    void setCustomBottom(int customBottom) {
        this.customBottom = customBottom;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The outline is in the view's own coordinates. Custom bounds replace only top and bottom;
        // left and right always follow the view's width.
        Rect rect = useCustomShadowBounds ? getCustomShadowRect(view) : getShadowRect(view);
        // Alpha 1 makes the outline fully opaque, which the platform uses when it draws the
        // shadow.
        outline.setAlpha(1);
        outline.setRoundRect(rect, cornerRadius);
    }

    private Rect getCustomShadowRect(final View view) {
        final int left  = horizontalOffset;
        // Example: customTop=10 and verticalOffset=4 give a top of 14.
        final int top  = customTop + verticalOffset;
        final int right = view.getWidth() + horizontalOffset;
        final int bottom = customBottom + verticalOffset;
        return new Rect(left, top, right, bottom);
    }

    private Rect getShadowRect(final View view) {
        final int left  = horizontalOffset;
        final int top  = verticalOffset;
        final int right = view.getWidth() + horizontalOffset;
        // Example: a 200x80 view with offsets (2, 3) gives Rect(2, 3, 202, 83).
        final int bottom = view.getHeight() + verticalOffset;
        return new Rect(left, top, right, bottom);
    }
}
