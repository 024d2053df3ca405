/*
 * Scans two storage roots, one for captured pictures and one for recordings, where each date-named
 * folder holds thumbnail, picture and, for recordings, videos subfolders, and turns every
 * thumbnail file into a LocalPicture. Loading runs on an AsyncTask: the two scans produce
 * per-folder groups, buildGroups merges groups that share a date, sorts items newest first and
 * sorts groups by descending date, and the result reaches the caller's callback on the main
 * thread. Scanning also deletes date folders whose required subfolders are missing or empty.
 * Deletion runs on the calling thread and removes each item's image, its thumbnail and, for
 * videos, its video file.
 */
package com.hikvision.petrel.files.data.local;

import android.os.AsyncTask;

import com.hikvision.petrel.common.util.DateDirUtil;
import com.hikvision.petrel.files.data.PictureDataSource;
import com.hikvision.petrel.files.data.bean.LocalPicture;
import com.hikvision.petrel.files.data.bean.PictureGroup;
import com.hikvision.petrel.playlib.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalPictureDataSource implements PictureDataSource {
    @Override
    public void loadPictures(LoadCallback callback) {
        // Returns at once; the callback fires later from onPostExecute on the main thread.
        new LoadPicturesTask().execute(callback);
    }

    /**
     * 顺序采用同步操作
     */
    @Override
    public void deletePictures(List<LocalPicture> pictureList, DeleteCallback callback) {
        for (LocalPicture picture : pictureList) {
            // These paths were built during loading, so the image path is the thumbnail path with
            // /thumbnail/ swapped for /picture/.
            FileUtils.deleteRecursively(new File(picture.getImagePath()));
            FileUtils.deleteRecursively(new File(picture.getThumbnailsPath()));
            // PICTURE items never get a video path during loading, and new File(null) throws
            // NullPointerException, so only VIDEO items touch it.
            if (picture.getType() == LocalPicture.ImageType.VIDEO) {
                FileUtils.deleteRecursively(new File(picture.getVideoPath()));
            }
        }
        // Called after the loop, on the same thread that called deletePictures.
        callback.onDeleted();
    }

    /**
     * Takes the callback as its single execute argument; the background step builds the merged
     * groups and the main-thread step reports them.
     */
    private class LoadPicturesTask extends AsyncTask<LoadCallback, Integer, List<PictureGroup>> {

        /**
         * Stored by buildGroups during doInBackground and read in notifyResult, so a result can
         * only be delivered after buildGroups has run.
         */
        LoadCallback callback;

        @Override
        protected List<PictureGroup> doInBackground(LoadCallback... params) {
            return buildGroups(params);
        }

        @Override
        protected void onPostExecute(List<PictureGroup> pictureGroups) {
            notifyResult(pictureGroups);
        }

        /**
         * Null, when both roots list nothing, and an empty list, for example when no date folder
         * qualifies, both end up as onEmpty.
         */
        protected void notifyResult(List<PictureGroup> pictureGroups) {
            super.onPostExecute(pictureGroups);
            if (pictureGroups == null || pictureGroups.size() == 0) {
                callback.onEmpty();
            } else {
                callback.onLoaded(pictureGroups);
            }
        }

        protected List<PictureGroup> buildGroups(LoadCallback... params) {
            // Only the first execute argument is used.
            callback = params[0];
            List<PictureGroup> pictureGroupList = null;

            List<PictureGroup> snapshots = loadPictureGroups();
            List<PictureGroup> videos = loadVideoGroups();

            // When only one source loaded, the other counts as an empty list, so every result is
            // merged and sorted below. A missing root path gives an empty list too.
            if (snapshots == null && videos == null) {
                // Both scans returned null, meaning neither root listed any entries; notifyResult
                // reports that as empty.
                return null;
            } else if (snapshots == null) {
                snapshots = new ArrayList<PictureGroup>();
            } else if (videos == null) {
                videos = new ArrayList<PictureGroup>();
            }

            pictureGroupList = new ArrayList<PictureGroup>();
            // The set holds one entry per date even when both roots have a folder with the same
            // name, so the pictures and videos of that date land in one group.
            Set<String> allDates = new HashSet<String>();
            for (PictureGroup item : snapshots) {
                allDates.add(item.getDateInfo());
            }
            for (PictureGroup item : videos) {
                allDates.add(item.getDateInfo());
            }

            // HashSet iteration order is arbitrary, which is why the group list is sorted
            // afterwards.
            for (String day : allDates) {
                ArrayList<LocalPicture> dayItems = new ArrayList<LocalPicture>();
                for (PictureGroup item : snapshots) {
                    String dateInfo = item.getDateInfo();
                    ArrayList<LocalPicture> thumbnailList = item.getThumbnailList();
                    if (day.equals(dateInfo)) {
                        dayItems.addAll(thumbnailList);
                    }
                }
                for (PictureGroup item : videos) {
                    String dateInfo = item.getDateInfo();
                    ArrayList<LocalPicture> thumbnailList = item.getThumbnailList();
                    if (day.equals(dateInfo)) {
                        dayItems.addAll(thumbnailList);
                    }
                }

                // group的组员按修改时间倒序排列
                Collections.sort(dayItems, new Comparator<LocalPicture>() {
                    @Override
                    public int compare(LocalPicture lhs, LocalPicture rhs) {
                        // The result is taken from the sign instead of casting the long difference
                        // to int. Example: lhs 2000 and rhs 1000 give -1000, so -1, and lhs comes
                        // first, newest first.
                        long value = rhs.getLastModified() - lhs.getLastModified();
                        return value > 0 ? 1 : (value == 0 ? 0 : -1);
                    }
                });
                pictureGroupList.add(new PictureGroup(day, dayItems));

                // 整体按日期倒序
                Collections.sort(pictureGroupList, new Comparator<PictureGroup>() {

                    @Override
                    public int compare(PictureGroup lhs, PictureGroup rhs) {
                        String left = lhs.getDateInfo();
                        String right = rhs.getDateInfo();
                        int value = 0;
                        try {
                            long leftValue = Long.parseLong(left);
                            long rightValue = Long.parseLong(right);
                            value = (int) (rightValue - leftValue);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        return value;
                    }
                });
            }

            return pictureGroupList;
        }
    }

    /**
     * Returns an empty list when getCaptureFolder gives null, but null when the folder cannot be
     * listed or has no entries; buildGroups treats both as having no pictures.
     */
    private List<PictureGroup> loadPictureGroups() {
        List<PictureGroup> pictureGroups = new ArrayList<PictureGroup>();
        String rootPath = FileUtils.getCaptureFolder();
        if (rootPath == null) {
            return pictureGroups;
        }
        File root = new File(rootPath);
        final File[] listFiles = root.listFiles();
        if (listFiles == null) {
            // 保存地址不存在
            return null;
        }
        if (listFiles.length <= 0) {
            // 不存在任何图片
            return null;
        }
        // 按目录名倒序排列
        Arrays.sort(listFiles, new FileNameComparator());

        List<File> files = Arrays.asList(listFiles);
        boolean isDateDir = false;
        for (File dateDir : files) {
            ArrayList<LocalPicture> localFiles = new ArrayList<LocalPicture>();
            // Entries rejected by DateDirUtil.isDateDir are skipped but left on disk, unlike the
            // folders rejected below.
            isDateDir = DateDirUtil.isDateDir(dateDir.getName());
            if (!isDateDir) {
                // 过滤掉不是按日期格式命名的文件夹
                continue;
            }
            // A date folder without a non-empty thumbnail and a non-empty picture subfolder is
            // deleted outright, together with everything else inside it.
            File thumbnailsDir = new File(dateDir.getAbsolutePath() + File.separator + "thumbnail");
            if (!thumbnailsDir.exists()) {
                FileUtils.deleteRecursively(dateDir);
                continue;
            }
            File[] thumbnailsFiles = thumbnailsDir.listFiles();
            if (thumbnailsFiles == null || thumbnailsFiles.length <= 0) {
                FileUtils.deleteRecursively(dateDir);
                continue;
            }
            File picturesDir = new File(dateDir.getAbsolutePath() + File.separator + "picture");
            if (!picturesDir.exists()) {
                FileUtils.deleteRecursively(dateDir);
                continue;
            }
            File[] picturesFiles = picturesDir.listFiles();
            if (picturesFiles == null || picturesFiles.length <= 0) {
                FileUtils.deleteRecursively(dateDir);
                continue;
            }

            // 封装图片日期分组
            for (File thumbnail : thumbnailsFiles) {
                LocalPicture localPicture = new LocalPicture();
                // Each thumbnail becomes one item; the full image path is derived from the
                // thumbnail path, not matched against the picture folder listing, which is only
                // checked for being non-empty.
                localPicture.setImagePath(toPicturePath(thumbnail.getAbsolutePath()));
                localPicture.setName(thumbnail.getName());
                localPicture.setDate(dateDir.getName());
                localPicture.setThumbnailsPath(thumbnail.getAbsolutePath());
                localPicture.setType(LocalPicture.ImageType.PICTURE);
                // The thumbnail's time, not the picture's, drives the newest-first order in
                // buildGroups.
                localPicture.setLastModified(thumbnail.lastModified());
                localFiles.add(localPicture);
            }
            PictureGroup group = new PictureGroup(dateDir.getName(), localFiles);
            pictureGroups.add(group);
        }
        return pictureGroups;
    }

    /**
     * Runs the same scan as loadPictureGroups over the record folder, with the same null and
     * empty-list returns, and also requires a non-empty videos subfolder.
     */
    private List<PictureGroup> loadVideoGroups() {
        List<PictureGroup> pictureGroups = new ArrayList<PictureGroup>();
        String rootPath = FileUtils.getRecordFolder();
        if (rootPath == null) {
            return pictureGroups;
        }
        File root = new File(rootPath);
        final File[] listFiles = root.listFiles();
        if (listFiles == null) {
            // 保存地址不存在
            return null;
        }
        if (listFiles.length <= 0) {
            // 不存在任何视频
            return null;
        }
        Arrays.sort(listFiles, new FileNameComparator());

        List<File> files = Arrays.asList(listFiles);
        boolean isDateDir = false;
        for (File dateDir : files) {
            ArrayList<LocalPicture> localFiles = new ArrayList<LocalPicture>();
            isDateDir = DateDirUtil.isDateDir(dateDir.getName());
            if (!isDateDir) {
                // 过滤掉不是按日期格式命名的文件夹
                continue;
            }
            File thumbnailsDir = new File(dateDir.getAbsolutePath() + File.separator + "thumbnail");
            if (!thumbnailsDir.exists()) {
                FileUtils.deleteRecursively(dateDir);
                continue;
            }
            File[] thumbnailsFiles = thumbnailsDir.listFiles();
            if (thumbnailsFiles == null || thumbnailsFiles.length <= 0) {
                FileUtils.deleteRecursively(dateDir);
                continue;
            }
            File picturesDir = new File(dateDir.getAbsolutePath() + File.separator + "picture");
            if (!picturesDir.exists()) {
                FileUtils.deleteRecursively(dateDir);
                continue;
            }
            File[] picturesFiles = picturesDir.listFiles();
            if (picturesFiles == null || picturesFiles.length <= 0) {
                FileUtils.deleteRecursively(dateDir);
                continue;
            }
            // A missing or empty videos folder also deletes the whole date folder.
            File videosDir = new File(dateDir.getAbsolutePath() + File.separator + "videos");
            if (!videosDir.exists()) {
                FileUtils.deleteRecursively(dateDir);
                continue;
            }
            File[] videoFiles = videosDir.listFiles();
            if (videoFiles == null || videoFiles.length <= 0) {
                FileUtils.deleteRecursively(dateDir);
                continue;
            }


            // 封装视频日期分组
            for (File thumbnail : thumbnailsFiles) {
                LocalPicture localPicture = new LocalPicture();
                // Example: .../d/thumbnail/a.jpg becomes .../d/videos/a.mp4, and the image path
                // becomes .../d/picture/a.jpg.
                localPicture.setVideoPath(toVideoPath(thumbnail.getAbsolutePath()));
                localPicture.setImagePath(toPicturePath(thumbnail.getAbsolutePath()));
                localPicture.setName(thumbnail.getName());
                localPicture.setDate(dateDir.getName());
                localPicture.setThumbnailsPath(thumbnail.getAbsolutePath());
                localPicture.setLastModified(thumbnail.lastModified());
                localPicture.setType(LocalPicture.ImageType.VIDEO);
                localFiles.add(localPicture);
            }
            PictureGroup group = new PictureGroup(dateDir.getName(), localFiles);
            pictureGroups.add(group);
        }
        return pictureGroups;
    }

    /**
     * Orders files by name read as a number, largest first. Null files, null names and names that
     * are not plain numbers compare as equal, and unparseable names also print the parse error.
     */
    private class FileNameComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            String left = null;
            String right = null;
            if (lhs != null) {
                left = lhs.getName();
            }
            if (rhs != null) {
                right = rhs.getName();
            }
            int value = 0;
            if (left != null && right != null) {
                try {
                    long leftValue = Long.parseLong(left);
                    long rightValue = Long.parseLong(right);
                    value = (int) (rightValue - leftValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return value;
        }
    }

    private String toPicturePath(String path) {
        // String.replace swaps every occurrence, and the forward slashes mean it only matches
        // paths that use / as separator, as on Android.
        return path.replace("/thumbnail/", "/picture/");
    }

    private String toVideoPath(String path) {
        // Also turns every .jpg in the path into .mp4, so a thumbnail and its video must share a
        // base name.
        return path.replace("/thumbnail/", "/videos/").replace(".jpg", ".mp4");
    }
}
