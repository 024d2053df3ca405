/*
 * Shows one local picture, or the still image of a video, as a zoomable page built from the
 * LocalPicture in the fragment's arguments. newInstance stores the item under the key that
 * onCreate reads back, so without those arguments picture stays null and onCreateView fails on it.
 * For anything that is not a picture, an overlay is shown that opens VideoPlayActivity with the
 * same item. onDestroy cancels the image load and drops the drawable.
 */
package com.hikvision.petrel.files.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.github.chrisbanes.photoview.PhotoView;
import com.hikvision.petrel.common.util.GlideUtils;
import com.hikvision.petrel.files.R;
import com.hikvision.petrel.files.data.bean.LocalPicture;
import com.hikvision.petrel.files.video.VideoPlayActivity;

public class FileImageFragment extends Fragment {

    /**
     * Kept so that onDestroy can cancel the load started in onCreateView.
     */
    private PhotoView photoView;

    /**
     * Cached across onCreateView calls, so a rebuilt view reuses the inflated layout and its
     * loaded image instead of inflating and loading again.
     */
    private View rootView;

    private LocalPicture picture;

    public static FileImageFragment newInstance(LocalPicture image) {
        final Bundle args = new Bundle();
        args.putParcelable("argument_image_direct", image);
        final FileImageFragment imageFragment = new FileImageFragment();
        imageFragment.setArguments(args);
        return imageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            picture = getArguments().getParcelable("argument_image_direct");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A reused root view may still belong to its old container. A view can have only one
        // parent, so adding it to the new container would throw unless it is detached first.
        if (rootView != null) {
            final ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_files_image, container, false);
            photoView = (PhotoView) rootView.findViewById(R.id.photo_view);
            GlideUtils.loadImage(picture.getImagePath(),
                    R.drawable.ic_files_image_loading, photoView);
            final View videoView = rootView.findViewById(R.id.img_video_view);
            // Any type other than PICTURE is treated as a video: the overlay is shown and a tap on
            // it starts playback.
            if (picture.getType() == LocalPicture.ImageType.PICTURE) {
                videoView.setVisibility(View.INVISIBLE);
            } else {
                videoView.setVisibility(View.VISIBLE);
                photoView.setZoomable(false); //禁止双击放大
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),VideoPlayActivity.class);
                        intent.putExtra("argument_local_image", picture);
                        // The player activity scales up from the centre of the overlay. The
                        // starting size of 0 by 0 makes it grow from a single point.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(
                                videoView, videoView.getWidth()/2, videoView.getHeight()/2, 0, 0);
                        startActivity(intent, options.toBundle());
                    }
                });
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoView != null) {
            GlideUtils.clearRequest(photoView);
            photoView.setImageDrawable(null);
        }
    }
}
