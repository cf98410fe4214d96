/*
 * Runs a Bluetooth scanning cycle on its own looper thread, stepping through numbered states (0
 * stops scanning and turns the adapter off, 1 LE scan, 3 classic discovery, 4 idle) whose
 * durations come from settings messages. handleMessage drives the cycle, and scheduleCycle queues
 * each next state either as a delayed handler message or as a wakeup alarm broadcast. Every
 * sighting ends in addReading: with batchWindow 0 it goes straight to the connector's handler,
 * otherwise it is queued in pendingReadings and sendBatched later averages it per identifier. run
 * must execute first on a dedicated thread, because it creates the handler, adapter, timing table
 * and receivers the other methods use; start tears all of this down and ends that thread.
 */
package net.pelvevik.androidcolocator.observer.bluetooth;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.radiusnetworks.ibeacon.IBeacon;
import com.skjegstad.utils.BloomFilter;
import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.connector.ServerConnector;
import net.pelvevik.androidcolocator.connector.ElapsedClock;
import net.pelvevik.androidcolocator.messaging.BTSettings;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.Bluetooth$Builder;
import net.pelvevik.androidcolocator.messaging.Capability$Builder;
import net.pelvevik.androidcolocator.messaging.ClientMessage$Builder;
import net.pelvevik.androidcolocator.observer.JitterTable;
import net.pelvevik.androidcolocator.observer.ScanController;
import okio.ByteString;

@SuppressWarnings("deprecation")
public final class BluetoothScanner implements ScanController {
    
    /**
     * Whether Bluetooth use is permitted: read from the "colocator_bt_permission" preference in
     * run and replaced by setActive; it gates switching the adapter on and the reported
     * capabilities.
     */
    private boolean permissionGranted = false;
    
    private final Context context;
    private BroadcastReceiver bluetoothReceiver;
    /**
     * True only when the adapter was already on when run started; disableAdapter never switches
     * such an adapter off, and resumeScanning accepts it in place of a granted permission.
     */
    boolean bluetoothEnabled = false;
    
    /**
     * Discoverability wanted by the most recently applied settings.
     */
    boolean discoverable;
    private boolean cycling;
    /**
     * Cleared by requestDiscoverable and set again only once the adapter reports
     * connectable-discoverable, so the user is not prompted repeatedly in between.
     */
    boolean discoveryAllowed = true;
    
    /**
     * Set once run has registered bluetoothReceiver, so start only unregisters it in that case.
     */
    private boolean receiversRegistered = false;

    /**
     * Makes sure the own address goes out only once per scan request; message 101 resets it.
     */
    private boolean addressSent = false;

    private LeScanListener leScanCallback;
    BluetoothAdapter adapter;
    private BluetoothMode bluetoothType = BluetoothMode.BT_NONE;
    /**
     * Set when enableAndScan switched the adapter on; onBluetoothOff clears it.
     */
    boolean adapterEnabledByUs;
    boolean bluetoothDisabledByUs;
    
    /**
     * Seen-device filter, created in the constructor and emptied by restartDiscovery.
     */
    BloomFilter<String> seenDevices;
    
    private BluetoothAlarmReceiver cycleReceiver;
    private ScanRestartReceiver batchReceiver;
    private AlarmManager alarmManager;

    /**
     * Batching interval in ms taken from settings. A value of 0 sends each reading at once. A
     * value up to 2000 flushes through handler posts, and a larger one through the BATCHED alarm.
     */
    int batchWindow = 0;
    private BTSettings offlineSettings;
    private BTSettings batchSettings;
    
    /**
     * Readings waiting for sendBatched; this list is only filled while batchWindow is nonzero.
     */
    List<Bluetooth> pendingReadings = new ArrayList<>();
    
    /**
     * Wall-clock ms of the last batch sent; 0 means none yet, so the first nonempty flush goes out
     * regardless of timing.
     */
    long lastBatchTime = 0;

    /**
     * Set by startScanMode and cleared by stopScanning or onBluetoothOff; sendBatched only
     * reschedules itself while it is true.
     */
    boolean scanActive = false;
    
    /**
     * Per-state durations indexed by cycle state; the code here fills slots 0, 1, 3 and 4, and
     * never slot 2.
     */
    JitterTable cycleTimings;
    
    /**
     * State asked for by enableAndScan while the adapter is being switched on; clearPendingState
     * resets it to null.
     */
    Integer pendingState;
    /**
     * Set by message 101 and cleared by message 100; sendOwnAddress does nothing while it is
     * false.
     */
    private boolean scanRequested;
    
    /**
     * Created in run on this scanner's looper thread with this object as callback, so every
     * message sent to it reaches handleMessage; it is null until run starts.
     */
    Handler handler;
    final ServerConnector connector;
    
    /**
     * Only stores the context and connector; the adapter, handler, timings and receivers are
     * created in run.
     */
    public BluetoothScanner(Context context, ServerConnector connector) {
        this.context = context;
        this.connector = connector;
        seenDevices = new BloomFilter<>();
    }

    /**
     * Queues the step that follows state, using state's own window as the delay. If
     * nextFilledIndex returns state itself, nothing is queued and the cycle stops there. cycling
     * ends up true only when next comes before state, that is, when the cycle wrapped round: state
     * 4 with next 0 gives true, while state 1 with next 3 gives false.
     */
    private void scheduleCycle(int state) {
        int next = cycleTimings.nextFilledIndex(state);
        
        if (next != state) {
            if (cycling) {
                cycling = false;
            }
            
            if (next <= state) {
                cycling = true;
            }
            
            final int delay = cycleTimings.withJitter(state);
            // When leaving the off or idle state, or when the looper is dead, the next step is set
            // as an elapsed-realtime wakeup alarm, so it still fires while the device sleeps or no
            // looper can deliver a message. Scan steps use a delayed message instead.
            if (state == 0 || state == 4 || !isLooperAlive()) {
                setAlarm(next, delay);
            } else {
                // The message's what is the next state, so handleMessage runs that state when the
                // message arrives.
                handler.sendMessageDelayed(
                        Message.obtain(handler, next),
                        cycleTimings.withJitter(state));
                if (CoLocator.debugging) {
                    // the message is built but not logged
                    StringBuilder sb = new StringBuilder();
                    sb.append("BT Cycling to ");
                    sb.append(next);
                    sb.append(" in ");
                    sb.append(cycleTimings.withJitter(state));
                    sb.append(" ms");
                }
            }
        }
    }
    
    /**
     * Broadcasts the CYCLE intent, with next as its next_state extra, delay ms of elapsed realtime
     * from now, waking the device. The PendingIntent always uses request code 0 with
     * FLAG_UPDATE_CURRENT, so setting a new alarm replaces the earlier one and at most one cycle
     * alarm is pending.
     */
    final void setAlarm(int next, int delay) {
        if (CoLocator.debugging) {
            // the message is built but not logged
            StringBuilder sb = new StringBuilder();
            sb.append("BT setting alarm for ");
            sb.append(next);
            sb.append(" in ");
            sb.append(delay);
            sb.append(" ms");
        }
        
        final Intent intent = new Intent("net.pelvevik.androidcolocator.CYCLE");
        intent.putExtra("next_state", next);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, sender);
    }

    /**
     * Fixed 2000 ms variant of setAlarm.
     */
    final void setShortAlarm(int next) {
        setAlarm(next, 2000);
    }
    
    /**
     * Loads a settings message into the cycle table and restarts the cycle. Pending steps are
     * cancelled first so none runs with the old timings. The state 1 window is the sum of the two
     * LE scan times, e.g. 3000 + 2000 gives 5000 ms, and is 0 when the hardware lacks LE.
     */
    private void applySettings(BTSettings settings) {
        cancelAllScheduled();
        
        cycleTimings.setWindow(1,
                (bluetoothType.value >= BluetoothMode.BT_LE.value) ? settings.btleBeaconScanTime
                        + settings.btleAltBeaconScanTime : 0);
        cycleTimings.setWindow(3, settings.btcEnquiryTime);
        cycleTimings.setWindow(4, settings.idleTime);
        cycleTimings.setWindow(0, settings.offTime);
        discoverable = settings.btcDiscoverable;
        batchWindow = settings.batchWindow;
        
        this.startDiscoverableIfNeeded();
        this.resumeScanning();
    }

    // Averages the pending readings per identifier and sends them as one list
    final void sendBatched() {
        // Sends only when readings are pending, batching is on, and either no batch has gone out
        // yet or more than batchWindow ms of wall clock have passed since the last one. For
        // example, with batchWindow 1000 and the last batch at t, a call at t+900 sends nothing
        // and leaves the readings queued.
        if (!pendingReadings.isEmpty() && batchWindow != 0
                && (lastBatchTime == 0 || System.currentTimeMillis() - lastBatchTime > batchWindow)) {
            lastBatchTime = System.currentTimeMillis();
            // Keys wrap the identifier bytes, and ByteBuffer equality and hashing compare
            // contents, so readings with equal identifiers share one record.
            final Map<ByteBuffer, BluetoothRecord> pendingSamples = new HashMap<>();
            // Iterates a copy so that readings can be removed from pendingReadings inside the loop
            // without a ConcurrentModificationException.
            final List<Bluetooth> tempSamples = new ArrayList<>(pendingReadings);
            
            for (final Bluetooth reading : tempSamples) {
                if (reading == null) {
                    continue;
                }
                final ByteBuffer keyBuff = ByteBuffer.wrap(reading.identifier.toByteArray());
                final BluetoothRecord current;
                // A repeated identifier adds its rssi to type, counts itself in version, and adds
                // the first scanData entry of the reading to digests.
                if (pendingSamples.containsKey(keyBuff)) {
                    current = pendingSamples.get(keyBuff);
                    current.type += reading.rssi;
                    current.version++;
                    if (reading.scanData != null && !reading.scanData.isEmpty()) {
                        final byte[] bytes = reading.scanData.get(0).toByteArray();
                        if (bytes != null && bytes.length != 0) {
                            current.digests.add(ByteString.of(bytes));
                        }
                    }
                    pendingSamples.put(keyBuff, current);
                } else {
                    byte[] mac = null;
                    if (reading.mac != null) {
                        mac = reading.mac.toByteArray();
                    }
                    
                    byte[] data = null;
                    if (reading.scanData != null && !reading.scanData.isEmpty()) {
                        data = reading.scanData.get(0).toByteArray();
                    }
                    
                    // The first reading of an identifier creates the record from its rssi, tx,
                    // timestamp, mac and first scanData entry; later readings never change this
                    // timestamp.
                    current = new BluetoothRecord(reading.rssi, reading.tx, reading.timestamp, mac, data);
                    pendingSamples.put(keyBuff, current);
                }
                
                pendingReadings.remove(reading);
            }
            final ClientMessage$Builder message = new ClientMessage$Builder();
            final List<Bluetooth> readings = new ArrayList<>();
            
            for (final Map.Entry<ByteBuffer, BluetoothRecord> entry : pendingSamples.entrySet()) {
                
                ByteString extras = null;
                if (entry.getValue().data != null) {
                    extras = ByteString.of(entry.getValue().data);
                }
                // The rssi sent is type divided by version using Java integer division, which
                // truncates toward zero: type -151 over version 2 gives -75. amountAveraged
                // reports version.
                final Bluetooth$Builder reading = new Bluetooth$Builder()
                        .identifier(ByteString.of(entry.getKey().array()))
                        .rssi(entry.getValue().type / entry.getValue().version)
                        .timestamp(entry.getValue().timestamp)
                        .amountAveraged(entry.getValue().version);
                if (extras != null) {
                    reading.mac(extras);
                }
                if (entry.getValue().index != null) {
                    reading.tx(entry.getValue().index);
                }
                if (!entry.getValue().digests.isEmpty()) {
                    final List<ByteString> bytes = new ArrayList<>();
                    bytes.addAll(entry.getValue().digests);
                    reading.scanData(bytes);
                }
                readings.add(reading.build());
            }
            
            message.bluetoothMessage(readings);
            // Message what 5 carries the batched client message; dispatchMessage runs the
            // connector handler's code immediately on this thread instead of queueing the message.
            final Message batchMessage = Message.obtain(connector.handler, 5, message.build());
            if (connector.handler != null && batchMessage != null) {
                connector.handler.dispatchMessage(batchMessage);
            }
        }
        
        // While scanning is active, the next flush is rescheduled even when nothing was sent:
        // windows up to 2000 ms use a handler post, and longer ones use the BATCHED alarm.
        if (batchWindow != 0 && scanActive) {
            if (batchWindow <= 2000) {
                handler.postDelayed(new BatchFlushTask(this), batchWindow);
            } else {
                scheduleBatchSend();
            }
        }
    }

    /**
     * Handles a classic discovery broadcast. The rssi defaults to Short.MIN_VALUE when the extra
     * is absent, and the sighting, stamped with ElapsedClock time, is passed to a
     * DuplicateScanTask.
     */
    final void onDeviceFound(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
        ScanSighting found = new ScanSighting(this, device, rssi, ElapsedClock.instance.elapsedMillis());
        new DuplicateScanTask(this).execute(found);
    }

    /**
     * The device address is parsed into six bytes, which serve as both identifier and mac; a
     * malformed address makes macToBytes throw.
     */
    final void addLeDevice(ScanData result) {
        addReading(macToBytes(result.device.getAddress()), macToBytes(result.device.getAddress()),
                result.rssi, null, result.timestamp, result.scanRecord);
    }

    /**
     * The beacon payload becomes the identifier, and tx is always CcidBeacon.defaultTxPower().
     * With debugging on, the payload's hex string must have at least 32 characters, otherwise the
     * substring calls throw.
     */
    final void addCoLoBeacon(CcidBeacon beacon, int rssi, long timestamp) {
        if (CoLocator.debugging) {
            // the message is built but not logged
            StringBuilder sb = new StringBuilder("CoLo beacon found ");
            String hex = CcidBeacon.toHex(beacon.payload);
            sb.append(hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                    + hex.substring(16, 20) + "-" + hex.substring(20, 32));
        }
        addReading(beacon.payload, beacon.scanRecord, rssi, Integer.valueOf(CcidBeacon.defaultTxPower()), timestamp, null);
    }

    final void addIdentifierReading(byte[] identifier, int rssi, Integer tx, long timestamp) {
        addReading(identifier, null, rssi, tx, timestamp, null);
    }

    /**
     * Common sink for every sighting. It builds one Bluetooth reading, setting mac and tx only
     * when they are non-null and scanData only when it is non-empty. It then sends the reading at
     * once as message 2 when batchWindow is 0, or queues it in pendingReadings for sendBatched.
     */
    final void addReading(final byte[] identifier, final byte[] mac, final int rssi,
            final Integer tx, final long timestamp, final byte[] scanData) {

        final Bluetooth$Builder reading = new Bluetooth$Builder()
                .identifier(ByteString.of(identifier))
                .rssi(rssi)
                .timestamp(timestamp);
        if (mac != null) {
            reading.mac(ByteString.of(mac));
        }
        if (tx != null) {
            reading.tx(tx);
        }
        if (scanData != null && scanData.length != 0) {
            final List<ByteString> byteStrings = new ArrayList<>();
            byteStrings.add(ByteString.of(scanData));
            reading.scanData(byteStrings);
        }

        final Bluetooth reading_obj = reading.build();
        if (batchWindow == 0) {
            final Message message = Message.obtain(connector.handler, 2, reading_obj);
            if (connector.handler != null && message != null) {
                connector.handler.dispatchMessage(message);
            }
        } else {
            pendingReadings.add(reading_obj);
        }
    }

    /**
     * Does nothing without a location permission. If the adapter is on, the state starts now. If
     * it is off, the adapter is switched on only when Bluetooth use is permitted, and the wanted
     * state is kept in pendingState because enable() returns before the adapter is ready.
     */
    private void enableAndScan(final int next) {
        if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
           ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (adapter.isEnabled()) {
                startScanMode(next);
            } else if (permissionGranted) { // Only enabled if permission has been granted
                pendingState = next;
                adapter.enable();
                adapterEnabledByUs = true;
            }
        }
    }
    
    /**
     * Registers the same receiver once per action; the single unregisterReceiver call in start
     * removes all of these registrations.
     */
    private void registerAction(String act) {
        final IntentFilter filters = new IntentFilter(act);
        context.registerReceiver(bluetoothReceiver, filters);
    }

    // Sends the message only while the handler's looper thread is alive
    static boolean postIfAlive(Handler h, Message msg) {
        // Returns false without sending when the handler or message is null, there is no looper,
        // or the looper thread has finished.
        boolean posted = false;
        if (h != null
                && h.getLooper() != null
                && h.getLooper().getThread().isAlive()
                && msg != null) {
            h.sendMessage(msg);
            posted = true;
        }
        return posted;
    }

    /**
     * Starts the radio work for a cycle state. State 1 stops any scan, cancels classic discovery
     * and starts an LE scan when LE is supported and a location permission is held. State 3 stops
     * any scan and starts classic discovery. States 0 and 4 start nothing here. Afterwards
     * scanActive is set and, with batching on, the first flush is scheduled.
     */
    final void startScanMode(int next) {
        
        switch (next) {
            case 1:
                stopScanning();
                
                // LE
                if (bluetoothType.value >= BluetoothMode.BT_LE.value
                        && (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    adapter.cancelDiscovery();
                    adapter.startLeScan(leScanCallback);
                }
                if (CoLocator.debugging) {
                }
                
                break;
            case 3:
                stopScanning();
                
                // Classic
                if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    adapter.startDiscovery();
                    break;
                }
                break;
            case 4:
            case 0:
        }
        
        scanActive = true;
        
        if (batchWindow != 0) {
            if (batchWindow <= 2000) {
                handler.postDelayed(new PeriodicFlushTask(this), batchWindow);
            } else {
                scheduleBatchSend();
            }
        }
    }

    /**
     * Reacts to scan-mode broadcasts. Becoming connectable-discoverable allows requests again;
     * losing that mode while discoverability is wanted and allowed asks the user again.
     */
    final void onScanModeChanged() {
        if (adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            discoveryAllowed = true;
        } else if (discoverable && discoveryAllowed) {
            requestDiscoverable();
        }
    }
    
    /**
     * Parses an address such as "AA:BB:CC:DD:EE:FF" into six bytes. Each pair is read in base 16
     * and narrowed, so "FF" gives 255 and then (byte) -1. An address with more or fewer than six
     * parts throws IllegalArgumentException, and a non-hex pair throws NumberFormatException.
     */
    static byte[] macToBytes(String str) {
        String[] split = str.split(":");
        if (split.length != 6) {
            throw new IllegalArgumentException(
                    "Specified MAC Address must contain 12 hex digits separated pairwise by :'s.");
        }

        byte[] result = new byte[6];
        for (int i = 0; i < 6; i++) {
            result[i] = (byte) Integer.parseInt(split[i], 16);
        }

        return result;
    }
    
    /**
     * Cancels the CYCLE alarm. AlarmManager matches the PendingIntent by action and ignores
     * extras, so the next_state set in setAlarm doesn't matter. Does nothing before run has
     * fetched alarmManager.
     */
    private void cancelAlarm() {
        if (alarmManager != null) {
            final Intent intent = new Intent("net.pelvevik.androidcolocator.CYCLE");
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(sender);
        }
    }
    
    /**
     * Reports capabilities as message 7. LE scanning is claimed only on LE hardware. When
     * permission is not granted and the adapter is absent or off, all scan and advert flags are
     * false. LE advertising is always false.
     */
    final void sendCapabilities() {
        final Capability$Builder caps = new Capability$Builder();
        
        if (bluetoothType.value >= BluetoothMode.BT_LE.value) {
            caps.btleScan = true;
        }
        
        final boolean permissionDisabled = !permissionGranted && (adapter == null || !adapter.isEnabled());
        if (permissionDisabled) {
            caps.btcScan = false;
            caps.btcAdvert = false;
            caps.btleScan = false;
        } else {
            caps.btcScan = true;
            caps.btcAdvert = true;
        }
        
        caps.btleAdvert = false;
        
        final Message message = Message.obtain(connector.handler, 7, caps.build());
        if (connector.handler != null && message != null) {
            connector.handler.dispatchMessage(message);
        }
    }
    
    /**
     * Sends this device's own address once per scan request, as a reading with rssi, tx and
     * timestamp all 0. It is skipped when Bluetooth is unavailable or off or no scan is requested,
     * and addressSent stays false if the adapter returns no address.
     */
    final void sendOwnAddress() {
        if (bluetoothType == BluetoothMode.BT_NONE || !adapter.isEnabled()) {
            return;
        }

        if(scanRequested) {
            if(!addressSent) {
                final String ownAddress = adapter.getAddress();

                if (ownAddress != null) {
                    addReading(macToBytes(ownAddress), null, 0, 0, 0, null);
                    addressSent = true;
                }
            }
        }
    }
    
    /**
     * Sets the BATCHED wakeup alarm using batchSettings.batchWindow rather than the batchWindow
     * field, and does nothing while batchSettings is null. Reusing one PendingIntent means each
     * call replaces any pending batch alarm.
     */
    final void scheduleBatchSend() {
        if (batchSettings != null) {
            if (CoLocator.debugging) {
                // the message is built but not logged
                StringBuilder sb = new StringBuilder();
                sb.append("Setting 'Send Batched' alarm for: ");
                sb.append(batchSettings.batchWindow);
                sb.append(" ms");
            }
            
            final Intent intent = new Intent("net.pelvevik.androidcolocator.BATCHED");
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + batchSettings.batchWindow, sender);
        }
    }
    
    /**
     * True only when a handler exists and its looper thread is still running; without this,
     * scheduleCycle falls back to alarms and cancelAllScheduled skips the handler.
     */
    private boolean isLooperAlive() {
        return (handler != null && handler.getLooper() != null && handler.getLooper().getThread() != null && handler
                .getLooper().getThread().isAlive());
    }

    /**
     * Asks for discoverability only when settings want it, an adapter exists, Bluetooth is
     * permitted or already on, and the device is not already connectable-discoverable.
     */
    final void startDiscoverableIfNeeded() {
        if (discoverable && adapter != null && (permissionGranted || adapter.isEnabled())
                && adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            requestDiscoverable();
        }
    }
    
    /**
     * Restarts the cycle by posting state cycleTimings.nextFilledIndex(0) to the handler, or else
     * shuts scanning down.
     */
    final void resumeScanning() {
        boolean hasInquiryTime = (cycleTimings != null)
                && (cycleTimings.withJitter(1) > 0 || cycleTimings
                        .withJitter(3) > 0);
        
        // Scanning needs a location permission
        final boolean cantScan = !hasInquiryTime
                || (!(permissionGranted || bluetoothEnabled) ||
                (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED));
        
        // Shuts down when neither scan window (state 1 or 3) has time, when Bluetooth is neither
        // permitted nor already on at startup, or when no location permission is held. Otherwise
        // the cycle restarts, and only if the looper is alive.
        if (cantScan) {
            stopScanning();
            disableAdapter();
        } else {
            postIfAlive(handler, Message.obtain(handler, cycleTimings.nextFilledIndex(0)));
            this.startDiscoverableIfNeeded();
        }
    }
    
    /**
     * Prompts the user to make the device discoverable for 3600 seconds. FLAG_ACTIVITY_NEW_TASK is
     * required because context need not be an Activity. discoveryAllowed is cleared first so that
     * scan-mode changes don't trigger another prompt.
     */
    final void requestDiscoverable() {
        discoveryAllowed = false;
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 3600);
        discoverableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(discoverableIntent);
    }
    
    /**
     * Fallback when LE is unavailable: takes the default adapter and marks Bluetooth as absent
     * when there is none.
     */
    private void initClassicAdapter() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        
        if (adapter == null) {
            bluetoothType = BluetoothMode.BT_NONE;
        } else {
            bluetoothType = BluetoothMode.BT_CLASSIC;
        }
    }
    
    /**
     * The identifier is the UUID bytes followed by major and minor, two big-endian bytes each,
     * since that is ByteBuffer's default order. A 16-byte UUID gives 20 bytes, and major 1 ends up
     * as 00 01. The short casts keep only the low 16 bits, so 65535 becomes FF FF.
     */
    public final void addIBeacon(IBeacon iBeacon, int rssi, long timestamp) {
        
        // Byte order: UUID bytes, major, minor
        final ByteBuffer b = ByteBuffer.allocate(iBeacon.uuid.length + 4);
        b.put(iBeacon.uuid);
        
        // these messages are built but not logged
        new StringBuilder("iBeacon UUID: ").append(iBeacon.uuid);
        new StringBuilder("iBeacon Proximity UUID: ").append(iBeacon.getProximityUuid());
        new StringBuilder("iBeacon BT Address: ").append(iBeacon.getBluetoothAddress());
        b.putShort((short) iBeacon.getMajor());
        b.putShort((short) iBeacon.getMinor());
        b.position(0);
        
        if (CoLocator.debugging) {
            Formatter format = new Formatter();
            for (byte bu : b.array()) {
                format.format("%02x", bu);
            }
            format.toString();
        }
        
        addReading(b.array(), null, rssi, iBeacon.getTxPower(), timestamp, null);
    }
    
    /**
     * Updates the permission flag. Only a change from not granted to granted, with batchSettings
     * already set, resends capabilities and restarts the cycle; revoking changes only the flag.
     */
    @Override
    public final void setActive(boolean active) {
        final boolean prevGranted = permissionGranted;
        permissionGranted = active;
        
        if (active && batchSettings != null && prevGranted != active) {
            sendCapabilities();
            this.resumeScanning();
        }
    }
    
    @Override
    public final Handler getHandler() {
        return handler;
    }
    
    /**
     * Cancels pending steps, stops scanning and switches the adapter off unless it was on when run
     * began; receivers and the looper stay in place.
     */
    @Override
    public final void stop() {
        cancelAllScheduled();
        disableAdapter();
    }

    /**
     * Drops pending steps and restarts the cycle with the current timings.
     */
    @Override
    public final void reset() {
        cancelAllScheduled();
        startDiscoverableIfNeeded();
        resumeScanning();
    }

    /**
     * Stops the LE scan only when LE is supported, an adapter exists and a location permission is
     * held.
     */
    @TargetApi(18)
    final void stopLeScanning() {
        // If LE is available
        if (bluetoothType.value >= BluetoothMode.BT_LE.value && adapter != null) {

            // Scanning needs a location permission
            if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                adapter.stopLeScan(leScanCallback);
            }
        }
    }

    final void clearPendingState() {
        pendingState = null;
    }

    // The adapter is off: nothing scans, and a later enabling is not ours unless enableAndScan asks for it
    final void onBluetoothOff() {
        scanActive = false;
        adapterEnabledByUs = false;
    }

    /**
     * Stops scans, then switches the adapter off only if it was off at startup, marking
     * bluetoothDisabledByUs; an adapter the user already had on is left on.
     */
    private void disableAdapter() {
        stopScanning();

        if (adapter != null && !(bluetoothEnabled)) {
            bluetoothDisabledByUs = true;
            adapter.disable();
        }
    }

    /**
     * Begins a fresh classic discovery: cancels pending steps, forgets seen devices, stops any LE
     * scan, and resumes the normal cycle 5 seconds later.
     */
    final void restartDiscovery() {
        cancelAllScheduled();
        seenDevices.clear();
        stopLeScanning();
        adapter.startDiscovery();
        handler.sendMessageDelayed(Message.obtain(handler, cycleTimings.nextFilledIndex(0)), 5000L);
    }

    /**
     * Clears scanActive first, which stops sendBatched from rescheduling. It then cancels classic
     * discovery and, on LE hardware, the LE scan, each only when a location permission is held.
     */
    private void stopScanning() {
        scanActive = false;

        // Scanning needs a location permission
        if (adapter != null) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                adapter.cancelDiscovery();
            }
        }

        // If LE is available
        if(bluetoothType.value >= BluetoothMode.BT_LE.value){

            // Scanning needs a location permission
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                stopLeScanning();
            }
        }
    }

    /**
     * Drops queued cycle-state messages (only while the looper is alive) and the CYCLE alarm;
     * posted flush tasks and the BATCHED alarm are left untouched.
     */
    final void cancelAllScheduled() {
        
        if (isLooperAlive()) {
            handler.removeMessages(1);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler.removeMessages(0);
        }
        
        cancelAlarm();
    }
    
    /**
     * Tears the scanner down. It cancels the cycle and unregisters every receiver, treating
     * IllegalArgumentException as already unregistered. It then disables the adapter as
     * disableAdapter does and quits the looper, which discards queued messages and makes
     * Looper.loop() in run return, ending that thread.
     */
    @Override
    public final void start() {
        cancelAllScheduled();
        
        if (cycleReceiver != null) {
            try {
                context.unregisterReceiver(cycleReceiver);
            } catch (IllegalArgumentException ex) {
                // already unregistered
            }
        }
        if (batchReceiver != null) {
            try {
                context.unregisterReceiver(batchReceiver);
            } catch (IllegalArgumentException ex) {
                // already unregistered
            }
        }
        cancelAlarm();

        if (receiversRegistered) {
            try {
                context.unregisterReceiver(bluetoothReceiver);
            } catch (IllegalArgumentException ex) {
                // already unregistered
            }
            receiversRegistered = false;
        }

        disableAdapter();
        if (handler != null && handler.getLooper() != null) {
            handler.getLooper().quit();
        }
    }
    
    /**
     * Handles every message sent to handler, and always returns true so the message counts as
     * handled.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        BTSettings settings;
        switch (msg.what) {
            // States 1 and 3 start LE or classic scanning (switching the adapter on if needed),
            // state 4 idles and state 0 turns Bluetooth off; each case then queues the state that
            // follows.
            case 1:
                enableAndScan(1);
                scheduleCycle(1);
                break;
            case 3:
                enableAndScan(3);
                scheduleCycle(3);
                break;
            case 4:
                stopScanning();
                scheduleCycle(4);
                break;
            case 0:
                disableAdapter();
                scheduleCycle(0);
                break;
            // An OFFLINE settings set is only stored for use after message 100. Any other set
            // becomes batchSettings and is applied at once. Capabilities are resent either way.
            case 201:
                settings = (BTSettings) msg.obj;
                if ("OFFLINE".equals(settings.state)) {
                    offlineSettings = settings;
                } else {
                    batchSettings = settings;
                    applySettings(batchSettings);
                }
                
                this.sendCapabilities();
                break;
            // A scan request resets addressSent so the own address goes out again for this
            // request.
            case 101:
            scanRequested = true;
            addressSent = false;
            this.sendOwnAddress();
            break;
            // The scan has ended, so the scanner falls back to stored offline settings if there
            // are any. Otherwise it clears batchSettings, so scheduleBatchSend sets no further
            // alarms, and stops scanning.
            case 100:
            scanRequested = false;
            this.cancelAllScheduled();
            
            if (offlineSettings != null) {
                batchSettings = offlineSettings;
                this.applySettings(offlineSettings);
            } else {
                batchSettings = null;
                this.stopScanning();
            }
            
            break;
        }
        return true;
    }
    
    /**
     * Thread body. It must run on its own thread, because Looper.loop() blocks until start quits
     * the looper. Permission is granted only by a stored value equal to "true", ignoring case; a
     * missing preference counts as not granted.
     */
    @Override
    public final void run() {
        final SharedPreferences sharedPrefs = context.getSharedPreferences(
                "CoLo.prefs", Context.MODE_PRIVATE);
        permissionGranted = "true".equalsIgnoreCase(sharedPrefs.getString(
                "colocator_bt_permission", ""));
        Looper.prepare();
        // Created before connector.addObserver, so getHandler is non-null once the scanner is
        // registered. Its messages are handled only after Looper.loop() starts, by which time
        // cycleTimings and alarmManager exist.
        handler = new Handler(this);
        
        // Stays false, and without a location permission the scanner keeps BT_NONE, a null adapter
        // and no Bluetooth broadcast receivers.
        boolean enabled = false;

        // Scanning needs a location permission
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // API 18 or later with the LE feature uses the BluetoothManager adapter and creates
            // the LE callback; otherwise the classic default adapter is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                bluetoothType = BluetoothMode.BT_LE;
                BluetoothManager mgr = (BluetoothManager) context.getApplicationContext()
                        .getSystemService(Context.BLUETOOTH_SERVICE);
                adapter = mgr.getAdapter();
                leScanCallback = new LeScanListener(this);
            } else {
                this.initClassicAdapter();
            }
            // Records whether the user already had Bluetooth on, which stops disableAdapter from
            // ever switching that adapter off.
            enabled = (bluetoothType != BluetoothMode.BT_NONE && adapter.isEnabled());
        } else {
            bluetoothType = BluetoothMode.BT_NONE;
        }
        bluetoothEnabled = enabled;
        bluetoothReceiver = new BluetoothStateReceiver(this);

        // Scanning needs a location permission
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            registerAction(BluetoothDevice.ACTION_FOUND);
            registerAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            registerAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            receiversRegistered = true;
        }

        this.connector.addObserver(this);
        
        // Five slots, one per cycle state 0 to 4.
        cycleTimings = new JitterTable(5);
        
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        // Receivers for the CYCLE and BATCHED alarm broadcasts that setAlarm and scheduleBatchSend
        // send; start unregisters them.
        cycleReceiver = new BluetoothAlarmReceiver(this);
        final IntentFilter filter = new IntentFilter("net.pelvevik.androidcolocator.CYCLE");
        context.registerReceiver(cycleReceiver, filter);
        
        batchReceiver = new ScanRestartReceiver(this);
        final IntentFilter batchFilter = new IntentFilter("net.pelvevik.androidcolocator.BATCHED");
        context.registerReceiver(batchReceiver, batchFilter);
        
        Looper.loop();
    }
    
}
