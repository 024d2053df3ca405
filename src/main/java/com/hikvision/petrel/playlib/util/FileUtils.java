package com.hikvision.petrel.playlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 抓图、录像文件工具类
 * <p>
 * Captures and recordings live under two separate roots on external storage, each holding one
 * folder per day (yyyyMMdd). The files page reads the two roots apart, so they must never be the
 * same folder.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String APP_FOLDER = "Petrel";
    private static final String CAPTURE_FOLDER = "Pictures";
    private static final String RECORD_FOLDER = "Videos";

    private FileUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 抓图根目录: &lt;external storage&gt;/Petrel/Pictures. Null while external storage is not
     * mounted. The folder itself is not created here; createDateDir makes it on first use.
     */
    public static String getCaptureFolder() {
        return getAppFolder(CAPTURE_FOLDER);
    }

    /**
     * 录像根目录: &lt;external storage&gt;/Petrel/Videos. Null while external storage is not
     * mounted.
     */
    public static String getRecordFolder() {
        return getAppFolder(RECORD_FOLDER);
    }

    private static String getAppFolder(String name) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            return null;
        }
        return root.getAbsolutePath() + File.separator + APP_FOLDER + File.separator + name;
    }

    /**
     * Creates (if needed) the day folder &lt;folder&gt;/yyyyMMdd for the given time and returns
     * its path, or "" when the folder cannot be made.
     */
    public static String createDateDir(String folder, Calendar calendar) {
        if (TextUtils.isEmpty(folder) || calendar == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        File dateDir = new File(folder + File.separator + sdf.format(calendar.getTime()));
        if (!dateDir.exists() && !dateDir.mkdirs()) {
            return "";
        }
        if (!dateDir.isDirectory()) {
            return "";
        }
        return dateDir.getAbsolutePath();
    }

    /**
     * File name without extension: the time to the millisecond, then the tag (usually the camera
     * name), e.g. "20170305081509123_Gate". Path separators and other characters a file name
     * cannot hold are replaced by '_'. Returns "" when there is no time.
     */
    public static String buildFileName(Calendar calendar, String tag) {
        if (calendar == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        String time = sdf.format(calendar.getTime());
        if (TextUtils.isEmpty(tag)) {
            return time;
        }
        return time + "_" + tag.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * Writes the first length bytes of data to file, replacing its content. Returns false on bad
     * arguments or any I/O error.
     */
    public static boolean writeBytesToFile(File file, byte[] data, int length) {
        if (file == null || data == null || length <= 0 || length > data.length) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data, 0, length);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the first length bytes of an encoded picture (JPEG or PNG) into a width x height
     * thumbnail, scaled to cover the box and cropped at the centre. maxPixels is the most pixels
     * the source picture can have (the callers pass the frame's buffer size or the picture's
     * pixel count); a header claiming more is taken as corrupt. Returns null on failure.
     */
    public static Bitmap decodeThumbnail(int width, int height, byte[] data, int length, int maxPixels) {
        if (width <= 0 || height <= 0 || data == null || length <= 0 || length > data.length) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, length, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }
        if (maxPixels > 0 && (long) srcWidth * srcHeight > maxPixels) {
            return null;
        }

        // Halves the size while the result still covers the thumbnail box.
        int sampleSize = 1;
        while (srcWidth / (sampleSize * 2) >= width && srcHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, length, options);
        if (decoded == null) {
            return null;
        }

        Bitmap thumbnail = cropToFill(decoded, width, height);
        if (thumbnail != decoded) {
            decoded.recycle();
        }
        return thumbnail;
    }

    /**
     * Writes bitmap as a JPEG (quality 100) of width x height to out, scaling first when the size
     * differs. The stream is left open and the given bitmap is not recycled.
     */
    public static boolean saveJpeg(Bitmap bitmap, int width, int height, OutputStream out) {
        if (bitmap == null || bitmap.isRecycled() || out == null || width <= 0 || height <= 0) {
            return false;
        }
        Bitmap target = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            target = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        boolean ret = target.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (target != bitmap) {
            target.recycle();
        }
        return ret;
    }

    /**
     * Deletes a file, or a folder with everything in it. A null or missing file is ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        if (!file.delete()) {
            Log.w(TAG, "delete fail: " + file.getAbsolutePath());
        }
    }

    /**
     * Scales src so it covers width x height, keeping its aspect ratio, and cuts the overflow
     * evenly from both sides.
     */
    private static Bitmap cropToFill(Bitmap src, int width, int height) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        if (srcWidth == width && srcHeight == height) {
            return src;
        }
        float scale = Math.max((float) width / srcWidth, (float) height / srcHeight);
        int cropWidth = Math.min(srcWidth, Math.round(width / scale));
        int cropHeight = Math.min(srcHeight, Math.round(height / scale));
        int x = (srcWidth - cropWidth) / 2;
        int y = (srcHeight - cropHeight) / 2;
        Bitmap cropped = Bitmap.createBitmap(src, x, y, cropWidth, cropHeight);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        if (cropped != src && cropped != scaled) {
            cropped.recycle();
        }
        return scaled;
    }
}
