/*
 * Tests of the ad providers around starting a channel, run with Robolectric and the test server
 * from AppTest. Each test selects a provider, starts the activity and picks a channel. It then
 * checks the ads holder's visibility, whether a dialog is showing and which stream path plays.
 * Further tests check the values carried in the Adtech request, Brightroll's log lines, and
 * playback when the config's network value is 0.
 */
package com.calvezo.livefreetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.adtech.mobilesdk.vast.AdtechVideoConfiguration;
import com.adtech.mobilesdk.vast.AdtechVideoView;
import com.calvezo.livefreetv.util.ads.Ads;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

public class AdsTest extends AppTest {

    /**
     * The ad shows before the channel info is asked for; once it ends the channel plays, and
     * picking the same channel again skips the ad.
     */
    private void adRunsBeforeANewChannel(int provider) throws Exception {
        provider(provider);
        start(new Intent());
        tap(1);
        assertEquals(View.VISIBLE, visibility(R.id.videoplayer_ads_holder));
        assertNull(dialog());
        // The holder is gone and the low stream plays only after settling.
        settle();
        assertEquals(View.GONE, visibility(R.id.videoplayer_ads_holder));
        assertEquals("/live/1/low.m3u8?t=1", playing());

        tap(1);
        assertEquals(View.GONE, visibility(R.id.videoplayer_ads_holder));
        assertNotNull(dialog());
    }

    @Test
    public void yumeAd() throws Exception {
        adRunsBeforeANewChannel(Ads.PROVIDER_YUME);
    }

    @Test
    public void adtechAd() throws Exception {
        adRunsBeforeANewChannel(Ads.PROVIDER_ADTECH);
    }

    @Test
    public void smartclipAd() throws Exception {
        adRunsBeforeANewChannel(Ads.PROVIDER_SMARTCLIP);
    }

    @Test
    public void adtechRequestCarriesBrightrollAliasAndCustomVariables() throws Exception {
        provider(Ads.PROVIDER_ADTECH);
        start(new Intent());
        tap(1);
        // The Adtech view is read as the first child of the ads container right after the tap,
        // before settling, while the ad is still in place.
        AdtechVideoView ad = (AdtechVideoView) ((ViewGroup) activity.findViewById(R.id.videoplayer_ads)).getChildAt(0);
        AdtechVideoConfiguration config = ad.getConfiguration();
        Map<String, String> values = config.getExtraKeyValueParams();
        assertEquals("7", values.get("siteId"));
        assertEquals("127.0.0.1", values.get("br_ip"));
        // The expected app URL is built from the running server's port, so it matches whatever
        // port the test server got.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/app", values.get("br_appurl"));
        // The show value is the tapped channel's title with the low quality suffix, and the alias
        // carries channel id 1.
        assertEquals("News 24_low", values.get("show"));
        assertEquals("News", values.get("group"));
        assertEquals("true", values.get("guest"));
        assertEquals("livetv_1", config.getAlias());
    }

    @Test
    public void brightrollPlaysAPrefetchedAdWithoutWaiting() throws Exception {
        provider(Ads.PROVIDER_BRIGHTROLL);
        start(new Intent());
        // Channel 1 is picked first so that the tap on channel 2 finds an ad already fetched. A
        // dialog then shows at once, and the logs must show one dismissed download and two started
        // ones.
        pick(1);
        assertEquals("/live/1/low.m3u8?t=1", playing());
        tap(2);
        assertNotNull(dialog());
        settle();
        assertTrue(ShadowLog.getLogsForTag("LiveFreeTV").stream().anyMatch(log -> log.msg.equals("Ad downloading dismissed!")));
        assertEquals("/live/2/low.m3u8?t=1", playing());
        assertEquals(2, ShadowLog.getLogsForTag("LiveFreeTV").stream().filter(log -> log.msg.equals("Ad downloading started...")).count());
    }

    @Test
    public void disabledProviderPlaysAtOnce() throws Exception {
        // Rewrites the server's config so that "network" is 0 instead of 11. With that config,
        // choosing Adtech leads straight to the dialog and playback with no ad.
        server.data.setProperty("config", server.data.getProperty("config").replace("\"network\":11", "\"network\":0"));
        provider(Ads.PROVIDER_ADTECH);
        start(new Intent());
        tap(1);
        assertNotNull(dialog());
        settle();
        assertEquals("/live/1/low.m3u8?t=1", playing());
    }
}
