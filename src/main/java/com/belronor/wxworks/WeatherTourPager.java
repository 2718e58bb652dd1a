/*
 * Acts as the tour's pager, a RecyclerView whose touch listener can take over gesture
 * interception. When a listener is set, its return value decides for each event whether the pager
 * intercepts it, in place of RecyclerView's own scroll detection.
 */
package com.belronor.wxworks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WeatherTourPager extends RecyclerView {

    private View.OnTouchListener onTouchListener;

    public WeatherTourPager(Context context) {
        super(context);
    }

    public WeatherTourPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherTourPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With no listener, interception falls back to RecyclerView's normal behaviour.
        if (onTouchListener == null) {
            return super.onInterceptTouchEvent(e);
        } else {
            return onTouchListener.onTouch(this, e);
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // The listener is kept locally for onInterceptTouchEvent, and passing it to super still
        // registers it for ordinary touch events.
        this.onTouchListener = listener;
        super.setOnTouchListener(listener);
    }
}
