package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart (not served): a view that draws the lines of its data
 * sets. The values are scaled into the content area (the view less the offsets, in dp), with a
 * tenth of the value range free above and below; zoom scales the content area about a point.
 * Each line is drawn straight or as a cubic bezier, filled below with the fill drawable, with a
 * circle and the formatted value label at each point. No axes, legend, description, grid or gestures.
 */
public class LineChart extends View {
    private static final float VALUE_SPACE = 0.1f;
    private static final int HOLE_COLOR = Color.WHITE;
    private static final float VALUE_TEXT_SIZE_DP = 9f;

    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final ComponentBase xAxis = new ComponentBase();
    private final ComponentBase axisLeft = new ComponentBase();
    private final ComponentBase axisRight = new ComponentBase();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler(this);
    /** Zoom, in content-area pixels from its top left. */
    private final Matrix zoomMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float minOffset = 15f;
    private float extraTopOffset;
    private float extraBottomOffset;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(VALUE_TEXT_SIZE_DP));
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public ComponentBase getXAxis() {
        return xAxis;
    }

    public ComponentBase getAxisLeft() {
        return axisLeft;
    }

    public ComponentBase getAxisRight() {
        return axisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /** The stand-in takes no gestures: touch, drag, scale and pinch settings change nothing. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** The stand-in draws no grid background. */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setData(LineData data) {
        this.data = data;
    }

    /** Scales the content by the factors about the point (x, y), in pixels from the content area's top left. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // Factors below 1 shrink the content here, and nothing limits the scale; MPAndroidChart
        // keeps the scale at 1 or more.
        zoomMatrix.postScale(scaleX, scaleY, x, y);
        invalidate();
    }

    /** The least offset (dp) of the content area from each edge of the view. */
    public void setMinOffset(float minOffset) {
        this.minOffset = minOffset;
    }

    public void setExtraTopOffset(float offset) {
        extraTopOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data this draws nothing, unlike MPAndroidChart, which shows its no-data text.
        if (data == null) {
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        if (xMin > xMax) {
            return;
        }
        if (yMin == yMax) {
            yMin -= 1;
            yMax += 1;
        }
        final float space = (yMax - yMin) * VALUE_SPACE;
        yMin -= space;
        yMax += space;

        final float left = dp(minOffset);
        final float top = Math.max(dp(minOffset), dp(extraTopOffset));
        final float right = getWidth() - dp(minOffset);
        final float bottom = getHeight() - Math.max(dp(minOffset), dp(extraBottomOffset));
        // Values -> content-area pixels (y grows downwards) -> zoom -> view pixels.
        final Matrix matrix = new Matrix();
        matrix.setTranslate(-xMin, -yMax);
        matrix.postScale((right - left) / (xMax > xMin ? xMax - xMin : 1), -(bottom - top) / (yMax - yMin));
        matrix.postConcat(zoomMatrix);
        matrix.postTranslate(left, top);

        for (LineDataSet set : data.getDataSets()) {
            final List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            final Path line = linePath(set);
            final Drawable fillDrawable = set.getFillDrawable();
            if (set.isDrawFilledEnabled() && fillDrawable != null) {
                final Path fill = new Path(line);
                fill.lineTo(entries.get(entries.size() - 1).getX(), yMin);
                fill.lineTo(entries.get(0).getX(), yMin);
                fill.close();
                fill.transform(matrix);
                canvas.save();
                canvas.clipPath(fill);
                fillDrawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                fillDrawable.draw(canvas);
                canvas.restore();
            }

            line.transform(matrix);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);

            paint.setStyle(Paint.Style.FILL);
            final float radius = dp(set.getCircleRadius());
            final int[] circleColors = set.getCircleColors();
            final ValueFormatter formatter = data.getValueFormatter();
            final float[] point = new float[2];
            for (int i = 0; i < entries.size(); i++) {
                point[0] = entries.get(i).getX();
                point[1] = entries.get(i).getY();
                matrix.mapPoints(point);
                paint.setColor(circleColors[i % circleColors.length]);
                canvas.drawCircle(point[0], point[1], radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(HOLE_COLOR);
                    canvas.drawCircle(point[0], point[1], radius / 2, paint);
                }
                // A label is drawn at every point here; MPAndroidChart stops drawing them once the
                // visible entries reach its maximum visible count.
                if (formatter != null) {
                    paint.setColor(set.getColor());
                    canvas.drawText(formatter.getFormattedValue(entries.get(i).getY()), point[0], point[1] - radius - dp(2), paint);
                }
            }
        }
    }

    /** The line through the entries in value coordinates. */
    private static Path linePath(LineDataSet set) {
        final List<Entry> entries = set.getEntries();
        final float intensity = set.getCubicIntensity();
        final Path path = new Path();
        path.moveTo(entries.get(0).getX(), entries.get(0).getY());
        for (int i = 1; i < entries.size(); i++) {
            final Entry previous = entries.get(i - 1);
            final Entry current = entries.get(i);
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // The tangent at a point is parallel to the line between its neighbours, scaled by
                // the intensity; the ends use themselves as the missing neighbour.
                final Entry beforePrevious = entries.get(Math.max(i - 2, 0));
                final Entry next = entries.get(Math.min(i + 1, entries.size() - 1));
                path.cubicTo(previous.getX() + (current.getX() - beforePrevious.getX()) * intensity,
                        previous.getY() + (current.getY() - beforePrevious.getY()) * intensity,
                        current.getX() - (next.getX() - previous.getX()) * intensity,
                        current.getY() - (next.getY() - previous.getY()) * intensity,
                        current.getX(), current.getY());
            } else {
                path.lineTo(current.getX(), current.getY());
            }
        }
        return path;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
