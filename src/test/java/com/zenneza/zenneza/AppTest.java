/*
 * Base for the app's Robolectric tests. Before each test it resets state kept in static fields,
 * starts the server and makes AsyncTask work run where it is started; helpers then build the main
 * screen, press dialog buttons, fetch listeners the app set, and finish page loads as a device
 * would.
 */
package com.zenneza.zenneza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test against a local HTTP server standing in for the site and its backend: a path
 * answers 200 with what {@link #replies} holds for it, else 404. The version check is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Keyed by request path without its query; concurrent because the server answers on its own
     * thread.
     */
    final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    HttpServer server;
    Application app;

    @Before
    public final void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app keeps these for the life of its process; each test is a new process
        Field prefs = SharedPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // A previous test may have changed the home page or left an exit pending; both start from
        // known values.
        MainActivityFragment.homeUrl = "http://home.earn.example/index/home";
        MainActivity.exitPressed = false;

        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = replies.get(exchange.getRequestURI().getPath());
            // -1 sends no body; an empty array would send length 0, which HttpServer treats as
            // chunked.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // With no reply for /check.php, the version check gets a 404 unless a test adds one.
        SharedPrefs.putString(app, "checkurl", url("/check.php"));
        // Background work then runs inline where the task is started; results posted to the main
        // looper still need an idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public final void stopServer() {
        server.stop(0);
    }

    final String url(String path) {
        // Builds a URL on the server's loopback port for the given path.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static MainActivityFragment fragment(MainActivity activity) {
        return (MainActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static MainActivity startMain() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Answers the latest dialog. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets work the click posted, such as an AsyncTask's result, run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener the app set on a view: the real WebView calls it, Robolectric's does not. */
    static <T> T listener(View view, String name) {
        // mListenerInfo is View's private holder of its listeners; the cast to T is unchecked, so
        // a wrong name or type fails at the caller.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), name);
    }

    /** Loads a page to its end as the real WebView would. */
    static void finishPage(MainActivityFragment fragment, String url) {
        fragment.webView.loadUrl(url);
        // Added to history so getUrl and saved state include the page.
        shadowOf(fragment.webView).pushEntryToHistory(url);
        // onPageFinished itself loads a javascript: URL, so afterwards the last loaded URL is that
        // script, not url.
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, url);
    }
}
