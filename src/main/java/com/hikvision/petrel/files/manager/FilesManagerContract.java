/*
 * Defines the contract between the picture manager's presenter and view: the presenter type adds
 * no methods to ActionCallback, while the view shows grouped pictures or an empty state, switches
 * edit mode and reports whether it is still active.
 */
package com.hikvision.petrel.files.manager;

import com.hikvision.petrel.common.base.ActionCallback;
import com.hikvision.petrel.common.base.MvpView;
import com.hikvision.petrel.files.data.bean.PictureGroup;

import java.util.List;

public class FilesManagerContract {

    interface ManagerPresenter extends ActionCallback {

    }

    interface ManagerView extends MvpView<ManagerPresenter> {

        void showGroups(List<PictureGroup> groups);

        void setEditMode(boolean editMode);

        void showEmpty();

        boolean isActive();

    }
}
