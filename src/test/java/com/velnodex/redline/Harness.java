package com.velnodex.redline;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.sun.net.httpserver.HttpServer;
import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.utils.SPUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * Starts the backend stand-in in-process, points the JVM's http proxy at it, and gives the tests
 * the few steps they all take: run the main looper until something shows, fill and tap views.
 */
public abstract class Harness {
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static final OkHttpClient http = new OkHttpClient();
    private static final List<HttpServer> relays = new ArrayList<>();

    @Before
    public void startBackend() {
        int port = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopBackend() {
        // Destroying the screens ends their polling threads before the next test starts.
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that already finished
            }
        }
        screens.clear();
        for (HttpServer relay : relays) {
            relay.stop(0);
        }
        relays.clear();
        Backend.stop();
    }

    /**
     * From now on every request to this path gets this body, as an unusual or faulty server would
     * send it; every other request still reaches the backend.
     */
    protected static void answer(final String path, final String body) throws Exception {
        final OkHttpClient backend = new OkHttpClient.Builder().proxy(new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")))).build();
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", exchange -> {
            int code = 200;
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            if (!exchange.getRequestURI().getPath().equals(path)) {
                Request.Builder request = new Request.Builder().url(exchange.getRequestURI().toString());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null) {
                    request.post(RequestBody.create(MediaType.parse(type), exchange.getRequestBody().readAllBytes()));
                }
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null) {
                    request.header("Range", range);
                }
                try (Response response = backend.newCall(request.build()).execute()) {
                    code = response.code();
                    out = response.body().bytes();
                    exchange.getResponseHeaders().set("Content-Type", response.header("Content-Type", "text/plain"));
                }
            }
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        relay.start();
        relays.add(relay);
        System.setProperty("http.proxyPort", String.valueOf(relay.getAddress().getPort()));
        // Connections kept from earlier requests would still lead past the relay.
        for (Class<?> owner : new Class<?>[]{RequestCall.class, HttpUtils.class}) {
            Field client = owner.getDeclaredField("CLIENT");
            client.setAccessible(true);
            OkHttpClient pooled = (OkHttpClient) client.get(null);
            while (pooled.dispatcher().runningCallsCount() > 0) {
                Thread.sleep(10);
            }
            pooled.connectionPool().evictAll();
        }
    }

    /** Runs the main looper (where network answers arrive) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the app's clock on, running the timers that fall due. */
    protected static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** Opens the screen an intent the app started names, as the system would. */
    protected static Activity open(Intent intent) throws ClassNotFoundException {
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The home grid's cell with this name as its adapter draws it, once the backend's modules show. */
    protected static View tile(MainActivity main, final String name) {
        final GridView grid = main.findViewById(R.id.gv_main);
        waitFor("the tile " + name, () -> position(grid, name) >= 0);
        return grid.getAdapter().getView(position(grid, name), null, grid);
    }

    /** Taps the home tile and opens the screen it starts once the token check passes. */
    protected static Activity openTile(MainActivity main, String name) throws ClassNotFoundException {
        View cell = tile(main, name);
        GridView grid = main.findViewById(R.id.gv_main);
        int position = position(grid, name);
        grid.performItemClick(cell, position, position);
        return open(started(main));
    }

    private static int position(GridView grid, String name) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (name.equals(text(grid.getAdapter().getView(i, null, grid), R.id.tv_item_gv_main))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scrolls the list to its end and pulls its SpringView on by dy, as a finger would: a negative
     * dy pulls up at the bottom to load more, a positive one pulls down at the top to refresh.
     */
    protected static void pull(final ListView list, final int dy) {
        list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
        waitFor("the list's end", () -> !list.canScrollVertically(dy < 0 ? 1 : -1));
        View spring = (View) list.getParent();
        float from = dy < 0 ? 400 : 100;
        spring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, from, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, from + dy, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, from + dy, 0));
    }

    /** Closes the screen as the system does when the user leaves it. */
    protected static void close(Activity activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                screen.pause().stop().destroy();
                screens.remove(screen);
                return;
            }
        }
    }

    /** Runs the main looper until every request the app sent has had its answer handled. */
    protected static void waitForAnswers() throws ReflectiveOperationException {
        Field client = RequestCall.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        final Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        waitFor("every answer", () -> calls.runningCallsCount() == 0);
        advance(0);
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent started(final Activity from) {
        final Intent[] next = new Intent[1];
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A request straight to the backend, as another client would send it. */
    protected static JSONObject call(String path, String... form) throws Exception {
        Request.Builder request = new Request.Builder().url("http://api.service.example" + path);
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            request.post(body.build());
        }
        try (Response response = http.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Registers the phone with the password through the backend and logs in; returns the token. */
    protected static String account(String phone, String password) throws Exception {
        call("/auth/send", "username", phone, "type", "1");
        call("/auth/register-meeting", "username", phone, "verifyCode", Backend.code(phone, "1"), "password", password);
        String token = call("/auth/login", "username", phone, "password", password)
                .getJSONObject("data").getString("token");
        assertNotNull(token);
        return token;
    }

    /** An account whose token the app holds, as after a login. */
    protected static String loggedIn(String phone) throws Exception {
        String token = account(phone, "pass_123");
        SPUtils.setToken(token, RuntimeEnvironment.getApplication());
        return token;
    }
}
