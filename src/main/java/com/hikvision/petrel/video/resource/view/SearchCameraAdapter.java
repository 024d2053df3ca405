/*
 * Adapts paged camera search results to a RecyclerArrayAdapter list. Rows show the same content as
 * the camera list: the name, an icon from the cascade flag, and 0.6 alpha for cameras that are not
 * online. It differs in using the search row layout and in marking the name view selected. Row
 * clicks go to one SearchItemClickListener with the bound position and holder. The camera set
 * through setSelectedCamera is repainted gray_e0 on each bind, so the owner's highlight holds
 * across recycling.
 */
package com.hikvision.petrel.video.resource.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class SearchCameraAdapter extends RecyclerArrayAdapter<SubCamera> {

    private SearchItemClickListener itemClickListener;
    /**
     * Matched by reference in setData; null leaves every row unhighlighted.
     */
    private SubCamera selectedCamera;

    public SearchCameraAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(parent);
    }

    @Override
    public void OnBindViewHolder(final BaseViewHolder holder, final int position) {
        // Rebinding replaces the click listener, so a reused holder reports the position of its
        // latest bind.
        super.OnBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, holder);
                }
            }
        });
    }

    private class SearchViewHolder extends BaseViewHolder<SubCamera> {

        private View itemLayout;
        private TextView nameText;
        private ImageView iconImage;

        private SearchViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_resource_search_tree_node);
            itemLayout = itemView.findViewById(R.id.item_layout);
            nameText = (TextView) itemView.findViewById(R.id.node_name_text);
            iconImage = (ImageView) itemView.findViewById(R.id.icon_image);
        }

        @Override
        public void setData(SubCamera camera) {
            super.setData(camera);
            nameText.setText(camera.getName());
            // A TextView has to be in the selected state before a marquee ellipsize scrolls, so
            // without this a marquee name would stay still.
            nameText.setSelected(true);
            iconImage.setImageResource(getCascadeIcon(camera.getCascadeFlag()));
            itemLayout.setTag(Integer.valueOf(getAdapterPosition()));
            float alpha = 1 == camera.getIsOnline() ? 1f : 0.6f;
            nameText.setAlpha(alpha);
            // Reset to the theme's selectable background on each bind, so a reused holder drops
            // another camera's gray highlight.
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            itemLayout.setBackgroundResource(typedValue.resourceId);
            if (camera == selectedCamera) {
                itemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_e0));
            }
        }
    }

    /**
     * Flag 1 maps to the cascade icon; 0 or any other value maps to the plain icon.
     */
    private int getCascadeIcon(int isCascade) {
        if (1 == isCascade) {
            return R.drawable.ic_video_resource_tree_node_camera_cascade;
        }
        return R.drawable.ic_video_resource_tree_node_camera;
    }

    public void setOnItemClickListener(SearchItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectedCamera(SubCamera camera) {
        this.selectedCamera = camera;
    }

    public interface SearchItemClickListener {
        void onItemClick(int position, BaseViewHolder holder);
    }
}
