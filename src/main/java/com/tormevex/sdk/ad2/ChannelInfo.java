/*
 * Reads the host app's channel code, id and type from manifest meta-data, and reads and writes a
 * text file named "data" inside a given folder. init caches the code and id; getChannelType reads
 * the manifest again on every call.
 */
package com.tormevex.sdk.ad2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tormevex.sdk.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The host app's channel, from its manifest meta-data, and the text files of the SDK's data
 * folders.
 */
public class ChannelInfo {
    public static final String META_CHANNEL = "TORMEVEX_CHANNEL";
    public static final String META_CHANNEL_ID = "TORMEVEX_CHANNEL_ID";
    public static final String META_CHANNEL_TYPE = "TORMEVEX_CHANNEL_TYPE";
    /**
     * Every folder keeps its text in a file with this same name.
     */
    private static final String DATA_FILE = "data";

    public static String channelCode;
    private static int channelId;

    public static void init(Context context) {
        // The guard is on channelCode only. If the channel meta-data is missing, the code stays
        // null and the next init reads the manifest again.
        if (channelCode != null) {
            return;
        }
        channelId = parseInt(readMetaData(context, META_CHANNEL_ID));
        channelCode = readMetaData(context, META_CHANNEL);
    }

    public static String getChannel() {
        return channelCode;
    }

    public static int getChannelId() {
        return channelId;
    }

    public static int getChannelType(Context context) {
        return parseInt(readMetaData(context, META_CHANNEL_TYPE));
    }

    /**
     * A value of the host app's manifest meta-data as text, or null when it has none.
     */
    static String readMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A value of any type becomes text; an integer 12, for example, gives "12".
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        return null;
    }

    private static int parseInt(String value) {
        try {
            // Surrounding spaces are trimmed, so " 7 " gives 7. Missing or non-numeric text gives
            // 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The text kept in folder, or "" when there is none.
     */
    public static String readText(File folder) {
        File file = new File(folder, DATA_FILE);
        if (!file.exists()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(file);
            // The buffer is sized from the file's length. The loop fills it until it is full or
            // the stream ends, and only the bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            in.close();
            return new String(data, 0, read, "UTF-8");
        } catch (Exception e) {
            Logger.logException(e);
            // A read error is logged and treated as no text.
            return "";
        }
    }

    public static void writeText(File folder, String text) {
        try {
            // Any existing file is overwritten. The folder must already exist, or the write fails
            // and is only logged.
            OutputStream out = new FileOutputStream(new File(folder, DATA_FILE));
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
