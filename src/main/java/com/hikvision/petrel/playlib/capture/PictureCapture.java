/*
 * Saves a snapshot as a full-size JPEG plus a smaller thumbnail under a date folder from
 * FileUtils.getCaptureFolder, either by encoding the current frame of a PlayM4 play port or by
 * writing a Bitmap the caller already holds. Both paths check the SD card, create the two files
 * with createPictureFiles, write them, then play the shutter sound and animation and return the
 * thumbnail's absolute path. Failures return an empty string and leave a code in lastError. The
 * fields jpegBuffer, pictureFile and thumbnailFile carry state between the helpers, so an instance
 * should run one capture at a time.
 */
package com.hikvision.petrel.playlib.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.hikvision.petrel.playlib.R;
import com.hikvision.petrel.playlib.util.CaptureAnimation;
import com.hikvision.petrel.playlib.util.FileUtils;
import com.hikvision.petrel.playlib.util.SoundPlayer;
import com.videogo.util.SDCardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;

public class PictureCapture {

    /**
     * Returns the code left by the latest failure; capturePicture resets it to 0 on entry but
     * savePictureFromBitmap does not, so after a bitmap save it may still hold an older value.
     */
    public int getLastError() {
        return lastError;
    }

    private int lastError = 0;

    /**
     * Encoded frame filled by fetchJpeg; capturePicture nulls it on entry, so each capture
     * allocates a new buffer, and failure paths drop it to free memory.
     */
    private byte[] jpegBuffer = null;
    /**
     * Target files of the current capture, set by createPictureFiles; the save helpers null each
     * one only after its delete succeeds.
     */
    private File thumbnailFile = null;
    private File pictureFile = null;

    /**
     * 抓图的最主要的方法
     */
    public String capturePicture(int playPort, Context context, String cameraName, ImageView coverImage){
        // A null context throws at once; the failures checked below instead return an empty path
        // and set lastError.
        if (context == null) {
            throw new NullPointerException("Context can not be null!");
        }

        jpegBuffer = null;
        pictureFile = null;
        thumbnailFile = null;
        lastError = 0;
        String path = "";

        if (!SDCardUtil.isSDCardUseable()) {
            Toast.makeText(context, "存储卡不可用", Toast.LENGTH_LONG).show();
            lastError = 3002;
            return path;
        }

        // The free-space limit 10 * 1024 * 1024 is 10,485,760 in the units getSDCardRemainSize
        // reports; falling short gives 3002, the same code as an unusable card.
        if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
            lastError = 3002;
            Toast.makeText(context, "抓图失败,存储空间已满", Toast.LENGTH_LONG).show();
            return path;
        }

        try {
            // fetchJpeg returns -1 after setting lastError itself, so this branch only drops the
            // buffer.
            int jpegSize = fetchJpeg(playPort);
            if(-1 == jpegSize){
                jpegBuffer = null;
                return path;
            }

            String folder = FileUtils.getCaptureFolder();
            if (TextUtils.isEmpty(folder)) {
                jpegBuffer = null;
                lastError = 3003;
                return path;
            }

            // createPictureFiles can fail after thumbnailFile was already set and created, so that
            // file is deleted here; deleteFiles also removes pictureFile when set.
            boolean isFileCreated = createPictureFiles(folder, cameraName);

            if (!isFileCreated) {
                lastError = 3003;
                jpegBuffer = null;
                if (null != thumbnailFile) {
                    deleteFiles();
                }
                return path;
            }

            boolean bSuccess = saveJpegAndThumbnail(jpegBuffer, jpegSize, context);
            if (!bSuccess) {
                lastError = 3003;
                jpegBuffer = null;
                if (null != thumbnailFile) {
                    deleteFiles();
                }
                return path;
            }
        } catch(Exception e) {
            lastError = 3006;
            jpegBuffer = null;
            e.printStackTrace();
            return path;
        } catch (OutOfMemoryError e) {
            lastError = 3007;
            jpegBuffer = null;
            e.printStackTrace();
            return path;
        }

        // Feedback runs only once both files are written; without a cover view the animation is
        // skipped.
        SoundPlayer.play(context, R.raw.paizhao);
        if (null != coverImage) {
            CaptureAnimation.start(coverImage);
        }

        if (null != thumbnailFile) {
            path = thumbnailFile.getAbsolutePath();
        }

        return path;
    }

    /**
     * Reads the frame size from the player, uses width * height * 3 bytes as buffer capacity and
     * asks the player to encode the frame as JPEG into it, returning the encoded length or -1 with
     * lastError set. A 1920x1080 frame gives 1920 * 1080 * 3 = 6,220,800 bytes of capacity.
     */
    private int fetchJpeg(int playPort){
        int jpegSize = -1;

        // A port of -1 is rejected with 3001 before any player call.
        if(playPort == -1){
            lastError = 3001;
            return jpegSize;
        }


        Player.MPInteger stWidth = new Player.MPInteger();
        Player.MPInteger stHeight = new Player.MPInteger();
        if (!Player.getInstance().getPictureSize(playPort, stWidth, stHeight)) {
            lastError = Player.getInstance().getLastError(playPort);
            return jpegSize;
        }

        int jpegBufferSize = stWidth.value * stHeight.value * 3;
        // A size of 0 in either direction, or a product that overflows int to a negative value,
        // fails with the player's own error code.
        if (jpegBufferSize <= 0) {
            lastError = Player.getInstance().getLastError(playPort);
            return jpegSize;
        }
        if (null == jpegBuffer || jpegBuffer.length < jpegBufferSize) {
            jpegBuffer = null;
            jpegBuffer = new byte[jpegBufferSize];
        }

        Player.MPInteger stSize = new Player.MPInteger();
        if (!Player.getInstance().getJPEG(playPort, jpegBuffer, jpegBufferSize, stSize)) {
            lastError = Player.getInstance().getLastError(playPort);
            return jpegSize;
        }

        // A call that reports success but writes 0 bytes still fails, and the buffer is dropped.
        if (stSize.value <= 0) {
            jpegBuffer = null;
            lastError = Player.getInstance().getLastError(playPort);
            return jpegSize;
        }

        jpegSize = stSize.value;

        return jpegSize;
    }

    /**
     * Creates <date dir>/thumbnail/<name>.jpg and <date dir>/picture/<name>.jpg under the capture
     * folder, making directories and empty files as needed; files that already exist are reused
     * rather than treated as errors. Returns true only when the picture file is ready.
     */
    private boolean createPictureFiles(String folder, String cameraName) {
        boolean success = false;
        if (TextUtils.isEmpty(folder)) {
            com.orhanobut.logger.Logger.d("createFileDir() fail path is null");
            return  success;
        }

        Calendar calendar = Calendar.getInstance();
        if (null == calendar) {
            return  success;
        }

        String dateFolder = FileUtils.createDateDir(folder, calendar);
        if (dateFolder == null || dateFolder.equals("")) {
            return  success;
        }

        String name = FileUtils.buildFileName(calendar, cameraName);
        if (TextUtils.isEmpty(name)) {
            return  success;
        }

        try {
            // 小图片的路径
            // 文件夹thumbnail，存放小图片的文件夹
            File thumbnailDir = new File(dateFolder + File.separator + "thumbnail");
            if (!thumbnailDir.exists()) {
                if (!thumbnailDir.mkdirs()) {
                    return  success;
                }
            }

            // thumbnailFile is assigned before the picture directory exists, so a later false
            // return leaves it set and on disk for the caller to delete.
            thumbnailFile = new File(thumbnailDir.getAbsolutePath() + File.separator + name + ".jpg");
            if (!thumbnailFile.exists()) {
                if (!thumbnailFile.createNewFile()) {
                    return  success;
                }
            }

            // 原图片路径
            File pictureDir = new File(dateFolder + File.separator + "picture");
            if (!pictureDir.exists()) {
                if (!pictureDir.mkdirs()) {
                    return  success;
                }
            }

            com.orhanobut.logger.Logger.d("picture file : " + pictureDir.getAbsolutePath() + File.separator + name + ".jpg");

            pictureFile = new File(pictureDir.getAbsolutePath() + File.separator + name + ".jpg");
            if (!pictureFile.exists()) {
                success = pictureFile.createNewFile();
            } else {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            thumbnailFile = null;
            pictureFile = null;
            success = false;
        }
        return  success;
    }

    /**
     * Writes the first jpegSize bytes to pictureFile, decodes a thumbnail sized to the watermark
     * dimensions from the same bytes and compresses it into thumbnailFile as JPEG at quality 100.
     * Returns true only when both writes succeed.
     */
    private boolean saveJpegAndThumbnail(byte[] jpegBuffer, int jpegSize, Context context) {
        boolean bSuccess = false;

        if (null == jpegBuffer || jpegSize <= 0 || null == thumbnailFile) {
            return  bSuccess;
        }

        if (null == pictureFile) {
            return  bSuccess;
        }

        // When the full picture cannot be written, both files are deleted; each field is nulled
        // only if its delete succeeded.
        if (!FileUtils.writeBytesToFile(pictureFile, jpegBuffer, jpegSize)) {
            if (pictureFile.delete()) {
                pictureFile = null;
            }

            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }

            return bSuccess;
        }

        int height = context.getResources().getDimensionPixelSize(R.dimen.realplay_watermark_height);
        int width = context.getResources().getDimensionPixelSize(R.dimen.realplay_watermark_width);
        Bitmap bmp = FileUtils.decodeThumbnail(width, height, jpegBuffer, jpegSize, jpegBuffer.length);
        // A failed decode returns false with the full picture still on disk; capturePicture's
        // deleteFiles then removes both.
        if (null == bmp) {
            return  bSuccess;
        }

        bSuccess = true;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(thumbnailFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100,
                    fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            fileOutputStream = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bSuccess = false;
            if (pictureFile.delete()) {
                pictureFile = null;
            }
            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            bSuccess = false;
            try {
                fileOutputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if (pictureFile.delete()) {
                pictureFile = null;
            }
            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }
        } finally {
            if (!bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }

        return  bSuccess;
    }

    private void deleteFiles() {
        FileUtils.deleteRecursively(thumbnailFile);
        FileUtils.deleteRecursively(pictureFile);
    }

    /**
     * 保存图片
     */
    private boolean writeBitmapFiles(Bitmap bitmap) {
        // Compresses the bitmap at full size into pictureFile as JPEG at quality 100, then writes
        // it to thumbnailFile through FileUtils.saveJpeg with the bitmap's own width and height;
        // the result follows saveJpeg.
        FileOutputStream fileOutputStream = null;
        FileOutputStream fileOutputStream2 = null;
        boolean bSuccess = false;

        if (null == bitmap || null == thumbnailFile) {
            return bSuccess;
        }

        if (null == pictureFile) {
            return bSuccess;
        }

        try {
            fileOutputStream = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            fileOutputStream = null;

            fileOutputStream2 = new FileOutputStream(thumbnailFile);
            bSuccess = FileUtils.saveJpeg(bitmap, bitmap.getWidth(), bitmap.getHeight(), fileOutputStream2);

            fileOutputStream2.flush();
            fileOutputStream2.close();

            if (!bSuccess) {
                return bSuccess;
            } else {
                bSuccess = true;
            }
        } catch (IOException e) {
            e.printStackTrace();

            bSuccess = false;
            if (pictureFile.delete()) {
                pictureFile = null;
            }
            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }
        } finally {
            try {
                if (null != fileOutputStream) {
                    fileOutputStream.close();
                }
                if (null != fileOutputStream2) {
                    fileOutputStream2.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bSuccess;
    }

    /**
     * Same flow as capturePicture for a bitmap the caller already has: storage checks,
     * createPictureFiles, writeBitmapFiles, then sound and animation. It does not reset lastError
     * or jpegBuffer on entry.
     */
    public String savePictureFromBitmap(Context context, String cameraName, ImageView coverImage, Bitmap bitmap) {
        // As in capturePicture, a failure here must not delete the previous capture's files.
        pictureFile = null;
        thumbnailFile = null;
        String path = "";

        if (!SDCardUtil.isSDCardUseable()) {
            Toast.makeText(context, "存储卡不可用", Toast.LENGTH_LONG).show();
            lastError = 3002;
            return path;
        }
        if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
            lastError = 3002;
            Toast.makeText(context, "抓图失败,存储空间已满", Toast.LENGTH_LONG).show();
            return path;
        }

        String folder = FileUtils.getCaptureFolder();
        if (TextUtils.isEmpty(folder)) {
            lastError = 3003;
            return path;
        }

        boolean isFileCreate = createPictureFiles(folder, cameraName);
        if (!isFileCreate) {
            lastError = 3003;
            jpegBuffer = null;
            deleteFiles();
            return path;
        }

        boolean isSavePictureSuccess = writeBitmapFiles(bitmap);
        if (!isSavePictureSuccess) {
            lastError = 3003;
            deleteFiles();
            return path;
        }

        SoundPlayer.play(context, R.raw.paizhao);
        CaptureAnimation.start(coverImage);

        if (null != thumbnailFile) {
            path = thumbnailFile.getAbsolutePath();
        }
        return path;
    }

}
