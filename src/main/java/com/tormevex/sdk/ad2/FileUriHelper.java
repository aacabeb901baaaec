package com.tormevex.sdk.ad2;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The Uri a local file is played from.
 */
public class FileUriHelper {
    public static Uri getUri(Context context, File file) {
        return file == null ? null : Uri.fromFile(file);
    }
}
