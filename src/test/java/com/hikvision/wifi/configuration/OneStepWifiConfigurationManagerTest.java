/*
 * Robolectric tests of starting and stopping one-step configuration, with a loopback UDP socket on
 * port 15000 acting as the camera and receiving what is sent. setUp binds that socket and builds
 * the manager; tearDown stops any configuration before closing it. receive waits up to 3 s for one
 * datagram and reads it as UTF-8. quietFor first drains queued datagrams, then reports whether
 * nothing new arrives in time. One test checks that the SSID and key are sent until stopConfig;
 * the other checks the PARAM_ERROR cases and an empty key.
 */
package com.hikvision.wifi.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One-step configuration through the JNI stand-in of stubs/native, which sends to maskIp:15000.
 */
@RunWith(RobolectricTestRunner.class)
public class OneStepWifiConfigurationManagerTest {

    private DatagramSocket camera;
    private OneStepWifiConfigurationManager manager;

    @Before
    public void setUp() throws Exception {
        // Binding fails if port 15000 on loopback is already in use.
        camera = new DatagramSocket(15000, InetAddress.getLoopbackAddress());
        manager = new OneStepWifiConfigurationManager(RuntimeEnvironment.getApplication(), "127.0.0.1");
    }

    @After
    public void tearDown() {
        // Stops sending before the socket closes. The first test has already stopped, so calling
        // stopConfig a second time must not fail.
        manager.stopConfig();
        camera.close();
    }

    private String receive() throws IOException {
        // A datagram that never arrives fails the test with SocketTimeoutException instead of
        // hanging it.
        camera.setSoTimeout(3000);
        // Datagrams longer than 256 bytes are cut to the buffer.
        DatagramPacket packet = new DatagramPacket(new byte[256], 256);
        camera.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
    }

    /** True when nothing more arrives within ms, after what is already queued is read. */
    private boolean quietFor(int ms) throws IOException {
        try {
            // Each read waits 50 ms, and the loop ends only through the timeout once the queue is
            // empty.
            camera.setSoTimeout(50);
            while (true) {
                camera.receive(new DatagramPacket(new byte[256], 256));
            }
        } catch (SocketTimeoutException drained) {
            // queue empty
        }
        try {
            camera.setSoTimeout(ms);
            camera.receive(new DatagramPacket(new byte[256], 256));
            return false;
        } catch (SocketTimeoutException quiet) {
            return true;
        }
    }

    @Test
    public void configSendsSsidAndKeyUntilStopped() throws Exception {
        assertEquals(OneStepWifiConfigurationManager.START_SUCESS, manager.startConfig("CamNet", "pass1234"));
        Set<String> got = new HashSet<String>();
        // Four datagrams are read, and as a set they must equal exactly the SSID and the key, so
        // both are sent and nothing else.
        for (int i = 0; i < 4; i++) {
            got.add(receive());
        }
        assertEquals(new HashSet<String>(Arrays.asList("CamNet", "pass1234")), got);

        manager.stopConfig();
        // Lets any send already under way land, so quietFor drains it rather than counting it as
        // traffic after the stop.
        Thread.sleep(300);
        assertTrue(quietFor(600));
    }

    @Test
    public void emptySsidIsRefusedAndEmptyKeySendsTheSsid() throws Exception {
        assertEquals(OneStepWifiConfigurationManager.PARAM_ERROR, manager.startConfig("", "pass1234"));
        assertEquals(OneStepWifiConfigurationManager.PARAM_ERROR, manager.startConfig(null, "pass1234"));
        // The refused calls must send nothing at all.
        assertTrue(quietFor(300));

        assertEquals(OneStepWifiConfigurationManager.START_SUCESS, manager.startConfig("CamNet", ""));
        // With an empty key, every one of the four datagrams is the SSID and none of them is
        // empty.
        for (int i = 0; i < 4; i++) {
            assertEquals("CamNet", receive());
        }
    }
}
