/*
 * Edits the login server address and port. ServerView is pre-filled from InfoCache. On confirm,
 * valid input is written back as address, port and base URL, and the screen closes. A version line
 * built from the package version name and a build-time string is also shown.
 */
package com.hikvision.petrel_main.server;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import com.hikvision.petrel.common.base.BaseActionBarActivity;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.common.util.PackageInfoUtils;
import com.hikvision.petrel_main.R;

public class ServerActivity extends BaseActionBarActivity {

    @Override
    protected int getTitleResId() {
        return R.string.login_server_config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_server);
        final ServerView serverView = (ServerView) findViewById(R.id.server_view);
        FloatingActionButton confirmButton = (FloatingActionButton) findViewById(R.id.confirm_button);
        serverView.setAddress(InfoCache.getIns().getLoginAddress(), InfoCache.getIns().getLoginPort());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On invalid input nothing is saved and the screen stays open, with errors marked
                // on the fields.
                if (serverView.validateInput()) {
                    InfoCache.getIns().setLoginAddress(serverView.getIp());
                    InfoCache.getIns().setLoginPort(serverView.getPort());
                    // The base URL is built from the same IP and port just stored, so the three
                    // cached values stay consistent.
                    InfoCache.getIns().setBaseUrl(serverView.getIp(), serverView.getPort());
                    finish();
                }
            }
        });
        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        versionText.setText(getVersionInfo());
    }


    /**
     * 获取版本信息
     */
    public String getVersionInfo() {
        // For example, version name "2.0" and build time "123" give "V2.0 build123".
        return "V" + PackageInfoUtils.getVersionName(this) + " build" + getString(R.string.build_time);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
