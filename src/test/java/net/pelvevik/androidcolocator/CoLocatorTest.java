package net.pelvevik.androidcolocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.TextMessageWrapper;
import net.pelvevik.colocator.server.ColocatorServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoLocatorTest {

    private ColocatorServer server;

    @After
    public void tearDown() throws Exception {
        System.clearProperty(CoLocator.ENDPOINT_PROPERTY);
        if (CoLocator.instance() != null) {
            CoLocator.instance().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Started as GOColocatorManager starts it, the client streams to the server and takes the id it is given. */
    @Test
    public void streamsDeviceAliasAndSightingsAndKeepsTheGivenId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);            // Robolectric's default network has no type name
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        server = new ColocatorServer(new InetSocketAddress("127.0.0.1", 0));
        server.start();
        waitFor(() -> server.getPort() > 0);
        System.setProperty(CoLocator.ENDPOINT_PROPERTY, "ws://127.0.0.1:" + server.getPort() + "/socket");

        CoLocator.init(app, "appkey.colocator.net:443/socket", "appkey");
        CoLocator.instance().setAlias("gc_user_id", "user-1");

        // the device: its description in the connection, its alias, and the id given to it
        waitFor(() -> find(m -> !m.alias.isEmpty()) != null);
        assertTrue(server.connections.get(0), server.connections.get(0).contains("androidid=a1b2c3"));
        AliasMessage alias = find(m -> !m.alias.isEmpty()).alias.get(0);
        assertEquals("gc_user_id", alias.key);
        assertEquals("user-1", alias.value);
        waitFor(() -> !app.getSharedPreferences("CoLo.prefs", Context.MODE_PRIVATE).getString("coLocator_id", "").isEmpty());
        assertEquals(server.assignedIds.get(0),
                app.getSharedPreferences("CoLo.prefs", Context.MODE_PRIVATE).getString("coLocator_id", ""));

        // an observation: a classic Bluetooth sighting reaches the server as a reading of that address
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0A:1B:2C:3D:4E:5F");
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
        byte[] address = {0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f};
        waitFor(() -> {
            app.sendBroadcast(found);       // again until the scanner's thread has registered its receiver
            shadowOf(Looper.getMainLooper()).idle();
            return reading(address) != null;
        });
        assertEquals(-60, (int) reading(address).rssi);

        // a text message from the server is acknowledged
        server.send(new TextMessageWrapper("m1", Collections.emptyList()));
        waitFor(() -> server.unacknowledged.isEmpty());

        CoLocator.instance().destroy();
        assertNull(CoLocator.instance());
        waitFor(() -> server.connections().isEmpty());
    }

    private ClientMessage find(java.util.function.Predicate<ClientMessage> test) {
        for (ClientMessage m : new ArrayList<>(server.received)) {
            if (test.test(m)) {
                return m;
            }
        }
        return null;
    }

    private Bluetooth reading(byte[] identifier) {
        for (ClientMessage m : new ArrayList<>(server.received)) {
            for (Bluetooth b : m.bluetoothMessage) {
                if (java.util.Arrays.equals(identifier, b.identifier.toByteArray())) {
                    return b;
                }
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
