/*
 * Tracks Bluetooth gamepads over SPP. A BluetoothManager listener opens a BluetoothSPP session per
 * device address when the device connects and closes it when it disconnects; each session is
 * stored with a PadInfo in a map keyed by address. Once a session reports connected, it sends a
 * switch command and then requests hardware info, state and hardware id. Incoming packets are
 * decoded by type: key input goes to the registered ControllerListener, and the other types are
 * written into that address's PadInfo. Connection changes reach the listener as PadStateEvent
 * objects, and setListener starts the whole monitor.
 */
package com.ixbevo.controller.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixbevo.controller.component.bluetooth.BluetoothManager;
import com.ixbevo.controller.component.bluetooth.spp.BluetoothSPP;
import com.ixbevo.controller.core.hardware.GamepadBase;
import com.ixbevo.controller.core.hardware.GamepadHardwareId;
import com.ixbevo.controller.core.hardware.GamepadHardwareInfo;
import com.ixbevo.controller.core.hardware.GamepadInput;
import com.ixbevo.controller.core.hardware.GamepadSppSwitch;
import com.ixbevo.controller.core.hardware.GamepadState;
import com.ixbevo.controller.core.hardware.GamepadVibrate;
import com.ixbevo.controller.core.util.ByteUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供对蓝牙接口控制器的监听反馈功能
 */
public class PaBluetoothSppMonitor {
	private final String TAG = this.getClass().getSimpleName();
	private static PaBluetoothSppMonitor instance = null;
	private Context mContext;
	BluetoothManager mBluetoothManager;
	BluetoothManager.BluetoothDeviceListener mBluetoothConnectionListener;
	Map<String, Controller> mControllers;
	private ControllerListener mControllerListener;
	private Handler mHandler;

	// 自动启动SPP
	private boolean autoStartSpp = true;
	// 控制器计数器，用于标志每个控制器的唯一性
	private int mControllerCount = -1;

	class Controller {
		public BluetoothSPP mBluetoothSPP;
		public PadInfo mPadInfo;

		public Controller() {
		}
	}

	public PaBluetoothSppMonitor(Context ctx) {
		mContext = ctx;
	}

	/**
	 * A new monitor is created whenever the stored context is a different reference from the one
	 * passed in. That new monitor starts with no controller map, manager or listener.
	 */
	public static PaBluetoothSppMonitor getInstance(Context ctx) {
		return instance == null || instance.mContext != ctx ? (instance = new PaBluetoothSppMonitor(ctx))
				: instance;
	}

	/**
	 * Registering a listener starts monitoring at once, so callbacks can arrive as soon as this
	 * returns.
	 */
	public void setListener(ControllerListener listener, Handler handler) {
		this.mControllerListener = listener;
		this.mHandler = handler;
		startMonitor();
	}

	public void removeListener() {
		this.mControllerListener = null;
		this.mHandler = null;
		// Resetting to -1 makes the next controller connected after a restart get id 0 again.
		this.mControllerCount = -1;
		stopMonitor();
	}

	/**
	 * The map is created before the manager starts, so connection callbacks always find it. If
	 * startSppService throws because Bluetooth is off, the exception is printed, but the manager
	 * has already been started.
	 */
	public void startMonitor() {
		try {
			initBluetoothSpp();
			initBluetoothManager();

			if (autoStartSpp) {
				startSppService();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopMonitor() {
		stopSppService();

		if (mBluetoothManager != null) {
			mBluetoothManager.stopManager();
		}
	}

	/**
	 * 初始化蓝牙服务对象
	 */
	private void initBluetoothManager() {
		if (mContext != null) {
			// The previous manager is stopped before it is replaced, so repeated starts do not
			// leave two managers reporting connections.
			if (mBluetoothManager != null) {
				mBluetoothManager.stopManager();
			}
			mBluetoothManager = new BluetoothManager(mContext);

			try {
				if (mBluetoothManager != null
						&& mBluetoothManager.isBluetoothAvailable()) {
					mBluetoothConnectionListener = new BluetoothManager.BluetoothDeviceListener() {
						@Override
						public void onBluetoothDeviceConnected(
								BluetoothDevice bluetoothDevice) {
							// New connections open an SPP session only while autoStartSpp is set;
							// disconnections are handled either way.
							if (bluetoothDevice != null && autoStartSpp) {
								connect(bluetoothDevice.getAddress(),
										bluetoothDevice.getName());
							}
						}

						@Override
						public void onBluetoothDeviceDisconnected(
								BluetoothDevice bluetoothDevice) {
							if (bluetoothDevice != null) {
								disconnect(bluetoothDevice.getAddress());
							}
						}
					};
					mBluetoothManager
							.setBluetoothConnectionListener(mBluetoothConnectionListener);
					mBluetoothManager.startManager();
				} else {
					Log.d(TAG, "mobile device not support Bluetooth.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 初始化SPP对象
	 */
	private void initBluetoothSpp() {
		if (mControllers == null) {
			mControllers = new HashMap<String, PaBluetoothSppMonitor.Controller>();
		}
	}

	/**
	 * Only sessions currently in the connected state are disconnected; other sessions and their
	 * map entries are left as they are.
	 */
	private void disconnectSPP() {
		if (mControllers == null || mControllers.size() == 0) {
			return;
		}

		for (Controller info : mControllers.values()) {
			BluetoothSPP mBluetoothSPP = info.mBluetoothSPP;

			if (mBluetoothSPP.getServiceState() == BluetoothSPP.STATE_CONNECTED) {
				mBluetoothSPP.disconnect();
			}
		}
	}

	private void connect(final String address, final String name) {
		if (address == null || address.trim() == "") {
			return;
		}

		if (mControllers == null) {
			mControllers = new HashMap<String, PaBluetoothSppMonitor.Controller>();
		}

		// A session already open for this address is stopped, and its map entry is overwritten
		// further down with a fresh controller.
		if (mControllers.containsKey(address)) {
			mControllers.get(address).mBluetoothSPP.stopService();
		}

		final Controller mController = new Controller();
		final BluetoothSPP mBluetoothSPP = new BluetoothSPP(mContext);
		mBluetoothSPP.setupService();
		mBluetoothSPP.startService(false);

		mController.mBluetoothSPP = mBluetoothSPP;
		mController.mPadInfo = new PadInfo();
		// Pre-increment gives the first controller id 0. A device that reconnects gets a new id,
		// e.g. 0 then 1, rather than reusing its old one.
		mController.mPadInfo.setControllerId(++mControllerCount);
		mControllers.put(address, mController);

		// If Bluetooth is unavailable, the entry stays in the map but gets no listeners and no
		// connect attempt.
		if (mBluetoothSPP.isBluetoothAvailable()) {
			mBluetoothSPP
					.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {

						@Override
						public void onDataReceived(byte[] data, String message) {
							try {
								handleSppReceive(address, data);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

			mBluetoothSPP
					.setBluetoothStateListener(new BluetoothSPP.BluetoothStateListener() {
						@Override
						public void onServiceStateChanged(int state) {
							PadStateEvent event = null;
							// Only the connecting and connected states produce an event; any other
							// state change is dropped.
							if (state == BluetoothSPP.STATE_CONNECTING) {
								event = new PadStateEvent(
										System.currentTimeMillis(), -1, name,
										2,
										2,
										address);
							} else if (state == BluetoothSPP.STATE_CONNECTED) {
								event = new PadStateEvent(
										System.currentTimeMillis(), -1, name,
										1,
										1,
										address);
								// The switch and query commands are sent only after the link is
								// up, so their replies come back through the data listener above.
								switchToSppInput(mBluetoothSPP);
							}
							if (mControllerListener != null && event != null) {
								mControllerListener.onStateEvent(event);
							}

						}
					});

			mBluetoothSPP
					.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
						@Override
						public void onDeviceDisconnected() {
							PadStateEvent event = new PadStateEvent(
									System.currentTimeMillis(), -1, name,
									0,
									0,
									address);
							if (mControllerListener != null) {
								mControllerListener.onStateEvent(event);
							}
						}

						@Override
						public void onDeviceConnected(String name, String address) {
						}

						@Override
						public void onDeviceConnectionFailed() {
							// A failure is reported only if the session has not since reached the
							// connected or listening state. This avoids a failure event for a
							// session that recovered.
							if (mBluetoothSPP.getServiceState() != BluetoothSPP.STATE_CONNECTED
									&& mBluetoothSPP.getServiceState() != BluetoothSPP.STATE_LISTEN) {
								PadStateEvent event = new PadStateEvent(
										System.currentTimeMillis(), -1, name,
										8,
										2,
										address);
								if (mControllerListener != null) {
									mControllerListener.onStateEvent(event);
								}
							}

						}
					});

			mBluetoothSPP.connect(address);
		}
	}

	private void switchToSppInput(BluetoothSPP mBluetoothSPP) {
		// The switch command comes first, with argument 1, followed by three queries. Their
		// replies are routed by handleSppReceive to receiveHardwareInfo, receiveState and
		// receiveHardwareId.
		mBluetoothSPP.send(
				new GamepadSppSwitch()
						.getCommand(1),
				false);
		mBluetoothSPP.send(new GamepadHardwareInfo().getCommand(), false);
		mBluetoothSPP.send(new GamepadState().getCommand(), false);
		mBluetoothSPP.send(new GamepadHardwareId().getCommand(), false);
	}

	/**
	 * 震动处理
	 * 
	 * @param intensityL
	 *            左马达强度
	 * @param intensityR
	 *            右马达强度
	 */
	public void setVibrate(int intensityL, int intensityR) {
		// The same intensities are sent to every stored controller, whatever its connection state.
		if (mControllers == null) {
			return;
		}

		for (Controller info : mControllers.values()) {
			BluetoothSPP mBluetoothSPP = info.mBluetoothSPP;

			mBluetoothSPP.send(
					new GamepadVibrate().getCommand(intensityL, intensityR),
					false);
		}
	}

	private void disconnect(String address) {
		if (address == null || address.trim() == "") {
			return;
		}

		if (mControllers == null || mControllers.size() == 0) {
			return;
		}

		// The map entry is kept after disconnecting, so getControllerInfos still lists this
		// controller.
		if (mControllers.containsKey(address)) {
			BluetoothSPP mBluetoothSPP = mControllers.get(address).mBluetoothSPP;
			if (mBluetoothSPP.getServiceState() == BluetoothSPP.STATE_CONNECTED) {
				mBluetoothSPP.disconnect();
			}
		}
	}

	/**
	 * Stops with an exception at the first session whose adapter is disabled, so later sessions
	 * are not checked. Sessions whose service is not available are set up and started again.
	 */
	private void startSppService() throws Exception {
		if (mControllers == null || mControllers.size() == 0) {
			return;
		}

		for (Controller info : mControllers.values()) {
			BluetoothSPP mBluetoothSPP = info.mBluetoothSPP;
			if (!mBluetoothSPP.isBluetoothEnabled()) {
				throw new Exception("Bluetooth is not enable!");
			}

			if (!mBluetoothSPP.isServiceAvailable()) {
				mBluetoothSPP.setupService();
				mBluetoothSPP.startService(false);
			}
		}
	}

	private void stopSppService() {
		if (mControllers == null || mControllers.size() == 0) {
			return;
		}

		for (Controller info : mControllers.values()) {
			BluetoothSPP mBluetoothSPP = info.mBluetoothSPP;
			mBluetoothSPP.stopService();
		}
	}

	/**
	 * Only the type byte is parsed first; the full packet is then parsed by the matching class.
	 * Packets of any other type are ignored.
	 */
	private void handleSppReceive(String address, byte[] data) {
		GamepadBase base = new GamepadBase(data);
		switch (base.getType()) {
		case GamepadInput.TYPE:
			this.dispatchPadKeyEvent(address, new GamepadInput(data));
			break;
		case GamepadHardwareInfo.TYPE:
			this.receiveHardwareInfo(address, new GamepadHardwareInfo(data));
			break;
		case GamepadHardwareId.TYPE:
			this.receiveHardwareId(address, new GamepadHardwareId(data));
			break;
		case GamepadState.TYPE:
			this.receiveState(address, new GamepadState(data));
			break;
		}

	}

	private void dispatchPadKeyEvent(String address, GamepadInput base) {
		try {
			if (mControllerListener != null) {
				// If the address has no entry, the resulting NullPointerException is caught and
				// printed below.
				Controller info = mControllers.get(address);
				PadInfo padInfo = info.mPadInfo;

				padInfo.dispatchPadKeyEvent(mControllerListener, base);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void receiveState(String address, GamepadState base) {
		try {
			Controller info = mControllers.get(address);
			PadInfo padInfo = info.mPadInfo;

			int battery = base.getBattery();
			// Flags count as on only when the byte is exactly 0x01; any other value means off.
			boolean isSensorOn = base.getIsSensorOn() == 0x01;
			boolean isVirbrateOn = base.getIsVirbrateOn() == 0x01;

			padInfo.setBattery(battery);
			padInfo.setSensorOn(isSensorOn);
			padInfo.setVirbrateOn(isVirbrateOn);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void receiveHardwareInfo(String address, GamepadHardwareInfo base) {
		try {
			Controller info = mControllers.get(address);
			PadInfo padInfo = info.mPadInfo;
			int versionCode = base.getVersion();

			// The low 4 bits hold the revision and the next 8 bits the major number. For example,
			// 0x1A3 gives revision 3 and major 0x1A = 26, so the version string is "26.3".
			int revision = versionCode & 0xF;
			int majorVersion = (versionCode >> 4) & 0xFF;

			String version = majorVersion + "." + revision;
			String productName = base.getProductName();
			byte[] vendorId = base.getVendorID();
			byte[] productId = base.getProductID();

			boolean isHasMotor = base.getHasMotor() == 0x01;
			boolean isHasSensor = base.getHasSensor() == 0x01;

			// Name and product name both come from the product name reported by the device.
			padInfo.setName(productName);
			padInfo.setProductName(productName);
			padInfo.setVenderID(ByteUtility.bytesToHexString(vendorId));
			padInfo.setProductID(ByteUtility.bytesToHexString(productId));
			padInfo.setVersion(version);
			// The MAC stored is the map key used for this session.
			padInfo.setMac(address);
			padInfo.setHasMotor(isHasMotor);
			padInfo.setHasSensor(isHasSensor);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void receiveHardwareId(String address, GamepadHardwareId base) {
		try {
			Controller info = mControllers.get(address);
			PadInfo padInfo = info.mPadInfo;
			byte[] hardwareId = base.getHardwareId();

			// The hardware id is stored as a hex string, as are the vendor and product ids.
			padInfo.setHardwareID(ByteUtility.bytesToHexString(hardwareId));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取控制器信息
	 * 
	 * @return 控制器信息列表
	 */
	public List<ControllerInfo> getControllerInfos()
	{	
		// A new list is built on each call, and it is empty when no controllers exist.
		List<ControllerInfo> ret = new ArrayList<ControllerInfo>();
		
		if (mControllers == null || mControllers.size() == 0)
		{
			return ret;
		}
		
		for (Controller controller : mControllers.values())
		{
			// Controllers without PadInfo are skipped. The id is the decimal counter value, and
			// two of the fields are always empty strings.
			if (null != controller.mPadInfo)
			{
				PadInfo mPadInfo = controller.mPadInfo;
				
				String id = String.valueOf(mPadInfo.getControllerId());
				String name = mPadInfo.getName();
				String version = mPadInfo.getVersion();
				String mac = mPadInfo.getMac();
				String extra = mPadInfo.getExtra();
				
				ControllerInfo info = new ControllerInfo(id, name, version, mac, "", "", extra);
				ret.add(info);
			}	
		}
		
		return ret;
	}

}
