/*
 * Drives a Bluetooth LE bike lock through RxAndroidBle and finds nearby locks. Instance calls go
 * through init(), which connects to the device or reuses a cached connected service. It picks the
 * lock service and its notify and write characteristics and stores them in fields. The lock and
 * unlock methods then subscribe to notifications on the notify characteristic and write an
 * AES-encrypted command to the write characteristic. The static methods scan for devices whose
 * names start with "GB", key them by lock code, and match them against bike records from the
 * server or from a supplied bike.
 */
package com.renladex.bike;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.AESUtils;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.RxBleScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class BluetoothLock {


    private Context context;


    //    蓝牙设备
    public LLBluetoothDevice device;
    //    Rx package蓝牙客户端
    private RxBleClient rxBleClient;

    /**
     * Key passed to AESUtils.encrypt for every command; the constructor stores it as given.
     */
    String key;


    /**
     * Holds the latest stream built by notifycation(); each call replaces it.
     */
    private Observable<byte[]> notifycationObservable;

    //连接
    private RxBleConnection rxBleConnection;

    //关锁命令明文，发送前AES加密
    private static final String LOCKCOMMAND = "01000000000000000000000000000000";
    //开锁命令明文，发送前AES加密
    private static final String UNLOCKCOMMAND = "00000000000000000000000000000000";

    //关锁成功返回码
    public static final String LOCKSUCCESS = "0100";
    //开锁成功返回码
    public static final String UNLOCKSUCCESS = "0200";

    /**
     * Nothing connects here; the first lock or unlock call opens the connection through init().
     */
    public BluetoothLock(Context context, LLBluetoothDevice device, RxBleClient rxBleClient, String key) {
        this.device = device;
        this.rxBleClient = rxBleClient;
        this.context = context;
        this.key = key;
    }


    /**
     * 发送开锁命令
     */
    public Observable<byte[]> unlock() {
        // The returned stream emits every notification the lock sends after the unlock command,
        // and it fails if init(), the notification setup or the write fails.
        return Observable.create(subscriber ->
                subscriber.add(init().subscribe(bluetoothGattService -> {
                            //通知
                            notification(subscriber);
                            // Notifications are set up before the command is written, so the
                            // lock's reply can arrive on the notify characteristic.
                            String lockCommand = AESUtils.encrypt(key, UNLOCKCOMMAND);
                            //开锁
                            writeCharacteristic(wCharacteristic, AESUtils.toByte(lockCommand), subscriber);
                        }
                        , throwable -> subscriber.onError(throwable)
                ))
        );
    }

    /**
     * 发送开锁命令
     */
    public Observable<byte[]> unlock(Action1<byte[]> notifycationCallback, Action1<Throwable> notifycationErrorCallback) {
        // Unlike unlock(), notifications go to the caller's callbacks and the returned stream
        // emits the write result. The notification subscription is separate from the returned
        // stream and lasts until it errors or times out.
        return init()
                .flatMap(new Func1<BluetoothGattService, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(BluetoothGattService bluetoothGattService) {
                        // The notification stream fails through notifycationErrorCallback if three
                        // seconds pass without a notification, counted before the first item and
                        // between later items.
                        notifycation()
                                .timeout(3, TimeUnit.SECONDS)
                                .subscribe(notifycationCallback, notifycationErrorCallback);
                        String lockCommand = AESUtils.encrypt(key, UNLOCKCOMMAND);
                        //开锁
                        return writeCharacteristic(wCharacteristic, AESUtils.toByte(lockCommand));
                    }

                });
    }

    /**
     * 发送关锁命令
     */
    public Observable<byte[]> lock(Action1<byte[]> notifycationCallback, Action1<Throwable> notifycationErrorCallback) {
        // Same sequence as the callback version of unlock, but the notification stream has no
        // timeout and the write result reaches the subscriber 200 ms late.
        return init()
                .flatMap(new Func1<BluetoothGattService, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(BluetoothGattService bluetoothGattService) {
                        notifycation()
                                .subscribe(notifycationCallback, notifycationErrorCallback);
                        String lockCommand = AESUtils.encrypt(key, LOCKCOMMAND);
                        //关锁
                        return writeCharacteristic(wCharacteristic, AESUtils.toByte(lockCommand)).delay(200, TimeUnit.MILLISECONDS);
                    }
                });

    }


    /**
     * The write characteristic, lock service and notify characteristic are all filled in by
     * init(). A field stays null, or keeps an earlier value, when no matching UUID is found.
     */
    BluetoothGattCharacteristic wCharacteristic;
    private BluetoothGattService bluetoothGattService;
    private BluetoothGattCharacteristic nCharacteristic;


    /**
     * 初始化服务获取操作链接
     *
     */
    private Observable<BluetoothGattService> init() {


        // The state is read from the application-wide MainApplication.bleClient, not from the
        // rxBleClient field. The cached service is reused only when the device reports CONNECTED
        // and an earlier init() stored both the connection and the service.
        RxBleConnection.RxBleConnectionState rxBleConnectionState = MainApplication.bleClient.getBleDevice(device.device.getAddress()).getConnectionState();

        if (rxBleConnectionState == RxBleConnection.RxBleConnectionState.CONNECTED
                && rxBleConnection != null && bluetoothGattService != null) {
            return Observable.just(bluetoothGattService);
        }


        // With autoConnect false, establishConnection connects directly. RxAndroidBle releases the
        // connection when this chain is unsubscribed, so it stays open only while a caller stays
        // subscribed.
        return rxBleClient
                .getBleDevice(device.device.getAddress())
                .establishConnection(context, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<RxBleConnection, Observable<RxBleDeviceServices>>() {
                    @Override
                    public Observable<RxBleDeviceServices> call(RxBleConnection rxBleConnection) {
                        // The connection is cached for the write and notification helpers and for
                        // the reuse check at the top of init(). Those helpers dereference it, so
                        // they may run only after init() has emitted.
                        BluetoothLock.this.rxBleConnection = rxBleConnection;
                        return rxBleConnection.discoverServices();
                    }
                })
                .flatMap(new Func1<Observable<RxBleDeviceServices>, Observable<RxBleDeviceServices>>() {
                    @Override
                    public Observable<RxBleDeviceServices> call(Observable<RxBleDeviceServices> rxBleDeviceServicesObservable) {
                        // The map step above produced a nested Observable; this identity flatMap
                        // flattens it into the discovered services.
                        return rxBleDeviceServicesObservable;
                    }
                })
                .flatMap(new Func1<RxBleDeviceServices, Observable<BluetoothGattService>>() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                    @Override
                    public Observable<BluetoothGattService> call(RxBleDeviceServices rxBleDeviceServices) {
                        for (BluetoothGattService bluetoothGattService : rxBleDeviceServices.getBluetoothGattServices()) {
                            String serviceId = bluetoothGattService.getUuid().toString();
                            // UUIDs are compared as strings, so entries in
                            // AppConstants.LOCK_SERVICEID must match the lowercase form that
                            // UUID.toString() produces. The first matching service wins.
                            if (Arrays.asList(AppConstants.LOCK_SERVICEID).contains(serviceId)) {
                                return Observable.just(bluetoothGattService);
                            }
                        }
                        // With no lock service the chain errors, and lock or unlock pass that
                        // error on to their subscriber.
                        return Observable.error(new IllegalStateException("Lock service not found"));
                    }
                }).flatMap(new Func1<BluetoothGattService, Observable<BluetoothGattService>>() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                    @Override
                    public Observable<BluetoothGattService> call(BluetoothGattService bluetoothGattService) {
                        // The service is stored so a later init() can skip discovery while the
                        // device is still connected.
                        BluetoothLock.this.bluetoothGattService = bluetoothGattService;
                        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                            String characteristicUUid = bluetoothGattCharacteristic.getUuid().toString();
                            // Both checks run on every characteristic, so one characteristic can
                            // fill both roles, and a later match replaces an earlier one.
                            if (Arrays.asList(AppConstants.LOCK_C_N).contains(characteristicUUid)) {
                                nCharacteristic = bluetoothGattCharacteristic;
                            }
                            if (Arrays.asList(AppConstants.LOCK_C_W).contains(characteristicUUid)) {
                                wCharacteristic = bluetoothGattCharacteristic;
                            }
                        }
                        return Observable.just(bluetoothGattService);
                    }
                });

    }

    private Observable<byte[]> notifycation() {


        // This needs rxBleConnection and nCharacteristic from init(). setupNotification emits one
        // inner stream once notifications are enabled, and the flatMap turns it into a flat stream
        // of notification byte arrays.
        notifycationObservable = setupNotification(nCharacteristic)
                .flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Observable<byte[]> notifycationObservable) {
                        return notifycationObservable;
                    }
                });
        return notifycationObservable;
    }


    private Observable<byte[]> writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] command) {
        return rxBleConnection.writeCharacteristic(characteristic, command);
    }

    private Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic) {
        return rxBleConnection.setupNotification(characteristic);
    }

    /**
     * The write subscription joins the subscriber's list, so unsubscribing the outer stream
     * cancels it. Response bytes are dropped, so only write failures reach the subscriber.
     */
    final void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] command, final Subscriber<? super byte[]> subscriber) {

        subscriber.add(writeCharacteristic(characteristic, command).subscribe(new Action1<byte[]>() {
            @Override
            public void call(byte[] response) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                subscriber.onError(throwable);
            }
        }));

    }

    /**
     * Each notification is forwarded as onNext and any failure as onError. Completion is not
     * forwarded, so the unlock() stream ends only by error or unsubscribe.
     */
    final void notification(final Subscriber<? super byte[]> subscriber) {
        subscriber.add(notifycation().subscribe(new Action1<byte[]>() {
            @Override
            public void call(byte[] bytes) {
                subscriber.onNext(bytes);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                subscriber.onError(throwable);
            }
        }));


    }

    /**
     * 保留信号强度在(minRssi, maxRssi)之间的设备
     * @param maxRssi
     * @param minRssi
     * @return
     */
    public static List<LLBluetoothDevice> removeUnStandard(List<LLBluetoothDevice> deviceList, int maxRssi, int minRssi) {
        // Both bounds are exclusive. With maxRssi -30 and minRssi -90, a device at -60 is kept
        // while devices at -30 or -90 are dropped. A new list is returned and the input list is
        // left unchanged.
        List<LLBluetoothDevice> blueDevice = new ArrayList<>();
        for (LLBluetoothDevice bluetoothDevice : deviceList) {
            if (bluetoothDevice.rssi < maxRssi && bluetoothDevice.rssi > minRssi) {
                blueDevice.add(bluetoothDevice);
            }
        }
        return blueDevice;
    }

    /**
     * 扫描蓝牙设备
     *
     * @return
     */
    public static Observable<Map<String, LLBluetoothDevice>>
    findDevice(Context context, LLBluetoothDeviceFilter filter) {


        // This turns the adapter on if it is off. enable() returns before the radio is ready, and
        // the scan below starts only after a one-second delay.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothAdapter.getDefaultAdapter().enable();
        }


        final RxBleClient rxBleClient = MainApplication.bleClient;
        // The map de-duplicates devices by lock code and is the value finally emitted. It is
        // created outside the Observable, so resubscribing to the returned stream keeps adding to
        // the same map.
        final Map<String, LLBluetoothDevice> bluetoothMap = new HashMap<>();
        return Observable.just("")
                .delay(1000, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Object, Observable<Map<String, LLBluetoothDevice>>>() {
                    @Override
                    public Observable<Map<String, LLBluetoothDevice>> call(Object o) {
                        return rxBleClient.scanBleDevices().observeOn(AndroidSchedulers.mainThread())
                                .filter(rxBleScanResult -> {
                                    // A name must exist and begin with "GB". Everything from the
                                    // fourth character on is passed to
                                    // LLBluetoothDevice.getLockCode.
                                    if (rxBleScanResult.getBleDevice().getName() == null) {
                                        return false;
                                    }
                                    if (!rxBleScanResult.getBleDevice().getName().startsWith("GB")) {
                                        return false;
                                    }

                                    String code = null;
                                    // Any exception drops the result instead of failing the scan.
                                    // This covers a name shorter than three characters, such as
                                    // "GB" alone, and a null code from getLockCode.
                                    try {
                                        code = LLBluetoothDevice.getLockCode(rxBleScanResult.getBleDevice().getName().substring(3));
                                        code = code.trim();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return false;
                                    }

                                    // A device seen again only updates its rssi; it is not
                                    // filtered again or emitted twice.
                                    if (bluetoothMap.containsKey(code)) {
                                        LLBluetoothDevice bluetoothDevice = bluetoothMap.get(code);
                                        bluetoothDevice.rssi = rxBleScanResult.getRssi();
                                        return false;
                                    } else {
                                        LLBluetoothDevice bluetoothDevice = new LLBluetoothDevice(rxBleScanResult.getRssi(),
                                                rxBleScanResult.getBleDevice().getBluetoothDevice(), null);
                                        // With a null filter no device is kept, so the emitted map
                                        // stays empty.
                                        if (filter != null) {
                                            if (filter.filter(bluetoothDevice)) {
                                                bluetoothMap.put(code, bluetoothDevice);
                                                return true;
                                            } else {
                                                return false;
                                            }
                                        } else {
                                            return false;
                                        }
                                    }
                                })
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .buffer(4000, TimeUnit.MILLISECONDS)
                                .first()
                                .flatMap(new Func1<List<RxBleScanResult>, Observable<Map<String, LLBluetoothDevice>>>() {
                                    @Override
                                    public Observable<Map<String, LLBluetoothDevice>> call(List<RxBleScanResult> rxBleScanResults) {
                                        // The buffer closes after four seconds of scanning, and
                                        // first() takes only that window, which ends the scan. The
                                        // buffered results are ignored and the map is emitted,
                                        // even when it is empty.
                                        return Observable.just(bluetoothMap);
                                    }
                                });
                    }
                });
    }


    /**
     * @param lockCodeBike 此参数若null，则走网络查询，否则跳过网络查询
     * @return
     */
    public static Observable<List<LLBluetoothDevice>> findBikeWithBluetooth(Context context, LLBluetoothDeviceFilter filter, Bike lockCodeBike) {
        // This copy of the scan result lets later steps look devices up by lock code.
        final Map<String, LLBluetoothDevice> bluetoothMap = new HashMap<>();
        return findDevice(context, filter)
                .map(new Func1<Map<String, LLBluetoothDevice>, com.renladex.bike.model.request.Bike>() {
                    @Override
                    public com.renladex.bike.model.request.Bike call(Map<String, LLBluetoothDevice> stringLLBluetoothDeviceMap) {
                        bluetoothMap.putAll(stringLLBluetoothDeviceMap);
                        List<String> lockCodes = new ArrayList<>(bluetoothMap.keySet());
                        // The query lists every scanned lock code, in the map's key order.
                        return com.renladex.bike.model.request.Bike.instance(null, null, lockCodes, null, 2);
                    }
                })
                .flatMap(new Func1<com.renladex.bike.model.request.Bike, Observable<GetBikesResponse>>() {
                    @Override
                    public Observable<GetBikesResponse> call(com.renladex.bike.model.request.Bike bike) {
                        // The supplied bike replaces the network lookup only when at least one
                        // lock was found; after an empty scan, ApiClient.requestGetBikes runs
                        // anyway. Example: a supplied bike and three scanned locks give a one-item
                        // response with no request.
                        if (lockCodeBike != null && bluetoothMap.size() > 0) {
                            GetBikesResponse getBikesResponse = new GetBikesResponse();
                            ArrayList<Bike> items = new ArrayList<>();
                            items.add(lockCodeBike);
                            getBikesResponse.data = new GetBikesResponse.Data();
                            getBikesResponse.data.items = items;
                            return Observable.just(getBikesResponse);
                        } else {
                            return ApiClient.requestGetBikes(new Object(), bike);
                        }
                    }
                }).map(new Func1<GetBikesResponse, List<LLBluetoothDevice>>() {
                    @Override
                    public List<LLBluetoothDevice> call(GetBikesResponse getBikesResponse) {
                        List<LLBluetoothDevice> blueDevice = new ArrayList<>();
                        // Only bikes whose lockCode matches a scanned device are returned, each
                        // with its bike attached. A supplied bike whose lock was not scanned
                        // therefore yields an empty list.
                        for (Bike bike : getBikesResponse.data.items) {
                            LLBluetoothDevice bluetoothDevice = bluetoothMap.get(bike.lockCode);
                            if (bluetoothDevice != null) {
                                bluetoothDevice.bike = bike;
                                blueDevice.add(bluetoothDevice);
                            }
                        }
                        return blueDevice;
                    }
                });
    }
}
