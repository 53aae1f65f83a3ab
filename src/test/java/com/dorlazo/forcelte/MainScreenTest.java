/*
 * Tests of the launcher, the main screen's three buttons and the guide screen. The LTE button
 * tests read the text in the file named by the AM_LOG environment variable. They expect the am
 * start command line for the RadioInfo settings screen, both offline and online, with or without
 * an interstitial object. The other buttons are checked by the next activity Robolectric records.
 * Both ActSplash interstitials are static, so setUp clears them along with the log file before
 * every test.
 */
package com.dorlazo.forcelte;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.dorlazo.forcelte.Fixtures.app;
import static com.dorlazo.forcelte.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String RADIO_INFO = "start --user 0 -n com.android.settings/.RadioInfo";
    /**
     * new File(null) throws NullPointerException, so AM_LOG must be set for this class to run.
     */
    private final File amLog = new File(System.getenv("AM_LOG"));

    @Before
    public void setUp() {
        // Deleting the file means amLine can only see a line written during this test.
        amLog.delete();
        // Static fields outlive a test, so a value left here would change how the LTE button
        // behaves in the next one.
        ActSplash.interstitialAd = null;
        ActSplash.interstitialAdSecond = null;
    }

    private ActMainNetwork mainScreen() {
        return Robolectric.buildActivity(ActMainNetwork.class).setup().get();
    }

    private String nextActivity() {
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashRequestsInterstitialsAndOpensMainScreenWithItsButtons() {
        // Robolectric's default network counts as connected, so the splash creates and requests
        // both interstitials before finishing.
        ActSplash splash = Robolectric.buildActivity(ActSplash.class).setup().get();
        assertNotNull(ActSplash.interstitialAd);
        assertNotNull(ActSplash.interstitialAdSecond);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActMainNetwork.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the intent the splash started, as it would be on a device.
        ActMainNetwork main = Robolectric.buildActivity(ActMainNetwork.class, next).setup().get();
        assertEquals(main.getString(R.string.button_lte), ((Button) main.findViewById(R.id.button_lte)).getText().toString());
        assertEquals(main.getString(R.string.button_guide), ((Button) main.findViewById(R.id.button_scrolll)).getText().toString());
        assertEquals(main.getString(R.string.button_reconnect_screen), ((Button) main.findViewById(R.id.button_main)).getText().toString());
        // Both ads were requested and got no fill: the native one stays hidden, no banner is added.
        assertEquals(View.GONE, main.findViewById(R.id.nativeLay).getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.native_banner_ad_container)).getChildCount());
    }

    private String amLine() throws Exception {
        // Waits up to 100 × 50 ms = 5 s for the file to get content, since the line can arrive
        // after the click and idle have returned.
        for (int i = 0; i < 100 && amLog.length() == 0; i++) {
            Thread.sleep(50);
        }
        // A missing file gives an empty string, so the assertion reports the expected line against
        // "".
        return amLog.exists() ? new String(Files.readAllBytes(amLog.toPath()), StandardCharsets.UTF_8).trim() : "";
    }

    @Test
    public void lteButtonOpensRadioInfoOfflineAndWhenTheInterstitialIsNotLoaded() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be put back for the second half of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Fixtures.offline();
        mainScreen().findViewById(R.id.button_lte).performClick();
        idle(10);
        assertEquals(RADIO_INFO, amLine());

        amLog.delete();
        shadowOf(cm).setActiveNetworkInfo(online);
        // An interstitial that exists but was never loaded still lets the button open RadioInfo.
        ActSplash.interstitialAd = new InterstitialAd(app(), "id");
        mainScreen().findViewById(R.id.button_lte).performClick();
        idle(10);
        assertEquals(RADIO_INFO, amLine());
    }

    @Test
    public void lteButtonOnlineWithNoInterstitialOpensRadioInfo() throws Exception {
        // Online, but setUp left the interstitial null.
        mainScreen().findViewById(R.id.button_lte).performClick();
        idle(10);
        assertEquals(RADIO_INFO, amLine());
    }

    @Test
    public void guideButtonOpensScrollingGuide() {
        mainScreen().findViewById(R.id.button_scrolll).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActScroll.class.getName(), next.getComponent().getClassName());
        ActScroll scroll = Robolectric.buildActivity(ActScroll.class, next).setup().get();
        ViewGroup content = scroll.findViewById(android.R.id.content);
        // The guide is reached by position, as the first child of the layout's root under
        // android.R.id.content, so it depends on act_scroll's view order.
        TextView guide = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(scroll.getString(R.string.scroll_guide), guide.getText().toString());
    }

    @Test
    public void mainButtonOpensReconnectScreen() {
        mainScreen().findViewById(R.id.button_main).performClick();
        assertEquals(ActNetwork.class.getName(), nextActivity());
    }
}
