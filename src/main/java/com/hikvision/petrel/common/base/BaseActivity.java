package com.hikvision.petrel.common.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

/**
 * Activity base without a title bar (screens that draw their own bars, such as splash, login and
 * full-screen video). It registers with {@link BaseApplication} while it exists.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which installs the window decor.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
