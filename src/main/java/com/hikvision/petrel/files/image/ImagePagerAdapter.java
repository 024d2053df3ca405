/*
 * Supplies one FileImageFragment per LocalPicture to the image pager, creating each page fragment
 * on demand. As a state pager adapter, it can destroy pages away from the current one and keep
 * only their saved state. setPictures swaps the list and notifies the pager, which rebuilds every
 * page from the new list.
 */
package com.hikvision.petrel.files.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.hikvision.petrel.files.data.bean.LocalPicture;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private List<LocalPicture> pictures;

    public ImagePagerAdapter(FragmentManager fm, List<LocalPicture> pictures) {
        super(fm);
        this.pictures = pictures;
    }

    @Override
    public Fragment getItem(int position) {
        return FileImageFragment.newInstance(pictures.get(position));
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    // recreate every page when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    public void setPictures(List<LocalPicture> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }
}
