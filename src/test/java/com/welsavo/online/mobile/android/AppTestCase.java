/*
 * Base class for the Robolectric tests. Before each test it readies the application and starts a
 * local HTTP server; after each test it stops that server. await lets a test wait for work done
 * off the main thread. Subclasses use app and fill served before triggering requests; the server
 * reads served on every request, so a change applies to the next request.
 */
package com.welsavo.online.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as the start command's host does: the signing certificate in the
 * package info, mounted external storage, and the station-list stand-in's files served on
 * 127.0.0.1:8765, where a test may replace any file's body.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected MainApplication app;
    /**
     * Maps a request path such as "/radios.json" to a body; a mapped path wins over the file on
     * disk. JUnit builds a new instance per test, so each test starts with an empty map.
     */
    protected final Map<String, String> served = new HashMap<>();
    private HttpServer server;

    @Before
    public void setUpHost() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(IOUtils.toByteArray(getClass().getResourceAsStream("/signing-cert.der")))};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The port is fixed, so tearDownHost must have freed it before the next test's setUp, or
        // create throws.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths resolve under stubs/server from the working directory: "/logos/1.png" reads
            // stubs/server/logos/1.png, and a path with no such file gets 404.
            File file = new File("stubs/server" + path);
            byte[] body = served.containsKey(path) ? served.get(path).getBytes("UTF-8")
                    : file.isFile() ? FileUtils.readFileToByteArray(file) : null;
            // Length -1 means no response body for the 404 case; for 200 the exact length is
            // declared before writing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDownHost() {
        // Delay 0 stops the server at once, so the port is free for the next test.
        server.stop(0);
    }

    /** Runs the main looper, with time for background threads, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 checks, 25 ms apart. The sleep gives background threads time to post, and idle
        // runs what they posted on the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The loop can end right after its last idle without rechecking, so this final check
        // catches a condition met in that round.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in 5 s");
        }
    }
}
