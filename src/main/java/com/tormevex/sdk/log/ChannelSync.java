/*
 * Fetches the channel configuration for one magickey from the server, at most once per stored
 * interval. refresh reads the last sync time and interval from AdPrefs and returns early while the
 * interval has not passed. Otherwise it sends a request whose success callback parses the body
 * with ConfigParser, stores the total prop, close flag and rate, replaces the ChannelStore rows,
 * then records the new interval and sync time.
 */
package com.tormevex.sdk.log;

import android.content.Context;

import com.tormevex.sdk.ad2.AdCallback;
import com.tormevex.sdk.ad2.ChannelFetcher;
import com.tormevex.sdk.ad2.ChannelInfo;
import com.tormevex.sdk.bean.AdConfigItem;
import com.tormevex.sdk.bean.ChannelConfig;
import com.tormevex.sdk.db.ChannelStore;
import com.tormevex.sdk.net.AdHttpResponse;
import com.tormevex.sdk.net.AdHttpResponse.AdHttpCallback;
import com.tormevex.sdk.net.HttpClient;
import com.tormevex.sdk.util.AdPrefs;

import java.util.ArrayList;
import java.util.List;

//从服务端获取广告渠道配置信息
public class ChannelSync {

    /**
     * Set only on the first refresh with a valid magickey, so later calls with another magickey
     * keep the first path.
     */
    private static String cachePath=null;

    //刷新缓存数据，从服务端拉取最近的广告渠道配置
    public static void refresh(Context context, String magickey){

        if(context==null || magickey==null || "".equals(magickey)){
            return;
        }
        if(cachePath==null){
            cachePath=context.getFilesDir().getAbsolutePath() + "/ADatanew/"+magickey+"_new";
        }

        //首次加载时记录时间，用作广告显示时判断是否首次用户标识
        if(AdPrefs.getInstance(context).getLong(magickey+ AdConstants.firstLoadKey)==0){
            // Written only while the stored value is 0, so the first-load time keeps the first
            // refresh.
            AdPrefs.getInstance(context).recordTime(magickey+AdConstants.firstLoadKey);
        }

        //每多少小时拉取配置
        long cacheInterval = AdPrefs.getInstance(context).getLong(magickey+ AdConstants.cacheIntervalKey);

        //上一次拉取配置的时间
        long lastSyncTime = AdPrefs.getInstance(context).getLong(magickey+ AdConstants.lastSyncKey);

        // 首先判断上一次保存配置的时间，是否满足指定时间间隔，是则执行获取操作
        if(System.currentTimeMillis()-lastSyncTime<cacheInterval){

            // If both stored values read 0, then 0 is not below 0 and a fetch happens; with an
            // interval of 7,200,000 ms and a sync one hour ago, this returns.
            return;
        }

        ChannelFetcher channelFetcher =new ChannelFetcher();
        ArrayList<String> channelList =channelFetcher.getChannelList(context);
        ChannelInfo.init(context);

        String url=String.format(AdConstants.configUrl, magickey,"");
        if(channelList!=null && channelList.size()!=0) {
            url = String.format(AdConstants.configUrl, magickey, channelList.get(0));
        }

        // 开始拉取服务器配置
        HttpClient.request(url, 0, null, new AdCallback(), new AdHttpCallback(){

            @Override
            public void onSuccess(Object response) {
                try{
                    if(response==null || "".equals(response)){
                        return;
                    }
                    Logger.logInfoTagged("", "LALA OK!");

                    //解析返回的配置数据
                    String config=(String)((AdHttpResponse)response).body;

                    // parse returns null when the body has no config array or fails to parse; the
                    // next line then throws, the catch logs it, and nothing is stored.
                    ChannelConfig adConfig= ConfigParser.parse(magickey, config);

                    int totalChannelProp = adConfig.getTotalProp();
                    AdPrefs.getInstance(context).putInt(magickey+
                            AdConstants.totalPropKey, totalChannelProp);

                    AdPrefs.getInstance(context).setClose(adConfig.isClose());//关广告

                    AdPrefs.getInstance(context).setRate(adConfig.getRate());


                    List<AdConfigItem> adConfigItems = adConfig.getItems();
                    if(adConfigItems!=null) {
                        //清空数据库内容
                        if(adConfigItems.size()!=0){
                            // Old rows are dropped only when the new list has items, so an empty
                            // list keeps them while the interval and sync time still update below.
                            ChannelStore.deleteChannels(context, magickey);
                        }

                        //插入数据库
                        int tempPropEnd = 0;
                        for(int i=0; i < adConfigItems.size(); i++){
                            AdConfigItem adConfigItem = adConfigItems.get(i);

                            if(i == 0){//第一个的结束值为总比例
                                tempPropEnd = totalChannelProp;
                            }

                            // Ranges are cut downward from the total: with a total of 100 and
                            // props 30, 50 and 20 the rows get [70,100], [20,70] and [0,20]. A
                            // prop of 0 gives an empty range, and an item that saveChannel skips
                            // for group id 0 still uses up its share.
                            int tempPropStart = tempPropEnd-adConfigItem.getProp();
                            ChannelStore.saveChannel(context, adConfigItem, tempPropStart, tempPropEnd) ;
                            tempPropEnd = tempPropStart;
                        }

                        //循环间隔(小时)
                        long cacheInterval =  adConfig.getInterval()*60*1000*60;
                        // An interval of 2 hours is stored as 7,200,000 ms, the value the check at
                        // the top compares against.
                        AdPrefs.getInstance(context).putLong(magickey+
                                AdConstants.cacheIntervalKey,cacheInterval);//循环间隔(小时)

                        //设置距离最后一次成功获取配置的时间
                        AdPrefs.getInstance(context).recordTime(magickey+
                                AdConstants.lastSyncKey);// 设置距离最后一次成功获取配置的时间
                    }

                }catch(Exception e){
                    Logger.logException(e);}
            }

            // Records nothing, so the next refresh fetches again.
            @Override
            public void onFailure(Object response) {

            }
        });




    }



}
