/*
 * Shows date groups in an expandable list where each group has exactly one child, a grid of that
 * group's thumbnails. getGroupView splits the group's date string at characters 4, 6 and 8 into a
 * dashed date followed by the picture count. getChildView binds a fresh ThumbnailAdapter to the
 * grid on each bind and forwards grid taps to one listener, along with the group position, the
 * position inside the grid and the cell's selection overlay view. The groups list is shared by
 * reference with the fragment and replaced through setGroups.
 */
package com.hikvision.petrel.files.manager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.petrel.files.R;
import com.hikvision.petrel.files.data.bean.LocalPicture;
import com.hikvision.petrel.files.data.bean.PictureGroup;

import java.util.List;

/**
 * Groups adapter to show date as group and date-related thumbnails as grid.
 */
public class PictureGroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    private OnThumbnailClickListener listener;
    private List<PictureGroup> groups;

    public PictureGroupAdapter(Activity activity, List<PictureGroup> groups) {
        this.context = activity;
        this.groups = groups;
    }

    public void setGroups(List<PictureGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * childPosition here is a grid position inside the group's thumbnail list, not an
     * expandable-list child position, which is always 0.
     */
    public LocalPicture getPicture(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getThumbnailList().get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has a single child, the whole grid, so getChild with position 0 returns the
        // group's first picture.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getPicture(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when the groups are replaced, so they are reported
        // as unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_files_group_text, parent, false);
            holder = new GroupHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.group_date_text);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        PictureGroup group = groups.get(groupPosition);
        String originDate = group.getDateInfo();
        // The date string needs at least eight characters or substring throws; a group of 12
        // pictures makes the text end with (12).
        String date = originDate.substring(0, 4) + "-" + originDate.substring(4, 6) + "-" + originDate.substring(6, 8);
        String pictureSize = "(" + group.getGroupSize() + ")";
        holder.dateText.setText(date + pictureSize);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GridHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_files_child_grid_view, parent, false);
            holder = new GridHolder();
            holder.gridView = (GridView) convertView.findViewById(R.id.files_grid_view);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        // A new adapter is built on each bind, so a recycled row view always shows the current
        // group's list.
        ThumbnailAdapter adapter = new ThumbnailAdapter(context, groups.get(groupPosition).getThumbnailList());
        holder.gridView.setAdapter(adapter);
        // The listener is reset on each bind so the captured groupPosition matches this row; the
        // tapped cell's overlay is passed on so the fragment can toggle it without a full redraw,
        // and taps are ignored while no listener is set.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView selectedBg = (ImageView) view.findViewById(R.id.img_images_thumbnail_item_selected_bg);
                if (listener != null) {
                    listener.onThumbnailClick(groupPosition, position, selectedBg);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setThumbnailClickListener(OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    private static class GroupHolder {
        private TextView dateText;
    }

    private static class GridHolder {
        private GridView gridView;
    }

    public interface OnThumbnailClickListener {

        void onThumbnailClick(int groupPosition, int positionInList, ImageView selectedBg);
    }
}
