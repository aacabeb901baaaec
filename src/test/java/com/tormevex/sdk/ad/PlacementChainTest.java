package com.tormevex.sdk.ad;

import static com.tormevex.sdk.SdkTestHost.app;
import static com.tormevex.sdk.SdkTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.tormevex.sdk.SdkTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacementChainTest {
    private Activity activity;
    private FrameLayout container;
    private final SdkTestHost.Heard heard = new SdkTestHost.Heard();

    @Before
    public void setUp() {
        SdkTestHost.newHost();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private AdController load(String magicKey, int adType) {
        SdkTestHost.syncConfig(magicKey);
        AdController controller = new AdController();
        controller.init(activity, magicKey, magicKey + "_video", adType, heard, container, 3000);
        SdkTestHost.idleUntil(() -> !heard.calls.isEmpty());
        return controller;
    }

    @Test
    public void aBannerOfTheConfiguredSourceReachesTheListener() {
        load("key_tencent", 1);
        assertEquals("onAdShow", heard.calls.get(0));
        assertTrue(container.getChildCount() >= 3);
    }

    @Test
    public void aFailingRowMovesTheChainToTheNextRow() {
        load("key_chain", 1);
        assertEquals("onAdShow", heard.calls.get(0));
        assertTrue(SdkTestHost.requests("source=4&event=show").size() > 0);
    }
}
