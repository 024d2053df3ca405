/*
 * Hosts full-screen playback of one local video. It reads the LocalPicture and an optional title
 * from the intent, uses a VideoPlayView as its whole content, and sends the toolbar back arrow to
 * onBackPressed. The presenter created last registers itself with the view in its own constructor,
 * so the activity keeps no reference to it.
 */
package com.hikvision.petrel.files.video;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.hikvision.petrel.common.base.BaseActivity;
import com.hikvision.petrel.files.R;
import com.hikvision.petrel.files.data.bean.LocalPicture;

public class VideoPlayActivity extends BaseActivity {

    private String title;
    private LocalPicture picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getIntent() != null) {
            picture = getIntent()
                    .getParcelableExtra("argument_local_image");
            title = getIntent()
                    .getStringExtra("local_video_index_title");
        }
        VideoPlayView playView = new VideoPlayView(this);
        setContentView(playView);
        final Toolbar toolbar = (Toolbar) playView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(com.hikvision.petrel.common.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A missing or empty title leaves the toolbar's existing title in place.
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        // Must be created here in onCreate. The view calls presenter.onTrigger from a task it
        // posts once it is attached, and the presenter has to be set by then.
        new VideoPlayPresenter(playView, picture);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
