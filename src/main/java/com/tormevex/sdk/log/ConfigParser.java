package com.tormevex.sdk.log;

import com.tormevex.sdk.bean.AdConfigItem;
import com.tormevex.sdk.bean.ChannelConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the server JSON into a ChannelConfig. The key names must match the server fields exactly.
 */
public class ConfigParser {

    private static  String CACHEInterValsc="Interval";
    private static  String ConfigCloseSe="close";
    private static  String ConfigPercen= "rate";

    private static  String CACHEAdSc="config";
    private static  String CACHEAdNumbe="number";
    private static  String CACHEGroupI="group_id";
    private static  String CACHEPropSc="prop";
    private static  String CACHEdhqmId="hqm_channel_id";
    private static  String CACHEdhqmAN="hqm_app_id";
    private static  String CACHEdhqmSN="hqm_secret_key";
    private static  String CACHECGdtA="gdt_app_id";
    private static  String CACHEdGdtPI="gdt_pos_id";

    private static  String CACHEAdKeys="qh_app_key";
    private static  String CACHEPSI="qh_space_id";
    private static  String CACHEPSV="qh_video_space_id";
    private static  String CACHEPVW="qh_video_weight";
    private static  String CACHETTA="tt_app_id";
    private static  String CACHETTS="tt_slot_id";


    // 只有包含config数组且解析成功时才返回配置，否则返回null
    public static ChannelConfig parse(String magickey,String config){
        // Stays null unless the "config" array is present and the whole parse finishes. Any JSON
        // error drops the values already read.
        ChannelConfig adConfig=null;
        try {
            JSONObject result = new JSONObject(config);
            ChannelConfig parsed=new ChannelConfig();
            if (result.has(CACHEInterValsc)) {
                // getInt throws on a non-numeric value, which aborts the whole parse. The
                // optBoolean and optInt calls below fall back to defaults instead.
                parsed.setInterval(result.getInt(CACHEInterValsc));
            }
            if(result.has(ConfigCloseSe)) {
                parsed.setClose(result.optBoolean(ConfigCloseSe));
            }
            if(result.has(ConfigPercen)) {
                parsed.setRate(result.optInt(ConfigPercen));
            }
            if (result.has(CACHEAdSc)) {
                JSONArray configAry = result.getJSONArray(CACHEAdSc);
                List<AdConfigItem> configItems=new ArrayList<AdConfigItem>();
                // Only positive props are added. Zero and negative props are still stored on the
                // item but not counted, so the total can be smaller than the sum of all props.
                int totalProp = 0;
                for (int i = 0; i < configAry.length(); i++) {
                    // 解析每一个Item
                    JSONObject configItem = configAry.getJSONObject(i);
                    AdConfigItem item=new AdConfigItem();
                    if (configItem.has(CACHEAdNumbe)) {
                        item.setNumber(configItem.getInt(CACHEAdNumbe));
                    }
                    if(configItem.has(CACHEGroupI)){
                        item.setGroupId(configItem.getInt(CACHEGroupI));
                    }
                    if (configItem.has(CACHEPropSc)) {
                        int prop= configItem.getInt(CACHEPropSc);
                        if(prop<=0){
                            item.setProp(prop);
                        }else{
                            item.setProp(prop);
                            totalProp+=prop;
                        }
                    }

                    if(configItem.has(CACHEdhqmId)){
                        item.setHqmChannelId(configItem.getString(CACHEdhqmId));
                    }
                    if(configItem.has(CACHEdhqmAN)){
                        item.setHqmAppId(configItem.getString(CACHEdhqmAN));
                    }
                    if(configItem.has(CACHEdhqmSN)){
                        item.setHqmSecretKey(configItem.getString(CACHEdhqmSN));
                    }
                    if(configItem.has(CACHECGdtA)){
                        item.setGdtAppId(configItem.getString(CACHECGdtA));
                    }
                    if(configItem.has(CACHEdGdtPI)){
                        item.setGdtPosId(configItem.getString(CACHEdGdtPI));
                    }
                    if(configItem.has(CACHEAdKeys)){
                        item.setQhAppKey(configItem.getString(CACHEAdKeys));
                    }

                    if(configItem.has(CACHEPSI)){
                        item.setQhSpaceId(configItem.getString(CACHEPSI));
                    }
                    if(configItem.has(CACHEPSV)){
                        item.setQhVideoSpaceId(configItem.getString(CACHEPSV));
                    }
                    if(configItem.has(CACHEPVW)){
                        item.setQhVideoWeight(configItem.getInt(CACHEPVW));
                    }
                    if(configItem.has(CACHETTA)){
                        item.setTtAppId(configItem.getString(CACHETTA));
                    }
                    if(configItem.has(CACHETTS)){
                            item.setTtSlotId(configItem.getString(CACHETTS));
                    }


                    // Each item carries the magickey because ChannelStore looks up and deletes
                    // rows by it.
                    item.setMagickey(magickey);

                    configItems.add(item);

                }

                // Set only here, so a config without items never carries a total.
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
