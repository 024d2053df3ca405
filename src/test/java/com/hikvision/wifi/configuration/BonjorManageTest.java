/*
 * Robolectric tests of device discovery in OneStepWifiConfigurationManager through its two browse
 * paths. With SDK_INT forced below 4.4 it browses with JmDNS, while a second JmDNS on loopback
 * plays the camera by registering, unregistering and raw-announcing services. With the default SDK
 * it uses Android NSD, and the test fires found, resolved and lost events by hand through the
 * listeners that Robolectric's NSD shadow exposes. Recorder collects the reported devices, and has
 * polls those lists because JmDNS delivers its events on its own threads.
 */
package com.hikvision.wifi.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Looper;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.DNSOutgoing;
import javax.jmdns.impl.DNSRecord;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.constants.DNSConstants;
import javax.jmdns.impl.constants.DNSRecordClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BonjorManageTest {

    /**
     * Records found and lost devices and ignores errors, so a failure shows up only as a device
     * that is never recorded.
     */
    private static class Recorder implements DeviceDiscoveryListener {
        /**
         * Copy-on-write lists let has iterate while a discovery thread adds entries, without a
         * ConcurrentModificationException.
         */
        final List<DeviceInfo> found = new CopyOnWriteArrayList<DeviceInfo>();
        final List<DeviceInfo> lost = new CopyOnWriteArrayList<DeviceInfo>();

        @Override
        public void onDeviceFound(DeviceInfo deviceInfo) {
            found.add(deviceInfo);
        }

        @Override
        public void onDeviceLost(DeviceInfo deviceInfo) {
            lost.add(deviceInfo);
        }

        @Override
        public void onError(String msg, int errorCode) {
        }
    }

    /**
     * Polls up to 200 times at 100 ms, about 20 s, for a device with this name. A null ip matches
     * any address, including none.
     */
    private static boolean has(List<DeviceInfo> devices, String name, String ip) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (DeviceInfo d : devices) {
                if (name.equals(d.getName()) && (ip == null || ip.equals(d.getIp()))) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * JUnit creates a new test instance for each test, so each test gets a fresh manager.
     */
    private final OneStepWifiConfigurationManager manager =
            new OneStepWifiConfigurationManager(RuntimeEnvironment.getApplication(), "127.0.0.1");

    /** A device older than 4.4 browses with JmDNS; net.mdns.interface keeps that JmDNS on loopback. */
    @Test
    public void jmdnsFindsAndLosesAServiceOnLoopback() throws Exception {
        // Saved so the finally block can restore the real value for later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        System.setProperty("net.mdns.interface", "127.0.0.1");
        // The camera side is a separate JmDNS instance bound to the loopback address.
        JmDNS camera = JmDNS.create(InetAddress.getLoopbackAddress());
        Recorder recorder = new Recorder();
        try {
            // Registered before browsing starts, as an _http._tcp service named cam1 on port 8000.
            camera.registerService(ServiceInfo.create("_http._tcp.local.", "cam1", 8000, "path=/"));
            manager.startBonjour(recorder);
            assertTrue(has(recorder.found, "cam1", "127.0.0.1"));

            camera.unregisterAllServices();
            // Lost devices are matched by name only.
            assertTrue(has(recorder.lost, "cam1", null));

            // A service announced but never resolved is still reported, without an address.
            DNSOutgoing announce = new DNSOutgoing(DNSConstants.FLAGS_QR_RESPONSE | DNSConstants.FLAGS_AA);
            // Only a PTR answer with a 120 s TTL is sent, with no SRV or address record, so cam9
            // has nothing to resolve to.
            announce.addAnswer(new DNSRecord.Pointer("_http._tcp.local.", DNSRecordClass.CLASS_IN, false,
                    120, "cam9._http._tcp.local."), 0);
            ((JmDNSImpl) camera).send(announce);
            assertTrue(has(recorder.found, "cam9", null));
        } finally {
            // The cleanup runs even after a failed assertion, undoing the system property and
            // SDK_INT that the other tests share.
            manager.stopBonjour();
            camera.close();
            System.clearProperty("net.mdns.interface");
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** NSD (4.4 on): reported found, then found again once resolved, and lost; early finds are dropped as cache. */
    @Test
    public void nsdReportsFoundResolvedAndLostAndDropsCachedFinds() throws Exception {
        // The shadow of the system NsdManager gives access to the discovery and resolve listeners
        // the manager registered.
        ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NSD_SERVICE));
        Recorder recorder = new Recorder();
        // Smart browsing uses the "_smart._tcp." type, the key looked up below.
        manager.startSmartBonjour(recorder);
        // Idles so a discovery start posted to the main looper has registered its listener before
        // get(0) reads it.
        shadowOf(Looper.getMainLooper()).idle();
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("cam2");
        info.setServiceType("_smart._tcp.");
        nsd.getDiscoveryListeners("_smart._tcp.").get(0).onServiceFound(info);
        assertEquals(1, recorder.found.size());
        // The first report comes straight from discovery, before any resolve, so it has no
        // address.
        assertNull(recorder.found.get(0).getIp());

        info.setHost(InetAddress.getLoopbackAddress());
        info.setPort(8000);
        // A resolve listener exists for info, which shows the manager asked to resolve it when it
        // was found. Resolving adds a second found entry with the host and port.
        nsd.getResolveListeners(info).get(0).onServiceResolved(info);
        assertEquals("127.0.0.1", recorder.found.get(1).getIp());
        assertEquals(8000, recorder.found.get(1).getPort());

        nsd.getDiscoveryListeners("_smart._tcp.").get(0).onServiceLost(info);
        assertEquals("cam2", recorder.lost.get(0).getName());

        // A fresh recorder, so only reports from the _http._tcp browse are counted.
        Recorder fresh = new Recorder();
        manager.startBonjour(fresh);
        shadowOf(Looper.getMainLooper()).idle();
        // The same info object, now typed _http._tcp., so only the moment it arrives differs from
        // the find reported above.
        info.setServiceType("_http._tcp.");
        nsd.getDiscoveryListeners("_http._tcp.").get(0).onServiceFound(info);
        assertTrue(fresh.found.isEmpty());
        manager.stopBonjour();
        // Once browsing is stopped, the shadow holds no listener list for the type at all, which
        // gives null rather than an empty list.
        assertNull(nsd.getDiscoveryListeners("_http._tcp."));
    }
}
