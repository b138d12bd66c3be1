/*
 * Holds one process-wide BLE connection to the band and turns GATT callbacks into broadcasts and
 * listener calls. connect and reConnect close any earlier link and open a new one, and a
 * successful connection starts service discovery. setupCharacteristics then picks the command
 * characteristic and queues the notification enables, after which the listener learns whether a
 * write channel was found. Every write passes through mWriteQueue: nextWrite starts one only when
 * none is in flight, and onWriteDone starts the next. The queue methods and close are synchronized
 * because GATT callbacks arrive off the main thread.
 */
package com.galriza.app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galriza.app.InWatchApp;
import com.galriza.app.data.model.BlueToothModel;
import com.gartenix.lib.util.L;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 手环的 BLE GATT 连接(单例)。连接后在手环的自定义服务里找可写特征用来发命令帧，
 * 并打开所有可通知特征的通知；手环回的数据以 ti.android.ble.common.ACTION_DATA_NOTIFY 广播，
 * 连接、断开、发现服务也各发一个广播，由 InWatchBlueUtils 等接收。
 * GATT 同一时间只能有一个读写操作，所以写描述符和命令帧都排队依次执行。
 */
public class BluetoothOpertionUtils {

	private final static String ACTION_GATT_CONNECTED = "ti.android.ble.common.ACTION_GATT_CONNECTED";
	private final static String ACTION_GATT_DISCONNECTED = "ti.android.ble.common.ACTION_GATT_DISCONNECTED";
	private final static String ACTION_GATT_SERVICES_DISCOVERED = "ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED";
	private final static String ACTION_DATA_NOTIFY = "ti.android.ble.common.ACTION_DATA_NOTIFY";
	private final static String EXTRA_DATA = "ti.android.ble.common.EXTRA_DATA";
	private final static String ACTION_DATA_RSSI = "com.inwatch.bluetooth.le.ACTION_DATA_RSSI";

	/** 客户端特征配置描述符，写入它来打开通知 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** 蓝牙标准 16 位 UUID 的后缀；标准服务(0x18xx)里没有手环的命令通道 */
	private static final String BASE_UUID_SUFFIX = "-0000-1000-8000-00805f9b34fb";

	/** 重连时使用的手环地址，调用 reConnect 前由调用方设置 */
	public static String mBluetoothDeviceAddress;

	private static BluetoothOpertionUtils instance;

	public interface BluetoothConnectListener {
		void onConnectResult(boolean isConnected);
	}

	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	/**
	 * Set by a successful connection callback and cleared in close; LostWriteData refuses frames
	 * while it is false.
	 */
	private boolean mConnected;
	/**
	 * Only one listener at a time; connect and reConnect replace it.
	 */
	private BluetoothConnectListener mListener;
	/** 待执行的 GATT 写操作：byte[] 为命令帧，BluetoothGattDescriptor 为打开通知 */
	private final LinkedList<Object> mWriteQueue = new LinkedList<Object>();
	/**
	 * True while a GATT write is in flight; cleared by the write callback, by a write that failed
	 * to start, or by close.
	 */
	private boolean mWriting;
	/**
	 * Main-looper handler, so listener calls run on the UI thread whichever thread the GATT
	 * callback used.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private BluetoothOpertionUtils() {
	}

	/**
	 * 可能在界面还没有 Context 时调用(字段初始化)，因此这里不使用 context，需要时取 InWatchApp.app
	 */
	public static synchronized BluetoothOpertionUtils getInstance(Context context) {
		// synchronized keeps two threads from creating two instances.
		if (instance == null) {
			instance = new BluetoothOpertionUtils();
		}
		return instance;
	}

	private BluetoothAdapter getAdapter() {
		BluetoothManager manager = (BluetoothManager) InWatchApp.app.getSystemService(Context.BLUETOOTH_SERVICE);
		// Null when the system has no Bluetooth service; callers treat that as having no
		// Bluetooth.
		return manager == null ? null : manager.getAdapter();
	}

	/** 手机支持蓝牙且已打开 */
	public boolean checkBluetoothState() {
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public boolean isConnented() {
		return mConnected;
	}

	/**
	 * 连接扫描到的手环。连接结果和之后的每次连接变化都回调 listener，直到 removeConnectChangeListener
	 */
	public void connect(BlueToothModel model, BluetoothConnectListener listener) {
		mListener = listener;
		mBluetoothDeviceAddress = model.device.getAddress();
		connectDevice(model.device);
	}

	/**
	 * 按 mBluetoothDeviceAddress 重新连接已绑定的手环
	 */
	public void reConnect(BluetoothConnectListener listener) {
		mListener = listener;
		BluetoothAdapter adapter = getAdapter();
		// An unset or malformed address reports failure through the listener instead of letting
		// getRemoteDevice throw.
		if (adapter == null || TextUtils.isEmpty(mBluetoothDeviceAddress)
				|| !BluetoothAdapter.checkBluetoothAddress(mBluetoothDeviceAddress)) {
			notifyConnectResult(false);
			return;
		}
		connectDevice(adapter.getRemoteDevice(mBluetoothDeviceAddress));
	}

	public void removeConnectChangeListener() {
		mListener = null;
	}

	/**
	 * 断开并释放连接，不发断开广播(主动断开不需要重连)
	 */
	public synchronized void close() {
		// 先放开引用，断开回调里的 gatt 已不是当前连接，会被忽略
		BluetoothGatt gatt = mBluetoothGatt;
		mBluetoothGatt = null;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
		mConnected = false;
		mWriteCharacteristic = null;
		// Pending frames are dropped, so nothing queued for one connection is sent on the next.
		mWriteQueue.clear();
		mWriting = false;
	}

	/**
	 * 发送一帧命令。未连接时返回 false；已连接时排队发送，返回 true
	 */
	public synchronized boolean LostWriteData(byte[] data) {
		if (!mConnected || mBluetoothGatt == null) {
			return false;
		}
		// Frames queued before services are found wait here; nextWrite holds them back until a
		// write characteristic exists.
		mWriteQueue.add(data);
		nextWrite();
		return true;
	}

	private synchronized void connectDevice(BluetoothDevice device) {
		// close runs first, so the previous connection is released and its late callbacks fail the
		// gatt != mBluetoothGatt check.
		close();
		mBluetoothGatt = device.connectGatt(InWatchApp.app, false, mGattCallback);
		// connectGatt can return null, which is reported at once as a failed connection.
		if (mBluetoothGatt == null) {
			notifyConnectResult(false);
		}
	}

	private void notifyConnectResult(final boolean isConnected) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onConnectResult(isConnected);
				}
			}
		});
	}

	private void broadcast(String action) {
		InWatchApp.app.sendBroadcast(new Intent(action));
	}

	/**
	 * 取队首的操作执行；没有可写特征(服务还没发现)时等发现服务后再执行
	 */
	private synchronized void nextWrite() {
		if (mWriting || mBluetoothGatt == null || mWriteQueue.isEmpty()) {
			return;
		}
		Object op = mWriteQueue.peek();
		// A command frame at the head blocks the queue until a write characteristic is found,
		// while descriptor writes may go ahead.
		if (!(op instanceof BluetoothGattDescriptor) && mWriteCharacteristic == null) {
			return;
		}
		// 写完的回调可能在 write 调用返回前就到，所以先出队并置写入中
		mWriteQueue.poll();
		mWriting = true;
		boolean started;
		if (op instanceof BluetoothGattDescriptor) {
			started = mBluetoothGatt.writeDescriptor((BluetoothGattDescriptor) op);
		} else {
			mWriteCharacteristic.setValue((byte[]) op);
			started = mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
		}
		// A write that the stack refused to start is logged and dropped, and the next item is
		// tried, so one bad frame does not stall the queue.
		if (!started) {
			L.d("ble write failed");
			mWriting = false;
			nextWrite();
		}
	}

	private synchronized void onWriteDone() {
		mWriting = false;
		nextWrite();
	}

	/**
	 * 在非标准服务中找第一个可写特征作命令通道，并为所有可通知特征排队打开通知
	 */
	private synchronized void setupCharacteristics(BluetoothGatt gatt) {
		for (BluetoothGattService service : gatt.getServices()) {
			String uuid = service.getUuid().toString();
			// Skips UUIDs of the form 000018xx-0000-1000-8000-00805f9b34fb; characteristics are
			// searched only in the remaining services.
			if (uuid.startsWith("000018") && uuid.endsWith(BASE_UUID_SUFFIX)) {
				continue;
			}
			for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
				int props = ch.getProperties();
				// Only the first writable characteristic found is kept, in service and then
				// characteristic order.
				if (mWriteCharacteristic == null && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
					mWriteCharacteristic = ch;
				}
				if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					gatt.setCharacteristicNotification(ch, true);
					BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
					if (descriptor != null) {
						// Each enable is inserted at the head, so later ones run before earlier
						// ones and all of them run before queued commands.
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						// 打开通知排在已排队的命令之前
						mWriteQueue.add(0, descriptor);
					}
				}
			}
		}
		nextWrite();
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Callbacks from a gatt that close has already released are ignored.
			if (gatt != mBluetoothGatt) {
				return;
			}
			// A non-success status counts as a failure even if newState says connected.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				broadcast(ACTION_GATT_CONNECTED);
				// LostWriteData accepts frames from here on, but they wait until discovery sets
				// mWriteCharacteristic.
				gatt.discoverServices();
			} else {
				// 连接失败或断开：释放连接，通知监听者并广播，由接收方决定是否重连
				close();
				broadcast(ACTION_GATT_DISCONNECTED);
				notifyConnectResult(false);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			if (status == BluetoothGatt.GATT_SUCCESS) {
				setupCharacteristics(gatt);
				broadcast(ACTION_GATT_SERVICES_DISCOVERED);
				gatt.readRemoteRssi();
				// Reports success only if a writable characteristic was found; a connected band
				// without one still gives false.
				notifyConnectResult(mWriteCharacteristic != null);
			} else {
				close();
				broadcast(ACTION_GATT_DISCONNECTED);
				notifyConnectResult(false);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_DATA_NOTIFY);
			// No parsing happens here; the value bytes go out as they are under EXTRA_DATA.
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			InWatchApp.app.sendBroadcast(intent);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Any status, failed or not, frees the queue for the next write.
			onWriteDone();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			onWriteDone();
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Intent intent = new Intent(ACTION_DATA_RSSI);
			// The RSSI goes out as a string extra; it is read once, after service discovery.
			intent.putExtra("RSSI", String.valueOf(rssi));
			InWatchApp.app.sendBroadcast(intent);
		}
	};
}
