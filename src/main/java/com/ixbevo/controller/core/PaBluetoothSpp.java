/*
 * Manages one gamepad over a Bluetooth serial (SPP) link identified by a MAC address, turning its
 * replies into state and key events. The constructor creates the BluetoothSPP and PadInfo and
 * registers the receive, state and connection callbacks. connect() starts the service, opens the
 * link and starts a validation thread. When the link comes up, getPadInfo() requests the pad's
 * details, and handleSppReceive routes each reply by its type into PadInfo. A hardware-info reply
 * sets isPapaGamepad, which the validation thread polls before posting a result to mHandler and,
 * in some cases, disconnecting.
 */
package com.ixbevo.controller.core;

import android.content.Context;
import android.os.Handler;

import com.ixbevo.controller.component.bluetooth.spp.BluetoothSPP;
import com.ixbevo.controller.core.hardware.GamepadBase;
import com.ixbevo.controller.core.hardware.GamepadHardwareId;
import com.ixbevo.controller.core.hardware.GamepadHardwareInfo;
import com.ixbevo.controller.core.hardware.GamepadInput;
import com.ixbevo.controller.core.hardware.GamepadSppSwitch;
import com.ixbevo.controller.core.hardware.GamepadState;
import com.ixbevo.controller.core.hardware.GamepadVibrate;
import com.ixbevo.controller.core.util.ByteUtility;

/**
 * 用于作为 Android Central,处理PaPa手柄的操作。包括
 * <li>断开
 * <li>连接
 * <li>设置震动
 * <li>开启事件反馈
 * <li>接收按键信息
 * <li>接收状态信息
 * 
 *
 */

public class PaBluetoothSpp{

	/**
	 * Volatile because the SPP receive callback writes it in receiveHardwareInfo while the
	 * validation thread reads it in its polling loop; startSppValid resets it to false before each
	 * check.
	 */
	private volatile boolean isPapaGamepad = false;
	/**
	 * It is only ever assigned true, when a validation run ends either way, so after the first run
	 * it stays true for later connects.
	 */
	private volatile boolean validated = false;
	private Context mContext;
	private BluetoothSPP mBluetoothSPP;
	private ControllerListener mControllerListener;
	private String address;
	private String name;
	/**
	 * When true, a successful validation disconnects as soon as the pad info has been collected.
	 */
	private boolean spp4CheckInfo;

	/**
	 * Receives the validation result as message what 10000; while it is null, no result is posted.
	 */
	private Handler mHandler;

	private PadInfo mPadInfo;

	public String getAddress() {
		return address;
	}

	/**
	 * 
	 * getmBluetoothSPP:获取BluetoothSPP.
	 * 
	 * @return BluetoothSPP
	 */
	public BluetoothSPP getmBluetoothSPP() {
		return mBluetoothSPP;
	}

	public PadInfo getmPadInfo() {
		return mPadInfo;
	}

	/**
	 * getControllerListener:获取ControllerListener.
	 * 
	 * @return ControllerListener
	 */
	public ControllerListener getControllerListener() {
		return mControllerListener;
	}

	/**
	 * setControllerListener:设置ControllerListener.
	 */
	public void setControllerListener(ControllerListener controllerListener) {
		this.mControllerListener = controllerListener;
	}

	public PaBluetoothSpp(Context mContext, String address, String name) {
		super();
		this.mContext = mContext;
		this.address = address;
		this.name = name;
		// Without a context neither mBluetoothSPP nor mPadInfo is created, so every method that
		// checks mBluetoothSPP does nothing.
		if (mContext != null) {
			this.mBluetoothSPP = new BluetoothSPP(mContext);
			mPadInfo = new PadInfo();
			mPadInfo.setName(name);
			mPadInfo.setMac(address);
		}
		setBluetoothSppListener();
	}

	private void setBluetoothSppListener() {
		if (null != mBluetoothSPP) {
			mBluetoothSPP.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
				@Override
				public void onDataReceived(byte[] bytes, String message) {
					try {
						// Reads the address field at callback time, so it reflects any address
						// that connect(String) stored.
						handleSppReceive(address, bytes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			mBluetoothSPP.setBluetoothStateListener(new BluetoothSPP.BluetoothStateListener() {
				@Override
				public void onServiceStateChanged(int state) {
					// Connecting is reported with codes 2,2 and connected with 1,1; any other
					// service state produces no event.
					PadStateEvent stateEvent = null;
					if (state == BluetoothSPP.STATE_CONNECTING) {
						stateEvent = new PadStateEvent(System.currentTimeMillis(), -1, name,
								2, 2, address);

					} else if (state == BluetoothSPP.STATE_CONNECTED) {
						stateEvent = new PadStateEvent(System.currentTimeMillis(), -1, name,
								1, 1, address);
						// Requesting the pad info here is what lets receiveHardwareInfo complete
						// the validation started in connect.
						getPadInfo();
					}
					if (mControllerListener != null && stateEvent != null) {
						// 报告现态结果
						mControllerListener.onStateEvent(stateEvent);
					}
				}
			});

			mBluetoothSPP.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {

				@Override
				public void onDeviceDisconnected() {
					PadStateEvent stateEvent = new PadStateEvent(System.currentTimeMillis(), -1, name,
							0, 0, address);
					if (mControllerListener != null) {
						mControllerListener.onStateEvent(stateEvent);
					}

				}

				@Override
				public void onDeviceConnectionFailed() {
					// A failure is ignored while the service is still connected or listening;
					// otherwise it is reported with codes 8,2.
					if (mBluetoothSPP.getServiceState() == BluetoothSPP.STATE_CONNECTED
							|| mBluetoothSPP.getServiceState() == BluetoothSPP.STATE_LISTEN) {
						return;
					}

					PadStateEvent stateEvent = new PadStateEvent(System.currentTimeMillis(), -1, name,
							8, 2, address);

					if (mControllerListener != null) {

						mControllerListener.onStateEvent(stateEvent);
					}

				}

				@Override
				public void onDeviceConnected(String s, String address) {

				}
			});
		}
	}

	/**
	 * Throws only when Bluetooth is off; setup and start run only while the service is not
	 * available, so repeated calls do not restart it.
	 */
	public void startSppService() throws Exception {
		if (mBluetoothSPP != null) {
			if (!mBluetoothSPP.isBluetoothEnabled()) {
				throw new Exception("Bluetooth is not enable!");
			} else {
				if (!mBluetoothSPP.isServiceAvailable()) {
					mBluetoothSPP.setupService();
					mBluetoothSPP.startService(false);
				}
			}
		}
	}

	public void stopSppService() {
		if (mBluetoothSPP != null) {
			try {
				mBluetoothSPP.stopService();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void connect() {
		// A null or empty address makes this a no-op.
		if (this.address == null || this.address.equals("")) {
			return;
		}
		connect(this.address);
	}

	private void connect(String address) {
		if (address == null || address.trim().isEmpty() || mBluetoothSPP == null) {
			return;
		}

		this.address = address;

		if (mBluetoothSPP.isBluetoothAvailable()) {
			// 已在连接中或已连接时不重复连接
			if (mBluetoothSPP.getServiceState() == BluetoothSPP.STATE_CONNECTED
					|| mBluetoothSPP.getServiceState() == BluetoothSPP.STATE_CONNECTING) {
				return;
			}

			// A failure to start the service is only printed, and the connect attempt still goes
			// ahead.
			try {
				startSppService();
			} catch (Exception e) {
				e.printStackTrace();
			}

			mBluetoothSPP.connect(address);
			// Validation starts right after the connect request, so the 3-second window also
			// covers the time taken to connect.
			startSppValid();
		}

	}

	public void disconnect() {
		if (this.address == null || this.address.equals("")) {
			return;
		}
		disconnect(this.address);
	}

	private void disconnect(String address) {
		if (null == mBluetoothSPP || address == null || address.trim().isEmpty()) {
			return;
		}
		// Only a link that is connected or connecting is torn down; in other states the call is
		// ignored.
		if (mBluetoothSPP.getServiceState() != BluetoothSPP.STATE_CONNECTED
				&& mBluetoothSPP.getServiceState() != BluetoothSPP.STATE_CONNECTING) {
			return;
		}
		mBluetoothSPP.disconnect();
	}

	/**
	 * 命令手柄进行震动
	 * @param intensityL  左马达震动强度
	 * @param intensityR  右马达震动强度
	 */
	public void setVibrate(int intensityL, int intensityR) {
		// Sent only while the service is available; openSppInput performs no such check.
		if (mBluetoothSPP != null && mBluetoothSPP.isServiceAvailable()) {
			mBluetoothSPP.send(new GamepadVibrate().getCommand(intensityL, intensityR), false);
		}
	}

	/**
	 * 告知手柄是否开启input事件反馈
	 * @param on  反馈开关
	 */
	public void openSppInput(int on) {
		if (mBluetoothSPP != null) {
			mBluetoothSPP.send(new GamepadSppSwitch().getCommand(on), false);
		}
	}

	/**
	 * 获取手柄的基本信息与状态，作为连接后处理过程的第一步。
	 */
	private void getPadInfo() {
		if (null != mBluetoothSPP) {
			// The three requests are sent back to back; their replies come back through
			// handleSppReceive in whatever order the pad answers.
			mBluetoothSPP.send(new GamepadHardwareInfo().getCommand(), false); // 获取手柄硬件信息
			mBluetoothSPP.send(new GamepadState().getCommand(), false); // 获取手柄状态信息
			mBluetoothSPP.send(new GamepadHardwareId().getCommand(), false); // 获取手柄硬件ID号
		}
	}

	private void handleSppReceive(String address, byte[] receivedBytes) {
		// GamepadBase reads only the packet type, then the matching class parses the full bytes
		// again; unknown types are dropped.
		GamepadBase base = new GamepadBase(receivedBytes);
		switch (base.getType()) {
		case GamepadInput.TYPE:
			dispatchPadKeyEvent(address, new GamepadInput(receivedBytes));
			break;
		case GamepadState.TYPE:
			receiveState(address, new GamepadState(receivedBytes));
			break;
		case GamepadHardwareInfo.TYPE:
			receiveHardwareInfo(address, new GamepadHardwareInfo(receivedBytes));
			break;
		case GamepadHardwareId.TYPE:
			receiveHardwareId(address, new GamepadHardwareId(receivedBytes));
			break;
		default:
			break;
		}
	}

	/**
	 * 处理手柄返回的Input命令
	 */
	private void dispatchPadKeyEvent(String address, GamepadInput basePackage) {
		try {
			// Key events are dropped when there is no listener; if mPadInfo is null, the resulting
			// exception is caught and printed.
			if (mControllerListener != null) {
				mPadInfo.dispatchPadKeyEvent(mControllerListener, basePackage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理手柄返回的State命令
	 */

	private void receiveState(String address, GamepadState stateInput) {
		try {
			int battery = stateInput.getBattery();
			// A flag counts as on only when it equals 1; any other value means off.
			boolean isSensorOn = stateInput.getIsSensorOn() == 1;
			boolean isVirbrateOn = stateInput.getIsVirbrateOn() == 1;
			mPadInfo.setBattery(battery);
			mPadInfo.setSensorOn(isSensorOn);
			mPadInfo.setVirbrateOn(isVirbrateOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理手柄返回的HardwareInfo命令
	 */
	private void receiveHardwareInfo(String address, GamepadHardwareInfo hardwareInfo) {
		try {
			int versionCode = hardwareInfo.getVersion();

			// The low 4 bits are the revision and the next 8 bits are the major version; for
			// example, 0x123 gives revision 3 and major 0x12 = 18, so the version is "18.3".
			int revision = versionCode & 0x0000000F;

			int majorVersion = (versionCode >> 4) & 0x000000FF;

			String version = majorVersion + "." + revision;

			String productName = hardwareInfo.getProductName();
			byte[] vendorID = hardwareInfo.getVendorID();
			byte[] productID = hardwareInfo.getProductID();
			boolean hasMotor = hardwareInfo.getHasMotor() == 1;
			boolean hasSensor = hardwareInfo.getHasSensor() == 1;
			// The name reported by the pad replaces the name given to the constructor.
			mPadInfo.setName(productName);
			mPadInfo.setProductName(productName);
			mPadInfo.setVenderID(ByteUtility.bytesToHexString(vendorID));
			mPadInfo.setProductID(ByteUtility.bytesToHexString(productID));
			mPadInfo.setVersion(version);
			mPadInfo.setMac(address);
			mPadInfo.setHasMotor(hasMotor);
			mPadInfo.setHasSensor(hasSensor);
			// Set last, after the PadInfo writes, so the validation thread that reads this
			// volatile flag sees a filled PadInfo; if any earlier step throws, the flag stays
			// false.
			isPapaGamepad = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理手柄返回的HardwareID命令
	 */
	private void receiveHardwareId(String address, GamepadHardwareId hardwareIDInput) {
		try {
			byte[] hardwareID = hardwareIDInput.getHardwareId();
			mPadInfo.setHardwareID(ByteUtility.bytesToHexString(hardwareID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动3秒钟倒计时，如果三秒内没有收到hardwareInfo,那么认为连接的不是PaPa手柄
	 * 
	 */
	private void startSppValid() {
		isPapaGamepad = false; // 每次连接重新确认
		long start = System.currentTimeMillis();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Busy-waits without sleeping until the flag is set or 3000 ms have passed.
					while (true) {
						// On timeout the result is posted with arg1 0 and the link is dropped,
						// because the device is not treated as a PaPa pad.
						if ((System.currentTimeMillis() - start) >= 3000) {
							validated = true;
							if (null != mHandler) {
								mHandler.obtainMessage(10000, 0, 0, getControllerInfo()).sendToTarget();
							}
							disconnect();
							break;
						} else if (isPapaGamepad) {
							// On success, input reports are switched on and the result is posted
							// with arg1 1.
							openSppInput(1);
							validated = true;
							if (null != mHandler) {
								mHandler.obtainMessage(10000, 1, 0, getControllerInfo()).sendToTarget();
							}
							if (spp4CheckInfo){
								disconnect();
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public boolean isPapaGamepad() {
		return isPapaGamepad;
	}

	public boolean isValidated() {
		return validated;
	}

	private ControllerInfo getControllerInfo() {
		// Used when mPadInfo is null: name and mac fall back to the constructor name and the
		// current address, and the other fields to empty strings.
		String imei = "";
		String name = this.name;
		String version = "";
		String mac = this.address;
		String vid = "";
		String pid = "";
		String ext = "";
		if (mPadInfo != null) {
			imei = mPadInfo.getID();
			name = mPadInfo.getName();
			version = mPadInfo.getVersion();
			mac = mPadInfo.getMac();
			vid = mPadInfo.getVenderID();
			pid = mPadInfo.getProductID();
			ext = mPadInfo.getExtra();
		}
		ControllerInfo info = new ControllerInfo(imei, name, version, mac, vid, pid, ext);
		return info;
	}

	public void setSpp4CheckInfo(boolean spp4CheckInfo) {
		this.spp4CheckInfo = spp4CheckInfo;
	}
}
