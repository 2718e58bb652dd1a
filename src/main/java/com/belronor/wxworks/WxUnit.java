package com.belronor.wxworks;

/**
 * Measurement units of the weather data: Imperial (°F, mph, in), Metric (°C, km/h, mm) and Hybrid
 * (°C, mph, mm). The id is the units parameter of the weather data service.
 */
public enum WxUnit {
    Imperial("e"),
    Metric("m"),
    Hybrid("h");

    public final String id;

    WxUnit(String id) {
        this.id = id;
    }

    /**
     * The inverse of id, e.g. "m" gives Metric. An unknown id throws.
     */
    public static WxUnit fromId(String id) {
        for (WxUnit unit : values()) {
            if (unit.id.equals(id)) {
                return unit;
            }
        }
        throw new IllegalArgumentException("Unknown units id: " + id);
    }
}
