package com.hikvision.petrel.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

/**
 * Activity base for screens that host fragments and set their own toolbar, so no window title
 * bar is made. An activity that implements {@link ScreenListener} is told when the screen goes
 * off and when the user unlocks it. It registers with {@link BaseApplication} while it exists.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Screen state callbacks, delivered on the main thread.
     */
    public interface ScreenListener {

        void onScreenOff();

        void onUserPresent();
    }

    private BroadcastReceiver screenReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the activity's own toolbar takes the bar's place.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        BaseApplication.getInstance().addActivity(this);
        if (this instanceof ScreenListener) {
            final ScreenListener listener = (ScreenListener) this;
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        listener.onScreenOff();
                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        listener.onUserPresent();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(screenReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        BaseApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
