/*
 * Reads the weather data service's JSON: the location's time zone, and whole arrays into lists of
 * the same length and order, so the parallel hourly lists stay index-aligned. A missing key or a
 * mistyped value throws JSONException.
 */
package com.belronor.wxworks;

import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reading the weather data service's JSON answers into the models; a JSON null reads as null. */
final class WxJson {

    private WxJson() {
    }

    /** The location's time zone: every answer carries its IANA id as "timeZone". */
    static DateTimeZone zone(JSONObject json) throws JSONException {
        // An id Joda does not know makes forID throw IllegalArgumentException.
        return DateTimeZone.forID(json.getString("timeZone"));
    }

    static String string(JSONObject json, String key) throws JSONException {
        // isNull is true for a missing key as well as for a JSON null, so both give null here.
        return json.isNull(key) ? null : json.getString(key);
    }

    static Integer integer(JSONObject json, String key) throws JSONException {
        // A boxed null lets callers tell an absent value from 0.
        return json.isNull(key) ? null : json.getInt(key);
    }

    static List<Integer> ints(JSONObject json, String key) throws JSONException {
        JSONArray array = json.getJSONArray(key);
        List<Integer> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // A null slot stays as a null element instead of being skipped, so index i keeps
            // matching validTimeUtc at i.
            list.add(array.isNull(i) ? null : array.getInt(i));
        }
        return list;
    }

    static List<Long> longs(JSONObject json, String key) throws JSONException {
        JSONArray array = json.getJSONArray(key);
        List<Long> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // There is no null check here: a null time throws JSONException.
            list.add(array.getLong(i));
        }
        return list;
    }

    static List<Double> doubles(JSONObject json, String key) throws JSONException {
        JSONArray array = json.getJSONArray(key);
        List<Double> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.isNull(i) ? null : array.getDouble(i));
        }
        return list;
    }

    static List<String> strings(JSONObject json, String key) throws JSONException {
        JSONArray array = json.getJSONArray(key);
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.isNull(i) ? null : array.getString(i));
        }
        return list;
    }
}
