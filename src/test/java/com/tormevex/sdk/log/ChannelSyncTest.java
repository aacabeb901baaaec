/*
 * Checks ChannelSync, which fetches a magic key's channel rows and stores them through
 * ChannelStore and AdPrefs. Each stored row carries a range: rangeMode finds the row whose range
 * holds an index, and allMode lists every row for a key. A sync also stores the key's total, the
 * rate, the cache interval, the first load time and the last sync time in prefs. A refresh inside
 * the interval sends no request. A reply with no items leaves the stored rows and the last sync
 * time unchanged.
 */
package com.tormevex.sdk.log;

import static com.tormevex.sdk.SdkTestHost.app;
import static com.tormevex.sdk.SdkTestHost.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormevex.sdk.SdkTestHost;
import com.tormevex.sdk.bean.AdConfigItem;
import com.tormevex.sdk.db.ChannelStore;
import com.tormevex.sdk.util.AdPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelSyncTest {
    private AdPrefs prefs;

    @Before
    public void setUp() {
        SdkTestHost.newHost();
        prefs = AdPrefs.getInstance(app());
    }

    private List<AdConfigItem> rows(String magicKey) {
        // Returns the rows for one key, ordered by range end from high to low.
        return ChannelStore.queryChannels(app(), ChannelStore.allMode, new String[]{magicKey}, "prop_end desc");
    }

    @Test
    public void refreshStoresTheRowsWithRangesDownwardFromTheTotal() {
        SdkTestHost.syncConfig("key_split");
        assertEquals(3, rows("key_split").size());
        // Index 85 falls in source 2's row, 45 in source 3's and 10 in source 4's. Ranges are
        // given out downward from the total of 100, so source 2 sits at the top and source 4 at
        // the bottom.
        int[][] sourceAt = {{85, 2}, {45, 3}, {10, 4}};
        for (int[] at : sourceAt) {
            String index = String.valueOf(at[0]);
            // Passing the index as both bounds asks for the one row whose range contains it.
            assertEquals(at[1], ChannelStore.queryChannels(app(), ChannelStore.rangeMode,
                    new String[]{"key_split", index, index}, "").get(0).getSourceType());
        }
        assertEquals(100, prefs.getInt("key_split" + AdConstants.totalPropKey));
        assertEquals(40, prefs.getRate());
        // The interval is stored in milliseconds: two hours is 7,200,000.
        assertEquals(2 * 3600 * 1000L, prefs.getLong("key_split" + AdConstants.cacheIntervalKey));
        assertTrue(prefs.getLong("key_split" + AdConstants.firstLoadKey) > 0);

        // a group's second item updates that group's row and no other key's
        SdkTestHost.syncConfig("key_regroup");
        // key_split keeps its three rows after another key syncs.
        assertEquals(3, rows("key_split").size());
        List<AdConfigItem> regrouped = rows("key_regroup");
        assertEquals(1, regrouped.size());
        // key_regroup's second item updates its group's row, leaving a single row with number 3.
        assertEquals(3, regrouped.get(0).getNumber());
    }

    @Test
    public void withinTheIntervalNothingIsFetchedAndTheFirstLoadTimeStays() {
        SdkTestHost.syncConfig("key_tencent");
        long firstLoad = prefs.getLong("key_tencent" + AdConstants.firstLoadKey);
        // Right after a sync the interval has not passed, so this refresh sends nothing and the
        // count stays at 1.
        ChannelSync.refresh(app(), "key_tencent");
        SdkTestHost.idle(500);
        assertEquals(1, requests("magickey=key_tencent&channel=demo").size());

        // Setting the last sync to 1 ms puts the interval long past, so the next sync fetches
        // again.
        prefs.putLong("key_tencent" + AdConstants.lastSyncKey, 1);
        SdkTestHost.syncConfig("key_tencent");
        SdkTestHost.idleUntil(() -> requests("magickey=key_tencent").size() == 2);
        // The first load time is written once per key and is not replaced by later syncs.
        assertEquals(firstLoad, prefs.getLong("key_tencent" + AdConstants.firstLoadKey));
    }

    @Test
    public void aReplyWithoutItemsKeepsWhatWasStored() {
        ChannelSync.refresh(app(), "key_unknown");
        SdkTestHost.idleUntil(() -> requests("magickey=key_unknown").size() == 1);
        SdkTestHost.idle(500);
        // The last sync time stays 0 after an empty reply, so the next refresh is not held back by
        // the interval.
        assertEquals(0, prefs.getLong("key_unknown" + AdConstants.lastSyncKey));
        ChannelSync.refresh(app(), "key_unknown");
        assertTrue(SdkTestHost.idleUntil(() -> requests("magickey=key_unknown").size() == 2));

        AdConfigItem kept = new AdConfigItem();
        kept.setMagickey("key_empty");
        kept.setNumber(2);
        kept.setGroupId(1);
        // A row stored with range 0 to 100 must survive a sync whose reply has no items.
        ChannelStore.saveChannel(app(), kept, 0, 100);
        SdkTestHost.syncConfig("key_empty");
        assertEquals(1, rows("key_empty").size());
    }
}
