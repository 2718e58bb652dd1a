/*
 * Runs the fetchers against WeatherDataService on a free loopback port and checks what they
 * report, and on which thread. Before every fetch, WxWorks is pointed at the server under test
 * through setBaseUrl. The fetch helper registers a listener, starts the fetch, and then drives
 * Robolectric's paused main looper by hand until a report arrives. It then waits a little longer
 * so that a duplicate report would be caught. Each test gets its own service, started in
 * startService and stopped in stopService. The failure tests add short-lived HttpServers that
 * refuse connections, return non-JSON or answer slowly.
 */
package com.belronor.wxworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.belronor.wxworks.dataservice.WeatherDataService;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The fetchers ask the weather data service (its stand-in on loopback) and report once on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class WxFetchersTest {
    /**
     * The service answers with whichever of its data file's locations is nearest these
     * coordinates.
     */
    private static final WxLocation ATLANTA = new WxLocation(33.75, -84.39, "Atlanta, GA");
    private static final WxLocation LONDON = new WxLocation(51.5, -0.12, "London");

    private WeatherDataService service;
    private String baseUrl;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl is built from the port actually
        // bound.
        service = WeatherDataService.start(0, new File("stubs/data/weather-sample.json"));
        baseUrl = "http://127.0.0.1:" + service.getPort();
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void aFailedFetchIsReportedOnceWithItsError() throws Exception {
        int closedPort;
        // Opening and closing a ServerSocket yields a port that is most likely unbound afterwards,
        // so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // This server answers 200 with a body that is not JSON, so the failure comes from parsing
        // rather than from HTTP.
        HttpServer garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        garbage.createContext("/", exchange -> {
            byte[] body = "<html>not json".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbage.start();
        try {
            // There are three failure kinds: a refused connection, a path the service does not
            // serve, and an unparsable 200 body.
            for (String url : Arrays.asList("http://127.0.0.1:" + closedPort, baseUrl + "/missing",
                    "http://127.0.0.1:" + garbage.getAddress().getPort())) {
                List<Object[]> reports = fetch(new WxCurrentFetcher().setUnit(WxUnit.Imperial).setLocation(ATLANTA), url);
                // Each case must give exactly one report, with null data and a non-null error. The
                // url is passed as the assertion message so that a failure names its case.
                assertEquals(url, 1, reports.size());
                assertNull(reports.get(0)[0]);
                assertNotNull(url, reports.get(0)[1]);
            }
        } finally {
            garbage.stop(0);
        }
    }

    /** A tour fetch that fails before the last one succeeds still reaches the tour as an error. */
    @Test
    public void aTourFetchThatFailsBeforeTheLastSucceedsIsReported() throws Exception {
        // The almanac fails at once; the daily forecast and alerts come from the service later.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path except /almanac waits 500 ms and is then relayed to the real service. The
        // almanac gets an empty body, which becomes a 500 response.
        slow.createContext("/", exchange -> {
            byte[] body = new byte[0];
            if (!exchange.getRequestURI().getPath().endsWith("/almanac")) {
                try {
                    // The delay makes the almanac's failure land well before the other requests
                    // finish.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // getRequestURI keeps the query, so the service sees the same lat, lon, units and
                // language.
                try (InputStream in = new URL(baseUrl + exchange.getRequestURI()).openStream()) {
                    body = in.readAllBytes();
                }
            }
            // A length of -1 tells HttpServer that no body follows, so the write of the empty
            // array afterwards sends nothing.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        try {
            // WxWorks is pointed at the slow server, so the tour's requests go through the delay.
            WxWorks.initialize(RuntimeEnvironment.getApplication()).setBaseUrl("http://127.0.0.1:" + slow.getAddress().getPort());
            WeatherTourDataFetcher dataFetcher = new WeatherTourDataFetcher();
            dataFetcher.initialize(Arrays.asList(WeatherTourItem.SEVEN_DAY), ATLANTA, WxLanguage.ENGLISH, WxUnit.Imperial);
            List<Throwable> errors = new ArrayList<>();
            // Every completion is collected. assertNotNull later rules out a completion that
            // carries no error.
            dataFetcher.addOnFetchCompletedListener(errors::add);
            dataFetcher.fetchData();
            // Each round, idleFor moves the main looper's clock 100 ms ahead so delayed posts also
            // run, and the real sleep lets the HTTP threads progress. The loop ends at the first
            // report or after 10 s of wall time.
            long deadline = System.currentTimeMillis() + 10000;
            while (errors.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            // Exactly one completion is expected, and it carries an error even though the later
            // fetches succeed.
            assertEquals(1, errors.size());
            assertNotNull(errors.get(0));
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void hourlyForecastIsParsedForTheLocationInTheRequestedUnits() throws Exception {
        // The same location is fetched once in Imperial and once in Metric, so the two answers can
        // be compared slot by slot.
        WxHourlyFetcher imperialFetcher = new WxHourlyFetcher();
        imperialFetcher.setUnit(WxUnit.Imperial).setLanguage(WxLanguage.ENGLISH).setLocation(LONDON);
        List<Object[]> reports = fetch(imperialFetcher, baseUrl);
        WxHourlyForecast imperial = (WxHourlyForecast) reports.get(0)[0];
        // The reported data is the same object the fetcher keeps as its last fetched data.
        assertSame(imperial, imperialFetcher.getLastFetchedData());
        WxHourlyForecast metric = (WxHourlyForecast) fetch(
                new WxHourlyFetcher().setUnit(WxUnit.Metric).setLocation(LONDON), baseUrl).get(0)[0];

        assertEquals("Europe/London", imperial.timeZone.getID());
        DateTime currentHour = new DateTime(DateTimeZone.forID("Europe/London")).hourOfDay().roundFloorCopy();
        // The first slot is expected at the current local hour, floored, in epoch seconds.
        assertEquals(currentHour.getMillis() / 1000, (long) imperial.validTimeUtc.get(0));
        // The expected count matches the service's HOURLY_HOURS window from the current hour.
        assertEquals(192, imperial.temperature.size());
        for (int i = 0; i < imperial.temperature.size(); i++) {
            assertEquals(imperial.validTimeUtc.get(i), metric.validTimeUtc.get(i));
            // Both answers are rounded to whole degrees, so converting the rounded °F back can
            // miss the rounded °C by up to 5/9 ≈ 0.56, hence the 0.6 tolerance. For example, 72.4
            // °F gives 72 → 22.22, while the service rounds 22.44 to 22.
            assertEquals((imperial.temperature.get(i) - 32) * 5 / 9.0, metric.temperature.get(i), 0.6);
            assertEquals(imperial.windSpeed.get(i) * 1.609, metric.windSpeed.get(i), 1);
        }
        // For any positive speed the km/h figure is the larger one, so this shows the Metric
        // request was honoured.
        assertTrue(metric.windSpeed.get(0) > imperial.windSpeed.get(0));
    }

    @Test
    public void almanacAndHeadlinesAreFetchedAndRestored() throws Exception {
        WxAlmanacDaily almanac = (WxAlmanacDaily) fetch(new WxAlmanacDailyFetcher().setUnit(WxUnit.Imperial)
                .setLanguage(WxLanguage.ENGLISH).setLocation(ATLANTA), baseUrl).get(0)[0];
        // Almanac dates are local date strings, starting with today in the location's zone.
        assertEquals(new DateTime(DateTimeZone.forID("America/New_York")).toLocalDate().toString(), almanac.date.get(0));
        // The average highs stay in whole °F because the request is Imperial.
        assertEquals(Arrays.asList(66, 66, 67, 67, 67, 68, 68, 68), almanac.temperatureAverageMax);

        WxHeadlinesFetcher headlinesFetcher = new WxHeadlinesFetcher();
        headlinesFetcher.setLocation(ATLANTA);
        fetch(headlinesFetcher, baseUrl);
        // The ids are expected in the service's order, so the returned set must keep insertion
        // order.
        assertEquals(Arrays.asList("atl-front", "atl-wind", "atl-weekend"), ids(headlinesFetcher.getLastFetchedData()));
        WxVideoHeadlineImpl first = (WxVideoHeadlineImpl) ((Set<?>) headlinesFetcher.getLastFetchedData()).iterator().next();
        // The clip URL is built from the Host header of the request, which here matches baseUrl.
        assertEquals(baseUrl + "/v1/video/atl-front/clip", first.getVideoContentUrl());

        Parcel parcel = Parcel.obtain();
        // The snapshot is written to a Parcel and read back, then passed to the (State)
        // constructor found by reflection, which rebuilds the fetcher.
        parcel.writeParcelable(headlinesFetcher.createStateSnapshot(), 0);
        // The position is rewound to 0 so the read starts where the write began.
        parcel.setDataPosition(0);
        BaseWxFetcher.State state = parcel.readParcelable(BaseWxFetcher.State.class.getClassLoader());
        BaseWxFetcher restored = WxHeadlinesFetcher.class.getConstructor(BaseWxFetcher.State.class).newInstance(state);
        assertEquals(Arrays.asList("atl-front", "atl-wind", "atl-weekend"), ids(restored.getLastFetchedData()));
        // The restored fetcher must still fetch and report exactly once.
        assertEquals(1, fetch(restored, baseUrl).size());
    }

    /**
     * Reads each headline's unique id in the set's iteration order. Any element that is not a
     * WxVideoHeadlineImpl makes the cast throw.
     */
    private static List<String> ids(Object headlines) {
        List<String> ids = new ArrayList<>();
        for (Object headline : (Set<?>) headlines) {
            ids.add(((WxVideoHeadlineImpl) headline).getUniqueId());
        }
        return ids;
    }

    /** Fetches from the service at baseUrl; the reports: {data, error}, each made on the main thread. */
    private static List<Object[]> fetch(BaseWxFetcher fetcher, String baseUrl) throws InterruptedException {
        // WxWorks is initialized on every call so that each fetch can target a different server.
        WxWorks.initialize(RuntimeEnvironment.getApplication()).setBaseUrl(baseUrl);
        List<Object[]> reports = new ArrayList<>();
        fetcher.addFetchListener((f, data, e) -> {
            // The listener must receive its own fetcher and must run on the main looper.
            assertSame(fetcher, f);
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            reports.add(new Object[]{data, e});
        });
        fetcher.fetch();
        // the report, then time for a second one that must not come
        long deadline = System.currentTimeMillis() + 10000;
        while (reports.isEmpty() && System.currentTimeMillis() < deadline) {
            // idle() runs what is already due on the paused main looper; without it, posted
            // reports would never be delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The extra 200 ms and one more idle give any duplicate report the chance to arrive, so
        // the callers' size checks would see it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return reports;
    }
}
