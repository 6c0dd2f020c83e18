package com.calmezo.grtc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import standin.TransitServers;

/**
 * Runs the app under Robolectric with the server stand-ins started. All these tests share one
 * sandbox (the servers run once per JVM); real graphics give the start its screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected TransitServers servers;

    @Before
    public void startServers() throws Exception {
        // each test is a new process: no subscribers or app-wide state left from another test
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        GrtcApplication.setSelectedRoutes(new java.util.ArrayList<>());
        GrtcApplication.setSelectedRouteStop(null);
        GrtcApplication.setLanguageSetting(GrtcApplication.ENGLISH);
        GrtcApplication.setLanguageLabels(null);
        servers = TransitServers.start();
        servers.version = servers.data.get("version").getAsString();
        servers.dataReply = null;
        servers.pings.clear();
    }

    /** Runs the main looper until the condition holds, as the app's background work lands. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
