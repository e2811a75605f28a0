package com.pelsavel.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.DemoServer;

/**
 * Runs the back-end stand-in for a test class and waits for Volley's and the map's answers,
 * which arrive on the main looper.
 */
public abstract class TestSupport {

    @BeforeClass
    public static void startServer() throws Exception {
        DemoServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DemoServer.stop();
        Application.currentUserInfo = null;
    }

    /** What MainActivity does before any other screen opens. */
    public static void initImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        }
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
