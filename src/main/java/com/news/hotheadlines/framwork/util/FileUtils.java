/*
 * Copies a file or a whole directory tree out of the APK assets to a filesystem path, and encodes
 * a bitmap as PNG bytes. The copy recurses: a path that lists children is made into a directory
 * and each child is copied in turn, while any other path is streamed as a single file. Errors are
 * logged rather than thrown. Because each recursive call has its own handler, one failed entry
 * does not stop its siblings.
 */
package com.news.hotheadlines.framwork.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件相关处理接口
 */
public final class FileUtils {

    /**
     * 复制Assets目录文件到指定目录
     * @param assetPath asset目录
     * @param newPath 目标目录
     */
    public static void copyAssets(Context context, String assetPath, String newPath) {
        try {
            Log.i("NewsSupporter", "<文件复制>拷贝文件:" + assetPath + " -> " +newPath);
            // A non-empty listing marks a directory. An empty one sends the path to the file
            // branch.
            String[] fileNames = context.getAssets().list(assetPath);
            if (fileNames.length > 0) {
                File file = new File(newPath);
                file.mkdirs(); // 创建目标目录
                for (String fileName : fileNames) {
                    // Child paths are built with "/", so "web" plus "a.js" becomes "web/a.js" on
                    // both the asset side and the target side.
                    copyAssets(context, assetPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else { // 如果是文件
                // Try-with-resources closes both streams even if reading or writing throws.
                try (InputStream is = context.getAssets().open(assetPath);
                     FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            LogUtil.error("<文件复制>失败", e);
        }
    }
    /**
     * 获取Bitmap的Byte值
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
            // The input bitmap is recycled here, so callers must not use it after this returns.
            // That is why callers pass a scaled copy.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
