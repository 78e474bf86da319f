package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.renladex.bike.util.AESUtils;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Bluetooth lock of a Bluetooth bike (kind 2), the device the app's
 * BluetoothLock talks to, played over Robolectric's Bluetooth. Robolectric keeps the LE scans the
 * app starts, the GATT connections it opens and their callbacks, but nothing answers them: this
 * lock does. While switched on it advertises every 100 ms to each LE scan under way, under the
 * bike's MAC address and the name "GB-" + the bike's lock code written back into the lock-name
 * alphabet (the app reads the lock code out of the name). A connection to its address is taken up:
 * the lock offers its service with a write and a notify characteristic (AppConstants' first UUIDs)
 * and, once the app has switched notifications on, answers each command written to it: the unlock
 * or lock command ciphered under its key (the key the back end hands out with the command,
 * RideApi.blueKey) with the app's AESUtils opens or shuts the lock and is answered "0200" or
 * "0100"; a jammed lock moves nothing and answers "0201" or "0101"; a command under another key
 * is not the lock's and gets no answer.
 */
public final class BluetoothBikeLock {

    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The plain commands, 16 bytes as hex; the first byte says which. */
    static final String UNLOCK = "00000000000000000000000000000000";
    static final String LOCK = "01000000000000000000000000000000";
    /** The alphabet of the lock names, six bits a letter. */
    private static final String LETTERS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ#$";

    public final BikeApi.Bike bike;
    public final String address;
    public final String name;
    private final String key;
    /** Signal strength at the phone, in dBm. */
    public volatile int rssi = -50;
    private volatile boolean open;
    private volatile boolean jammed;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread thread = new Thread(r, "bluetooth-lock");
        thread.setDaemon(true);
        return thread;
    });

    public BluetoothBikeLock(BikeApi.Bike bike) {
        this.bike = bike;
        address = bike.macAddress;
        name = "GB-" + nameOf(bike.lockCode);
        key = RideApi.blueKey(bike);
    }

    /** The lock of the free Bluetooth bike of the stand-in bike host nearest to the point. */
    public static BluetoothBikeLock nearest(BikeApi bikes, double latitude, double longitude) {
        BikeApi.Bike nearest = null;
        synchronized (bikes) {
            for (BikeApi.Bike each : bikes.bikes) {
                if (each.kind == 2 && !bikes.inOpenOrder(each) && (nearest == null || Math.hypot(each.latitude - latitude, each.longitude - longitude)
                        < Math.hypot(nearest.latitude - latitude, nearest.longitude - longitude))) {
                    nearest = each;
                }
            }
        }
        return new BluetoothBikeLock(nearest);
    }

    /** The letters whose six-bit indices make the hex digits after the lock code's leading "2". */
    static String nameOf(String lockCode) {
        final StringBuilder bits = new StringBuilder();
        for (char digit : lockCode.substring(1).toCharArray()) {
            bits.append(String.format("%4s", Integer.toBinaryString(Character.digit(digit, 16))).replace(' ', '0'));
        }
        final StringBuilder name = new StringBuilder();
        for (int i = 0; i + 6 <= bits.length(); i += 6) {
            name.append(LETTERS.charAt(Integer.parseInt(bits.substring(i, i + 6), 2)));
        }
        return name.toString();
    }

    /** Powers the lock on the phone's Bluetooth adapter: it advertises and takes connections. */
    public BluetoothBikeLock switchOn() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        final byte[] advertisement = advertisement();
        radio.scheduleAtFixedRate(() -> {
            final List<BluetoothAdapter.LeScanCallback> scans;
            try {
                scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
            } catch (ConcurrentModificationException e) {
                return; // a scan started or stopped just now: the next advertisement reaches it
            }
            for (BluetoothAdapter.LeScanCallback scan : scans) {
                scan.onLeScan(device, rssi, advertisement);
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
        return this;
    }

    public void switchOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(null);
        radio.shutdownNow();
    }

    /** A lock whose bolt is stuck: it answers commands but moves nothing. */
    public void jam() {
        jammed = true;
    }

    public boolean isOpen() {
        return open;
    }

    /** Flags (LE only) and the complete local name. */
    private byte[] advertisement() {
        final byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        final byte[] record = new byte[5 + text.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (text.length + 1);
        record[4] = 0x09;
        System.arraycopy(text, 0, record, 5, text.length);
        return record;
    }

    /** A connection the app opened to the lock: the lock offers its service and accepts it. */
    private void connected(BluetoothGatt gatt) {
        final ShadowBluetoothGatt link = shadowOf(gatt);
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notify);
        link.setGattCallback(new Peer(link.getGattCallback(), gatt, notify));
        radio.execute(() -> link.notifyConnection(address));
    }

    /** The lock's end of one connection: hands the app's callbacks on and acts on what is written. */
    private final class Peer extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGatt gatt;
        private final BluetoothGattCharacteristic notify;
        private volatile boolean notifying;

        Peer(BluetoothGattCallback app, BluetoothGatt gatt, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.gatt = gatt;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(CLIENT_CONFIG) && descriptor.getCharacteristic() == notify) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final String command = AESUtils.toHex(characteristic.getValue());
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (characteristic.getUuid().equals(WRITE)) {
                // The bolt takes a moment to move.
                radio.schedule(() -> carryOut(command), 200, TimeUnit.MILLISECONDS);
            }
        }

        private void carryOut(String command) {
            final String answer;
            if (command.equals(AESUtils.encrypt(key, UNLOCK))) {
                open = open || !jammed;
                answer = jammed ? "0201" : "0200";
            } else if (command.equals(AESUtils.encrypt(key, LOCK))) {
                open = open && jammed;
                answer = jammed ? "0101" : "0100";
            } else {
                return;
            }
            if (notifying) {
                notify.setValue(AESUtils.toByte(answer));
                app.onCharacteristicChanged(gatt, notify);
            }
        }
    }
}
