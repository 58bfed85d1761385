/*
 * Measures and deletes the app's cache folders. The internal cache is always included, and the
 * external one only while external storage reports MEDIA_MOUNTED. getFolderSize sums file lengths
 * recursively, and getFormatSize turns the byte count into a two-decimal string with a unit.
 */
package com.wt.car.user.utils.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class DataCleanHelper {


    /**
     * 获取APP缓存数据
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    public static boolean clearAllCache(Context context) {
        boolean cleared = deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The external delete is evaluated before "&& cleared", so it runs even when the
            // internal delete failed; the result is true only if both succeeded.
            return deleteDir(context.getExternalCacheDir()) && cleared;
        }
        return cleared;
    }

    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Deletion stops at the first child that fails, leaving the rest in place; on
                // success the folder itself is removed too, not just emptied.
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }


    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {

            // A null or unlistable folder makes this throw inside the try; the exception is caught
            // and the sum so far, 0 at this point, is returned for that folder.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Each step divides by 1024: 1536 bytes gives "1.50KB", 5242880 gives "5.00M", and
        // anything under 1024 bytes is "0.0KB".
        if (kiloByte < 1) {
            return "0.0KB";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {

            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "M";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {

            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

}
