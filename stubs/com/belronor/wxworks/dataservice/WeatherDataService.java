/*
 * Stand-in for the weather data service: a small HTTP server on loopback that answers the SDK's
 * fetchers from a JSON data file (see stubs/data/weather-sample.json).
 */
package com.belronor.wxworks.dataservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers GET /v1/{current|hourly|dayparts|daily|alerts|headlines|almanac}?lat=&lon=&units=&language=
 * for the data file's location nearest to lat/lon, and GET /v1/video/{id}/clip with a placeholder
 * clip (plain text "duration_ms=n").
 *
 * <p>The data file: {"conditions": {iconCode: [long phrase, 12-char phrase]}, "locations": [...]},
 * each location with name, lat, lon, timeZone (IANA) and, in °F, mph and miles:
 * <ul>
 * <li>hourly: arrays temp, rh, wind, windDir, icon, pop, one entry per hour from today's local
 * midnight (216 cover the next 192 hours, through the coming weekend, at any time of day);</li>
 * <li>dayparts: arrays temp, rh, wind, icon, pop, four parts per local day (0-6, 6-12, 12-18,
 * 18-24) from today's first;</li>
 * <li>daily: arrays hi, lo, wind, icon, pop, one per local day from today; almanac: arrays avgHi,
 * avgLo, one per local day from today;</li>
 * <li>alerts: [{headline, subtitle, details, startHour, endHour}], hours from the current hour;
 * videos: [{id, title, durationMs}].</li>
 * </ul>
 * Times are stamped from this server's clock in the location's zone; entries already past are left
 * out; values are converted to the requested units (e: °F, mph, mi; m: °C, km/h, km; h: °C, mph,
 * km). Current conditions are those of the current hour's entry.
 */
public final class WeatherDataService {
    private static final int HOURLY_HOURS = 192;
    private static final String[] DAYPART_NAMES = {"Overnight", "Morning", "Afternoon", "Evening"};

    private final HttpServer server;
    private final JSONObject data;

    private WeatherDataService(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    public static WeatherDataService start(int port, File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WeatherDataService service = new WeatherDataService(server, data);
        server.createContext("/v1/", service::handle);
        server.start();
        return service;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** args: port (0 = any free port), data file. */
    public static void main(String[] args) throws Exception {
        WeatherDataService service = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Weather data service stand-in on http://127.0.0.1:" + service.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        String body;
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.length == 5 && path[2].equals("video") && path[4].equals("clip")) {
                type = "text/plain";
                body = "duration_ms=" + video(path[3]).getLong("durationMs");
            } else {
                JSONObject location = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
                Answer answer = new Answer(location, query.get("units"), query.get("language"));
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                body = answer.json(path.length == 3 ? path[2] : "", base).toString();
            }
        } catch (NotFound e) {
            status = 404;
            body = "{\"error\": \"not found\"}";
        } catch (Exception e) {
            status = 500;
            body = "{\"error\": " + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private JSONObject video(String id) throws JSONException {
        JSONArray locations = data.getJSONArray("locations");
        for (int i = 0; i < locations.length(); i++) {
            JSONArray videos = locations.getJSONObject(i).getJSONArray("videos");
            for (int j = 0; j < videos.length(); j++) {
                if (videos.getJSONObject(j).getString("id").equals(id)) {
                    return videos.getJSONObject(j);
                }
            }
        }
        throw new NotFound();
    }

    /** The location with the shortest great-circle distance to lat/lon. */
    private JSONObject nearest(double lat, double lon) throws JSONException {
        JSONArray locations = data.getJSONArray("locations");
        JSONObject nearest = null;
        double nearestAngle = Double.MAX_VALUE;
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.getJSONObject(i);
            double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(location.getDouble("lat"));
            double dLon = Math.toRadians(location.getDouble("lon") - lon);
            double angle = Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon)));
            if (angle < nearestAngle) {
                nearest = location;
                nearestAngle = angle;
            }
        }
        return nearest;
    }

    private static class NotFound extends RuntimeException {
    }

    /** One answer: a location's data at this moment, in the requested units and language. */
    private class Answer {
        private final JSONObject location;
        private final String units;
        private final Locale locale;
        private final ZoneId zone;
        private final Instant now = Instant.now();
        private final ZonedDateTime midnight;
        private final int currentHour;

        Answer(JSONObject location, String units, String language) throws JSONException {
            if (!units.matches("[emh]")) {
                throw new IllegalArgumentException("units " + units);
            }
            this.location = location;
            this.units = units;
            locale = Locale.forLanguageTag(language);
            zone = ZoneId.of(location.getString("timeZone"));
            midnight = now.atZone(zone).toLocalDate().atStartOfDay(zone);
            currentHour = (int) Duration.between(midnight.toInstant(), now).toHours();
        }

        JSONObject json(String kind, String base) throws JSONException {
            JSONObject json = new JSONObject().put("timeZone", zone.getId());
            switch (kind) {
                case "current":
                    return current(json);
                case "hourly":
                    return hourly(json);
                case "dayparts":
                    return dayparts(json);
                case "daily":
                    return daily(json);
                case "alerts":
                    return alerts(json);
                case "headlines":
                    return headlines(base);
                case "almanac":
                    return almanac(json);
                default:
                    throw new NotFound();
            }
        }

        private JSONObject current(JSONObject json) throws JSONException {
            JSONObject hourly = location.getJSONObject("hourly");
            int i = currentHour;
            double t = value(hourly, "temp", i), rh = value(hourly, "rh", i), wind = value(hourly, "wind", i);
            int icon = (int) value(hourly, "icon", i);
            json.put("validTimeUtc", now.truncatedTo(ChronoUnit.MINUTES).getEpochSecond())
                    .put("temperature", temperature(t))
                    .put("temperatureFeelsLike", temperature(feelsLike(t, rh, wind)))
                    .put("temperatureDewPoint", temperature(dewPoint(t, rh)))
                    .put("temperatureHeatIndex", temperature(heatIndex(t, rh)))
                    .put("temperatureWindChill", temperature(windChill(t, wind)))
                    .put("visibility", distance(visibility(icon)))
                    .put("iconCode", icon)
                    .put("dayOrNight", dayOrNight(now.atZone(zone)))
                    .put("wxPhraseLong", phrase(icon, 0))
                    .put("windSpeed", speed(wind))
                    .put("windDirection", (int) value(hourly, "windDir", i));
            // the precipitation expected within the next six hours
            for (int k = 0; k < 6; k++) {
                if (value(hourly, "pop", i + k) >= 50) {
                    int next = (int) value(hourly, "icon", i + k);
                    String kindName = precipitationKind(next);
                    String name = Character.toUpperCase(kindName.charAt(0)) + kindName.substring(1);
                    String phrase = k == 0 ? name + " likely this hour"
                            : name + " likely in about " + k + (k == 1 ? " hour" : " hours");
                    json.put("rain", new JSONObject().put("forecast", new JSONObject()
                            .put("terse_phrase", phrase).put("overall_type", overallType(next))));
                    break;
                }
            }
            return json;
        }

        private JSONObject hourly(JSONObject json) throws JSONException {
            JSONObject hourly = location.getJSONObject("hourly");
            String[] keys = {"validTimeUtc", "temperature", "temperatureDewPoint", "temperatureHeatIndex",
                    "temperatureWindChill", "visibility", "iconCode", "dayOrNight", "precipChance", "precipType",
                    "windSpeed"};
            for (String key : keys) {
                json.put(key, new JSONArray());
            }
            int end = Math.min(currentHour + HOURLY_HOURS, hourly.getJSONArray("temp").length());
            for (int i = currentHour; i < end; i++) {
                ZonedDateTime start = midnight.plusHours(i);
                double t = value(hourly, "temp", i), rh = value(hourly, "rh", i), wind = value(hourly, "wind", i);
                int icon = (int) value(hourly, "icon", i), pop = (int) value(hourly, "pop", i);
                Object[] values = {start.toEpochSecond(), temperature(t), temperature(dewPoint(t, rh)),
                        temperature(heatIndex(t, rh)), temperature(windChill(t, wind)), distance(visibility(icon)),
                        icon, dayOrNight(start), pop, pop == 0 ? JSONObject.NULL : precipitationKind(icon),
                        speed(wind)};
                for (int k = 0; k < keys.length; k++) {
                    json.getJSONArray(keys[k]).put(values[k]);
                }
            }
            return json;
        }

        private JSONObject dayparts(JSONObject json) throws JSONException {
            JSONObject parts = location.getJSONObject("dayparts");
            JSONArray forecasts = new JSONArray();
            LocalDate today = midnight.toLocalDate();
            for (int j = currentHour / 6; j < parts.getJSONArray("temp").length(); j++) {
                ZonedDateTime start = today.plusDays(j / 4).atTime(6 * (j % 4), 0).atZone(zone);
                int icon = (int) value(parts, "icon", j);
                forecasts.put(new JSONObject()
                        .put("fcstValid", start.toEpochSecond())
                        .put("dow", start.getDayOfWeek().getDisplayName(TextStyle.FULL, locale))
                        .put("daypartName", DAYPART_NAMES[j % 4])
                        .put("temp", temperature(value(parts, "temp", j)))
                        .put("iconCode", icon)
                        .put("phrase12Char", phrase(icon, 1))
                        .put("phrase22Char", phrase(icon, 0))
                        .put("phrase32Char", phrase(icon, 0))
                        .put("precipType", precipitationKind(icon))
                        .put("pop", (int) value(parts, "pop", j))
                        .put("windSpeed", speed(value(parts, "wind", j))));
            }
            return json.put("forecasts", forecasts);
        }

        private JSONObject daily(JSONObject json) throws JSONException {
            JSONObject daily = location.getJSONObject("daily");
            JSONArray days = new JSONArray(), max = new JSONArray(), min = new JSONArray(), icons = new JSONArray(),
                    pops = new JSONArray(), types = new JSONArray(), winds = new JSONArray();
            for (int d = 0; d < daily.getJSONArray("hi").length(); d++) {
                int icon = (int) value(daily, "icon", d), pop = (int) value(daily, "pop", d);
                days.put(midnight.toLocalDate().plusDays(d).atStartOfDay(zone).toEpochSecond());
                max.put(temperature(value(daily, "hi", d)));
                min.put(temperature(value(daily, "lo", d)));
                icons.put(icon);
                pops.put(pop);
                types.put(pop == 0 ? JSONObject.NULL : precipitationKind(icon));
                winds.put(speed(value(daily, "wind", d)));
            }
            return json.put("validTimeUtc", days).put("temperatureMax", max).put("temperatureMin", min)
                    .put("iconCode", icons).put("precipChance", pops)
                    .put("precipType", types).put("windSpeed", winds);
        }

        private JSONObject alerts(JSONObject json) throws JSONException {
            JSONArray alerts = new JSONArray();
            JSONArray source = location.getJSONArray("alerts");
            long hourStart = midnight.plusHours(currentHour).toEpochSecond();
            for (int i = 0; i < source.length(); i++) {
                JSONObject alert = source.getJSONObject(i);
                long expire = hourStart + alert.getLong("endHour") * 3600;
                if (expire > now.getEpochSecond()) {
                    alerts.put(new JSONObject()
                            .put("headline", alert.getString("headline"))
                            .put("subtitle", alert.getString("subtitle"))
                            .put("details", alert.getString("details"))
                            .put("effectiveTimeUtc", hourStart + alert.getLong("startHour") * 3600)
                            .put("expireTimeUtc", expire));
                }
            }
            return json.put("alerts", alerts);
        }

        private JSONObject headlines(String base) throws JSONException {
            JSONArray headlines = new JSONArray();
            JSONArray videos = location.getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                headlines.put(new JSONObject()
                        .put("id", video.getString("id"))
                        .put("title", video.getString("title"))
                        .put("videoContentUrl", base + "/v1/video/" + video.getString("id") + "/clip")
                        .put("tabletAdsUrl", "")
                        .put("phoneAdsUrl", ""));
            }
            return new JSONObject().put("headlines", headlines);
        }

        private JSONObject almanac(JSONObject json) throws JSONException {
            JSONObject almanac = location.getJSONObject("almanac");
            JSONArray dates = new JSONArray(), max = new JSONArray(), min = new JSONArray();
            for (int d = 0; d < almanac.getJSONArray("avgHi").length(); d++) {
                dates.put(midnight.toLocalDate().plusDays(d).toString());
                max.put(temperature(value(almanac, "avgHi", d)));
                min.put(temperature(value(almanac, "avgLo", d)));
            }
            return json.put("date", dates).put("temperatureAverageMax", max).put("temperatureAverageMin", min);
        }

        private double value(JSONObject columns, String key, int i) throws JSONException {
            return columns.getJSONArray(key).getDouble(i);
        }

        private String phrase(int icon, int length) throws JSONException {
            return data.getJSONObject("conditions").getJSONArray(String.valueOf(icon)).getString(length);
        }

        /** °F to the requested units. */
        private int temperature(double f) {
            return (int) Math.round(units.equals("e") ? f : (f - 32) * 5 / 9);
        }

        /** mph to the requested units. */
        private int speed(double mph) {
            return (int) Math.round(units.equals("m") ? mph * 1.609344 : mph);
        }

        /** Miles to the requested units. */
        private double distance(double miles) {
            return units.equals("e") ? miles : Math.round(miles * 16.09344) / 10.0;
        }

        private String dayOrNight(ZonedDateTime time) {
            return time.getHour() >= 7 && time.getHour() < 19 ? "D" : "N";
        }
    }

    // The weather of a condition code (°F, % and mph).

    private static double feelsLike(double t, double rh, double wind) {
        return t <= 50 ? windChill(t, wind) : t >= 80 ? heatIndex(t, rh) : t;
    }

    /** NWS wind chill; the air temperature where it is not defined. */
    private static double windChill(double t, double wind) {
        if (t > 50 || wind <= 3) {
            return t;
        }
        double v = Math.pow(wind, 0.16);
        return 35.74 + 0.6215 * t - 35.75 * v + 0.4275 * t * v;
    }

    /** NWS heat index (Rothfusz); the air temperature below 80 °F. */
    private static double heatIndex(double t, double rh) {
        if (t < 80) {
            return t;
        }
        return -42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh - 0.00683783 * t * t
                - 0.05481717 * rh * rh + 0.00122874 * t * t * rh + 0.00085282 * t * rh * rh
                - 0.00000199 * t * t * rh * rh;
    }

    /** Magnus formula. */
    private static double dewPoint(double t, double rh) {
        double c = (t - 32) * 5 / 9;
        double gamma = Math.log(rh / 100) + 17.62 * c / (243.12 + c);
        return 243.12 * gamma / (17.62 - gamma) * 9 / 5 + 32;
    }

    private static double visibility(int icon) {
        return icon >= 19 && icon <= 22 ? 0.5 : precipitating(icon) ? 4 : 10;
    }

    private static boolean precipitating(int icon) {
        return icon <= 18 || icon == 35 || (icon >= 37 && icon <= 43) || icon >= 45;
    }

    private static String precipitationKind(int icon) {
        switch (icon) {
            case 13: case 14: case 15: case 16: case 41: case 42: case 43: case 46:
                return "snow";
            case 5: case 6: case 7: case 8: case 10: case 17: case 18: case 35:
                return "mixed";
            default:
                return "rain";
        }
    }

    /** 1 rain, 2 snow, 3 mixed, 4 thunderstorm. */
    private static int overallType(int icon) {
        if (icon <= 4 || icon == 37 || icon == 38 || icon == 47) {
            return 4;
        }
        String kind = precipitationKind(icon);
        return kind.equals("snow") ? 2 : kind.equals("mixed") ? 3 : 1;
    }
}
