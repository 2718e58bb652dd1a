/*
 * Holds one analytics event: a type and string attributes, with constructors that fill the
 * attributes for a named event or for a watched video.
 */
package com.belronor.wxworks;

import java.util.HashMap;
import java.util.Map;

/** An event for analytics: its type and its attributes. */
public class AnalyticEvent {
    public enum EventType {
        WidgetCreated,
        WeatherTour,
        VideoViewed
    }

    public final EventType type;
    public final Map<String, String> attributes;

    public AnalyticEvent(EventType type, Map<String, String> attributes) {
        this.type = type;
        // The caller's map is stored as given, so later changes to it show in this event.
        this.attributes = attributes;
    }

    public AnalyticEvent(EventType type, String name) {
        this(type, new HashMap<>());
        attributes.put("Name", name);
    }

    public AnalyticEvent(EventType type, String title, String uniqueId, float percentWatched) {
        this(type, new HashMap<>());
        attributes.put("Title", title);
        attributes.put("UniqueId", uniqueId);
        // The float is written with String.valueOf, e.g. 50f becomes "50.0".
        attributes.put("PercentWatched", String.valueOf(percentWatched));
    }

    @Override
    public String toString() {
        return type + " " + attributes;
    }
}
