/*
 * Local file helpers: resolving paths from URIs, creating directories, saving and downsampling
 * JPEGs under StoragePaths.pictureDir, extracting zips with a canonical-path check on each entry,
 * reading text, recursive deletion, size measurement and cache trimming. Sizes come from
 * getPathSize, which sums file lengths, and convertSize turns bytes into the unit named by a UNIT_
 * constant. cleanCache runs cleanCacheFiles on a new thread; it pairs each cache file with a
 * folder of the same base name and deletes pairs that are expired or over the quota, keeping the
 * newest first.
 */
package com.evdanix.module_library.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evdanix.module_library.config.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * 通过Uri获取文件路径
     *
     * @param mUri
     * @return
     */
    public static String getPathFromUri(Context context, Uri mUri) {
        if (mUri == null) {
            return null;
        }

        String scheme = mUri.getScheme();
        String path = null;
        // A URI with no scheme is treated as a plain file path; schemes other than file and
        // content leave the result null.
        if (scheme == null) {
            path = mUri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            path = mUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            Cursor cursor = context.getContentResolver().query(mUri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // If the provider has no DATA column, the index is -1 and null is returned.
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 保证文件目录存在
     *
     * @param path
     * @return
     */
    public static String ensureDir(String path) {
        // Empty input returns an empty string, not null; the mkdirs result is ignored, so the
        // returned path may still not exist.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Always writes StoragePaths.pictureDir/picName.jpg and overwrites any earlier file of that
     * name. Returns null on IOException.
     */
    public static File saveBitmap(Bitmap bm, int quality, String picName) {
        File dir = new File(StoragePaths.pictureDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, picName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            file = null;
            e.printStackTrace();
        }
        return file;
    }

    public static File saveSharePic(Bitmap bitmap) {
        // Always writes sharePic.jpg at quality 70, so each call replaces the previous share
        // image.
        return saveBitmap(bitmap, 70, "sharePic");
    }

    public static File compressImage(File file, int maxSize, int quality) {
        if (!file.exists()) {
            return null;
        }
        long size = file.length();
        // maxSize is in MB and the factor comes from file size, not pixel size; e.g. a 5 MB file
        // with maxSize 2 gives 5242880/2097152 + 1 = 3.
        if (size > maxSize * 1024L * 1024) {
            /**计算压缩比*/
            int sampleSize = (int) (size / (maxSize * 1024 * 1024) + 1);
            BitmapFactory.Options bfOption = new BitmapFactory.Options();
            bfOption.inSampleSize = sampleSize;
            // The result is always written to temp.jpg, so a later call overwrites an earlier one.
            return saveBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), bfOption), quality, "temp");
        }
        return file;
    }

    /**
     * 解压缩功能.
     * 将zipFile文件解压到此文件夹.
     * 只吃zip包
     *
     * @param zipFile 待解压缩的.zip文件
     * @param folderPath  目标文件夹
     */
    public static boolean unzip(File zipFile, String folderPath) {
        ZipFile zfile = null;
        InputStream in = null;
        FileOutputStream out = null;
        long time = System.currentTimeMillis();
        // A missing zip throws instead of returning false; false is kept for extraction failures.
        if (!zipFile.exists()) {
            throw new RuntimeException(zipFile.getPath() + "所指文件不存在");
        }
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        } else {
            try {
                // An existing destination only has its modified time touched; earlier contents
                // stay and same-named entries overwrite them.
                desDir.setLastModified(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.logInfo("unZip file", "start");
        try {
            zfile = new ZipFile(zipFile);
            String desCanonicalPath = desDir.getCanonicalPath();
            Enumeration zList = zfile.entries();
            ZipEntry ze = null;
            byte[] buf = new byte[1024];
            while (zList.hasMoreElements()) {
                ze = (ZipEntry) zList.nextElement();
                LogUtil.logInfo("解压", ze.getName());
                // 防止条目路径跳出目标文件夹
                String entryPath = new File(folderPath + "/" + ze.getName()).getCanonicalPath();
                if (!entryPath.equals(desCanonicalPath) && !entryPath.startsWith(desCanonicalPath + File.separator)) {
                    throw new IOException("Illegal zip entry: " + ze.getName());
                }
                if (ze.isDirectory()) {
                    String dirstr = folderPath + "/" + ze.getName();
                    dirstr = new File(dirstr).getPath();
                    File f = new File(dirstr);
                    f.mkdirs();
                } else {
                    String targetFilePath = folderPath + "/" + ze.getName();
                    File targetFile = new File(targetFilePath);
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }

                    // File entries get their parent folders created first, then are copied in 1 KB
                    // chunks.
                    targetFile.createNewFile();
                    in = zfile.getInputStream(ze);
                    out = new FileOutputStream(targetFile);
                    int numRead;
                    while ((numRead = in.read(buf)) != -1) {
                        out.write(buf, 0, numRead);
                    }
                    out.flush();
                    out.close();
                    in.close();
                }
            }
            LogUtil.logInfo("upZip file：", System.currentTimeMillis() - time + " ms");
        } catch (Exception e) {
            // On any failure the whole destination folder is deleted, including files that were
            // there before the call.
            deleteRecursive(desDir);
            LogUtil.logWarn("FileUtils", "unzip error from ZipUtils");
            ExceptionUtil.logException(e);
            return false;
        } finally {
            // These closes matter when a copy fails halfway and leaves streams open.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zfile != null) {
                try {
                    zfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 读文件,以字符串形式返回
     *
     * @param path 文件路径
     * @return 文件内容
     */
    public static String readFile(String path) {

        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            File file = new File(path);
            // Returns null for a missing path, a directory or a read error; every line gets '\n',
            // so line endings are normalised and non-empty output ends with a newline.
            if (file.isFile() && file.exists()) {
                isr = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
                reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                return sb.toString();
            }
        } catch (Exception e) {
            System.out.println("Error reading file content!");
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 删除指定文件目录下的所有文件
     *
     * @param path 文件路径
     * @return true: 删除成功 false：删除失败
     */
    public static boolean deleteRecursive(File path) {
        boolean ret = true;
        if (path.exists()) {
            if (path.isDirectory() && path.listFiles().length > 0) {
                for (File file : path.listFiles()) {
                    if (file.isDirectory()) {
                        ret &= deleteRecursive(file);
                    }
                    ret &= file.delete() || !file.exists();
                }
                ret &= path.delete();
            } else {
                ret = path.delete();
            }
        }
        return ret;
    }

    /**
     * 删除路径的文件
     *
     * @param path
     * @return true: 删除成功 false：删除失败
     */
    public static boolean deletePath(String path) {
        return deleteRecursive(new File(path));
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     * @return true: 删除成功 false：删除失败
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Only regular files are deleted; directories and missing paths return false.
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 获取指定单位路径的大小
     *
     * @param path
     * @param units
     * @return
     */
    public static double getSizeInUnit(String path, int units) {
        return convertSize(getPathSize(path), units);
    }


    /**
     * Any error while measuring is swallowed and gives a size of 0 for the whole path.
     */
    private static long getPathSize(String path) {
        File file = new File(path);
        long size = 0;
        try {
            size = file.isDirectory() ? getDirSize(file) : getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private static long getFileSize(File file) throws IOException {
        long size = 0;
        if (file.exists()) {
            // The stream is opened only to check that the file is readable; an unreadable file
            // throws, and getPathSize turns that into 0.
            FileInputStream fis = new FileInputStream(file);
            size = file.length();
            fis.close();
        }
        return size;
    }

    private static long getDirSize(File dir) throws IOException {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                size += getDirSize(file);
            } else {
                size += getFileSize(file);
            }
        }
        return size;
    }

    /**
     * 将大小格式化为保留两位小数的字符串
     *
     * @param fileS
     * @return
     */
    public static String formatSize(double fileS) {
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(fileS);
    }

    /**
     * Returns at once and reports no result; cacheSizeM is in MB and expiredMills in milliseconds,
     * and a missing or non-directory path does nothing.
     */
    public static void cleanCache(final String cacheDir, final long expiredMills, final int cacheSizeM) {
        final File dir = new File(cacheDir);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        new Thread(() -> cleanCacheFiles(dir, cacheSizeM, expiredMills)).start();

    }

    private static void cleanCacheFiles(File cacheDir, int cacheSizeM, long expiredMills) {
        long startTime = System.currentTimeMillis();
        try {

            ArrayList<CacheEntry> fileList = new ArrayList<>();
            HashMap<String, Long> folderList = new HashMap<>();
            // Only the top level is scanned: files become entries, folders are recorded by name
            // with their modified time, and the size of both is added to the total.
            File[] files = cacheDir.listFiles();
            double size = 0;
            for (File f : files) {
                if (f.isDirectory()) {
                    folderList.put(f.getName(), f.lastModified());
                } else {
                    fileList.add(new CacheEntry(f.getName(), null, f.lastModified()));
                }
                size += getSizeInUnit(f.getAbsolutePath(), UNIT_MB);
            }
            final String cacheDirPath = cacheDir.getAbsolutePath() + File.separator;
            for (CacheEntry entry : fileList) {
                // The base name is the text before the first dot, so abc.zip pairs with folder
                // abc, and the pair takes the later of the two modified times. Folders with no
                // matching file are never deleted here.
                String baseName = entry.name.split("\\.")[0];
                if (folderList.containsKey(baseName)) {
                    entry.baseName = baseName;
                    entry.lastModified = Math.max(folderList.get(baseName), entry.lastModified);
                }
            }

            // Over budget, entries are sorted newest first. Expired ones are deleted, and the rest
            // are kept until the kept size reaches half the budget, after which they are deleted.
            // E.g. a 100 MB budget with three fresh 30 MB entries keeps two (0 and 30 are below
            // 50) and deletes the third (60 is not).
            if (size > cacheSizeM) {
                double curSize = 0;
                Collections.sort(fileList, (entry1, entry2) -> compareByTime(entry1, entry2));
                for (CacheEntry entry : fileList) {
                    if ((startTime - entry.lastModified) > expiredMills) {
                        deletePath(cacheDirPath + entry.name);
                        if (entry.baseName != null) {
                            deletePath(cacheDirPath + entry.baseName);
                        }
                    } else if (curSize < cacheSizeM / 2f) {
                        curSize += getSizeInUnit(cacheDirPath + entry.name, UNIT_MB);
                        if (entry.baseName != null) {
                            curSize += getSizeInUnit(cacheDirPath + entry.baseName, UNIT_MB);
                        }
                    } else {
                        deletePath(cacheDirPath + entry.name);
                        if (entry.baseName != null) {
                            deletePath(cacheDirPath + entry.baseName);
                        }
                    }
                }
            } else {
                // Under budget, only expired entries and their paired folders are removed.
                for (CacheEntry entry : fileList) {
                    if ((startTime - entry.lastModified) > expiredMills) {
                        deletePath(cacheDirPath + entry.name);
                        if (entry.baseName != null) {
                            deletePath(cacheDirPath + entry.baseName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logInfo("FileUtils", "clean use time: " + (System.currentTimeMillis() - startTime));
    }

    private static int compareByTime(CacheEntry e1, CacheEntry e2) {
        // Arguments are reversed to sort by modified time in descending order, newest first.
        return Long.compare(e2.lastModified, e1.lastModified);
    }

    public static final int UNIT_B = 1;
    public static final int UNIT_KB = 2;
    public static final int UNIT_MB = 3;
    public static final int UNIT_GB = 4;

    /**
     * 单位转换
     *
     * @param size
     * @param units
     * @return
     */
    private static double convertSize(long size, int units) {
        // An unknown unit code falls through the switch and returns 0.
        double fileS = 0.000;
        switch (units) {
            case UNIT_B:
                fileS = size;
                break;
            case UNIT_KB:
                fileS = size / 1024.00;
                break;
            case UNIT_MB:
                fileS = size / 1048576.00;
                break;
            case UNIT_GB:
                fileS = size / (1024.00 * 1024 * 1024);
                break;
        }
        return fileS;
    }

    /**
     * One top-level cache file; baseName is set only when a folder with the same base name exists,
     * and lastModified is then the later of the pair.
     */
    private static class CacheEntry {
        CacheEntry(String n, String b, long t) {
            name = n;
            baseName = b;
            lastModified = t;
        }

        String name;
        String baseName;
        long lastModified;
    }
}
