/*
 * Builds and binds the row view for one node of a resource tree, as the node-holder type the
 * tree-view library asks for. createNodeView inflates the row layout on its first call and keeps
 * it in itemView, with its child views cached in a ViewHolder tag. On every call it fills the
 * icon, name and online/total counter from the given SubResource.
 */
package com.hikvision.petrel.video.resource.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.SubResource;

class ResourceNodeViewFactory extends com.unnamed.b.atv.model.TreeNode.BaseNodeViewHolder<SubResource> {

    /**
     * The row built by createNodeView; null until the first call, after which the same view is
     * returned and rebound on each call to this instance.
     */
    private View itemView;


    ResourceNodeViewFactory(Context context) {
        super(context);
    }

    @Override
    public View createNodeView (com.unnamed.b.atv.model.TreeNode node, SubResource subResource){
        ViewHolder holder;
        if (itemView == null) {
            // With a null parent the row is inflated without parent layout params, so the layout
            // root's own width and height attributes are not applied here.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_resource_tree_node, null, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) itemView.findViewById(R.id.node_name_text);
            holder.iconView = (ImageView) itemView.findViewById(R.id.icon_image);
            holder.numberView = (TextView) itemView.findViewById(R.id.number_text);
            itemView.setTag(holder);
        }else {
            holder = (ViewHolder) itemView.getTag();
        }
        holder.iconView.setImageResource(getIconResource(subResource.getNodeType(), subResource.getCascadeFlag()));
        holder.nameView.setText(subResource.getName());
        // A flag of -1 blanks the counter; any other value shows online over total, e.g. 3 online
        // of 10 gives "3/10".
        if (subResource.getNumShowFlag() == -1) {
            holder.numberView.setText("");
        } else {
            holder.numberView.setText(subResource.getOnlineNum() + "/" + subResource.getTotalNum());
        }
        return itemView;
    }

    /**
     * Picks the node icon: 1 center, 2 area, anything else camera; cascaded nodes get the cascade variant.
     */
    private int getIconResource(int nodeType, int cascadeFlag) {
        int iconResource = 0;
        switch (nodeType) {
            case 1:
                iconResource = cascadeFlag == 1 ? R.drawable.ic_video_resource_tree_node_center_cascade : R.drawable.ic_video_resource_tree_node_center;
                break;
            case 2:
                iconResource = cascadeFlag == 1 ? R.drawable.ic_video_resource_tree_node_area_cascade : R.drawable.ic_video_resource_tree_node_area;
                break;
            default:
                iconResource = cascadeFlag == 1 ? R.drawable.ic_video_resource_tree_node_camera_cascade : R.drawable.ic_video_resource_tree_node_camera;
        }
        return iconResource;
    }

    /**
     * Holds the row's child views so the findViewById lookups run once, when the row is inflated.
     */
    private static class ViewHolder {
        private TextView nameView;
        private ImageView iconView;
        private TextView numberView;
    }
}
