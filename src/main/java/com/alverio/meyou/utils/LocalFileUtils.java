/*
 * Writes a bitmap as a JPEG named after the given key into a MeYou/Images folder on external
 * storage and returns a file Uri to it.
 */
package com.alverio.meyou.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class LocalFileUtils {

    public static Uri saveProfilePic(Bitmap finalBitmap, String key) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/MeYou/Images");

        // mkdirs returns false when the folder already exists, so the log appears only when the
        // folder is first created.
        if (myDir.mkdirs()) {
            showLog("Directory created successfully!");
        }

        String fileName = key + ".jpg";
        File file = new File(myDir, fileName);

        // The Uri is built before writing and returned even if the write below fails.
        Uri picUri = Uri.fromFile(file);

        // Any earlier file for the same key is deleted, so the new picture replaces it.
        if (file.exists()) {
            if (file.delete()) {
                showLog("File deleted successfully!");
            }
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps the most detail at the cost of file size.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return picUri;
    }

    private static void showLog(String message) {
        // Prefixing with an empty string logs "null" rather than failing when message is null.
        Log.v("rv911", "" + message);
    }
}
