/*
 * Measures and clears the app's cache directories. getTotalCacheSize adds the internal cache to
 * the external cache, which counts only when external storage is mounted. It sums each tree with
 * the recursive getFolderSize and turns the byte count into text with getFormatSize. clearAllCache
 * deletes the same two trees under the same mount check.
 */
package com.jaltelio.driver_client.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * 本应用数据清除管理器
 */
object DataCleanManager {

    /**
     * 获取缓存大小
     *
     * @param context
     * @return
     * @throws Exception
     */
    @Throws(Exception::class)
    fun getTotalCacheSize(context: Context): String {
        var cacheSize: Long = 0L

        cacheSize += getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }

        return getFormatSize(cacheSize)
    }

    /**
     * 清除所有缓存
     *
     * @param context
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)

        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    /**
     * 删除指定目录下文件及目录
     */
    private fun deleteDir(dir: File?): Boolean {
        // A plain file skips the loop. Children are deleted depth-first, so a directory is empty
        // before its own delete. The first child that fails stops the walk and returns false, and
        // the directories above it stay in place.
        if (dir != null && dir.isDirectory) {
            for (i in dir.list()) {
                val success = deleteDir(File(dir, i))
                if (!success) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    /**
     * 递归统计目录下所有文件的大小
     *
     * @param dir
     * @return
     */
    @Throws(Exception::class)
    fun getFolderSize(dir: File): Long {
        var size: Long = 0
        try {
            // listFiles() returns null for an unreadable folder. The !! then throws, the catch
            // below takes it, and that folder counts as 0. An exception partway through keeps the
            // partial sum.
            for (file in dir.listFiles()!!) {
                size += if (file.isDirectory) {
                    getFolderSize(file)
                } else {
                    file.length()
                }
            }
        }
        // 防止 Permission Denied
        catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * Each unit is an integer division, so fractions are dropped before scaling, and the two
     * decimals are always ".00". For example, 5,000,000 bytes becomes 4882 KB, then 4 MB, which
     * gives "4.00M". Anything under 1024 bytes gives "0K".
     */
    fun getFormatSize(size: Long): String {
        var kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0K"
        }

        var megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val bigDecimal = BigDecimal(kiloByte)
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
            return bigDecimal.toPlainString() + "K"
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val bigDecimal = BigDecimal(megaByte)
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
            return bigDecimal.toPlainString() + "M"
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val bigDecimal = BigDecimal(gigaByte)
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
            return bigDecimal.toPlainString() + "GB"
        }
        val bigDecimal = BigDecimal(teraBytes)
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
    }

}
