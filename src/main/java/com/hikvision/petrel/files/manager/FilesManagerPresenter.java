/*
 * Connects the manager view to a LocalPictureDataSource: it asks the data source to load or delete
 * pictures and passes the results to the view. Every view call in the load and edit-mode paths is
 * guarded by isActive, so results that arrive after the fragment is destroyed are dropped. A
 * finished delete starts a fresh load, which then ends in showGroups or showEmpty.
 */
package com.hikvision.petrel.files.manager;

import com.hikvision.petrel.files.data.PictureDataSource;
import com.hikvision.petrel.files.data.bean.LocalPicture;
import com.hikvision.petrel.files.data.bean.PictureGroup;
import com.hikvision.petrel.files.data.local.LocalPictureDataSource;

import java.util.List;

/**
 * Presenter for the manager of photos and videos. A model to act {@link PictureDataSource}
 * and a view {@link FilesManagerFragment}
 */
public class FilesManagerPresenter implements FilesManagerContract.ManagerPresenter {

    private PictureDataSource repository;	//数据层
    private FilesManagerContract.ManagerView view;	//视图

    public FilesManagerPresenter(FilesManagerContract.ManagerView view) {
        this.view = view;
        // Registers itself with the view before the data source is created, so the view has its
        // presenter before any load starts.
        view.setPresenter(this);
        repository = new LocalPictureDataSource();
    }

    @Override
    public void onTrigger() {

    }

    /**
     * A load ends in exactly one of two view calls: showEmpty when there is nothing, showGroups
     * with the date groups otherwise.
     */
    public void loadPictures() {
        repository.loadPictures(new PictureDataSource.LoadCallback() {
            @Override
            public void onEmpty() {
                if (view.isActive()) {
                    view.showEmpty();
                }
            }

            @Override
            public void onLoaded(List<PictureGroup> groups) {
                if (view.isActive()) {
                    view.showGroups(groups);
                }
            }
        });
    }

    public void setEditMode(boolean editMode) {
        if (view.isActive()) {
            view.setEditMode(editMode);
        }
    }

    public void deletePictures(List<LocalPicture> pictures) {
        // The list is passed to the data source as given; once deletion reports done, pictures are
        // reloaded so the view drops the removed items.
        repository.deletePictures(pictures, new PictureDataSource.DeleteCallback() {
            @Override
            public void onDeleted() {
                loadPictures();
            }
        });
    }
}
