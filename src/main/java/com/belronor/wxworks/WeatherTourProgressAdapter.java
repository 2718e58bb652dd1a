/*
 * Feeds the row of progress indicators, one per tour slide, from the widget. The item count is the
 * widget's tour size, and each bound holder receives its slide's main progress, its child progress
 * and the indicator width. While the current slide is showing its child, bound bars are dimmed.
 */
package com.belronor.wxworks;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

class WeatherTourProgressAdapter extends RecyclerView.Adapter<WeatherTourItemProgressViewHolder> {
    final WxWeatherTourWidget widget;

    WeatherTourProgressAdapter(WxWeatherTourWidget widget) {
        this.widget = widget;
    }

    @Override
    public WeatherTourItemProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WeatherTourItemProgressViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(WeatherTourItemProgressViewHolder holder, int position) {
        WeatherTourItemHolder.State weatherTourItemHolderState = widget.getWeatherTourItemHolderState(position);

        // A slide without a child reports 0 child progress.
        holder.onBind(weatherTourItemHolderState.getMainItemState().getProgress(),
                weatherTourItemHolderState.hasChild() ? weatherTourItemHolderState.getChildItemState().getProgress() : 0,
                widget.getWeatherTourItemProgressIndicatorWidth());

        // While the current item shows its child, the progress bars are drawn semi-transparent.
        if (widget.getCurrentWeatherTourItemHolderState().isShowingChild()) {
            holder.progressBar.setAlpha(0.4F);
        }
    }

    @Override
    public void onViewRecycled(WeatherTourItemProgressViewHolder holder) {
        // The holder releases its own resources before the base adapter processes the recycle.
        holder.onRecycled();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return widget.getWeatherTourSize();
    }
}
