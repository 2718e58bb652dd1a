/*
 * Feeds a RecyclerView from the widget that owns it: the widget supplies the item count and, for
 * each position, the item, its two progress bars, its saved holder state and the weather events
 * that the holder binds. Recycling is passed on to the holder and attachment to the widget.
 */
package com.belronor.wxworks;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link RecyclerView.Adapter} implementation for {@link WxWeatherTourWidget} instances.
 * <p>
 * This class should not be used directly.
 */
class WeatherTourAdapter extends RecyclerView.Adapter<WeatherTourItemHolder> {

    final WxWeatherTourWidget widget;

    WeatherTourAdapter(WxWeatherTourWidget widget) {
        this.widget = widget;
    }

    @NonNull
    @Override
    public WeatherTourItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WeatherTourItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull WeatherTourItemHolder holder, int position) {
        holder.onBind(widget, widget.getWeatherTourItem(position),
                widget.getWeatherTourItemProgressBar(position), widget.getWeatherTourItemChildProgressBar(position),
                widget.getWeatherTourItemHolderState(position),
                widget.getWeatherEvents());
    }

    @Override
    public void onViewRecycled(@NonNull WeatherTourItemHolder holder) {
        // The holder clears its own state before the base class finishes recycling it.
        holder.onRecycled();
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull WeatherTourItemHolder holder) {
        // The widget hears of attachment only after the base class has handled it.
        super.onViewAttachedToWindow(holder);
        widget.onWeatherTourItemViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        return widget.getWeatherTourSize();
    }
}
