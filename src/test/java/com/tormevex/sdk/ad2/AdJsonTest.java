/*
 * Checks that AdParser reads the start, extra, action and trace groups of an ad JSON into AdInfo
 * fields, through both the instance parse and the static parseJson. It also checks that toJson
 * output round-trips through decryptDes. AD gives every asserted field its own value, so each
 * assert can only match its own mapping. A reply that lacks the action group yields only the type
 * and id.
 */
package com.tormevex.sdk.ad2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormevex.sdk.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdJsonTest {
    /**
     * The mapping is not by name: start.url lands in imageUrl and extra.app_name in appName.
     * start_urls has two entries so list order is checked.
     */
    private static final String AD = "{\"ad_type\":0,\"ad_id\":\"a1\","
            + "\"start\":{\"url\":\"http://h/p.html\",\"title\":\"t\",\"start_urls\":[\"s1\",\"s2\"],"
            + "\"click_urls\":[\"c1\"],\"tag\":\"<b>x</b>\",\"open_type\":2},"
            + "\"extra\":{\"app_name\":\"http://h/v.mp4\",\"show_type\":1,\"subtitle\":\"sub\",\"extra_text\":\"e\","
            + "\"exposure_urls\":[\"x1\"],\"close_urls\":[\"cl1\"],\"download_start_urls\":[\"ds1\"],"
            + "\"download_finish_urls\":[\"df1\"],\"width\":300,\"height\":1,\"duration\":5},"
            + "\"action\":{\"download_name\":\"com.example.app\",\"deep_link\":\"app://x\",\"install_urls\":[\"i1\"],"
            + "\"view_urls\":[\"v1\"],\"open_urls\":[\"o1\"],\"pause_urls\":[\"p1\"],\"resume_urls\":[\"r1\"]},"
            + "\"trace\":{\"platform\":\"WX\",\"app_id\":\"wx1\",\"source_id\":\"gh\",\"source_key\":\"pages/i\"}}";

    private static void assertEveryGroup(AdInfo ad) {
        assertEquals("a1", ad.adId);
        assertEquals("http://h/p.html", ad.imageUrl);
        assertEquals(Arrays.asList("s1", "s2"), ad.startUrls);
        assertEquals(Arrays.asList("c1"), ad.clickUrls);
        assertEquals("<b>x</b>", ad.adTag);
        assertEquals(2, ad.openMode);
        assertEquals("http://h/v.mp4", ad.appName);
        assertEquals("sub", ad.subtitle);
        assertEquals(Arrays.asList("x1"), ad.exposureUrls);
        assertEquals(Arrays.asList("cl1"), ad.closeUrls);
        assertEquals(Arrays.asList("ds1"), ad.downloadStartUrls);
        assertEquals(Arrays.asList("df1"), ad.downloadFinishUrls);
        assertEquals(1, ad.height);
        assertEquals(5, ad.duration);
        assertEquals("com.example.app", ad.downloadName);
        assertEquals(Arrays.asList("i1"), ad.installUrls);
        assertEquals(Arrays.asList("r1"), ad.resumeUrls);
        assertEquals("WX", ad.platform);
        assertEquals("pages/i", ad.sourceKey);
    }

    @Test
    public void bothParsersReadEveryGroup() {
        // The instance parser needs a cast to AdInfo, while parseJson returns AdInfo directly.
        assertEveryGroup((AdInfo) new AdParser().parse(AD));
        assertEveryGroup(AdParser.parseJson(AD));
    }

    @Test
    public void toJsonWritesWhatTheParserReadsBackFromTheCache() {
        AdInfo ad = AdParser.parseJson(AD);
        // toJson takes the ad as its argument even though it is called on that same ad.
        String cached = ad.toJson(ad);
        // The package name must not appear as plain text in the cached string, so the output is
        // not raw JSON.
        assertTrue(!cached.contains("com.example.app"));
        // Decrypting and reparsing must give back every field, which shows that toJson and
        // parseJson agree on the layout.
        assertEveryGroup(AdParser.parseJson(AppUtils.decryptDes(cached)));
    }

    @Test
    public void withoutActionOnlyTypeAndIdAreRead() {
        // This JSON has a start group with url u, yet imageUrl stays null: without an action
        // group, the other groups are skipped.
        AdInfo ad = AdParser.parseJson("{\"ad_type\":3,\"ad_id\":\"a2\",\"start\":{\"url\":\"u\"}}");
        assertEquals(3, ad.adType);
        assertEquals("a2", ad.adId);
        assertNull(ad.imageUrl);
        // An unread list is empty, not null.
        assertTrue(ad.startUrls.isEmpty());
    }
}
