/*
 * Keeps one RFCOMM connection to a remote device and reports its life to listeners on the main
 * looper. connect creates the socket on the caller's thread, and a new thread connects it and then
 * reads frames until the stream fails. Every ending goes through lost and then closed. lost clears
 * mSocket only if the socket passed is still current. closed then closes it, falls back to listen
 * or none, and posts either failed or disconnected. Replacing or clearing mSocket under the lock
 * makes an older thread end without reporting anything.
 */
package com.ixbevo.controller.component.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 与一个蓝牙设备的串口连接(SPP, RFCOMM)。<br>
 * 状态: 0 无, 1 服务已启动, 2 连接中, 3 已连接。
 * 按手柄数据帧(1 字节类型, 1 字节长度, 随后为负载, 见 GamepadBase)读取, 每帧整体交给 onDataReceived;
 * 所有回调都在主线程。
 */
public class BluetoothSPP {

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// 对端为运行本应用的 Android 设备时使用的服务 UUID
	private static final UUID UUID_ANDROID = UUID.nameUUIDFromBytes("com.ixbevo.controller.spp".getBytes());

	private final BluetoothAdapter mAdapter;
	/**
	 * Every listener call is posted here, so listeners run on the main thread even though connect
	 * and read work on a worker thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private OnDataReceivedListener mDataReceivedListener;
	private BluetoothStateListener mStateListener;
	private BluetoothConnectionListener mConnectionListener;

	private boolean isServiceAvailable = false;
	private volatile boolean isServiceRunning = false;
	private volatile int mState = STATE_NONE;
	private UUID mUuid = UUID_SPP;
	/**
	 * Guarded by this. lost acts only on a socket equal to it.
	 */
	private BluetoothSocket mSocket;
	private OutputStream mOutputStream;

	public interface OnDataReceivedListener {
		void onDataReceived(byte[] data, String message);
	}

	public interface BluetoothStateListener {
		void onServiceStateChanged(int state);
	}

	public interface BluetoothConnectionListener {
		void onDeviceConnected(String name, String address);

		void onDeviceDisconnected();

		void onDeviceConnectionFailed();
	}

	public BluetoothSPP(Context context) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public boolean isBluetoothAvailable() {
		return mAdapter != null;
	}

	public boolean isBluetoothEnabled() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	public void setupService() {
		isServiceAvailable = true;
	}

	public boolean isServiceAvailable() {
		return isServiceAvailable;
	}

	/**
	 * @param isAndroid 对端是否为运行本应用的 Android 设备; 手柄为 false, 使用标准 SPP UUID
	 */
	public void startService(boolean isAndroid) {
		mUuid = isAndroid ? UUID_ANDROID : UUID_SPP;
		isServiceRunning = true;
		// Only lifts none to listen. A connecting or connected state is kept, and the new UUID
		// applies from the next connect.
		if (mState == STATE_NONE) {
			setState(STATE_LISTEN);
		}
	}

	public void stopService() {
		isServiceRunning = false;
		isServiceAvailable = false;
		// Because isServiceRunning is already false, closed falls back to none. The setState after
		// it still reports none when there was no socket for disconnect to close.
		disconnect();
		setState(STATE_NONE);
	}

	public int getServiceState() {
		return mState;
	}

	/**
	 * 在后台连接设备, 连接后在同一线程读取数据; 连接中的套接字即为当前套接字, disconnect 可取消连接
	 */
	public void connect(String address) {
		final BluetoothDevice device = mAdapter.getRemoteDevice(address);
		setState(STATE_CONNECTING);
		final BluetoothSocket socket;
		try {
			socket = device.createRfcommSocketToServiceRecord(mUuid);
		} catch (IOException e) {
			// No socket exists yet, so closed only resets the state and reports a failed
			// connection.
			closed(null, true);
			return;
		}
		// The socket is published before the thread starts, so disconnect can close it while
		// socket.connect still blocks. connect then throws, and the thread's lost call finds the
		// socket no longer current and returns.
		synchronized (this) {
			mSocket = socket;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket.connect();
					// If disconnect came first, connected throws. The cancelled attempt then takes
					// the same catch, and lost ignores it.
					connected(socket, device);
				} catch (IOException e) {
					lost(socket, true);
					return;
				}
				read(socket);
			}
		}).start();
	}

	private synchronized void connected(BluetoothSocket socket, final BluetoothDevice device) throws IOException {
		// Checked under the lock shared with lost and send, so a disconnect cannot fall between
		// this check and setting mOutputStream.
		if (socket != mSocket) {
			throw new IOException("connection cancelled");
		}
		mOutputStream = socket.getOutputStream();
		setState(STATE_CONNECTED);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnectionListener != null) {
					mConnectionListener.onDeviceConnected(device.getName(), device.getAddress());
				}
			}
		});
	}

	private void read(BluetoothSocket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] header = new byte[2];
				in.readFully(header);
				// The length byte is read unsigned. Header 05 03 gives a 5-byte frame whose bytes
				// 2 to 4 are filled next, and a length of 0xFF gives 257 bytes. readFully waits
				// for the whole frame, and an end of stream throws and ends the loop.
				final byte[] frame = Arrays.copyOf(header, 2 + (header[1] & 0xFF));
				in.readFully(frame, 2, frame.length - 2);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mDataReceivedListener != null) {
							mDataReceivedListener.onDataReceived(frame, new String(frame));
						}
					}
				});
			}
		} catch (IOException e) {
			// Also reached when disconnect closed the socket. mSocket is then already cleared, so
			// lost reports nothing a second time.
			lost(socket, false);
		}
	}

	public void disconnect() {
		lost(mSocket, false);
	}

	private void lost(BluetoothSocket socket, boolean failed) {
		synchronized (this) {
			if (socket == null || socket != mSocket) {
				return;
			}
			mSocket = null;
			mOutputStream = null;
		}
		closed(socket, failed);
	}

	/**
	 * 关闭套接字, 回到服务的状态, 并报告连接失败或断开
	 */
	private void closed(BluetoothSocket socket, final boolean failed) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setState(isServiceRunning ? STATE_LISTEN : STATE_NONE);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnectionListener == null) {
					return;
				}
				if (failed) {
					mConnectionListener.onDeviceConnectionFailed();
				} else {
					mConnectionListener.onDeviceDisconnected();
				}
			}
		});
	}

	/**
	 * @param CRLF 是否在数据后追加 "\r\n"
	 */
	public synchronized void send(byte[] data, boolean CRLF) {
		// Before a connection, or after one is lost, data is dropped without an error.
		if (mOutputStream == null) {
			return;
		}
		try {
			mOutputStream.write(data);
			if (CRLF) {
				// For data {1, 2} with CRLF true, the stream gets 01 02 0D 0A, flushed together.
				mOutputStream.write("\r\n".getBytes());
			}
			mOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setState(final int state) {
		mState = state;
		// The posted runnable reports the value passed to its own call, even if mState has changed
		// again before it runs.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStateListener != null) {
					mStateListener.onServiceStateChanged(state);
				}
			}
		});
	}

	public void setOnDataReceivedListener(OnDataReceivedListener listener) {
		mDataReceivedListener = listener;
	}

	public void setBluetoothStateListener(BluetoothStateListener listener) {
		mStateListener = listener;
	}

	public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
		mConnectionListener = listener;
	}
}
