package com.hikvision.petrel.video.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the camera picker: the tree, the collected list and the search page, in list order.
 * The pages are views built once by the caller; they are added to and removed from the pager as
 * it needs them, and never recreated here.
 */
public class ResourcePagerAdapter extends PagerAdapter {

    private final List<ViewGroup> views;

    public ResourcePagerAdapter(List<ViewGroup> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup page = views.get(position);
        // A page that is still attached (the pager re-adds a page it has not finished removing)
        // is moved rather than added twice.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
