/*
 * Starts a StubServer on port 18080 before each test and stops it after, and offers await, which
 * pumps the main looper until a condition holds.
 */
package com.example.mywhaleai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the server replacement on the app's base url (127.0.0.1:18080) for one test.
 */
public class ServerRule extends ExternalResource {
    public final StubServer server = new StubServer();

    @Override
    protected void before() throws Throwable {
        server.start(18080);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Idles the main looper, where request callbacks arrive, until done or 5 s have passed.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        // Robolectric runs queued main-thread work only when the looper is idled, so callbacks
        // posted by network threads run here; the 10 ms sleep gives those threads time.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and leaves the outcome to the caller's own
                // check.
                return;
            }
        }
    }
}
