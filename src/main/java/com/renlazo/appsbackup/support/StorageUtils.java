/*
 * Finds where device storage is mounted and offers related helpers: StatFs size queries, size
 * text, unit conversion, a recursive APK search and extension parsing. detectStoragePaths fills
 * the two static path fields that the getters and findApkFiles("loadFromEveryWhere") read, so it
 * must run first; until then both are empty. It probes the StoragePaths candidates and uses
 * matching total and free byte counts to tell whether two paths are one volume. It falls back on
 * the platform's default external directory, and on Android M and later takes the secondary path
 * from volumes found by reflection.
 */
package com.renlazo.appsbackup.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;

import com.renlazo.appsbackup.FileItem;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class StorageUtils implements StoragePaths {
    private static String primaryStoragePath = "";
    private static String secondaryStoragePath = "";

    // images
    private static String[] imageExtensions = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".psd"};

    // documents
    private static String[] documentExtensions = {".txt", ".text", ".rtf", ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pps", ".ppsx"};

    // audio
    private static String[] audioExtensions = {".mp3", ".acc", ".wav", ".mid", ".m4a", ".flac"};

    // videos
    private static String[] videoExtensions = {".mp4", ".3gp", ".mkv", ".webm"};

    // apk
    private static String[] apkExtensions = {".apk"};

    private static String[] basicImageExtensions = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private static String[] psdExtensions = {".psd"};

    private static String[] textExtensions = {".txt", ".text", ".rtf"};

    private static String[] pdfExtensions = {".pdf"};

    private static String[] wordExtensions = {".doc", ".docx"};

    private static String[] excelExtensions = {".xls", ".xlsx"};

    private static String[] powerpointExtensions = {".ppt", ".pptx", ".pps", ".ppsx"};

    private static String[] zipExtensions = {".zip"};

    private static String[] rarExtensions = {".rar"};

    /**
     * Scales by the physical horizontal dpi over the 160 dpi baseline and rounds; 10 dp at xdpi
     * 320 gives round(10 * 2) = 20 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * scaledDensity includes the user's font scale; a null sp throws NullPointerException on
     * unboxing.
     */
    public static float spToPx(Context context, Float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static void detectStoragePaths(Context context) {
        // detect internal storage
        String internalPath = "";
        // Takes the first candidate that exists, can be listed and has a non-zero total size; the
        // card loop below applies the same test.
        for (String path : internalStoragePaths) {
            File emulatedPath = new File(path);
            if (!emulatedPath.exists()) { continue; }
            String[] arr = emulatedPath.list();
            if (getTotalBytes(path) == 0 || arr == null) { continue; }
            internalPath = path;
            break;
        }

        // detect external storage
        String externalPath = "";
        for (String path : externalStoragePaths) {
            File externalSdPath = new File(path);
            if (!externalSdPath.exists()) { continue; }
            String[] arr = externalSdPath.list();
            if (getTotalBytes(path) == 0 || arr == null) { continue; }
            externalPath = path;
            break;
        }

        // Neither search found a usable path, so only the platform default can fill the secondary
        // slot.
        if (!(new File(internalPath).exists()) && !(new File(externalPath).exists())) {
            primaryStoragePath = "";
            secondaryStoragePath = getDefaultExternalPath();
        } else if ((new File(internalPath).exists()) && (new File(externalPath).exists())){
            // Equal sizes mean the card candidate is another view of internal storage, so it is
            // dropped in favour of the default external directory when that measures as a
            // different volume.
            if (isSameVolume(internalPath, externalPath)) {
                primaryStoragePath = internalPath;
                secondaryStoragePath = "";

                String defaultExternalPath = getDefaultExternalPath();
                if (!defaultExternalPath.equals("") && !isSameVolume(internalPath, defaultExternalPath)) {
                    secondaryStoragePath = defaultExternalPath;
                }
            } else {
                primaryStoragePath = internalPath;
                secondaryStoragePath = externalPath;
            }
        } else if (new File(internalPath).exists()){
            primaryStoragePath = internalPath;
            secondaryStoragePath = "";

            String defaultExternalPath = getDefaultExternalPath();
            if (!defaultExternalPath.equals("") && !isSameVolume(internalPath, defaultExternalPath)) {
                secondaryStoragePath = defaultExternalPath;
            }
        } else if (new File(externalPath).exists()){
            // Only a card was found; the default external directory becomes primary when it is a
            // distinct volume, otherwise primary stays empty.
            primaryStoragePath = "";
            secondaryStoragePath = externalPath;
            String defaultExternalPath = getDefaultExternalPath();
            if (!defaultExternalPath.equals("") && !isSameVolume(externalPath, defaultExternalPath)) {
                primaryStoragePath = defaultExternalPath;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Search for mounted volumes
            try {
                Map<String, String> mountedVolumes = getMountedVolumes(context);
                // This overrides the secondary path chosen above. Each path is assigned before its
                // existence check, so if none exists the last one iterated remains, and an empty
                // map changes nothing. HashMap order is unspecified, so with several existing
                // volumes the pick is not fixed.
                for (String path : mountedVolumes.values()) {
                    secondaryStoragePath = path;
                    if (!(new File(secondaryStoragePath)).exists()) { continue; }
                    break;
                }
            } catch (NoSuchMethodException e) {
                // A reflection failure is only logged and leaves the secondary path as already
                // set.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    // Maps the UUID of each mounted non-primary volume to its path, read through reflection
    public static Map<String, String> getMountedVolumes(Context context) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Object[] volumes = (Object[]) storageManager.getClass().getMethod("getVolumeList").invoke(storageManager);
        Map<String, String> mountedVolumes = new HashMap<>();

        for (Object storageVolumeElement : volumes) {
            // Each method is looked up on the element's runtime class; a missing one throws
            // NoSuchMethodException out of this call and no partial map is returned.
            String storageState = (String) storageVolumeElement.getClass().getMethod("getState").invoke(storageVolumeElement);
            boolean primary = (Boolean) storageVolumeElement.getClass().getMethod("isPrimary").invoke(storageVolumeElement);
            if (primary || !storageState.equals(Environment.MEDIA_MOUNTED)) { continue; }
            String path = (String) storageVolumeElement.getClass().getMethod("getPath").invoke(storageVolumeElement);
            String uuid = (String) storageVolumeElement.getClass().getMethod("getUuid").invoke(storageVolumeElement);
            // A duplicate UUID keeps the path seen last.
            if (uuid == null || path == null) { continue; }
            mountedVolumes.put(uuid, path);
        }

        return mountedVolumes;
    }

    /**
     * Two nonexistent paths both measure 0 and count as the same volume, while free space changing
     * between the reads makes a real match fail.
     */
    private static boolean isSameVolume(String path1, String path2) {
        long s = getTotalBytes(path1);
        long s2 = getTotalBytes(path2);
        if (s != s2) { return false; }

        s = getAvailableBytes(path1);
        s2 = getAvailableBytes(path2);

        return s == s2;
    }

    /**
     * Returns an empty string unless the default external directory is mounted and exists.
     */
    private static String getDefaultExternalPath(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File defExternal = Environment.getExternalStorageDirectory();
            if (defExternal.exists())
                return defExternal.getAbsolutePath();
        }
        return "";
    }

    public static String getPrimaryStoragePath() {
        return primaryStoragePath;
    }

    public static String getSecondaryStoragePath() {
        return secondaryStoragePath;
    }

    /**
     * Multiplies in long arithmetic, and below API 18 the int getters are widened first, so
     * 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 without int overflow. A missing
     * path yields 0.
     */
    @SuppressLint("NewApi")
    public static long getAvailableBytes(String path){
        long bytes;
        File dir = new File(path);
        if(dir.exists()){
            StatFs stats = new StatFs(dir.getPath());

            long blockSize, available;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                blockSize = stats.getBlockSize();
                available = stats.getAvailableBlocks();
            }else{
                blockSize = stats.getBlockSizeLong();
                available = stats.getAvailableBlocksLong();
            }

            bytes = blockSize * available;
        }else{
            bytes = 0;
        }

        return bytes;
    }

    /**
     * Same scheme using the total block count; detection reads 0 as an absent or unusable mount.
     */
    @SuppressLint("NewApi")
    public static long getTotalBytes(String path){
        long bytes;
        File dir = new File(path);
        if(dir.exists()){
            StatFs stats = new StatFs(dir.getPath());

            long blockCount, blockSize;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                blockCount = stats.getBlockCount();
                blockSize = stats.getBlockSize();
            }else{
                blockCount = stats.getBlockCountLong();
                blockSize = stats.getBlockSizeLong();
            }

            bytes = blockCount * blockSize;
        }else{
            bytes = 0;
        }

        return bytes;
    }

    /**
     * Divides by powers of 1024 and stops at GB; 1,500,000 bytes gives kiloBytes 1464 and
     * megaBytes 1, so 1.43051 is rounded half-up through BigDecimal to "1.43 MB". Below 1024 no
     * branch runs, leaving newSize 0 and the unit empty.
     */
    public static String formatSize(long size) {
        System.out.println("Total Internal Memory ---  " + size );

        String unit = "";
        float newSize = 0.0f;

        if (size >= 1024)
        {
            unit = "KB";
            long kiloBytes = size / 1024;
            newSize = size / 1024F;
            if (kiloBytes >= 1024)
            {
                unit = "MB";
                long megaBytes = kiloBytes / 1024;
                newSize = size / (1024F * 1024F);
                if (megaBytes >= 1024)
                {
                    unit = "GB";
                    newSize = size / (1024F * 1024F * 1024F);

                }
            }
        }

        BigDecimal bd = new BigDecimal(newSize);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        newSize = bd.floatValue();

        return newSize + " " + unit;
    }

    // APKs
    private static void collectApkFiles(File pathname, Vector<FileItem> fileList) {
        // Recurses depth-first; a root that is not a directory, or whose listing is null or empty,
        // adds nothing, so a root that is itself an APK file is not collected.
        if (pathname.isDirectory()) {
            File[] fList = pathname.listFiles();
            if (fList == null || fList.length <= 0) { return; }
            for (File file : fList) {
                if (file.isDirectory()) {
                    collectApkFiles(file, fileList);
                } else {
                    // Name and extension are both lower-cased, so Foo.APK matches; the break stops
                    // a file being added twice.
                    String name = file.getName().toLowerCase();
                    for (String extension : apkExtensions) {
                        if (name.endsWith(extension.toLowerCase())) {
                            FileItem fi = new FileItem(file);
                            fileList.add(fi);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The literal "loadFromEveryWhere" scans the detected primary path and then the secondary one
     * into one list; any other string is scanned as a single root.
     */
    public static Vector<FileItem> findApkFiles(Context context, String path){
        Vector<FileItem> fileList = new Vector<FileItem>();
        if (path.equals("loadFromEveryWhere")) {
            collectApkFiles(new File(getPrimaryStoragePath()), fileList);
            collectApkFiles(new File(getSecondaryStoragePath()), fileList);
        } else {
            collectApkFiles(new File(path), fileList);
        }

        return fileList;
    }

    /**
     * Drops any query after '?', takes the text from the last dot, cuts it at '%' or '/', and
     * lower-cases it with the dot kept: "Photo.JPG?x=1" gives ".jpg" and "a.b/c" gives ".b". With
     * no dot, or on any exception such as a null name, it returns a single space.
     */
    public static String getFileExtension(String fileName) {
        String n = " ";
        try {
            String filename = fileName;
            if (filename.indexOf("?") > -1) {
                filename = filename.substring(0, filename.indexOf("?"));
            }
            if (filename.lastIndexOf(".") == -1) {
                n = " ";
            } else {
                String ext = filename.substring(filename.lastIndexOf("."));
                if (ext.indexOf("%") > -1) {
                    ext = ext.substring(0, ext.indexOf("%"));
                }
                if (ext.indexOf("/") > -1) {
                    ext = ext.substring(0, ext.indexOf("/"));
                }
                n = ext.toLowerCase();
            }
        } catch (Exception e) {

        }

        return n;
    }
}
