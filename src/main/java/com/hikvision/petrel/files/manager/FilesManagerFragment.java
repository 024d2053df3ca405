/*
 * Shows local pictures and videos grouped by date in an expandable list, lets the user select
 * items in edit mode, and shares or deletes that selection. onCreateView creates a
 * FilesManagerPresenter, which loads pictures and calls back showGroups or showEmpty; showGroups
 * replaces the group list and rebuilds the flat allPictures list that viewer indices point into. A
 * thumbnail click either toggles selection, keeping each picture's selected flag, selectedPictures
 * and the share and delete buttons in step, or opens a viewer. The refresh broadcast, becoming
 * visible again and a finished delete all reload the data, and the active flag makes the presenter
 * skip view calls after onDestroy.
 */
package com.hikvision.petrel.files.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.petrel.common.base.HostFragment;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel.files.R;
import com.hikvision.petrel.files.data.bean.LocalPicture;
import com.hikvision.petrel.files.data.bean.PictureGroup;
import com.hikvision.petrel.files.image.FileImagesActivity;
import com.hikvision.petrel.files.video.VideoPlayActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The manager of pictures.
 */
public class FilesManagerFragment extends HostFragment implements View.OnClickListener,
        FilesManagerContract.ManagerView {

    /**
     * Decides what a thumbnail click does: true toggles selection, false opens a viewer; it is
     * assigned only in setEditMode.
     */
    private boolean editMode = false;

    /**
     * Current date groups, replaced by reference in showGroups and read by position in click
     * handling and getGlobalIndex, so it has to be the same list the adapter shows.
     */
    private List<PictureGroup> groups = new ArrayList<>();

    private ExpandableListView listView;
    private TextView emptyText;
    private Button deleteButton;
    private Button shareButton;
    private View deleteLayout;
    private CheckBox editBox;
    private View progressView;

    private PictureGroupAdapter groupAdapter;
    /**
     * Every picture of every group in display order, rebuilt by updateAllPictures; it is the list
     * handed to the image viewer and the total in the video title, and it is an ArrayList because
     * putParcelableArrayListExtra takes one.
     */
    private ArrayList<LocalPicture> allPictures = new ArrayList<>();
    /**
     * Pictures picked in edit mode, in tap order; each entry has its selected flag set, and
     * setEditMode(false) clears the flags and the list together.
     */
    private List<LocalPicture> selectedPictures = new LinkedList<>();
    private FilesManagerPresenter presenter;

    /**
     * True from onCreate until onDestroy; the presenter reads it through isActive before calling
     * any view method.
     */
    private boolean active;

    /**
     * Optional receiver of the title text; it may be null, and each use checks it.
     */
    private TitleListener titleListener;

    @Override
    public void setPresenter(FilesManagerContract.ManagerPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_files_manager, container, false);
        editBox = (CheckBox) rootView.findViewById(R.id.edit_view);
        editBox.setOnClickListener(this);
        presenter = new FilesManagerPresenter(this);
        presenter.loadPictures();

        // Any sender of this action makes the fragment reload its pictures; the receiver is
        // unregistered again in onDestroy.
        IntentFilter filter = new IntentFilter("refresh_data_broadcast");
        getHostActivity().registerReceiver(refreshReceiver, filter);
        listView = (ExpandableListView) rootView.findViewById(R.id.thumb_picture_list_view);
        emptyText = (TextView) rootView.findViewById(R.id.empty_picture_text);
        deleteLayout = rootView.findViewById(R.id.del_layout);
        deleteButton = (Button) rootView.findViewById(R.id.delete_btn);
        shareButton = (Button) rootView.findViewById(R.id.share_btn);
        progressView = rootView.findViewById(R.id.file_progress);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        groupAdapter = new PictureGroupAdapter(getHostActivity(), groups);
        listView.setAdapter(groupAdapter);
        // Returning true consumes header clicks, so the groups expanded in showGroups can't be
        // collapsed by tapping them.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        groupAdapter.setThumbnailClickListener(new PictureGroupAdapter.OnThumbnailClickListener() {
            @Override
            public void onThumbnailClick(int groupPosition, int position, ImageView selectedBg) {
                // selectedBg is the cell's selection overlay, not the image, so showing or hiding
                // it marks the selection.
                LocalPicture picture = groups.get(groupPosition).getThumbnailList().get(position);
                // In edit mode a tap flips the picture's flag, its overlay and its membership in
                // selectedPictures together so all three agree; when the adapter redraws, it shows
                // the overlay from the flag.
                if (editMode) {
                    if (picture.isSelected()) {
                        picture.setSelected(false);
                        selectedBg.setVisibility(View.INVISIBLE);
                        selectedPictures.remove(picture);
                    } else {
                        picture.setSelected(true);
                        selectedBg.setVisibility(View.VISIBLE);
                        selectedPictures.add(picture);
                    }
                    // For example, with three pictures selected the title becomes the manager
                    // title followed by (3).
                    final String title = getResources().getString(R.string.files_manager_title) + "(" + selectedPictures.size() + ")";
                    if (titleListener != null) {
                        titleListener.onTitleChanged(title);
                    }
                    // Share and delete are enabled only while at least one picture is selected.
                    if (selectedPictures.isEmpty()) {
                        shareButton.setEnabled(false);
                        deleteButton.setEnabled(false);
                    } else {
                        shareButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }

                } else {
                    Intent intent;
                    // A video opens the player with only that picture and a 1-based position
                    // label; for a first group of 5 pictures, tapping position 1 of group 1 gives
                    // getGlobalIndex 5 + 1 = 6, so the label reads 7/N, where N is
                    // allPictures.size().
                    if (picture.getType() == LocalPicture.ImageType.VIDEO) {
                        intent = new Intent(getHostActivity(), VideoPlayActivity.class);
                        intent.putExtra("argument_local_image", picture);
                        intent.putExtra("local_video_index_title",
                                (getGlobalIndex(groupPosition, position) + 1) + "/" + allPictures.size());
                    } else {
                        // An image opens the viewer with the whole flattened list and its 0-based
                        // global index, so the viewer can page across groups.
                        intent = new Intent(getHostActivity(), FileImagesActivity.class);
                        intent.putParcelableArrayListExtra("image_list", allPictures);
                        intent.putExtra("image_current_index", getGlobalIndex(groupPosition, position));
                    }
                    // The launch animation scales up from the centre of the tapped cell's overlay
                    // view, starting from zero size.
                    final ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(
                            selectedBg, selectedBg.getWidth() / 2, selectedBg.getHeight() / 2, 0, 0);
                    getHostActivity().startActivity(intent, optionsCompat.toBundle());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_view) {
            // The checkbox's new checked state sets edit mode through the presenter, which
            // forwards it only while the fragment is active; the label then reads cancel while
            // editing and edit otherwise.
            presenter.setEditMode(editBox.isChecked());
            editBox.setText(editBox.isChecked() ? R.string.files_cancel : R.string.files_edit);

        } else if (v.getId() == R.id.delete_btn) {
            confirmDelete();

        } else if (v.getId() == R.id.share_btn) {
            shareSelected();
        }
    }

    /**
     * Lets the host change edit mode from outside; unlike a checkbox click, it leaves editBox's
     * checked state and label as they are.
     */
    public void switchEditMode(boolean editMode) {
        presenter.setEditMode(editMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
        if (refreshReceiver != null) {
            getHostActivity().unregisterReceiver(refreshReceiver);
        }
    }

    public void bindPresenter(FilesManagerContract.ManagerPresenter presenter) {

    }

    @Override
    public void showGroups(List<PictureGroup> groups) {
        listView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
        this.groups = groups;
        groupAdapter.setGroups(this.groups);
        for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        updateAllPictures();
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        listView.setVisibility(View.INVISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        shareButton.setEnabled(false);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void setEditMode(boolean editMode) {
        if (editMode) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.INVISIBLE);
            for (LocalPicture picture : selectedPictures) {
                picture.setSelected(false);
            }
            selectedPictures.clear();
            groupAdapter.notifyDataSetChanged();
            String title = getResources().getString(R.string.files_manager_title);
            if (titleListener != null) {
                titleListener.onTitleChanged(title);
            }
        }
        this.editMode = editMode;
        // After edit mode ends the selection is empty, so both buttons always end disabled on that
        // path.
        if (selectedPictures.isEmpty()) {
            shareButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Flattens the groups in list order, the same order getGlobalIndex counts in.
     */
    private void updateAllPictures() {
        allPictures.clear();
        for (PictureGroup group : groups) {
            allPictures.addAll(group.getThumbnailList());
        }
    }

    /**
     * Adds up the sizes of the groups before groupIndex, then adds the offset; for groups of sizes
     * 4 and 3, the call (1, 2) gives 4 + 2 = 6. The result indexes allPictures only while each
     * group's getGroupSize equals the length of its thumbnail list.
     */
    private int getGlobalIndex(int groupIndex, int indexInGroup) {
        int index = 0;
        for (int i = 0; i < groupIndex; i++) {
            index += groups.get(i).getGroupSize();
        }
        return index + indexInGroup;
    }

    private void shareSelected() {
        if (selectedPictures.isEmpty()) {
            return;
        }
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (LocalPicture picture : selectedPictures) {
            if (picture == null || TextUtils.isEmpty(picture.getImagePath())) {
                continue;
            }
            if (picture.getType() == LocalPicture.ImageType.VIDEO) {
                ToastUtils.showShort(R.string.files_share_no_video);
                return;
            }
            Uri imageUri = Uri.parse("file://" + picture.getImagePath());
            if (imageUri != null) {
                imageUris.add(imageUri);
            }
        }
        // No chooser opens when every selected entry was skipped.
        if (!imageUris.isEmpty()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            shareIntent.setType("image/*");
            getHostActivity().startActivity(Intent.createChooser(shareIntent, getString(R.string.files_choose_to_share)));
        }
    }

    /**
     * Deletion runs only after the user confirms; the negative button just closes the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setTitle(R.string.files_prompt_title);
        builder.setMessage(R.string.files_confirm_delete);
        builder.setPositiveButton(R.string.files_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After the presenter is asked to delete, edit mode ends here and a
                // refresh_edit_state broadcast is sent.
                presenter.deletePictures(selectedPictures);
                FilesManagerFragment.this.setEditMode(false);
                getHostActivity().sendBroadcast(new Intent("refresh_edit_state"));
            }
        });
        builder.setNegativeButton(R.string.files_cancel, null);
        builder.show();
    }

    /**
     * Reloads the pictures when the refresh broadcast arrives.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.loadPictures();
        }
    };

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /**
     * Receives the title text each time the selection count changes and when edit mode ends.
     */
    public interface TitleListener {

        void onTitleChanged(String title);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            presenter.loadPictures();
            HashMap<String, String> map = new HashMap<>();
            map.put("platform_version", String.valueOf(InfoCache.getIns().getBaseVersion()));
            MobclickAgent.onEvent(getActivity(), "imageManager", map);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ImageFragment");
        MobclickAgent.onResume(getHostActivity());
        HashMap<String, String> map = new HashMap<>();
        map.put("platform_version", String.valueOf(InfoCache.getIns().getBaseVersion()));
        MobclickAgent.onEvent(getHostActivity(), "imageManager", map);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ImageFragment");
        MobclickAgent.onPause(getHostActivity());

    }
}
