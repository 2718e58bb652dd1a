/*
 * View holder with a main and a child progress bar from one layout. onBind sets each bar's
 * progress and gives both the same width, so the two bars always line up in size. onRecycled only
 * logs.
 */
package com.belronor.wxworks;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class WeatherTourItemProgressViewHolder extends RecyclerView.ViewHolder {

    final String tag = WeatherTourItemProgressViewHolder.class.getSimpleName();

    ProgressBar progressBar;
    ProgressBar childProgressBar;

    WeatherTourItemProgressViewHolder(@NonNull ViewGroup parent) {

        super(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.weather_tour_item_progress,
                                     parent,
                                     false));

        this.progressBar = this.itemView.findViewById(R.id.weather_tour_item_progress);
        this.childProgressBar = this.itemView.findViewById(R.id.weather_tour_item_child_progress);
    }

    void onBind(int progress,
                int childProgress,
                int width) {

        ALog.d.tagFmt(this.tag,
                      "onBind :: mainProgress = %d, childProgress = %d, progressBarWidth = %d",
                      progress,
                      childProgress,
                      width);

        this.progressBar.setProgress(progress);
        this.childProgressBar.setProgress(childProgress);

        // Width is applied after the progress values, through the same helper that any later
        // resize uses.
        setProgressBarWidth(width);
    }

    void onRecycled() {

        ALog.d.tagMsg(this.tag,
                      "onRecycled");
    }

    /**
     * Resizes both bars to one width by changing their existing layout params and setting them
     * back, which requests a new layout. Views inflated from XML already carry layout params, so
     * none are created here.
     */
    void setProgressBarWidth(int width) {

        ViewGroup.LayoutParams layoutParams = this.progressBar.getLayoutParams();

        layoutParams.width = width;
        this.progressBar.setLayoutParams(layoutParams);

        layoutParams = this.childProgressBar.getLayoutParams();

        layoutParams.width = width;
        this.childProgressBar.setLayoutParams(layoutParams);
    }
}
