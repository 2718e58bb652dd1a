package com.belronor.android.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the weather data stand-in on a free loopback port and the app the way Android does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestSupport {
    protected WeatherDataService service;
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startService() throws Exception {
        service = WeatherDataService.start(0, new File("stubs/data/weather-sample.json"));
        WxWorks.getInstance().setBaseUrl("http://localhost:" + service.getPort());
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Starts the manifest's launcher Activity. */
    @SuppressWarnings("unchecked")
    protected Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, intent).setup();
        advance(0);
        return controller.get();
    }

    /** Runs the main looper for the given time, letting the background fetches answer on the way. */
    protected void advance(long millis) throws InterruptedException {
        long step = 100;
        for (long t = 0; t <= millis; t += step) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    protected void screenshot(String name) throws Exception {
        View root = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(Class<T> type) {
        return (T) find(controller.get().getWindow().getDecorView(), type);
    }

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
