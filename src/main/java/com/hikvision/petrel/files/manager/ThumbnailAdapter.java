/*
 * Supplies the cells of one group's thumbnail grid: each cell is a square one sixth of the screen
 * width, loads its thumbnail through GlideUtils with a loading placeholder, and shows overlays
 * from the picture's state. The selected overlay follows the picture's selected flag and the video
 * overlay follows its type, so a redraw after the flags change, as the fragment does when leaving
 * edit mode, brings the cells up to date. Positions map directly to indices of the shared picture
 * list.
 */
package com.hikvision.petrel.files.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hikvision.petrel.common.util.GlideUtils;
import com.hikvision.petrel.common.util.ScreenUtils;
import com.hikvision.petrel.files.R;
import com.hikvision.petrel.files.data.bean.LocalPicture;

import java.util.List;

/**
 * Adapter to show one grid view of thumbnails of one group.
 */
public class ThumbnailAdapter extends BaseAdapter {

    private Context context;
    private List<LocalPicture> pictures;

    ThumbnailAdapter(Context context, List<LocalPicture> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_thumb_layout, parent, false);
            holder = new ThumbnailHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.images_thumbnail_item);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_images_thumbnail_item);
            holder.selectedBackground = (ImageView) convertView.findViewById(R.id.img_images_thumbnail_item_selected_bg);
            holder.videoBackground = (ImageView) convertView.findViewById(R.id.img_images_thumbnail_item_video_bg);
            convertView.setTag(holder);
        } else {
            holder = (ThumbnailHolder) convertView.getTag();
        }

        // Calculate the thumbnail width and height.
        int width = ScreenUtils.getScreenWidth() / 6;
        int height = width;
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) holder.container.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        holder.container.setLayoutParams(layoutParams);

        LocalPicture picture = pictures.get(position);
        // The placeholder resource shows until the thumbnail at getThumbnailsPath has loaded.
        GlideUtils.loadImage(picture.getThumbnailsPath(), R.drawable.ic_files_image_loading, holder.thumbnail);

        // Update view by the picture state.
        if (picture.isSelected()) {
            holder.selectedBackground.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBackground.setVisibility(View.GONE);
        }
        // The video overlay appears only for VIDEO pictures, marking the cells the fragment opens
        // in the player and refuses to share.
        if (picture.getType() == LocalPicture.ImageType.VIDEO) {
            holder.videoBackground.setVisibility(View.VISIBLE);
        } else {
            holder.videoBackground.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private static class ThumbnailHolder {
        private RelativeLayout container;
        private ImageView thumbnail;
        private ImageView selectedBackground;
        private ImageView videoBackground;
    }
}
