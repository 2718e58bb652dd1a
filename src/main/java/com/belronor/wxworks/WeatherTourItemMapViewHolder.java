/*
 * Map page view holder that inflates the shared tour item layout for WeatherTourItem.MAP and shows
 * the item's name() as its title text.
 */
package com.belronor.wxworks;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

class WeatherTourItemMapViewHolder extends WeatherTourItemViewHolder {

    final TextView titleTextView;

    WeatherTourItemMapViewHolder(@NonNull ViewGroup parent) {

        super(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.weather_tour_item,
                                     parent,
                                     false),
              WeatherTourItem.MAP);

        this.titleTextView = this.itemView.findViewById(R.id.weather_tour_item_title);
        this.titleTextView.setText(this.item.name());
    }
}
