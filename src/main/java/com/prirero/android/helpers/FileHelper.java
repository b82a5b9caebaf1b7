/*
 * Writes input streams into files under the cache directory (optionally in a subfolder), and looks
 * up, validates and recursively deletes files. It also turns files into content URIs through a
 * FileProvider. Both create methods pick the target directory and hand off to createFile, which
 * replaces any same-named file and copies the stream in 100 KB chunks.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.prirero.android.PrireRoApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileHelper {

    private static int kiloByteLength = 1024;

    /**
     * 1024 × 100 = 102,400 bytes. The field is public and not final, so a change affects every
     * later createFile buffer.
     */
    public static int readBufferDefaultSize = kiloByteLength * 100;

    /**
     * Static members only; no instances.
     */
    private FileHelper() {
    }

    public static File createCacheDirFile(InputStream inputStream, String fileName, Context context) throws IOException {
        File cacheDir = ExternalStorageHelper.getCacheDir(context);
        return createFile(inputStream, fileName, cacheDir);
    }

    /**
     * Unlike createCacheDirFile, this uses the application instance rather than a caller's context
     * to find the cache directory.
     */
    public static File createCacheSubDirFile(InputStream inputStream, String subDirName, String fileName) throws IOException {
        File rootDir = ExternalStorageHelper.getCacheDir(getAppContext());
        File subDir = new File(rootDir, subDirName);

        // An existing directory is reused; if mkdirs fails, an IOException naming the subfolder is
        // thrown.
        if (!subDir.exists()) {
            if (!subDir.mkdirs()) {
                throw new IOException("Unable to create dir: " + subDirName);
            }
        }

        return createFile(inputStream, fileName, subDir);
    }

    public static File createFile(InputStream inputStream, String fileName, File cacheDir) throws IOException {
        File file = new File(cacheDir, fileName);
        // An existing file is deleted first, and the result of delete is not checked.
        if (file.exists()) {
            file.delete();
        }

        // Write Stream to file
        FileOutputStream outputStream = new FileOutputStream(file);
        byte buffer[] = new byte[readBufferDefaultSize];
        int c;
        // Copies until read returns -1 at end of stream; a read of 0 also ends the loop. The
        // caller's stream is closed here, so it cannot be reused afterwards.
        while ((c = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, c);
        }

        inputStream.close();
        outputStream.flush();
        outputStream.close();
        return file;
    }

    /**
     * Null or missing input does nothing. A directory's children are deleted first because
     * File.delete fails on a non-empty directory.
     */
    public static void deleteFolder(File folder) {

        if (folder != null && folder.exists()) {

            if (folder.isDirectory()) {
                for (File nested : folder.listFiles()) {
                    deleteFolder(nested);
                }
            }

            folder.delete();
        }
    }

    private static PrireRoApplication getAppContext() {
        return PrireRoApplication.getInstance();
    }

    /**
     * Returns null when the named file is not present in the cache directory.
     */
    public static File getFileCached(String cacheFile, Context context) {

        File cacheDir = ExternalStorageHelper.getCacheDir(context);

        File file = new File(cacheDir, cacheFile);
        if (file.exists()) {
            return file;
        }

        return null;
    }

    /**
     * The grant flag to add to intents that share a URI from getUriFromFile.
     */
    public static int getReadPermissionFlags() {
        return Intent.FLAG_GRANT_READ_URI_PERMISSION;
    }

    public static Uri getUriFromFile(File file) {
        // FileProvider throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        return FileProvider.getUriForFile(getAppContext(), "com.prirero.megme15.fileprovider", file);
    }

    public static boolean isContentUri(@NonNull Uri uri) {
        // Compares the scheme case-insensitively; a URI with no scheme counts as not content.
        return uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("content");
    }

    public static boolean isValid(File file) {
        // Null-safe: true only when the file exists and is readable.
        return file != null && file.exists() && file.canRead();
    }

    public static void validate(File file) throws FileNotFoundException {
        if (!isValid(file)) {
            throw new FileNotFoundException("File not found or unable to read from file");
        }
    }

}
