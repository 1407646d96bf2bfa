/*
 * Empties the app's internal cache directory by walking it recursively, deleting every file and
 * then each subdirectory once its contents are gone. The cache directory itself is kept, and files
 * that fail to delete are skipped silently.
 */
package com.lanvitix.echo.echo.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存清理
 */
public class DataCleanManager {

    /**
     * 清除应用内部缓存目录（/data/data/包名/cache）下的全部内容
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File directory) {
        // A null directory, or a listing that returns null, ends the walk with nothing deleted.
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recursing first is needed because File.delete fails on a directory that still
                // has contents.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
