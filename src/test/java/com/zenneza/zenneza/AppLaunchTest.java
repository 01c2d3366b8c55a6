/*
 * Robolectric tests of start-up: the manifest's launcher leads from the splash to the main screen
 * and its home page, a stored homeurl replaces the default home page, and ValueParser converts
 * text by type code.
 */
package com.zenneza.zenneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.parser.ValueParser;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppLaunchTest extends AppTest {

    /** The manifest's launcher shows the splash, which gives way to the main screen and its home page. */
    @Test
    public void launcherShowsSplashThenHomePage() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolved from the manifest rather than named, so the test follows whatever activity the
        // launcher points at.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // Three seconds passes the splash's 2000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        MainActivityFragment fragment = fragment(main);
        // The home URL AppTest sets before each test.
        assertEquals("http://home.earn.example/index/home", shadowOf(fragment.webView).getLastLoadedUrl());
        assertTrue(fragment.webView.getSettings().getUserAgentString().endsWith(" kuaizhuanapp_android 1.5"));
    }

    @Test
    public void homeUrlSettingOverridesHomePage() {
        // The same key VersionCheckCallback stores a server-sent home URL under.
        SharedPrefs.putString(app, "homeurl", url("/other"));
        assertEquals(url("/other"), shadowOf(fragment(startMain()).webView).getLastLoadedUrl());
    }

    @Test
    public void valueParserParsesEachTypeAndRejectsBadText() {
        // Per these checks, codes 1 to 6 give int, long, String, boolean, float and double.
        assertEquals(42, ValueParser.parseValue(1, "42"));
        assertEquals(1L << 40, ValueParser.parseValue(2, "1099511627776"));
        assertEquals("text", ValueParser.parseValue(3, "text"));
        assertEquals(true, ValueParser.parseValue(4, "TRUE"));
        // Only a case-insensitive true is true; other text is false, not null.
        assertEquals(false, ValueParser.parseValue(4, "yes"));
        assertEquals(1.5f, ValueParser.parseValue(5, "1.5"));
        assertEquals(2.25d, ValueParser.parseValue(6, "2.25"));
        // One past Integer.MAX_VALUE does not fit type 1, so the result is null.
        assertNull(ValueParser.parseValue(1, "2147483648"));
        assertNull(ValueParser.parseValue(2, "x"));
        assertNull(ValueParser.parseValue(6, null));
        // Code 7 is outside the known types.
        assertNull(ValueParser.parseValue(7, "1"));
    }
}
