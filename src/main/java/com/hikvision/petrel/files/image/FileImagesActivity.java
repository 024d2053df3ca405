/*
 * Pages full screen through local pictures and videos passed in by intent extras, starting at a
 * given index, with a title such as "3/10". currentIndex follows each page selection, and both
 * menu actions work on it. Delete removes the item's thumbnail, image and, for videos, video file,
 * then refreshes the pager and broadcasts a refresh; it closes the screen when nothing is left.
 * Share sends pictures through a chooser and shows only a toast for videos.
 */
package com.hikvision.petrel.files.image;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.hikvision.petrel.common.base.BaseActionBarActivity;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel.files.R;
import com.hikvision.petrel.files.data.bean.LocalPicture;
import com.hikvision.petrel.playlib.util.FileUtils;

import java.io.File;
import java.util.List;

public class FileImagesActivity extends BaseActionBarActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Zero-based index of the page on screen. It is set from the intent first and afterwards by
     * onPageSelected.
     */
    private int currentIndex = 0;

    private ImagePagerAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so removals made here are what the pager
     * shows after setPictures.
     */
    private List<LocalPicture> pictures;

    @Override
    protected int getTitleResId() {
        return R.string.files_manager_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_images);
        loadImages();
    }

    private void loadImages() {
        ViewPager viewPager = findView(R.id.images_viewpager);
        viewPager.addOnPageChangeListener(this);
        pictures = getIntent().getParcelableArrayListExtra("image_list");
        currentIndex = getIntent().getIntExtra("image_current_index", 0);
        // Without the list extra no adapter is set and no title is shown.
        if (pictures != null) {
            adapter = new ImagePagerAdapter(getSupportFragmentManager(), pictures);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentIndex);
            int pageMargin = (int) getResources().getDimension(R.dimen.size_15dp);
            viewPager.setPageMargin(pageMargin);
            // On a fresh pager, setCurrentItem(0) does not change the selection, so onPageSelected
            // is not called and the first title is set here. Any other start index gets its title
            // from onPageSelected.
            if (currentIndex == 0) {
                showTitle("1" + "/" + pictures.size());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_images, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.del_menu) {
            confirmDelete();
        } else if (item.getItemId() == R.id.share_menu) {
            shareCurrentImage();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached only from the confirm dialog's positive button. The video file is deleted only for
     * VIDEO items.
     */
    private void deleteCurrentImage() {
        LocalPicture image = pictures.get(currentIndex);
        FileUtils.deleteRecursively(new File(image.getThumbnailsPath()));
        FileUtils.deleteRecursively(new File(image.getImagePath()));
        if (image.getType() == LocalPicture.ImageType.VIDEO) {
            FileUtils.deleteRecursively(new File(image.getVideoPath()));
        }
        pictures.remove(image);
        // Removing the last item leaves nothing to page through, so the listing is told to refresh
        // and the screen closes. Otherwise every page is rebuilt and the title shows the new
        // count: deleting one of 5 items while on page 2 leaves currentIndex at 1 and shows "2/4".
        if (pictures.isEmpty()) {
            sendBroadcast(new Intent("refresh_data_broadcast"));
            finish();
        } else {
            adapter.setPictures(pictures);
            showTitle((currentIndex + 1) + "/" + pictures.size());
            sendBroadcast(new Intent("refresh_data_broadcast"));
        }
    }

    private void shareCurrentImage() {
        Uri imageUri = null;
        LocalPicture image = pictures.get(currentIndex);
        // A null item or an empty path leaves imageUri null, and the method then does nothing.
        if (image != null && !TextUtils.isEmpty(image.getImagePath())) {
            imageUri = Uri.parse("file://" + image.getImagePath());
        }
        if (imageUri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (image.getType() == LocalPicture.ImageType.PICTURE) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Asks the package manager whether any activity accepts the send intent, and shows
                // a toast instead of the chooser when none does.
                List<ResolveInfo> resolveInfoList
                        = getPackageManager().queryIntentActivities(intent, 0);
                if (resolveInfoList.isEmpty()) {
                    ToastUtils.showShort(R.string.files_share_no_app);
                } else {
                    startActivity(Intent.createChooser(intent, "选择分享"));
                }
            } else {
                ToastUtils.showShort(R.string.files_share_no_video);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so page 0 shows as "1/n".
        showTitle((position + 1) + "/" + pictures.size());
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Deletion waits for the positive button. The negative button has no listener and only
     * dismisses the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.files_prompt_title);
        alertBuilder.setMessage(R.string.files_confirm_delete);
        alertBuilder.setPositiveButton(
                R.string.files_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentImage();
                    }
                }
        );
        alertBuilder.setNegativeButton(R.string.files_cancel, null);
        alertBuilder.show();
    }
}
