/*
 * Base class for the app's Robolectric tests. Before each test it pauses frame callbacks, starts a
 * WeatherDataService that serves a sample JSON file, and points WxWorks at it; after each test it
 * stops that service. A subclass calls launch first, because launch stores the controller that
 * every other helper reads. It then drives the UI with touch events sent to the decor view, while
 * advance and waitFor run the main looper forward in 100 ms steps. find walks the view tree
 * depth-first, and currentPage reaches the page shown through two nested RecyclerViews.
 */
package com.belronor.android.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belronor.wxworks.WxWeatherTourWidget;
import com.belronor.wxworks.WxWorks;
import com.belronor.wxworks.dataservice.WeatherDataService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the weather data stand-in on a free loopback port and the app the way Android does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestSupport {
    protected WeatherDataService service;
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startService() throws Exception {
        // Frames come as the clock advances, so endless animations don't hold the clock.
        ShadowChoreographer.setPaused(true);
        // Port 0 is passed in and the port actually taken is read back through getPort, so
        // parallel or leftover servers do not clash.
        service = WeatherDataService.start(0, new File("stubs/data/weather-sample.json"));
        // This class never calls initialize, so WxWorks must already be initialized when this
        // runs. The URL goes into WxWorks's shared preferences, so every later SDK request in this
        // test reaches this test's service.
        WxWorks.getInstance().setBaseUrl("http://localhost:" + service.getPort());
    }

    @After
    public void stopService() {
        // This runs even when the test fails, so no service outlives its test.
        service.stop();
    }

    /** Starts the manifest's launcher Activity. */
    @SuppressWarnings("unchecked")
    protected Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the launcher component, so the test follows the manifest. If
        // the manifest declares no launcher, getLaunchIntentForPackage returns null and this line
        // throws NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the Activity through create, start and resume. The controller is kept
        // because every helper reads the Activity through it.
        controller = Robolectric.buildActivity(type, intent).setup();
        // Even zero runs one 100 ms step, because the loop in advance runs once for t = 0.
        advance(0);
        return controller.get();
    }

    /** Runs the main looper for the given time, letting the background fetches answer on the way. */
    protected void advance(long millis) throws InterruptedException {
        long step = 100;
        // The bound is inclusive, so millis / 100 + 1 steps run. For example, advance(250) runs t
        // = 0, 100 and 200, which is 300 ms of looper time, and advance(50) still runs one full
        // 100 ms step.
        for (long t = 0; t <= millis; t += step) {
            // This real-time pause gives background threads the chance to finish network fetches
            // and post their results before the looper is idled.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** Runs the main looper until the condition holds, failing after the given time. */
    protected void waitFor(String what, BooleanSupplier condition, long maxMillis) throws InterruptedException {
        // The condition is checked before each advance. t only counts 100 per round, but each
        // advance(100) runs two steps (200 ms). With maxMillis 20000 the error comes after 201
        // rounds, about 40200 ms of looper time.
        for (long t = 0; !condition.getAsBoolean(); t += 100) {
            if (t > maxMillis) {
                throw new AssertionError("timed out waiting for " + what);
            }
            advance(100);
        }
    }

    /** Taps the home screen's Weather Tour button and waits until the tour shows its first page. */
    protected WxWeatherTourWidget openTour() throws InterruptedException {
        // Assumes launch has already run, since it reads the controller.
        advance(6000); // the button's initial animation
        View buttonFrame = controller.get().findViewById(R.id.buttonFrame);
        tapCenter(buttonFrame);
        WxWeatherTourWidget tour = find(WxWeatherTourWidget.class);
        // find returns null when no tour widget exists, and then this lambda throws. An existing
        // but empty intro/outro holder is taken as the sign that the first page is up.
        waitFor("the first page", () -> tour.findViewById(R.id.weather_tour_intro_outro_holder) != null
                && ((ViewGroup) tour.findViewById(R.id.weather_tour_intro_outro_holder)).getChildCount() == 0, 20000);
        return tour;
    }

    /** The page shown in the tour (a page holder wraps its pages in a list of its own). */
    protected static View currentPage(WxWeatherTourWidget tour) {
        RecyclerView pager = tour.findViewById(R.id.weather_tour_pager);
        // findFirstCompletelyVisibleItemPosition returns -1 while no item fully fits, for instance
        // mid-scroll. findViewByPosition then yields null and the next line throws, so call this
        // only once paging has settled.
        View holder = pager.getLayoutManager().findViewByPosition(
                ((LinearLayoutManager) pager.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        RecyclerView pages = holder.findViewById(R.id.weather_tour_item_holder_view);
        return pages.getLayoutManager().findViewByPosition(
                ((LinearLayoutManager) pages.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    protected void tapCenter(View view) throws InterruptedException {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Screen coordinates are passed to the decor view as they are. That matches only while the
        // window sits at the screen's origin.
        tap(location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
    }

    /** Taps the screen at (x, y) as a finger would. */
    protected void tap(float x, float y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Down and up come one looper step (100 ms) apart, so the gesture is read as a tap and not
        // a long press.
        advance(50);
        touch(MotionEvent.ACTION_UP, x, y);
        // This runs six steps, 600 ms, for the tap's effects to land.
        advance(500);
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event carries no meta state. It reuses the current uptime for both down time and
        // event time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        controller.get().getWindow().getDecorView().dispatchTouchEvent(event);
        // The event goes back to the pool only after dispatch has finished with it.
        event.recycle();
    }

    protected void screenshot(String name) throws Exception {
        View root = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs with native graphics mode.
        root.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory. mkdirs leaves an existing
        // directory as it is.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(Class<T> type) {
        // The cast holds because the search returns only a view that passes type.isInstance, or
        // null.
        return (T) find(controller.get().getWindow().getDecorView(), type);
    }

    /**
     * Pre-order and depth-first: the view itself is tested first, then its children in child
     * order. The first match wins, and null means none was found.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
