/*
 * Turns a configuration response body into a ChannelConfig that holds the interval, close flag,
 * rate, total prop and one AdConfigItem per entry of the config array. Each item is stamped with
 * the given magickey. Fields are read only when their key is present, so absent keys leave the
 * bean's defaults. Any exception discards the whole result, because parsed is assigned to the
 * return value only after every item has been read.
 */
package com.tormevex.sdk.log;

import com.tormevex.sdk.bean.AdConfigItem;
import com.tormevex.sdk.bean.ChannelConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigParser {

    /**
     * The first three keys are read from the top-level object; those after KEY_CONFIG name fields
     * of each config array entry.
     */
    private static  String KEY_INTERVAL="Interval";
    private static  String KEY_CLOSE="close";
    private static  String KEY_RATE= "rate";

    private static  String KEY_CONFIG="config";
    private static  String KEY_NUMBER="number";
    private static  String KEY_GROUP_ID="group_id";
    private static  String KEY_PROP="prop";
    private static  String KEY_HQM_CHANNEL_ID="hqm_channel_id";
    private static  String KEY_HQM_APP_ID="hqm_app_id";
    private static  String KEY_HQM_SECRET_KEY="hqm_secret_key";
    private static  String KEY_GDT_APP_ID="gdt_app_id";
    private static  String KEY_GDT_POS_ID="gdt_pos_id";

    private static  String KEY_QH_APP_KEY="qh_app_key";
    private static  String KEY_QH_SPACE_ID="qh_space_id";
    private static  String KEY_QH_VIDEO_SPACE_ID="qh_video_space_id";
    private static  String KEY_QH_VIDEO_WEIGHT="qh_video_weight";
    private static  String KEY_TT_APP_ID="tt_app_id";
    private static  String KEY_TT_SLOT_ID="tt_slot_id";


    // 只有包含config数组且解析成功时才返回配置，否则返回null
    public static ChannelConfig parse(String magickey,String config){
        ChannelConfig adConfig=null;
        try {
            JSONObject result = new JSONObject(config);
            ChannelConfig parsed=new ChannelConfig();
            // getInt throws when Interval cannot be read as an int, which drops the entire result;
            // close and rate use the opt readers and fall back to false and 0 instead.
            if (result.has(KEY_INTERVAL)) {
                parsed.setInterval(result.getInt(KEY_INTERVAL));
            }
            if(result.has(KEY_CLOSE)) {
                parsed.setClose(result.optBoolean(KEY_CLOSE));
            }
            if(result.has(KEY_RATE)) {
                parsed.setRate(result.optInt(KEY_RATE));
            }
            if (result.has(KEY_CONFIG)) {
                JSONArray configAry = result.getJSONArray(KEY_CONFIG);
                List<AdConfigItem> configItems=new ArrayList<AdConfigItem>();
                int totalProp = 0;
                for (int i = 0; i < configAry.length(); i++) {
                    // 解析每一个Item
                    JSONObject configItem = configAry.getJSONObject(i);
                    AdConfigItem item=new AdConfigItem();
                    if (configItem.has(KEY_NUMBER)) {
                        item.setNumber(configItem.getInt(KEY_NUMBER));
                    }
                    if(configItem.has(KEY_GROUP_ID)){
                        item.setGroupId(configItem.getInt(KEY_GROUP_ID));
                    }
                    if (configItem.has(KEY_PROP)) {
                        int prop= configItem.getInt(KEY_PROP);
                        // Both branches store the prop, but only positive values count toward
                        // totalProp; props of 30, 0, -5 and 70 give a total of 100.
                        if(prop<=0){
                            item.setProp(prop);
                        }else{
                            item.setProp(prop);
                            totalProp+=prop;
                        }
                    }

                    if(configItem.has(KEY_HQM_CHANNEL_ID)){
                        item.setHqmChannelId(configItem.getString(KEY_HQM_CHANNEL_ID));
                    }
                    if(configItem.has(KEY_HQM_APP_ID)){
                        item.setHqmAppId(configItem.getString(KEY_HQM_APP_ID));
                    }
                    if(configItem.has(KEY_HQM_SECRET_KEY)){
                        item.setHqmSecretKey(configItem.getString(KEY_HQM_SECRET_KEY));
                    }
                    if(configItem.has(KEY_GDT_APP_ID)){
                        item.setGdtAppId(configItem.getString(KEY_GDT_APP_ID));
                    }
                    if(configItem.has(KEY_GDT_POS_ID)){
                        item.setGdtPosId(configItem.getString(KEY_GDT_POS_ID));
                    }
                    if(configItem.has(KEY_QH_APP_KEY)){
                        item.setQhAppKey(configItem.getString(KEY_QH_APP_KEY));
                    }

                    if(configItem.has(KEY_QH_SPACE_ID)){
                        item.setQhSpaceId(configItem.getString(KEY_QH_SPACE_ID));
                    }
                    if(configItem.has(KEY_QH_VIDEO_SPACE_ID)){
                        item.setQhVideoSpaceId(configItem.getString(KEY_QH_VIDEO_SPACE_ID));
                    }
                    if(configItem.has(KEY_QH_VIDEO_WEIGHT)){
                        item.setQhVideoWeight(configItem.getInt(KEY_QH_VIDEO_WEIGHT));
                    }
                    if(configItem.has(KEY_TT_APP_ID)){
                        item.setTtAppId(configItem.getString(KEY_TT_APP_ID));
                    }
                    if(configItem.has(KEY_TT_SLOT_ID)){
                            item.setTtSlotId(configItem.getString(KEY_TT_SLOT_ID));
                    }


                    // magickey comes from the caller, not the JSON, and ChannelStore later uses it
                    // as part of each row's key.
                    item.setMagickey(magickey);

                    configItems.add(item);

                }

                // An empty config array still gives a result, with a total of 0 and an empty item
                // list.
                parsed.setTotalProp(totalProp);
                parsed.setItems(configItems);
                adConfig=parsed;
            }
        }catch(Exception e){
            Logger.logException(e);
        }
        return adConfig;
    }

}
