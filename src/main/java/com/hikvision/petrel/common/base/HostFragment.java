package com.hikvision.petrel.common.base;

import android.app.Activity;
import android.app.Fragment;

/**
 * Fragment base that keeps the activity it is attached to.
 */
public class HostFragment extends Fragment {

    private Activity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    /**
     * The activity this fragment is attached to, or the last one it was attached to after it has
     * been detached; null before the first attach.
     */
    public Activity getHostActivity() {
        Activity activity = getActivity();
        return activity != null ? activity : hostActivity;
    }
}
