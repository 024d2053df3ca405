/*
 * Binds SubCamera items to rows of a RecyclerArrayAdapter list. Each row shows the camera's name
 * and an icon chosen from its cascade flag, and the name is dimmed when the camera is not online.
 * A row click is passed, with its position and holder, to the one CameraItemClickListener. A
 * camera given to setSelectedCamera is painted gray_e0 whenever its row is bound, so the owner's
 * highlight survives row recycling. The adapter does not record clicks itself; the owner has to
 * call setSelectedCamera after a click.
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

public class CameraListAdapter extends RecyclerArrayAdapter<SubCamera> {

    private CameraItemClickListener itemClickListener;
    /**
     * Compared by reference in setData, so only this exact instance is highlighted; null
     * highlights no row.
     */
    private SubCamera selectedCamera;

    public CameraListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new CameraViewHolder(parent);
    }

    @Override
    public void OnBindViewHolder(final BaseViewHolder holder, final int position) {
        // The click listener is replaced on every bind because holders are reused for other
        // positions; the position it reports is the one passed to this bind.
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

    private class CameraViewHolder extends BaseViewHolder<SubCamera> {

        private View itemLayout;
        private TextView nameText;
        private ImageView iconImage;

        private CameraViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_resource_tree_node);
            itemLayout = itemView.findViewById(R.id.item_layout);
            nameText = (TextView) itemView.findViewById(R.id.node_name_text);
            iconImage = (ImageView) itemView.findViewById(R.id.icon_image);
        }

        @Override
        public void setData(SubCamera camera) {
            super.setData(camera);
            nameText.setText(camera.getName());
            iconImage.setImageResource(getCascadeIcon(camera.getCascadeFlag()));
            itemLayout.setTag(Integer.valueOf(getAdapterPosition()));
            // An online flag of 1 gives full opacity; any other value, such as 0, draws the name
            // at 0.6.
            float alpha = 1 == camera.getIsOnline() ? 1f : 0.6f;
            nameText.setAlpha(alpha);
            // The background is reset to the theme's selectable background on every bind, because
            // a recycled holder may still carry another camera's gray highlight.
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            itemLayout.setBackgroundResource(typedValue.resourceId);
            if (camera == selectedCamera) {
                itemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_e0));
            }
        }
    }

    /**
     * A cascade flag of 1 picks the cascade camera icon; every other value, including 0, picks the
     * plain camera icon.
     */
    private int getCascadeIcon(int isCascade) {
        if (1 == isCascade) {
            return R.drawable.ic_video_resource_tree_node_camera_cascade;
        }
        return R.drawable.ic_video_resource_tree_node_camera;
    }

    public void setOnItemClickListener(CameraItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectedCamera(SubCamera camera) {
        this.selectedCamera = camera;
    }

    public interface CameraItemClickListener {
        void onItemClick(int position, BaseViewHolder holder);
    }
}
