/*
 * Turns the last data of each fetcher into tour weather events by running one table of threshold
 * rules over samples. generateEvents picks the current, hourly, day-part, daily and almanac data
 * out of the fetchers and copies each time span's values into a Sample, together with the almanac
 * normals of its local date. It then hands the samples to the rules, and runs and strongestPerDay
 * fold each rule's hits into events built by event. Texts is built once per call: it converts
 * values to °F, mph and miles for the thresholds and formats titles and texts in the tour's
 * language. Sources are handled in the order current, hourly, day parts, daily, and the day-part
 * step relies on the hourly end found before it.
 */
package com.belronor.wxworks;

import android.content.Context;
import android.content.res.Resources;

import com.belronor.wxworks.WxWeatherEvent.EventSpec;
import com.belronor.wxworks.WxWeatherEvent.WxWeatherEventCategory;
import com.belronor.wxworks.WxWeatherEvent.WxWeatherEventPeriod;
import com.belronor.wxworks.WxWeatherEvent.WxWeatherEvents;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.belronor.wxworks.WxWeatherEvent.WxWeatherEventCategory.*;

/**
 * The weather events of a tour: a table of rules, each reading one value of the fetched data and
 * firing where it passes a threshold (compared in °F, mph and miles whatever the data's units).
 * <ul>
 * <li>current conditions give NOW events;</li>
 * <li>each hourly slot is checked, and a rule's hits on consecutive slots make one event: HOUR for
 * a single slot, HOUR_RANGE for more; rules on the day's extremes keep, per local day, only their
 * strongest hour (HOUR_PER_DAY), and some also mark the whole day (HOURLY_DAY);</li>
 * <li>day parts after the end of the hourly forecast give HOUR_RANGE events, consecutive parts one;</li>
 * <li>daily days give DAILY_DAY events, consecutive days one DAY_RANGE event.</li>
 * </ul>
 * Event intervals are those of the data (current hour, hourly slot, day part, local day), the ones
 * the pages give their fields. Temperatures are also compared with the almanac's normals.
 */
final class WeatherRules {
    private static final String TAG = WeatherRules.class.getSimpleName();

    /**
     * Thresholds are in °F, mph and miles (a percent for precipitation) whatever the data's units;
     * the Texts conversions bring each value into these units before it is compared.
     */
    static final int PRECIPITATION_LIKELY_PERCENT = 50;
    static final float WIND_CHILL_MAX_F = 20;
    static final float HEAT_INDEX_MIN_F = 95;
    static final float DEW_POINT_MUGGY_F = 65;
    static final float VISIBILITY_LOW_MILES = 1;
    static final float WIND_STRONG_MPH = 20;
    static final float FREEZING_F = 32;
    static final float NORMAL_DEPARTURE_F = 10;
    static final float DAY_TO_DAY_CHANGE_F = 15;
    static final float HOURS_CHANGE_F = 10;
    /**
     * Counted in samples: the hourly step compares slot i with slot i - 3, so the first three
     * slots have no change.
     */
    static final int HOURS_CHANGE_SPAN = 3;
    /** Temperatures in this range are pleasant: a rule ending in one has a good impact. */
    static final float COMFORT_MIN_F = 60;
    static final float COMFORT_MAX_F = 85;

    /**
     * Impacts of a hit, copied to its events: +1 good, -1 bad; comfort picks between them for the
     * temperature rules.
     */
    private static final float GOOD = 1;
    private static final float BAD = -1;
    private static final double KM_PER_MILE = 1.609344;
    /**
     * Icon codes the sunny rule fires on: the first set gives the sunny text, the second the clear
     * text.
     */
    private static final int[] SUNNY_ICONS = {32, 34, 36};
    private static final int[] CLEAR_ICONS = {31, 33};

    /** How a rule's hits on hourly slots become events. */
    private enum Hourly { RUNS, RUNS_AND_DAY, PEAK_PER_DAY }

    /** Checks one sample: the hit when the rule fires, else null. */
    private interface Check {
        /**
         * Returns null when the sample lacks a value the rule reads, since Sample fields are null
         * wherever a source has no value.
         */
        Hit check(Sample s, Texts t);
    }

    /**
     * One row of the rule table; condition only goes into the event's spec text, and the id starts
     * the event key.
     */
    private static final class Rule {
        final String id;
        final WxWeatherEventCategory category;
        final int priority;
        /**
         * Only read for hourly samples; day parts and daily days send every rule through runs.
         */
        final Hourly hourly;
        final String condition;
        final Check check;

        Rule(String id, WxWeatherEventCategory category, int priority, Hourly hourly, String condition, Check check) {
            this.id = id;
            this.category = category;
            this.priority = priority;
            this.hourly = hourly;
            this.condition = condition;
            this.check = check;
        }
    }

    /**
     * Checked in this order for each source, so within a source events are added rule by rule in
     * table order. A rule fires only on sources that fill the fields it reads: day parts have no
     * wind chill, heat index, dew point, visibility or icon, and daily days have no temp, so
     * freezing never fires on a daily day.
     */
    private static final Rule[] RULES = {
            new Rule("precipitation_likely", PRECIPITATION, 90, Hourly.RUNS, "chance >= " + PRECIPITATION_LIKELY_PERCENT + "%",
                     (s, t) -> s.pop == null || s.pop < PRECIPITATION_LIKELY_PERCENT ? null
                             : new Hit(s, s.pop, BAD, t.get(R.string.weather_rules_precipitation_likely,
                                       t.precipitation(s.precipType), t.get(R.string.weather_tour_precipitation_percent, s.pop)))),
            new Rule("precipitation_soon", PRECIPITATION, 90, Hourly.RUNS, "precipitation in the short-term forecast",
                     (s, t) -> s.precipSoon == null ? null
                             : new Hit(s, 0, BAD, t.get(R.string.weather_rules_precipitation_soon, t.precipitation(s.precipSoon)))),
            new Rule("wind_chill", WIND_CHILL, 80, Hourly.RUNS_AND_DAY, "wind chill <= " + WIND_CHILL_MAX_F + "°F, below the temperature",
                     (s, t) -> s.windChill == null || s.temp == null || s.windChill >= s.temp || t.f(s.windChill) > WIND_CHILL_MAX_F ? null
                             : new Hit(s, WIND_CHILL_MAX_F - t.f(s.windChill), BAD, t.get(R.string.weather_rules_wind_chill, t.temp(s.windChill)))),
            new Rule("heat_index", HEAT_INDEX, 80, Hourly.RUNS_AND_DAY, "heat index >= " + HEAT_INDEX_MIN_F + "°F, above the temperature",
                     (s, t) -> s.heatIndex == null || s.temp == null || s.heatIndex <= s.temp || t.f(s.heatIndex) < HEAT_INDEX_MIN_F ? null
                             : new Hit(s, t.f(s.heatIndex) - HEAT_INDEX_MIN_F, BAD, t.get(R.string.weather_rules_heat_index, t.temp(s.heatIndex)))),
            new Rule("temperature_change_day", TEMPERATURE_DELTA, 70, Hourly.RUNS, "high changes >= " + DAY_TO_DAY_CHANGE_F + "°F from the day before",
                     (s, t) -> s.dayChange == null || Math.abs(t.df(s.dayChange)) < DAY_TO_DAY_CHANGE_F ? null
                             : new Hit(s, Math.abs(t.df(s.dayChange)), t.comfort(s.high), t.get(s.dayChange > 0
                                       ? R.string.weather_rules_warmer_than_day_before : R.string.weather_rules_colder_than_day_before,
                                       t.temp(Math.abs(s.dayChange))))),
            new Rule("temperature_change_hours", TEMPERATURE_DELTA, 70, Hourly.RUNS, "temperature changes >= " + HOURS_CHANGE_F + "°F in " + HOURS_CHANGE_SPAN + " hours",
                     (s, t) -> s.hoursChange == null || Math.abs(t.df(s.hoursChange)) < HOURS_CHANGE_F ? null
                             : new Hit(s, Math.abs(t.df(s.hoursChange)), t.comfort(s.temp), t.get(s.hoursChange > 0
                                       ? R.string.weather_rules_rising : R.string.weather_rules_falling,
                                       t.temp(Math.abs(s.hoursChange)), HOURS_CHANGE_SPAN))),
            new Rule("wind", WIND, 60, Hourly.RUNS, "wind >= " + WIND_STRONG_MPH + " mph",
                     (s, t) -> s.wind == null || t.mph(s.wind) < WIND_STRONG_MPH ? null
                             : new Hit(s, t.mph(s.wind) - WIND_STRONG_MPH, BAD, t.get(R.string.weather_rules_wind, s.wind, t.speedUnit()))),
            new Rule("visibility", VISIBILITY, 60, Hourly.RUNS_AND_DAY, "visibility <= " + VISIBILITY_LOW_MILES + " mi",
                     (s, t) -> s.visibility == null || t.miles(s.visibility) > VISIBILITY_LOW_MILES ? null
                             : new Hit(s, (float) (VISIBILITY_LOW_MILES - t.miles(s.visibility)), BAD, t.get(t.units == WxUnit.Imperial
                                       ? R.string.weather_rules_visibility_mi : R.string.weather_rules_visibility_km, s.visibility))),
            new Rule("above_normal", TEMPERATURE_HIGHER, 50, Hourly.PEAK_PER_DAY, "high >= normal high + " + NORMAL_DEPARTURE_F + "°F",
                     (s, t) -> s.high == null || s.normalHigh == null || t.df(s.high - s.normalHigh) < NORMAL_DEPARTURE_F ? null
                             : new Hit(s, t.df(s.high - s.normalHigh), t.comfort(s.high), t.get(R.string.weather_rules_above_normal,
                                       t.temp(s.high), t.temp(s.high - s.normalHigh)))),
            new Rule("below_normal", TEMPERATURE_LOWER, 50, Hourly.PEAK_PER_DAY, "low <= normal low - " + NORMAL_DEPARTURE_F + "°F",
                     (s, t) -> s.low == null || s.normalLow == null || t.df(s.normalLow - s.low) < NORMAL_DEPARTURE_F ? null
                             : new Hit(s, t.df(s.normalLow - s.low), t.comfort(s.low), t.get(R.string.weather_rules_below_normal,
                                       t.temp(s.low), t.temp(s.normalLow - s.low)))),
            new Rule("dew_point", DEW_POINT, 40, Hourly.RUNS_AND_DAY, "dew point >= " + DEW_POINT_MUGGY_F + "°F",
                     (s, t) -> s.dewPoint == null || t.f(s.dewPoint) < DEW_POINT_MUGGY_F ? null
                             : new Hit(s, t.f(s.dewPoint) - DEW_POINT_MUGGY_F, BAD, t.get(R.string.weather_rules_dew_point, t.temp(s.dewPoint)))),
            new Rule("freezing", TEMPERATURE, 30, Hourly.RUNS, "temperature <= " + FREEZING_F + "°F",
                     (s, t) -> s.temp == null || t.f(s.temp) > FREEZING_F ? null
                             : new Hit(s, FREEZING_F - t.f(s.temp), BAD, t.get(R.string.weather_rules_freezing, t.temp(s.temp)))),
            new Rule("sunny", SKY_CONDITION, 10, Hourly.RUNS, "sunny or clear icon",
                     (s, t) -> s.iconCode == null ? null : contains(SUNNY_ICONS, s.iconCode)
                             ? new Hit(s, 0, GOOD, t.get(R.string.weather_rules_sunny))
                             : contains(CLEAR_ICONS, s.iconCode) ? new Hit(s, 0, GOOD, t.get(R.string.weather_rules_clear)) : null),
    };

    private WeatherRules() {
    }

    /**
     * Returns the events of all sources in one list: current first, then hourly, day parts and
     * daily. A source with no fetched data is skipped, and location is only logged.
     */
    static WxWeatherEvents generateEvents(Context context, WxLocation location, WxLanguage language, WxUnit units,
                                          List<BaseWxFetcher> fetchers) {
        WxCurrentConditions current = null;
        WxHourlyForecast hourly = null;
        WxDayPartsForecast dayParts = null;
        WxDailyForecast daily = null;
        WxAlmanacDaily almanac = null;
        // When two fetchers hold data of the same type, the later one wins, since each check
        // overwrites its variable.
        for (BaseWxFetcher fetcher : fetchers) {
            Object data = fetcher.getLastFetchedData();
            if (data instanceof WxCurrentConditions) current = (WxCurrentConditions) data;
            if (data instanceof WxHourlyForecast) hourly = (WxHourlyForecast) data;
            if (data instanceof WxDayPartsForecast) dayParts = (WxDayPartsForecast) data;
            if (data instanceof WxDailyForecast) daily = (WxDailyForecast) data;
            if (data instanceof WxAlmanacDaily) almanac = (WxAlmanacDaily) data;
        }
        // Built once and handed to every check, so all texts use the same language resources and
        // units.
        Texts t = new Texts(language.getResources(context), language, units);
        Map<LocalDate, Integer[]> normals = normals(almanac);
        WxWeatherEvents events = new WxWeatherEvents(16);

        if (current != null) {
            Sample s = new Sample(current.getTimeInterval(), t.get(R.string.weather_rules_now));
            // The current temperature also fills high and low, so above_normal and below_normal
            // compare it with today's normals.
            s.temp = s.high = s.low = current.temperature;
            s.windChill = current.temperatureWindChill;
            s.heatIndex = current.temperatureHeatIndex;
            s.dewPoint = current.temperatureDewPoint;
            s.wind = current.windSpeed;
            s.visibility = current.visibility;
            // precipSoon is set only here, so precipitation_soon only gives NOW events; current
            // data sets no chance, so precipitation_likely does not fire on it.
            if (current.rain != null && current.rain.forecast != null) {
                s.precipSoon = precipType(current.rain.forecast.overall_type);
            }
            s.normals(normals);
            for (Rule rule : RULES) {
                Hit hit = rule.check.check(s, t);
                if (hit != null) {
                    // Each rule is checked once on the current sample, so it gives at most one NOW
                    // event, counted as one sample.
                    events.add(event(rule, WxWeatherEventPeriod.NOW, s.interval, s.title, hit, current, 1));
                }
            }
        }

        // End of the last hourly slot, read by the day-part step to skip the parts the hourly
        // forecast covers; it stays null without hourly data.
        DateTime hourlyEnd = null;
        if (hourly != null) {
            List<Sample> samples = new ArrayList<>();
            for (int i = 0; i < hourly.validTimeUtc.size(); i++) {
                // validTimeUtc is in epoch seconds; each slot is taken as the hour from its start,
                // in the location's zone.
                DateTime start = new DateTime(hourly.validTimeUtc.get(i) * 1000L, hourly.timeZone);
                Sample s = new Sample(new Interval(start, start.plusHours(1)), t.dayHour.print(start));
                // A slot's temperature also fills high and low, so the normal rules compare each
                // hour with its date's normals.
                s.temp = s.high = s.low = hourly.temperature.get(i);
                s.windChill = hourly.temperatureWindChill.get(i);
                s.heatIndex = hourly.temperatureHeatIndex.get(i);
                s.dewPoint = hourly.temperatureDewPoint.get(i);
                s.wind = hourly.windSpeed.get(i);
                s.visibility = hourly.visibility.get(i);
                s.pop = hourly.precipChance.get(i);
                s.precipType = hourly.precipType.get(i);
                s.iconCode = hourly.iconCode.get(i);
                // With Imperial units, slot 5 at 70 against slot 2 at 58 gives +12, which passes
                // 10 °F and reads as rising; the first three slots get no change.
                Integer before = i < HOURS_CHANGE_SPAN ? null : hourly.temperature.get(i - HOURS_CHANGE_SPAN);
                s.hoursChange = s.temp == null || before == null ? null : s.temp - before;
                s.normals(normals);
                samples.add(s);
                hourlyEnd = s.interval.getEnd();
            }
            for (Rule rule : RULES) {
                // The normal rules make no runs here: only one HOUR_PER_DAY event per local day,
                // at that day's strongest hour.
                if (rule.hourly == Hourly.PEAK_PER_DAY) {
                    for (Hit hit : strongestPerDay(rule, samples, t).values()) {
                        events.add(event(rule, WxWeatherEventPeriod.HOUR_PER_DAY, hit.sample.interval, hit.sample.title, hit, hourly, 1));
                    }
                    continue;
                }
                runs(rule, samples, t, hourly, WxWeatherEventPeriod.HOUR, WxWeatherEventPeriod.HOUR_RANGE, events);
                // These rules give their runs plus one HOURLY_DAY event per local day, spanning
                // the whole day and carrying the text and impact of that day's strongest hit.
                if (rule.hourly == Hourly.RUNS_AND_DAY) {
                    for (Map.Entry<LocalDate, Hit> day : strongestPerDay(rule, samples, t).entrySet()) {
                        // The whole local day in the location's zone, from its start of day to the
                        // next.
                        Interval interval = day.getKey().toInterval(hourly.timeZone);
                        events.add(event(rule, WxWeatherEventPeriod.HOURLY_DAY, interval, t.day.print(interval.getStart()),
                                         day.getValue(), hourly, 1));
                    }
                }
            }
        }

        if (dayParts != null) {
            List<Sample> samples = new ArrayList<>();
            for (WxDayPartsForecast.WxDayPartForecast part : dayParts.forecasts) {
                Sample s = new Sample(part.getTimeInterval(), t.get(R.string.weather_rules_day_part, part.dow, part.daypartName));
                // A part ending exactly at the hourly end is skipped too, while a part that runs
                // past it is kept, overlap included.
                if (hourlyEnd != null && !s.interval.getEnd().isAfter(hourlyEnd)) {
                    continue; // the hourly forecast covers this part more finely
                }
                s.temp = s.high = s.low = part.temp;
                s.wind = part.windSpeed;
                s.pop = part.pop;
                s.precipType = part.precipType;
                s.normals(normals);
                samples.add(s);
            }
            for (Rule rule : RULES) {
                // Both periods are HOUR_RANGE, so a lone part also gives an HOUR_RANGE event, and
                // a range title ends with the last part's title rather than an hour. Every rule
                // goes through runs here, the normal rules included.
                runs(rule, samples, t, dayParts, WxWeatherEventPeriod.HOUR_RANGE, WxWeatherEventPeriod.HOUR_RANGE, events);
            }
        }

        if (daily != null) {
            List<Sample> samples = new ArrayList<>();
            for (int i = 0; i < daily.validTimeUtc.size(); i++) {
                // Each day is the local date of its validTimeUtc seconds in the location's zone,
                // and its interval is the whole day.
                LocalDate day = new LocalDate(daily.validTimeUtc.get(i) * 1000L, daily.timeZone);
                Interval interval = day.toInterval(daily.timeZone);
                Sample s = new Sample(interval, t.day.print(interval.getStart()));
                s.high = daily.temperatureMax.get(i);
                s.low = daily.temperatureMin.get(i);
                s.wind = daily.windSpeed.get(i);
                s.pop = daily.precipChance.get(i);
                s.precipType = daily.precipType.get(i);
                s.iconCode = daily.iconCode.get(i);
                // Change from the previous day's high: e.g. 80 after 62 gives +18, past 15 °F, so
                // a warmer day with a good impact, since 80 °F is in the comfort range; the first
                // day has none.
                Integer before = i == 0 ? null : daily.temperatureMax.get(i - 1);
                s.dayChange = s.high == null || before == null ? null : s.high - before;
                s.normals(normals);
                samples.add(s);
            }
            for (Rule rule : RULES) {
                runs(rule, samples, t, daily, WxWeatherEventPeriod.DAILY_DAY, WxWeatherEventPeriod.DAY_RANGE, events);
            }
        }

        ALog.d.tagFmt(TAG, "generateEvents :: location = %s, units = %s, events = %s", location, units, events);
        return events;
    }

    /** One event per run of hits on consecutive samples: the single period for one, the range period for more. */
    private static void runs(Rule rule, List<Sample> samples, Texts t, Object data, WxWeatherEventPeriod single,
                             WxWeatherEventPeriod range, List<WxWeatherEvent> events) {
        // Hits of the current run of consecutive samples.
        List<Hit> run = new ArrayList<>();
        // Goes one step past the end with a null hit, so that a run reaching the last sample is
        // still turned into an event.
        for (int i = 0; i <= samples.size(); i++) {
            Hit hit = i < samples.size() ? rule.check.check(samples.get(i), t) : null;
            if (hit != null) {
                run.add(hit);
            } else if (!run.isEmpty()) {
                // The run's event takes the text and impact of its strongest hit; on a tie the
                // earliest hit is kept.
                Hit strongest = strongest(run);
                Sample first = run.get(0).sample;
                Sample last = run.get(run.size() - 1).sample;
                // E.g. hits on the 3 PM, 4 PM and 5 PM slots make one range from 3 PM to 6 PM, the
                // end of the last slot, with sampleCount 3; any sample without a hit ends the run.
                events.add(run.size() == 1
                        ? event(rule, single, first.interval, first.title, strongest, data, 1)
                        : event(rule, range, new Interval(first.interval.getStart(), last.interval.getEnd()),
                                t.get(R.string.weather_rules_time_range, first.title, single == WxWeatherEventPeriod.HOUR
                                        ? t.hourEnd(first.interval.getStart(), last.interval.getEnd()) : last.title),
                                strongest, data, run.size()));
                // Emptied after the event is built, so the next hit opens a new run.
                run.clear();
            }
        }
    }

    /** The strongest hit of the rule on each local day of the samples, by day. */
    private static Map<LocalDate, Hit> strongestPerDay(Rule rule, List<Sample> samples, Texts t) {
        // Insertion order keeps the days in sample order.
        Map<LocalDate, Hit> days = new LinkedHashMap<>();
        for (Sample s : samples) {
            Hit hit = rule.check.check(s, t);
            // The start's date in the sample's zone, so a slot starting at 11 PM belongs to that
            // day.
            LocalDate day = s.interval.getStart().toLocalDate();
            // A later hit replaces the kept one only when strictly stronger, so ties keep the
            // earliest hour.
            if (hit != null && (!days.containsKey(day) || hit.strength > days.get(day).strength)) {
                days.put(day, hit);
            }
        }
        return days;
    }

    private static Hit strongest(List<Hit> hits) {
        // runs only calls this on a non-empty run, so index 0 exists.
        Hit strongest = hits.get(0);
        for (Hit hit : hits) {
            if (hit.strength > strongest.strength) strongest = hit;
        }
        return strongest;
    }

    private static WxWeatherEvent event(Rule rule, WxWeatherEventPeriod period, Interval interval, String title, Hit hit,
                                        Object data, int sampleCount) {
        // The data's simple class name goes into the spec to name the event's source.
        String dataClassName = data.getClass().getSimpleName();
        // The key joins the rule id, the period and the interval start; the spec pairs the rule
        // with its condition and the strongest sample with the run's length.
        return new WxWeatherEvent(period, rule.category, interval, hit.impact, rule.priority,
                                  rule.id + "/" + period + "/" + interval.getStart(), title, hit.text,
                                  new EventSpec(dataClassName, rule.id + " (" + rule.condition + ")",
                                                "strongest of " + sampleCount + ": " + hit.sample));
    }

    /** The almanac's normal high and low by local date. */
    private static Map<LocalDate, Integer[]> normals(WxAlmanacDaily almanac) {
        Map<LocalDate, Integer[]> normals = new HashMap<>();
        // Without almanac data the map stays empty, no sample gets normals and the normal rules
        // never fire.
        if (almanac != null) {
            for (int i = 0; i < almanac.date.size(); i++) {
                // Dates are parsed as ISO local dates, and a repeated date keeps its last values;
                // index 0 holds the normal high and index 1 the normal low, as Sample.normals
                // reads them.
                normals.put(LocalDate.parse(almanac.date.get(i)),
                            new Integer[]{almanac.temperatureAverageMax.get(i), almanac.temperatureAverageMin.get(i)});
            }
        }
        return normals;
    }

    /** The precipitation type of the short-term forecast's overall type (1 rain, 2 snow, 3 mixed, 4 thunderstorm). */
    private static String precipType(int overallType) {
        switch (overallType) {
            case 1: return "rain";
            case 2: return "snow";
            case 3: return "mixed";
            case 4: return "thunderstorm";
            // Any other type gives null, which leaves precipSoon unset and precipitation_soon
            // silent.
            default: return null;
        }
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) return true;
        }
        return false;
    }

    /** What a rule reads over one time span, in the data's units; null where the data has no value. */
    private static final class Sample {
        final Interval interval;
        final String title;
        /**
         * Boxed so that null can mean no value; each check tests the fields it reads before they
         * are unboxed.
         */
        Integer temp, high, low, windChill, heatIndex, dewPoint, wind, pop, iconCode, hoursChange, dayChange;
        Integer normalHigh, normalLow;
        Double visibility;
        String precipType, precipSoon;

        Sample(Interval interval, String title) {
            this.interval = interval;
            this.title = title;
        }

        void normals(Map<LocalDate, Integer[]> normals) {
            // Looked up by the start's local date; a date without normals leaves both fields null.
            Integer[] normal = normals.get(interval.getStart().toLocalDate());
            if (normal != null) {
                normalHigh = normal[0];
                normalLow = normal[1];
            }
        }

        @Override
        public String toString() {
            // Goes into each event's spec after "strongest of N:"; change shows the hourly change
            // if there is one, else the daily one.
            return title + " " + interval + " temp=" + temp + " high=" + high + " low=" + low
                    + " normal=" + normalHigh + "/" + normalLow + " windChill=" + windChill + " heatIndex=" + heatIndex
                    + " dewPoint=" + dewPoint + " wind=" + wind + " visibility=" + visibility + " pop=" + pop
                    + " precipType=" + precipType + " precipSoon=" + precipSoon + " icon=" + iconCode
                    + " change=" + (hoursChange != null ? hoursChange : dayChange);
        }
    }

    /** A rule firing on a sample: how far past its threshold (to pick the strongest), impact and text. */
    private static final class Hit {
        final Sample sample;
        /**
         * How far past the threshold the value is, in the rule's unit (°F, mph or miles); it is
         * the chance in percent for likely precipitation and 0 for the soon and sky rules.
         * Strengths are only compared within one rule.
         */
        final float strength;
        final float impact;
        final String text;

        Hit(Sample sample, float strength, float impact, String text) {
            this.sample = sample;
            this.strength = strength;
            this.impact = impact;
            this.text = text;
        }
    }

    /** Units and texts in the tour's language. */
    private static final class Texts {
        final Resources resources;
        final WxUnit units;
        final DateTimeFormatter hour;
        final DateTimeFormatter dayHour;
        final DateTimeFormatter day;

        Texts(Resources resources, WxLanguage language, WxUnit units) {
            this.resources = resources;
            this.units = units;
            hour = DateTimeFormat.forPattern("h a").withLocale(language.locale());
            dayHour = DateTimeFormat.forPattern("EEE h a").withLocale(language.locale());
            day = DateTimeFormat.forPattern("EEEE").withLocale(language.locale());
        }

        /**
         * Formats the string resource with args, from the language's resources.
         */
        String get(int id, Object... args) {
            return resources.getString(id, args);
        }

        /** The end of an hour range: its hour, with its day when that is not the start's. */
        String hourEnd(DateTime start, DateTime end) {
            // E.g. a run from 9 PM through the 11 PM slot ends at midnight of the next date, so
            // the end is printed with its day.
            return (start.toLocalDate().equals(end.toLocalDate()) ? hour : dayHour).print(end);
        }

        String temp(int temperature) {
            return FormatUtils.formatTemperature(temperature, units);
        }

        /** °F of a temperature in the data's units. */
        float f(int temperature) {
            // Only Imperial values count as °F; any other units are converted from Celsius, e.g.
            // -5 gives 23 °F, 9 below freezing.
            return units == WxUnit.Imperial ? temperature : (float) Utils.celsiusToFahrenheit(temperature);
        }

        /** °F of a temperature difference in the data's units. */
        float df(int difference) {
            // Differences only scale, with no offset: a 6 °C change is 10.8 °F and passes the 10
            // °F hours threshold.
            return units == WxUnit.Imperial ? difference : difference * 1.8f;
        }

        float mph(int speed) {
            // Only Metric speeds are converted from km/h; e.g. 35 km/h is about 21.7 mph, which
            // gives the wind rule a strength of 1.7.
            return units == WxUnit.Metric ? (float) Utils.kphToMph(speed) : speed;
        }

        double miles(double distance) {
            // E.g. 1.5 km is about 0.93 mi, within the 1 mi low-visibility threshold.
            return units == WxUnit.Imperial ? distance : distance / KM_PER_MILE;
        }

        String speedUnit() {
            // Matches the raw speed the wind text shows, which is the data's own value, not mph.
            return get(units == WxUnit.Metric ? R.string.wxworks_windspeed_kmh : R.string.wxworks_windspeed_mph);
        }

        /** +1 when the temperature is pleasant, else -1. */
        float comfort(int temperature) {
            // Inclusive at both ends: 60 °F and 85 °F are both pleasant.
            return f(temperature) >= COMFORT_MIN_F && f(temperature) <= COMFORT_MAX_F ? GOOD : BAD;
        }

        String precipitation(String precipType) {
            if ("snow".equalsIgnoreCase(precipType)) return get(R.string.weather_rules_precip_snow);
            if ("mixed".equalsIgnoreCase(precipType)) return get(R.string.weather_rules_precip_mixed);
            if ("thunderstorm".equalsIgnoreCase(precipType)) return get(R.string.weather_rules_precip_thunderstorm);
            // Null, rain and any unknown type all read as rain.
            return get(R.string.weather_rules_precip_rain);
        }
    }
}
