package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.C;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.9's DefaultTimeBar (not served in that version): a plain bar with the
 * played part filled. The player view sets the position and length; dragging on the bar scrubs.
 */
public class DefaultTimeBar extends View implements TimeBar {
    /**
     * Touches are handled even when the view is disabled and anywhere on it, unlike ExoPlayer's
     * DefaultTimeBar, which ignores them when disabled and starts a scrub only inside its bar.
     */
    private static final int TRACK_COLOR = 0x66FFFFFF;

    private final List<OnScrubListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint();
    private long position;
    private long duration = C.TIME_UNSET;
    private boolean scrubbing;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnScrubListener listener) {
        listeners.remove(listener);
    }

    /** The played position in ms; ignored while the user scrubs. */
    public void setPosition(long position) {
        if (!scrubbing) {
            this.position = position;
            invalidate();
        }
    }

    /** The length in ms, or {@link C#TIME_UNSET}. */
    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0) {
            return false;
        }
        position = Math.max(0, Math.min(duration, (long) (event.getX() / getWidth() * duration)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                for (OnScrubListener listener : listeners) {
                    listener.onScrubStart(this, position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (OnScrubListener listener : listeners) {
                    listener.onScrubMove(this, position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrubbing = false;
                for (OnScrubListener listener : listeners) {
                    listener.onScrubStop(this, position, event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float played = duration > 0 ? getWidth() * (float) position / duration : 0;
        paint.setColor(TRACK_COLOR);
        canvas.drawRect(played, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, played, getHeight(), paint);
    }
}
