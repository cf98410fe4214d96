package net.pelvevik.androidcolocator;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.TextMessageWrapper;
import net.pelvevik.colocator.server.ColocatorServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The client's messages that the app's ColocatorTest does not see: what the Bluetooth scanner finds, and the
 * acknowledgement of a text message from the server.
 */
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

    /** Started as GOColocatorManager starts it, the client sends the Bluetooth sightings and acknowledges text messages. */
    @Test
    public void sendsBluetoothSightingsAndAcknowledgesTextMessages() throws Exception {
        freshApp(true, true);           // the device of the app's tests: on Wi-Fi, the location allowed
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        server = new ColocatorServer(new InetSocketAddress("127.0.0.1", 0));
        server.start();
        idleUntil("the colocator server", () -> server.getPort() > 0);
        System.setProperty(CoLocator.ENDPOINT_PROPERTY, "ws://127.0.0.1:" + server.getPort() + "/socket");
        CoLocator.init(app(), "appkey.colocator.net:443/socket", "appkey");
        idleUntil("the id the server gave",
                () -> !app().getSharedPreferences("CoLo.prefs", Context.MODE_PRIVATE).getString("coLocator_id", "").isEmpty());

        // a classic Bluetooth sighting reaches the server as a reading of that address
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0A:1B:2C:3D:4E:5F");
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
        byte[] address = {0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f};
        idleUntil("the reading", () -> {
            app().sendBroadcast(found);       // again until the scanner's thread has registered its receiver
            return reading(address) != null;
        });
        assertEquals(-60, (int) reading(address).rssi);

        // a text message from the server is acknowledged
        server.send(new TextMessageWrapper("m1", Collections.emptyList()));
        idleUntil("the acknowledgement", () -> server.unacknowledged.isEmpty());
    }

    private Bluetooth reading(byte[] identifier) {
        for (ClientMessage m : new ArrayList<>(server.received)) {
            for (Bluetooth b : m.bluetoothMessage) {
                if (Arrays.equals(identifier, b.identifier.toByteArray())) {
                    return b;
                }
            }
        }
        return null;
    }
}
