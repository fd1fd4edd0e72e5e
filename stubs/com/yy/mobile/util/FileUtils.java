// Stand-in for the host app's file helper: deletes, moves, reads, writes and unzips files (zip4j reads the archives).
package com.yy.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;

import net.lingala.zip4j.ZipFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** withParents also creates the missing folders above it. */
    public static boolean createDir(String path, boolean withParents) {
        File dir = new File(path);
        return dir.isDirectory() || (withParents ? dir.mkdirs() : dir.mkdir());
    }

    /** The folder part of a path: "/a/b/c.jpg" -> "/a/b". */
    public static String getDirPath(String path) {
        File parent = new File(path).getParentFile();
        return parent == null ? "" : parent.getPath();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** Deletes a file or a folder with all it holds. */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void removeDir(String path) {
        if (path != null) {
            deleteRecursively(new File(path));
        }
    }

    public static boolean moveFile(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        return new File(from).renameTo(target);
    }

    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The whole file, or null when it cannot be read. */
    public static byte[] readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(String dirPath, String name, byte[] content) {
        createDir(dirPath, true);
        try (OutputStream out = new FileOutputStream(new File(dirPath, name))) {
            out.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Extracts the archive into destDir; an empty password means the entries are not encrypted. */
    public static void unzip(File zip, String destDir, String password) throws IOException {
        ZipFile zipFile = password == null || password.isEmpty() ? new ZipFile(zip) : new ZipFile(zip, password.toCharArray());
        try {
            zipFile.extractAll(destDir);
        } finally {
            zipFile.close();
        }
    }

    public static void unzip(String zipPath, String destDir, String password) throws IOException {
        unzip(new File(zipPath), destDir, password);
    }

    /** Copies an asset of the app to destDir and extracts it there. */
    public static void unzipAsset(Context context, String assetName, String destDir) throws IOException {
        createDir(destDir, true);
        File copy = new File(destDir, assetName);
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(copy)) {
            out.write(readStream(in));
        }
        try {
            unzip(copy, destDir, "");
        } finally {
            copy.delete();
        }
    }

    // The same operations under the other names the callers use.
    public static void deleteDir(String path) { removeDir(path); }
    public static void deleteDir(File dir) { deleteRecursively(dir); }
    public static boolean fileExists(String path) { return exists(path); }
    public static boolean isFileExist(String path) { return exists(path); }
    public static String getDirectory(String path) { return getDirPath(path); }
}
