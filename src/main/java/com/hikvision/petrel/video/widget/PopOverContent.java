/*
 * Callbacks a popover owner can supply: one sizes the content from row data, one receives the
 * newly built pop view.
 */
package com.hikvision.petrel.video.widget;

import android.graphics.Point;

public interface PopOverContent {

    interface ContentSizeProvider {

        /**
         * Number of rows; PopOverHelper multiplies it by the item height.
         */
        int getLineCount();

        /**
         * Size of one row in pixels; x becomes the content width before padding is added.
         */
        Point getItemSize();
    }

    interface PopViewCreatedListener {

        void onPopViewCreated(PopView popView);
    }

}
