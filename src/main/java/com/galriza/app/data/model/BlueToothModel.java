package com.galriza.app.data.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gartenix.lib.util.ValueStorage;

/**
 * A watch found by the scan or bound before: the device, its serial code (snCode, read from the
 * scan record) and its address. Parcelable, so the scan can hand the list to DevicesListActivity.
 */
public class BlueToothModel implements Parcelable {

	public BluetoothDevice device;
	public String snCode;
	public String deviceAddress;

	public BlueToothModel(BluetoothDevice device, String snCode) {
		this(device, snCode, device.getAddress());
	}

	private BlueToothModel(BluetoothDevice device, String snCode, String deviceAddress) {
		this.device = device;
		this.snCode = snCode;
		this.deviceAddress = deviceAddress;
	}

	private BlueToothModel(Parcel in) {
		device = in.readParcelable(BluetoothDevice.class.getClassLoader());
		snCode = in.readString();
		deviceAddress = in.readString();
	}

	/**
	 * Keeps the serial code under the watch's address, so loadBlueToothModel finds the watch again
	 * after a restart.
	 */
	public void save() {
		ValueStorage.put("bluetooth_sn_" + deviceAddress, snCode);
	}

	/**
	 * The watch saved for this address, or null when none was saved.
	 */
	public static BlueToothModel loadBlueToothModel(String address) {
		String snCode = ValueStorage.getString("bluetooth_sn_" + address);
		if (TextUtils.isEmpty(address) || TextUtils.isEmpty(snCode)) {
			return null;
		}
		BluetoothDevice device = null;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A phone without Bluetooth has no adapter; the saved codes are still returned.
		if (adapter != null) {
			device = adapter.getRemoteDevice(address);
		}
		return new BlueToothModel(device, snCode, address);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(device, flags);
		dest.writeString(snCode);
		dest.writeString(deviceAddress);
	}

	public static final Parcelable.Creator<BlueToothModel> CREATOR = new Parcelable.Creator<BlueToothModel>() {
		@Override
		public BlueToothModel createFromParcel(Parcel in) {
			return new BlueToothModel(in);
		}

		@Override
		public BlueToothModel[] newArray(int size) {
			return new BlueToothModel[size];
		}
	};

}
