/*
 * Tracks Bluetooth devices that link or unlink while its receiver is registered, by listening for
 * ACL connect and disconnect broadcasts on the given context. startManager and stopManager
 * register and unregister that receiver once each, with isRegistered guarding against repeats. The
 * kept list holds only devices seen connecting after start that have not since disconnected. A
 * listener, if set, is told of each change after the list is updated.
 */
package com.ixbevo.controller.component.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听蓝牙设备的连接与断开(ACL 广播), 并记录当前已连接的设备
 */
public class BluetoothManager {

	private final Context mContext;
	/**
	 * Every read and write locks on this list, so getConnectedDevices can copy it from another
	 * thread while broadcasts change it.
	 */
	private final List<BluetoothDevice> mConnectedDevices = new ArrayList<>();
	private BluetoothDeviceListener mListener;
	private boolean isRegistered = false;

	public interface BluetoothDeviceListener {
		void onBluetoothDeviceConnected(BluetoothDevice device);

		void onBluetoothDeviceDisconnected(BluetoothDevice device);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null) {
				return;
			}
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
				synchronized (mConnectedDevices) {
					// Removing before adding keeps one entry per device when a connect broadcast
					// repeats; the device moves to the end.
					mConnectedDevices.remove(device);
					mConnectedDevices.add(device);
				}
				// The listener is called outside the lock, on the thread that delivers the
				// broadcast.
				if (mListener != null) {
					mListener.onBluetoothDeviceConnected(device);
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
				synchronized (mConnectedDevices) {
					mConnectedDevices.remove(device);
				}
				if (mListener != null) {
					mListener.onBluetoothDeviceDisconnected(device);
				}
			}
		}
	};

	public BluetoothManager(Context context) {
		mContext = context;
	}

	public boolean isBluetoothAvailable() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public void setBluetoothConnectionListener(BluetoothDeviceListener listener) {
		mListener = listener;
	}

	public void startManager() {
		if (!isRegistered) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			mContext.registerReceiver(mReceiver, filter);
			isRegistered = true;
		}
	}

	public void stopManager() {
		if (isRegistered) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// the flag keeps a second stop harmless.
			mContext.unregisterReceiver(mReceiver);
			isRegistered = false;
		}
	}

	/**
	 * @return 启动监听后连接、尚未断开的设备
	 */
	public List<BluetoothDevice> getConnectedDevices() {
		synchronized (mConnectedDevices) {
			// Returns a copy, so callers can iterate while the live list changes.
			return new ArrayList<>(mConnectedDevices);
		}
	}
}
