/*
 * Stores advertising channel configurations in table_channel through DatabaseManager, with one row
 * per magickey and groupid pair. saveChannel looks up a row by that pair, then updates it or
 * inserts a new one. queryChannels reads rows back into AdConfigItem objects under one of several
 * where clauses. deleteChannels drops every row of a magickey. The prop_start and prop_end columns
 * hold the range a caller gives each row, and range mode matches that range against one value. All
 * three methods synchronize on the class, so their database calls do not interleave.
 */
package com.tormevex.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tormevex.sdk.bean.AdConfigItem;
import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.util.DatabaseManager;

import java.util.ArrayList;

public class ChannelStore {

    /**
     * queryChannels compares mode with this value to select rows whose prop_start..prop_end range
     * holds a value; it is not final, so the comparison uses whatever it holds at call time.
     */
    public static int rangeMode = 3;
    /**
     * queryChannels handles 0, like any mode other than 1, 2 and rangeMode, as a filter on
     * magickey alone.
     */
    public static int allMode = 0;

    /**
     * 插入或更新一条渠道数据，如果存在，则根据groupid更新,如果不存在，则插入
     * @param context
     * @param channelItem 所需要存入或更新的配置
     * @param propStart 该配置对应的概率范围的起始值
     * @param propEnd 该配置对应的概率范围的结束值
     * @return 更新时返回查询到的记录值，插入时返回插入结果，失败返回-1或0
     */
    public static synchronized long saveChannel(
            Context context,
            AdConfigItem channelItem,
            int propStart,
            int propEnd){
        try{
            DatabaseManager databaseManager=DatabaseManager
                    .getInstance(context);
            // The lookup and the later update share this clause and its arguments, so the update
            // touches the same rows the lookup saw.
            String whereStr="magickey=? and groupid=?";
            String[] select=new String[]{channelItem.getMagickey(),String.valueOf(channelItem.getGroupId())};
            Cursor cursor =databaseManager.query("table_channel",new String[]{"number"},
                    whereStr, select, null);
            if(cursor == null){
                return -1l;
            }
            //查询到的记录值，默认-1表示不存在
            int recordCount = -1;
            // recordCount ends as the number column of the last matching row, not as a count: one
            // existing row with number 12 leaves 12, no row leaves -1, and a stored number of -1
            // looks the same as no row.
            while(cursor.moveToNext()){
                recordCount = cursor.getInt(0);
            }

            if(cursor != null){
                cursor.close();
            }

            //更新数据
            if(recordCount!=-1) {
                ContentValues parInfo = new ContentValues();
                //如果广告组未用到割取也不在数据库存储
                if(channelItem.getGroupId()==0){
                    return -1l;
                }

                parInfo.put("magickey", channelItem.getMagickey());//魔术号
                parInfo.put("groupid", channelItem.getGroupId());//分组id
                // The new number replaces the stored one, but the method still returns the old
                // value held in recordCount.
                parInfo.put("number", channelItem.getNumber());//配置id
                parInfo.put("prop", String.valueOf(channelItem.getProp()));//概率
                parInfo.put("prop_start", propStart);
                parInfo.put("prop_end", propEnd);
                parInfo.put("hqm_channel_id", channelItem.getHqmChannelId());
                parInfo.put("hqm_app_id", channelItem.getHqmAppId());
                parInfo.put("hqm_secret_key", channelItem.getHqmSecretKey());
                parInfo.put("gdt_app_id", channelItem.getGdtAppId());
                parInfo.put("gdt_pos_id", channelItem.getGdtPosId());
                parInfo.put("sll_app_id", channelItem.getQhAppKey());
                parInfo.put("sll_spa_id", channelItem.getQhSpaceId());
                parInfo.put("sll_vspa_id", channelItem.getQhVideoSpaceId());
                parInfo.put("sll_vad_wt", channelItem.getQhVideoWeight());
                parInfo.put("tt_app_id", channelItem.getTtAppId());
                parInfo.put("tt_slot_id", channelItem.getTtSlotId());

                // Updates the row matched above by its magickey and groupid.
                databaseManager.update("table_channel", parInfo, whereStr, select);
                // An existing row with number 12 that is saved with number 15 returns 12.
                return recordCount;
            }else{
                // This check runs only after the lookup, so a group id of 0 never creates a row.
                if(channelItem.getGroupId()==0){
                    return -1l;
                }
                //插入数据
                ContentValues parInfo = new ContentValues();
                parInfo.put("magickey", channelItem.getMagickey());//魔术号
                parInfo.put("groupid", channelItem.getGroupId());//分组id
                parInfo.put("number", channelItem.getNumber());//配置id
                parInfo.put("prop", String.valueOf(channelItem.getProp()));//概率
                parInfo.put("prop_start", propStart);
                parInfo.put("prop_end", propEnd);
                parInfo.put("hqm_channel_id", channelItem.getHqmChannelId());
                parInfo.put("hqm_app_id", channelItem.getHqmAppId());
                parInfo.put("hqm_secret_key", channelItem.getHqmSecretKey());
                parInfo.put("gdt_app_id", channelItem.getGdtAppId());
                parInfo.put("gdt_pos_id", channelItem.getGdtPosId());
                parInfo.put("sll_app_id", channelItem.getQhAppKey());
                parInfo.put("sll_spa_id", channelItem.getQhSpaceId());
                parInfo.put("sll_vspa_id", channelItem.getQhVideoSpaceId());
                parInfo.put("sll_vad_wt", channelItem.getQhVideoWeight());
                parInfo.put("tt_app_id", channelItem.getTtAppId());
                parInfo.put("tt_slot_id", channelItem.getTtSlotId());

                return databaseManager.insertOrReplace(
                        "table_channel", parInfo);
            }
        }catch(Exception e){
            Logger.logException(e);
        }

        // Reached only after an exception has been logged, so 0 means the save failed inside the
        // try.
        return 0l;
    }



    /**
     * 取一条渠道配置可以根据type不同进行不同的条件查询
     * @param mode 如果是 0 则查询全部，1 为按prop过滤，2 为按prop，和 number 过滤查询 3,prop范围内的模式.
     * @param orderBy 排序条件
     * @return
     */
    public synchronized static ArrayList<AdConfigItem> queryChannels(
            Context context, int mode, String[] select, String orderBy){
        try{
            ArrayList<AdConfigItem> beans=null;
            DatabaseManager databaseManager=DatabaseManager
                    .getInstance(context);
            // Mode 0, and any mode not matched below, keeps this single placeholder, so select
            // must then hold just the magickey.
            String where="magickey =? ";
            // select must supply one value per placeholder: two for mode 1 (magickey, prop), three
            // for mode 2 (magickey, prop, number), and three for rangeMode (magickey, then the
            // same value twice). Both range bounds are inclusive, so a value equal to one row's
            // prop_start and another row's prop_end matches both rows.
            if(mode==1){
                where="magickey =? and prop =? ";
            }else if(mode==2){
                where="magickey =? and prop =? and number =? ";
            }else if(mode==rangeMode){
                where="magickey =? and prop_start <=? and prop_end >=? ";
            }

            // The order of this column list fixes the cursor indexes read below, so adding or
            // moving a column means shifting every index to match.
            Cursor cursor =databaseManager.query("table_channel",new String[]{"magickey",
                            "groupid", "number", "prop", "prop_start", "prop_end",
                            "hqm_channel_id", "hqm_app_id", "hqm_secret_key", "gdt_app_id",
                            "gdt_pos_id",
                            "sll_app_id", "sll_spa_id", "sll_vspa_id", "sll_vad_wt",
                            "tt_app_id", "tt_slot_id"},
                    where, select, orderBy);
            // The list starts empty, so a null cursor or no matching rows gives an empty list;
            // null is returned only when an exception is caught.
            beans=new ArrayList<AdConfigItem>();
            while(cursor != null && cursor.moveToNext()){
                // Rows whose first column, magickey, reads as -1 are skipped.
                if((cursor.getLong(0))!=-1){
                    AdConfigItem item=new AdConfigItem();
                    item.setMagickey(cursor.getString(0));//魔术号
                    item.setGroupId(cursor.getInt(1));//分组id
                    item.setNumber(cursor.getInt(2));//配置id
                    item.setProp(cursor.getInt(3));//概率
                    item.setPropStart(cursor.getInt(4));
                    item.setPropEnd(cursor.getInt(5));
                    item.setHqmChannelId(cursor.getString(6));
                    item.setHqmAppId(cursor.getString(7));
                    item.setHqmSecretKey(cursor.getString(8));
                    item.setGdtAppId(cursor.getString(9));
                    item.setGdtPosId(cursor.getString(10));
                    item.setQhAppKey(cursor.getString(11));
                    item.setQhSpaceId(cursor.getString(12));
                    item.setQhVideoSpaceId(cursor.getString(13));
                    item.setQhVideoWeight(cursor.getInt(14));
                    item.setTtAppId(cursor.getString(15));
                    item.setTtSlotId(cursor.getString(16));
                    beans.add(item);
                }
            }

            if(cursor != null){
                cursor.close();
            }

            return beans;
        }catch(Exception e){
            Logger.logException(e);
        }

        return null;
    }

    public synchronized static int deleteChannels(Context context, String magickey){
        // Stays -1 when the delete throws, which sets a failure apart from a delete of zero rows.
        int deleteLine=-1;
        try{
            DatabaseManager databaseManager=DatabaseManager
                    .getInstance(context);
            String where="magickey =? ";
            // Removes every row of this magickey whatever its groupid; ChannelSync calls this
            // before it writes a fresh set.
            deleteLine= databaseManager.delete("table_channel",where, new String[]{magickey});
        }catch(Exception e){
            Logger.logException(e);
        }
        return deleteLine;
    }






}
