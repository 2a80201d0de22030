package com.valnorex.live;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.valnorex.live.backend.StubServer;
import com.valnorex.live.connectin.ServerConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in, with the app's process singletons made anew for
 * the test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    protected StubServer server;

    @Before
    public void startBackend() throws Exception {
        startBackend("", "");
        Constants.setReloadFavorites(false);
        setStatic(AuthenticationManager.class, null);
        Object old = setStatic(ServerConnection.class, null);
        if (old != null) {
            queueOf(old).stop();
        }
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Restarts the stand-in on its data file with text replaced, and points the app at it. */
    protected void startBackend(String text, String replacement) throws Exception {
        if (server != null) {
            server.stop();
        }
        File data = new File("stubs/backend-data.json");
        File copy = File.createTempFile("backend-data", ".json", data.getAbsoluteFile().getParentFile());
        copy.deleteOnExit();
        String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        Files.write(copy.toPath(), json.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        server = new StubServer(copy, 0);
        copy.delete();
        Constants.setServers(server.getAddress(), server.getAddress());
    }

    protected void login() throws Exception {
        final AuthenticationManager.TokenResponse[] reply = new AuthenticationManager.TokenResponse[1];
        AuthenticationManager.getInstance(RuntimeEnvironment.getApplication()).login("anna", "squat123",
                response -> reply[0] = response);
        waitUntil(() -> reply[0] != null);
        assertTrue("success".equals(reply[0].status));
    }

    /** Runs the main looper, where Volley delivers, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The app's Volley queue; stopping it holds requests back until it starts again. */
    protected static RequestQueue requestQueue() throws Exception {
        return queueOf(ServerConnection.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static RequestQueue queueOf(Object connection) throws Exception {
        Field queue = ServerConnection.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(connection);
    }

    /** Runs the main looper until every request of the app's queue has been answered. */
    protected static void waitForRequests() throws Exception {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        final Set<?> requests = (Set<?>) current.get(requestQueue());
        waitUntil(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    private static Object setStatic(Class<?> type, Object value) throws Exception {
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
