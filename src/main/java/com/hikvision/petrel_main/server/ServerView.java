/*
 * A scroll container holding host and port fields plus a button that lists saved HostBean rows
 * read through LitePal. Picking a row copies its IP and port into the fields. The hostList field
 * is reloaded on each button press, and the dialog's click handler indexes into it. validateInput
 * checks both fields, marks errors on them and reports whether the input can be used.
 */
package com.hikvision.petrel_main.server;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hikvision.petrel.common.util.PasswordPatternUtil;
import com.hikvision.petrel.common.widget.ClearEditText;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.data.bean.HostBean;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ServerView extends ScrollView {

    protected ClearEditText ipEdit;
    protected ClearEditText portEdit;
    protected ImageButton historyButton;
    protected List<HostBean> hostList;

    public ServerView(Context context) {
        super(context);
        initViews();
    }

    public ServerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        inflate(getContext(), R.layout.layout_login_server_content, this);
        ipEdit = (ClearEditText) findViewById(R.id.server_host_edit);
        historyButton = (ImageButton) findViewById(R.id.host_history_button);
        portEdit = (ClearEditText) findViewById(R.id.server_port_edit);
        // This first load is used only to hide the history button when no hosts are saved.
        getHostList();
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder listBuilder = new AlertDialog.Builder(getContext());
                // The list is reloaded on each open, and the adapter gets the same list object
                // stored in hostList. That is why the clicked index "which" picks the matching
                // HostBean.
                listBuilder.setAdapter(new HostHistoryAdapter(getContext(), getHostList()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HostBean hostBean = hostList.get(which);
                        ipEdit.setText(hostBean.getIp());
                        portEdit.setText(hostBean.getPort());
                    }
                });
                AlertDialog listDialog = listBuilder.show();
                // Sets the dialog width to 600 pixels after show() and lets the height wrap the
                // content.
                listDialog.getWindow().setLayout(600, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    private List<HostBean> getHostList() {
        hostList = DataSupport.findAll(HostBean.class);
        // Once hidden, the button is not made visible again by this class.
        if (hostList.size() < 1) {
            historyButton.setVisibility(INVISIBLE);
        }
        return hostList;
    }

    public void setAddress(String address, String port) {
        ipEdit.setText(address);
        portEdit.setText(port);
    }

    public String getIp() {
        return ipEdit.getText().toString().trim();
    }

    public String getPort() {
        return portEdit.getText().toString().trim();
    }

    public boolean validateInput() {
        // Clears earlier errors first. Both fields are always checked, so both can show errors at
        // once, and focus goes to the last failing field. For example, an empty host and port
        // "70000" mark both fields and focus the port.
        ipEdit.setError(null);
        portEdit.setError(null);
        String ip = ipEdit.getText().toString().trim();
        String port = portEdit.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(ip)) {
            ipEdit.setError(getResources().getString(R.string.server_address_empty));
            focusView = ipEdit;
            cancel = true;
        } else if (!PasswordPatternUtil.isAddressValid(ip)) {
            ipEdit.setError(getResources().getString(R.string.server_address_format_error));
            focusView = ipEdit;
            cancel = true;
        }

        if (TextUtils.isEmpty(port)) {
            portEdit.setError(getResources().getString(R.string.server_port_empty));
            focusView = portEdit;
            cancel = true;
        } else if (Integer.parseInt(port) > 65535) {
            portEdit.setError(getResources().getString(R.string.server_port_format_error));
            focusView = portEdit;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shows only each host's IP, centred in the built-in single-line list item.
     */
    private class HostHistoryAdapter extends ArrayAdapter<HostBean> {

        private HostHistoryAdapter(Context context, List<HostBean> objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses the recycled row when the list offers one; otherwise it inflates a new one.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            } else {
                view = convertView;
            }

            TextView ipText = (TextView) view.findViewById(android.R.id.text1);
            ipText.setGravity(Gravity.CENTER);
            HostBean hostBean = getItem(position);
            ipText.setText(hostBean.getIp());
            return view;
        }
    }

}
