/*
 * Static helpers for the ad package: converting URL lists to and from an "@@"-separated string,
 * showing a short toast, and saving or reading per-ad JSON under AppIdentity.rootDir plus
 * "/AData/" and the ad name.
 */
package com.tormevex.sdk.ad2;

import android.content.Context;
import android.widget.Toast;

import com.tormevex.sdk.core.util.AdDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public class AdUtil {

    private static ThreadPoolExecutor executor =
            (ThreadPoolExecutor) Executors.newFixedThreadPool(2);

    public static ArrayList<String> splitTokens(String token) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // StringTokenizer treats each '@' as a delimiter and skips empty tokens. So "a@@b@@"
            // gives [a, b], "x@y" gives [x, y], and a null argument throws inside the try,
            // returning an empty list.
            StringTokenizer st = new StringTokenizer(token, "@@");
            while (st.hasMoreTokens()) {
                list.add(st.nextToken());
            }
        }catch (Exception e){
        }
        return list;
    }

    public static String joinTokens(List<String> list) {
        StringBuffer sb = new StringBuffer();
        try {
            // "@@" follows every item, including the last. So [a, b] gives "a@@b@@", which
            // splitTokens turns back into [a, b], and a null list yields an empty string.
            for (String s : list) {
                sb.append(s).append("@@");
            }
        }catch (Exception e){}
        return sb.toString();
    }

    public static void showToast(final Context context, final String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();

    }

    public static void saveAdData(Context context, String str, final String name) {
        // The ad name becomes a directory under rootDir/AData, and mkdirs creates any missing
        // parents first.
        String folder = AppIdentity.rootDir + "/AData/" + name;
        File fFolder = new File(folder);
        fFolder.mkdirs();

        // save file
        ChannelInfo.writeText(fFolder, str);
        // AdDataManager is notified only after the write call returns, using the same name that
        // was used for the folder.
        AdDataManager.get(context).onDataSaved(name);
    }

    /**
     * Returns a Boolean for "status" and "video_skip", an Integer for "frequency" and "interval",
     * and null otherwise. Null covers any other key, an absent key, an unreadable or non-JSON
     * file, or a value of the wrong type. When the ad has no folder, every key yields null.
     */
    public static Object readAdValue(String ad, String key) {
        JSONObject jsonObject = null;
        try {
            String folder = AppIdentity.rootDir + "/AData/" + ad;
            File fFolder = new File(folder);
            if (fFolder.exists()) {
                String fileStr = ChannelInfo.readText(fFolder);

                jsonObject = new JSONObject(fileStr);
            } else {
                jsonObject = new JSONObject();
            }
        } catch (Exception e) {
            return null;
        }

        if (jsonObject != null) {
            try {
                if (key.equals("status")) {
                    return jsonObject.has("status") ?
                            jsonObject.getBoolean("status") : null;
                } else if (key.equals("frequency")) {
                    return jsonObject.has("frequency") ?
                            jsonObject.getInt("frequency") : null;
                } else if (key.equals("interval")) {
                    return jsonObject.has("interval") ?
                            jsonObject.getInt("interval") : null;
                } else if (key.equals("video_skip")) {
                    return jsonObject.has("video_skip") ?
                            jsonObject.getBoolean("video_skip") : null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
