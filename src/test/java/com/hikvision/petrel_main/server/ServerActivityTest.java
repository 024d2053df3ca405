/*
 * Tests the screen where the platform address and port are entered. Before each test, setUp clears
 * InfoCache and deletes every saved host row, so no address or history is carried over. confirm
 * types both fields, taps confirm and returns whether the activity is finishing, which happens
 * only when the entry is accepted.
 */
package com.hikvision.petrel_main.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel_main.R;
import com.hikvision.petrel_main.TestPlatform;
import com.hikvision.petrel_main.data.bean.HostBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerActivityTest {

    @Before
    public void setUp() {
        TestPlatform.clearInfoCache();
        // LitePal's table persists across tests, so leftover hosts would appear in the history
        // list.
        for (HostBean host : DataSupport.findAll(HostBean.class)) {
            host.delete();
        }
    }

    private static boolean confirm(Activity activity, String address, String port) {
        ((EditText) activity.findViewById(R.id.server_host_edit)).setText(address);
        ((EditText) activity.findViewById(R.id.server_port_edit)).setText(port);
        activity.findViewById(R.id.confirm_button).performClick();
        return activity.isFinishing();
    }

    @Test
    public void savesAddressAndPortAndRefusesBadOnes() {
        Activity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
        // An octet of 256 is out of range, so the host field gets an error and the screen stays
        // open.
        assertFalse(confirm(activity, "127.0.0.256", "8443"));
        assertNotNull(((EditText) activity.findViewById(R.id.server_host_edit)).getError());
        // The field keeps 5 digits, so a long port is refused by the range check, not a crash.
        assertFalse(confirm(activity, "127.0.0.1", "99999999999"));
        assertNotNull(((EditText) activity.findViewById(R.id.server_port_edit)).getError());
        assertFalse(confirm(activity, "", "8443"));
        // None of the refused entries stored a base URL.
        assertEquals("", InfoCache.getIns().getBaseUrl());
        assertTrue(confirm(activity, "127.0.0.1", "8443"));
        assertEquals("https://127.0.0.1:8443/", InfoCache.getIns().getBaseUrl());
        assertEquals("127.0.0.1", InfoCache.getIns().getLoginAddress());
        assertEquals("8443", InfoCache.getIns().getLoginPort());
    }

    @Test
    public void pickedHistoryEntryFillsTheFields() {
        // Two hosts are saved in order, so the history list holds both.
        for (String port : new String[]{"9443", "10443"}) {
            HostBean host = new HostBean();
            host.setIp("platform" + port + ".example");
            host.setPort(port);
            host.save();
        }
        Activity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
        activity.findViewById(R.id.host_history_button).performClick();
        // The history dialog is shown through the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is expected to be the second saved host, the one with port 10443.
        shadowOf(list.getListView()).performItemClick(1);
        assertEquals("platform10443.example", ((EditText) activity.findViewById(R.id.server_host_edit)).getText().toString());
        assertEquals("10443", ((EditText) activity.findViewById(R.id.server_port_edit)).getText().toString());
    }
}
