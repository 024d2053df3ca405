/*
 * Sets up and fills a recording session on external storage. A start call checks the card and its
 * free space, creates dated folders holding an .mp4 file, a full-size .jpg picture and a .jpg
 * thumbnail, fills the two images from a frame of the playing stream, and plays a sound. There are
 * two parallel paths, one driving the PlayM4 Player by port number and one driving an EZPlayer,
 * and each has its own start, snapshot and write methods. Write calls then append chunks to the
 * .mp4 through one shared stream and roll over to a new file set at 500 MiB. All methods share the
 * file fields, the stream, the image buffer and errorCode, so the fields hold a single session and
 * a start call must come before any write.
 */
package com.hikvision.petrel.playlib.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.logger.Logger;
import com.hikvision.petrel.playlib.R;
import com.hikvision.petrel.playlib.util.FileUtils;
import com.hikvision.petrel.playlib.util.SoundPlayer;
import com.videogo.openapi.EZPlayer;
import com.videogo.util.SDCardUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;

public class VideoRecorder {

    /**
     * Saved by a start call for toasts and resources, and reused by the write methods when they
     * restart at the size limit.
     */
    private Context context = null;
    /**
     * Passed to FileUtils.buildFileName and kept so a rollover restart builds its names from the
     * same value.
     */
    private String fileName = null;
    /**
     * Scratch bytes for the current snapshot image; the finally blocks of both PlayM4 image
     * writers set it back to null.
     */
    private byte[] imageBuffer = null;
    /**
     * Target .mp4 file; the write methods refuse every chunk while this is null.
     */
    private File videoFile = null;
    /**
     * Scaled .jpg copy of the snapshot; nulled only when a failed write manages to delete the
     * file.
     */
    private File thumbnailFile = null;
    /**
     * Full-size snapshot file; nulled only when a failed write manages to delete the file.
     */
    private File pictureFile = null;
    /**
     * Append stream to videoFile, opened lazily by the write methods and kept open across calls.
     */
    private FileOutputStream outputStream = null;
    /**
     * Reset to 0 by each start call and then set by a failing step, either to a fixed value or to
     * the player's getLastError result.
     */
    private int errorCode = 0;

    /**
     * Meaningful after a start call has returned false.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Runs the checks in a fixed order (card usable, at least 10*1024*1024 = 10485760 bytes free,
     * record folder known, files created). The first check that fails sets errorCode and returns
     * false. A null context throws before any field changes.
     */
    public boolean startRecord(int playerPort, String fileName, Context context) {
        if (context == null)
            throw new NullPointerException("Context can not be null!");

        // Every field is cleared so nothing from an earlier session survives; the rollover in
        // writeData relies on this to begin a fresh file set.
        this.context = context;
        this.fileName = fileName;
        imageBuffer = null;
        videoFile = null;
        thumbnailFile = null;
        pictureFile = null;
        outputStream = null;
        errorCode = 0;

        if (!SDCardUtil.isSDCardUseable()) {
            Toast.makeText(context, "存储卡不可用", Toast.LENGTH_LONG).show();
            errorCode = 3002;
            return false;
        }

        if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
            errorCode = 3002;
            Toast.makeText(context, "录像失败,存储空间已满", Toast.LENGTH_LONG).show();
            return false;
        }

        String baseDir = FileUtils.getRecordFolder();

        if (TextUtils.isEmpty(baseDir)) {
            errorCode = 3003;
            imageBuffer = null;
            return false;
        }

        if (!prepareFiles(baseDir, fileName)) {
            errorCode = 3003;
            imageBuffer = null;
            return false;
        }

        try {
            // A real frame is tried first, and the bundled default image is written only when that
            // fails. If both fail, all three created files are removed. errorCode can keep the
            // snapshot's code even when the default image succeeds and true is returned.
            if (!saveSnapshot(playerPort) && !writeDefaultImage()) {
                Logger.debug("write default img in file error.");
                imageBuffer = null;
                // 删除错误的文件.
                deleteOutputFiles();
                return false;
            }
        } catch (OutOfMemoryError e) {
            errorCode = 3007;
            e.printStackTrace();
            imageBuffer = null;
            // 删除错误的文件.
            deleteOutputFiles();
            return false;
        }

        // Reached only when every step above succeeded.
        SoundPlayer.play(context, R.raw.record);

        return true;
    }

    /**
     * Creates a date folder under baseDir with videos, thumbnail and picture subfolders, and gives
     * the three files one shared base name. On the first failing step it returns false, leaving
     * earlier folders, files and fields in place. A file that already exists is reused, not
     * recreated.
     */
    private boolean prepareFiles(String baseDir, String fileName) {
        if (baseDir == null || baseDir.equals("")) {
            return false;
        }

        // One Calendar instance feeds both the folder and the file name, so the two agree.
        Calendar calendar = Calendar.getInstance();

        if (calendar == null) {
            return false;
        }
        String dateDir = FileUtils.createDateDir(baseDir, calendar);
        if (TextUtils.isEmpty(dateDir))
            return false;

        String fileNameString = FileUtils.buildFileName(calendar, fileName);

        if (TextUtils.isEmpty(fileNameString))
            return false;

        try {
            File recordDir = new File(dateDir + File.separator + "videos");
            Logger.debug("VideoRecordUtil", "fileNameString:" + fileNameString);
            if (!recordDir.exists()) {
                if (!recordDir.mkdirs()) {
                    return false;
                }
            }

            // For example <dateDir>/videos/<name>.mp4; the append-mode stream adds to this file if
            // it already held data.
            String path = recordDir.getAbsolutePath() + File.separator + fileNameString + ".mp4";

            videoFile = new File(path);

            if (!videoFile.exists()) {
                if (!videoFile.createNewFile()) {
                    return false;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // The thumbnail and picture files use the same base name with .jpg, so the three outputs
        // can be matched by name.
        File thumbnailDir = new File(dateDir + File.separator + "thumbnail");

        try {
            if (!thumbnailDir.exists()) {
                if (!thumbnailDir.mkdirs()) {
                    return false;
                }
            }

        } catch (Exception e) {
            Logger.debug("VideoRecordUtil", "recordFile error:");
            e.printStackTrace();
            return false;
        }

        try {
            String thumbnailPath = thumbnailDir.getAbsolutePath() + File.separator + fileNameString + ".jpg";

            thumbnailFile = new File(thumbnailPath);

            if (!thumbnailFile.exists()) {
                if (!thumbnailFile.createNewFile()) {
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        File pictureDir = new File(dateDir + File.separator + "picture");

        try {
            if (!pictureDir.exists()) {
                if (!pictureDir.mkdirs()) {
                    return false;
                }
            }

            String picturePath = pictureDir.getAbsolutePath() + File.separator + fileNameString + ".jpg";

            pictureFile = new File(picturePath);

            if (!pictureFile.exists()) {
                if (!pictureFile.createNewFile()) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Compresses to PNG (the quality value has no effect for this lossless format) and recycles
     * the bitmap, so the caller must not touch it afterwards. Returns null only for a null bitmap.
     */
    private byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();

        byte[] bytes = out.toByteArray();

        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * 写入默认图片
     */
    private boolean writeDefaultImage() {
        // Both image files must already exist from prepareFiles; otherwise nothing is written and
        // the code is 3001.
        if (thumbnailFile == null || !thumbnailFile.exists() || null == pictureFile || !pictureFile.exists()) {
            errorCode = 3001;
            imageBuffer = null;
            return false;
        }

        // Width and height are read before toPngBytes recycles the bitmap; they are used only to
        // pass width*height as decodeThumbnail's size argument.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_recent_play_default);
        int width = image.getWidth();
        int height = image.getHeight();
        imageBuffer = toPngBytes(image);

        // The picture file receives PNG bytes despite its .jpg name. On failure both image files
        // are deleted, and each field is nulled only if its delete succeeded.
        if (!FileUtils.writeBytesToFile(pictureFile, imageBuffer, imageBuffer.length)) {
            if (pictureFile.delete()) {
                pictureFile = null;
            }
            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }
            errorCode = 3003;
            return false;
        }

        // The thumbnail's target size comes from the dimension resources, the same ones
        // saveSnapshot uses.
        int thumbnailHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.realplay_watermark_height);
        int thumbnailWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.realplay_watermark_width);

        Bitmap thumbnail = FileUtils
                .decodeThumbnail(thumbnailWidth, thumbnailHeight, imageBuffer,
                        imageBuffer.length, width * height);

        if (thumbnail == null) {
            errorCode = 3003;
            imageBuffer = null;
            return false;
        }

        // The stream is closed inside the try and again in finally; the second close covers the
        // case where compress or flush throws first.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(thumbnailFile);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (pictureFile.delete()) {
                pictureFile = null;
            }
            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }
            errorCode = 3004;
            return false;
        } catch (IOException e) {
            errorCode = 3005;
            e.printStackTrace();
            if (pictureFile.delete()) {
                pictureFile = null;
            }
            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }
            return false;
        } finally {
            // Runs on every outcome, so the thumbnail bitmap is recycled and the buffer dropped
            // even when the method returns false.
            if (thumbnail != null) {
                if (!thumbnail.isRecycled())
                    thumbnail.recycle();
            }
            imageBuffer = null;
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Takes the current frame from the PlayM4 player on playerPort as a JPEG and writes it whole
     * to pictureFile and as a scaled copy to thumbnailFile. A port of -1 means no player. Player
     * failures take errorCode from getLastError, and file failures take fixed codes.
     */
    private boolean saveSnapshot(int playerPort) {
        if (-1 == playerPort) {
            errorCode = 3001;
            imageBuffer = null;
            return false;
        }

        if (thumbnailFile == null || !thumbnailFile.exists() || null == pictureFile || !pictureFile.exists()) {
            errorCode = 3001;
            imageBuffer = null;
            return false;
        }

        Player.MPInteger nWidth = new Player.MPInteger();
        Player.MPInteger nHeight = new Player.MPInteger();
        if (!Player.getInstance().getPictureSize(playerPort, nWidth, nHeight)) {
            errorCode = Player.getInstance().getLastError(playerPort);
            return false;
        }
        // The frame is sized at 3 bytes per pixel; for example 1920x1080 gives 6220800 bytes. This
        // bounds what getJPEG may write. A product of 0 or less, including an int overflow that
        // wraps negative, is rejected.
        int iPicBufSize = nWidth.value * nHeight.value * 3;
        if (iPicBufSize <= 0) {
            errorCode = Player.getInstance().getLastError(playerPort);
            imageBuffer = null;
            return false;
        } else {
            // The existing buffer is kept only when it is already at least iPicBufSize long.
            if (null == imageBuffer || imageBuffer.length < iPicBufSize) {
                imageBuffer = null;
                imageBuffer = new byte[iPicBufSize];
            }
        }

        Player.MPInteger dwJPEGSize = new Player.MPInteger();
        // getJPEG fills imageBuffer and reports the real encoded length in dwJPEGSize, which is
        // usually far smaller than the buffer.
        if (!Player.getInstance().getJPEG(playerPort, imageBuffer, iPicBufSize,
                dwJPEGSize)) {
            errorCode = Player.getInstance().getLastError(playerPort);
            return false;
        }
        if (dwJPEGSize.value <= 0) {
            errorCode = Player.getInstance().getLastError(playerPort);
            imageBuffer = null;
            return false;
        }

        // Only the first dwJPEGSize bytes are written, so the unused tail of the buffer never
        // reaches the file.
        if (!FileUtils.writeBytesToFile(pictureFile, imageBuffer, dwJPEGSize.value)) {
            if (pictureFile.delete()) {
                pictureFile = null;
            }
            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }
            errorCode = 3003;
            return false;
        }

        int thumbnailHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.realplay_watermark_height);
        int thumbnailWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.realplay_watermark_width);

        // The decoder receives both the JPEG length and the full buffer capacity.
        Bitmap thumbnail = FileUtils.decodeThumbnail(thumbnailWidth, thumbnailHeight,
                imageBuffer, dwJPEGSize.value, iPicBufSize);

        if (thumbnail == null) {
            errorCode = 3003;
            imageBuffer = null;
            return false;
        }

        // Same write-and-cleanup sequence as in writeDefaultImage, with codes 3004 for open
        // failure and 3005 for I/O failure.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(thumbnailFile);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (pictureFile.delete()) {
                pictureFile = null;
            }
            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }
            errorCode = 3004;
            return false;
        } catch (IOException e) {
            errorCode = 3005;
            e.printStackTrace();
            if (pictureFile.delete()) {
                pictureFile = null;
            }
            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }
            return false;
        } finally {
            if (thumbnail != null) {
                if (!thumbnail.isRecycled())
                    thumbnail.recycle();
            }
            imageBuffer = null;
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * 删除输出文件.
     */
    private void deleteOutputFiles() {
        FileUtils.deleteRecursively(thumbnailFile);
        FileUtils.deleteRecursively(pictureFile);
        FileUtils.deleteRecursively(videoFile);
    }

    /**
     * When a stream is open, closeStream also clears videoFile, so later write calls return false
     * until the next start. Returns the thumbnail's absolute path, or an empty string when there
     * is no thumbnail.
     */
    public String getThumbnailPath() {
        closeStream();
        String path = "";
        if (thumbnailFile != null) {
            path = thumbnailFile.getAbsolutePath();
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        return path;
    }

    /**
     * Does nothing without an open stream. The finally block nulls both the stream and videoFile,
     * so they are cleared even if flush throws.
     */
    private void closeStream() {
        if (null != outputStream) {
            try {
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                outputStream = null;
                videoFile = null;
            }
        }
    }

    /**
     * Writes a chunk of video to videoFile. Returns false without writing when data is null,
     * length is 0 or less, or there is no video file. The stream is opened on the first write, and
     * again after a write that failed, and appends to the file. At the 500 MiB limit it takes a
     * snapshot, closes the file and calls startRecord. That call builds a new set of files from a
     * fresh timestamp, and its result is not checked.
     */
    public boolean writeData(int playerPort, byte[] data, int length) {
        if (null != data && length > 0 && null != videoFile) {
            try {
                // Append mode lets a reopened stream continue the same file rather than truncate
                // it.
                if (null == outputStream) {
                    outputStream = new FileOutputStream(videoFile, true);
                }
                outputStream.write(data, 0, length);

                // The channel size is the file's full length, so bytes already in a reused file
                // count toward the limit of 500*1024*1024 = 524288000 bytes.
                if (outputStream.getChannel().size() >= 500 * 1024 * 1024) {
                    //截图
                    saveSnapshot(playerPort);
                    //关闭当前的文件句柄
                    outputStream.flush();
                    // The stream is nulled before startRecord so that the restart does not leave
                    // this closed stream in place.
                    outputStream.close();
                    outputStream = null;
                    //开始新文件录制
                    startRecord(playerPort, fileName, this.context);
                }

                // Returned once the chunk is written, whether or not a rollover happened.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // The next write opens the file again and appends to it.
                    outputStream = null;
                }

            }
        }
        return false;
    }


    /**
     * Follows the same order as startRecord but takes the frame from an EZPlayer. It has no
     * null-context guard, no OutOfMemoryError catch and no default-image fallback. A failed
     * snapshot returns 3003 without calling deleteOutputFiles.
     */
    public boolean startRecordWithPlayer(Context context, String fileName, EZPlayer player) {
        this.context = context;
        this.fileName = fileName;
        imageBuffer = null;
        videoFile = null;
        thumbnailFile = null;
        pictureFile = null;
        outputStream = null;
        errorCode = 0;

        if (!SDCardUtil.isSDCardUseable()) {
            Toast.makeText(context, "存储卡不可用", Toast.LENGTH_LONG).show();
            errorCode = 3002;
            return false;
        }

        if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
            errorCode = 3002;
            Toast.makeText(context, "录像失败,存储空间已满", Toast.LENGTH_LONG).show();
            return false;
        }

        String baseDir = FileUtils.getRecordFolder();

        if (TextUtils.isEmpty(baseDir)) {
            errorCode = 3003;
            imageBuffer = null;
            return false;
        }

        if (!prepareFiles(baseDir, fileName)) {
            errorCode = 3003;
            imageBuffer = null;
            return false;
        }

        if (!saveSnapshotFromPlayer(player)) {
            errorCode = 3003;
            return false;
        }

        SoundPlayer.play(context, R.raw.record);

        return true;
    }

    /**
     * Writes the captured bitmap as a full-size JPEG at quality 100 to pictureFile, then passes it
     * through FileUtils.saveJpeg at the same width and height into thumbnailFile. errorCode is not
     * set here; the caller maps any false to 3003.
     */
    private boolean saveSnapshotFromPlayer(EZPlayer player) {
        if (player == null || pictureFile == null || thumbnailFile == null) {
            return false;
        }
        // A null capture means no frame was available, and the method fails before either file is
        // opened.
        Bitmap bitmap = player.capturePicture();

        if (bitmap == null) {
            return false;
        }

        FileOutputStream fosPic = null;
        FileOutputStream fosThum = null;
        try {
            fosPic = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosPic);
            fosPic.flush();
            fosPic.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (pictureFile.delete()) {
                pictureFile = null;
            }
            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }
            return false;
        } finally {
            try {
                if (null != fosPic) {
                    fosPic.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // A false result from saveJpeg returns without deleting either file, unlike the
        // IOException path below.
        try {
            fosThum = new FileOutputStream(thumbnailFile);
            // 缩略图流在检查结果之前就关闭
            boolean saved = FileUtils.saveJpeg(bitmap, bitmap.getWidth(), bitmap.getHeight(), fosThum);
            fosThum.flush();
            fosThum.close();
            if (!saved) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (pictureFile.delete()) {
                pictureFile = null;
            }
            if (thumbnailFile.delete()) {
                thumbnailFile = null;
            }
            return false;
        } finally {
            try {
                if (null != fosThum) {
                    fosThum.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Mirrors writeData, rolling over through saveSnapshotFromPlayer and startRecordWithPlayer at
     * the same limit, using the stored context and fileName.
     */
    public boolean writeDataFromPlayer(EZPlayer player, byte[] data, int length) {
        if (null != data && length > 0 && null != videoFile) {
            try {
                if (null == outputStream) {
                    outputStream = new FileOutputStream(videoFile, true);
                }
                outputStream.write(data, 0, length);

                // The restart's result is not checked. If it fails before prepareFiles creates the
                // video file, videoFile stays null and every later write returns false.
                if (outputStream.getChannel().size() >= 500 * 1024 * 1024) {
                    saveSnapshotFromPlayer(player);
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                    startRecordWithPlayer(this.context, fileName, player);
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // The next write opens the file again and appends to it.
                    outputStream = null;
                }

            }
        }
        return false;
    }
}
