/*
 * Builds the row view for a camera node in the AndroidTreeView resource tree, using the same item
 * layout as the list adapters. The view is inflated once per factory instance and kept in
 * convertView with a NodeViewHolder tag, so a later createNodeView call rebinds that same view.
 * Cameras that are not online have the whole row drawn at 0.6 alpha, and a cascade flag of 1
 * selects the cascade icon.
 */
package com.hikvision.petrel.video.resource.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.unnamed.b.atv.model.TreeNode;

class CameraNodeFactory extends TreeNode.BaseNodeViewHolder<SubCamera> {

    private View convertView;

    CameraNodeFactory(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, SubCamera value) {
        final NodeViewHolder viewHolder;
        // Inflated with a null parent, so the layout_ attributes on the XML root are not turned
        // into layout parameters here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_resource_tree_node, null, false);
            viewHolder = new NodeViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.node_name_text);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.icon_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NodeViewHolder) convertView.getTag();
        }
        viewHolder.iconImage.setImageResource(getCascadeIcon(value.getCascadeFlag()));
        viewHolder.nameText.setText(value.getName());
        float alpha = 1 == value.getIsOnline() ? 1f : 0.6f;
        convertView.setAlpha(alpha);
        return convertView;
    }

    private int getCascadeIcon(int isCascade) {
        if (1 == isCascade) {
            return R.drawable.ic_video_resource_tree_node_camera_cascade;
        }
        return R.drawable.ic_video_resource_tree_node_camera;
    }

    private static class NodeViewHolder {
        private TextView nameText;
        private ImageView iconImage;
    }
}
