/*
 * Describes one rectangular screen area with a text description, an attached view, a Joda time
 * interval and a provider of animations that center content. The bounds rectangle is built once in
 * the constructor from x, y, width and height. The center, edge and tap-test methods all read that
 * rectangle. The adjacency checks compare one field's bottom edge with another field's top edge,
 * within a small tolerance. The shorter constructor fills in a provider that never animates.
 */
package com.belronor.wxworks;

import android.animation.Animator;
import android.graphics.RectF;
import android.util.Pair;
import android.view.View;

import java.util.Collections;
import java.util.List;

import org.joda.time.Interval;

class WeatherTourHighlightableField {

    /**
     * Tolerance for edges that nearly touch. Example: a field at y=0 with height=100 and another
     * at y=102 give |102 - 100| = 2, and 2 <= 3 counts as adjoined.
     */
    private static final float ADJOINED_FIELD_THRESHOLD = 3f;

    /**
     * Given the bounds of a content view and the view itself, returns two lists of animators as a
     * pair.
     */
    interface ContentCenteringAnimationProvider {
        Pair<List<Animator>, List<Animator>> getContentCenteringAnimation(final RectF contentViewBounds,
            final View contentView);
    }

    static final ContentCenteringAnimationProvider NONE_CONTENT_CENTERING_ANIMATION_PROVIDER = new ContentCenteringAnimationProvider() {

        // One shared pair is returned on every call, so nothing is allocated per call.
        // Collections.emptyList() is immutable, so callers cannot add animators to it.
        final Pair<List<Animator>, List<Animator>> noAnimationPair = new Pair<>(Collections.emptyList(), Collections.emptyList());

        @Override
        public Pair<List<Animator>, List<Animator>> getContentCenteringAnimation(final RectF contentViewBounds,
                                                                                 final View contentView) {
            return noAnimationPair;
        }
    };

    private final String description;
    private final float x;
    private final float y;
    private final int width;
    private final int height;
    private final View view;
    private final ContentCenteringAnimationProvider contentCenteringAnimationProvider;
    private       Interval                         timeInterval;
    /**
     * Derived once from the final x, y, width and height, so it always matches them.
     */
    private final RectF                            bounds;

    /**
     * Falls back to NONE_CONTENT_CENTERING_ANIMATION_PROVIDER, which yields two empty animator
     * lists.
     */
    WeatherTourHighlightableField(String description, float x, float y, int width, int height, View view, Interval timeInterval) {
        this(description, x, y, width, height, view, timeInterval, NONE_CONTENT_CENTERING_ANIMATION_PROVIDER);
    }

    WeatherTourHighlightableField(String description, float x, float y, int width, int height, View view, Interval timeInterval, ContentCenteringAnimationProvider contentCenteringAnimationProvider) {
        this.description = description;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.view = view;
        this.timeInterval = timeInterval;
        this.contentCenteringAnimationProvider = contentCenteringAnimationProvider;

        // Example: x=10, y=20, width=100, height=50 gives RectF(10, 20, 110, 70).
        bounds = new RectF(x, y, x + width, y + height);
    }

    View getView() {
        return view;
    }

    float getX() {
        return x;
    }

    float getY() {
        return y;
    }

    float getCenterX() {
        return bounds.centerX();
    }

    float getCenterY() {
        return bounds.centerY();
    }

    float getLeft() {
        return bounds.left;
    }

    float getTop() {
        return bounds.top;
    }

    float getRight() {
        return bounds.right;
    }

    float getBottom() {
        return bounds.bottom;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    Interval getTimeInterval() {
        return timeInterval;
    }

    String getDescription() {
        return description;
    }

    /**
     * RectF.contains counts the left and top edges as inside and the right and bottom edges as
     * outside, and it returns false for an empty rectangle.
     */
    boolean isTapped(int tapX, int tapY) {
        return bounds.contains(tapX, tapY);
    }

    ContentCenteringAnimationProvider getContentCenteringAnimationProvider() {
        return contentCenteringAnimationProvider;
    }

    /**
     * True when the other field's top is within the threshold of this field's bottom, which places
     * the other field directly below this one. Example: y=0, height=100, other.y=98 gives |98 -
     * 100| = 2, so the result is true.
     */
    boolean isAdjoinedAbove(final WeatherTourHighlightableField other) {
        return Math.abs(other.getY() - (y + height)) <= ADJOINED_FIELD_THRESHOLD;
    }

    /**
     * Mirror of isAdjoinedAbove. This field's top must be within the threshold of the other
     * field's bottom, so the other field sits directly above this one.
     */
    boolean isAdjoinedBelow(final WeatherTourHighlightableField other) {
        return Math.abs(y - (other.getY() + other.getHeight())) <= ADJOINED_FIELD_THRESHOLD;
    }

    @Override
    public String toString() {
        return "WeatherTourHighlightableField{" +
                "description='" + description + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                ", view=" + view +
                ", timeInterval=" + timeInterval +
                ", bounds=" + bounds +
                '}';
    }
}
