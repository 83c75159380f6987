/*
 * Gathers gamepad input from three sources and forwards it to one ControllerListener: Android key
 * and motion events handed in by the host, Bluetooth SPP links kept per device address, and an
 * FDGamepad that exists only for an Activity context. startMonitor sets the monitoring flag,
 * starts ControllerManager, reconnects known SPP links and builds the FDGamepad; stopMonitor
 * undoes each step in the same order. ControllerManager device callbacks post messages to a
 * Handler created in startControllerManager, open an SPP link for a newly added Bluetooth device,
 * and connect or disconnect the FDGamepad. Call setListener before startMonitor, because each new
 * SPP link copies the listener and handler when it is created.
 */
package com.ixbevo.controller.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.flydigi.sdk.android.FDEventAxisListener;
import com.flydigi.sdk.android.FDEventButtonListener;
import com.flydigi.sdk.android.FDEventStateListener;
import com.flydigi.sdk.android.FDGamepad;
import com.flydigi.sdk.android.FDGamepadButton;
import com.flydigi.sdk.android.FDGamepadDirectionPad;
import com.ixbevo.controller.core.ControllerManager.ControllerDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手柄监听者<br>
 */
public class ControllerMonitor {

	private final String TAG = getClass().getSimpleName();

	private Context mContext;
	private static ControllerMonitor instance;

	private ControllerListener mControllerListener;

	private Handler mHandler; //消息处理器

	private boolean isMonitoring = false; // 监听标志
	private boolean autoStartSpp = true;  // 自动开启Bluetooth Spp connect服务
	private boolean spp4CheckInfo = false;// Spp是否用于获取设备信息（固件版本号、电池电量）

	/**
	 * The Context is compared by reference, so passing a different Context replaces the shared
	 * instance with a fresh one that has no listeners, manager or SPP links.
	 */
	public static ControllerMonitor getInstance(Context context) {
		if (instance == null || instance.mContext != context) {
			instance = new ControllerMonitor(context);
		}
		return instance;
	}

	public ControllerMonitor(Context context) {
		this.mContext = context;
	}

	/**
	 *
	 * @param controllerListener 手柄监听器
	 * @param handler 消息处理器
	 */
	public void setListener(ControllerListener controllerListener, Handler handler) {
		mControllerListener = controllerListener;
		mHandler = handler;
	}

	/**
	 * 解除手柄监听器
	 */
	public void removeListener() {
		mControllerListener = null;
		mHandler = null;

		// mControllerCount is the id written into key events, so after removal they carry -1
		// again.
		mControllerCount = -1;
	}

	/**
	 * 设置Spp是否用于获取设备信息（固件版本号、电池电量）
	 * @param spp Spp是否用于获取设备信息（固件版本号、电池电量）
	 */
	public void setSpp4CheckInfo(boolean spp) {
		this.spp4CheckInfo = spp;
	}

	/**
	 * 开始手柄监听功能
	 */
	public void startMonitor() {
		// The flag is set before anything starts because autoStartSpp checks isMonitoring when
		// device-added callbacks arrive.
		isMonitoring = true;

		startControllerManager();

		startPaSpp();

		startFD();
	}

	/**
	 * 停止手柄监听功能
	 */
	public void stopMonitor() {
		// Clearing the flag first means a device added during shutdown gets no new SPP link.
		isMonitoring = false;

		stopControllerManager();

		stopPaSpp();

		stopFD();
	}

	/**
	 * Always returns true. The event time is wall-clock time, not the KeyEvent's own time. Any
	 * action other than ACTION_DOWN, such as ACTION_MULTIPLE, is reported as a key up with
	 * pressure 0.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		boolean eventDown = event.getAction() == KeyEvent.ACTION_DOWN;

		long eventTime = System.currentTimeMillis();
		// The id is mControllerCount, not the input device id, so all key events from this path
		// share one id.
		int id = mControllerCount;
		String name = event.getDevice() != null ? event.getDevice().getName() : null;
		int keycode = event.getKeyCode();
		int action = eventDown ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
		float pressure = eventDown ? 1.0f : 0.0f;
		final PadKeyEvent padKeyEvent = new PadKeyEvent(eventTime, id, name, keycode, action, pressure);

		if (mControllerListener != null) {
			if (eventDown){
				mControllerListener.onKeyDown(keycode, padKeyEvent);
			} else {
				mControllerListener.onKeyUp(keycode, padKeyEvent);
			}
		}
		return ret;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
		boolean ret = false;
		int id = motionEvent.getDeviceId();

		if (motionEvent == null || motionEvent.getDevice() == null) {
			return ret;
		}
		String name = motionEvent.getDevice().getName();

		float lx = motionEvent.getAxisValue(MotionEvent.AXIS_X);
		float ly = motionEvent.getAxisValue(MotionEvent.AXIS_Y);
		float rx = motionEvent.getAxisValue(MotionEvent.AXIS_Z);
		float ry = motionEvent.getAxisValue(MotionEvent.AXIS_RZ);

		// The mask removes the pointer-index bits, so only the base action is compared.
		int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_MOVE: {// motion changes
				if (mControllerListener != null) {
					// Keycodes 200 and 201 tag the left and right stick, the same values the
					// Flydigi axis handler uses.
					mControllerListener.onLeftStick(lx, ly, getMotionEvent(id, name, 200, lx, ly));
					mControllerListener.onRightStick(rx, ry, getMotionEvent(id, name, 201, rx, ry));
				}
				int dpadDirection = getJoystickDpadCode(motionEvent);
				if(dpadDirection == 0) {
					ret = true;
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns null if the PadMotionEvent constructor throws, so stick listeners can receive a null
	 * event.
	 */
	private PadMotionEvent getMotionEvent(final int id, final String name, final int keycode, final float x, final float y) {
		PadMotionEvent padMotionEvent = null;
		try {
			padMotionEvent = new PadMotionEvent(System.currentTimeMillis(), id, name, keycode, x, y);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return padMotionEvent;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	int getJoystickDpadCode(MotionEvent event){
		int dpad = 0;
		float xHatAxis = event.getAxisValue(MotionEvent.AXIS_HAT_X);
		float yHatAxis = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
		if(xHatAxis == -1){
			dpad |= KeyEvent.KEYCODE_DPAD_LEFT;
		}else if(xHatAxis == 1){
			dpad |= KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		if(yHatAxis == -1){
			dpad |= KeyEvent.KEYCODE_DPAD_UP;
		}else if(yHatAxis == 1){
			dpad |= KeyEvent.KEYCODE_DPAD_DOWN;
		}
		return dpad;
	}

	private ControllerManager mControllerManager = null;
	private ControllerManager.ControllerDeviceListener mControllerDeviceListener = null;

	private Handler mControllerManagerHandler = null;

	/**
	 * Message codes for mControllerManagerHandler; each carries a ControllerDevice in obj.
	 */
	private final int START_PA_SPP = 1;
	private final int STOP_PA_SPP = 2;
	private final int ON_CONTROLLER_DEVICE_ADDED = 3;
	private final int ON_CONTROLLER_DEVICE_REMOVED = 4;
	private int mControllerCount = -1;

	/**
	 * 开始设备检测服务
	 */
	private void startControllerManager(){
		// The map is created here, so startPaSpp and setVibrate do nothing before the first
		// startMonitor.
		if (mPaBluetoothSpps == null) {
			mPaBluetoothSpps = new HashMap<>();
		}
		if (mContext != null) {
			// The manager, handler and listener are built once; later starts only call
			// startManager again.
			if(mControllerManager == null){
				mControllerManager = new ControllerManager(mContext);
				// The no-argument Handler binds to the calling thread's Looper, so startMonitor
				// must run on a thread that has one.
				mControllerManagerHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case START_PA_SPP: // 启动自定协议Spp
								if (msg.obj != null) {
									autoStartSpp((ControllerDevice) msg.obj);
								}
								break;
							case STOP_PA_SPP: // 停止自定协议Spp
								if (msg.obj != null) {
									autoStopSpp((ControllerDevice) msg.obj);
								}
								break;
							case ON_CONTROLLER_DEVICE_ADDED:
								if(mControllerDeviceListener!=null){
									// Added and removed notifications reach
									// mControllerDeviceListener on this handler's thread, read at
									// delivery time.
									mControllerDeviceListener.onControllerDeviceAdded((ControllerDevice) msg.obj);
								}
								break;
							case ON_CONTROLLER_DEVICE_REMOVED:
								if(mControllerDeviceListener!=null){
									mControllerDeviceListener.onControllerDeviceRemoved((ControllerDevice) msg.obj);
								}
								break;
						}
					}
					/**
					 * 自动开启手柄自定协议相关Spp
					 */
					void autoStartSpp(ControllerDevice controllerDevice) {
						if (autoStartSpp && isMonitoring && controllerDevice != null && controllerDevice.getDevice() != null) {
							Object rawDevice = controllerDevice.getDevice();
							if (rawDevice instanceof BluetoothDevice) {
								BluetoothDevice device = (BluetoothDevice) rawDevice;
								String address = device.getAddress();
								String name = device.getName();
								if (mPaBluetoothSpps.containsKey(address)) {
									PaBluetoothSpp mPaBluetoothSpp = mPaBluetoothSpps.get(address);
									mPaBluetoothSpp.connect();
								} else {
									PaBluetoothSpp mPaBluetoothSpp = new PaBluetoothSpp(mContext, address, name);
									mPaBluetoothSpp.setControllerListener(mControllerListener);
									mPaBluetoothSpps.put(address, mPaBluetoothSpp);
									startPaSpp(mPaBluetoothSpp);
								}
							}
						}
					}
					/**
					 * 自动关闭手柄自定协议相关Spp
					 */
					void autoStopSpp(ControllerDevice controllerDevice) {
						if (controllerDevice != null && controllerDevice.getDevice() != null) {
							Object rawDevice = controllerDevice.getDevice();
							if (rawDevice instanceof BluetoothDevice) {
								BluetoothDevice device = (BluetoothDevice) rawDevice;
								String address = device.getAddress();
								if (mPaBluetoothSpps.containsKey(address)) {
									PaBluetoothSpp mPaBluetoothSpp = mPaBluetoothSpps.get(address);
									stopPaSpp(mPaBluetoothSpp);
								}
							}
						}
					}
				};
				// Callbacks post to the handler for the public listener, but SPP start and
				// FDGamepad connect run directly on the thread that calls the callback.
				ControllerManager.ControllerDeviceListener managerListener = new ControllerManager.ControllerDeviceListener() {
					@Override
					public void onControllerDeviceAdded(ControllerDevice controllerDevice) {
						if (mControllerManagerHandler != null) {
							// arg1 and arg2 are unused and set to -1.
							Message msgDeviceAdded = mControllerManagerHandler.obtainMessage(ON_CONTROLLER_DEVICE_ADDED, -1, -1, controllerDevice);
							msgDeviceAdded.sendToTarget();
						}

						// This call resolves to the autoStartSpp declared in this anonymous
						// listener, not the handler's version.
						autoStartSpp(controllerDevice); // Spp相关服务

						// Any added device, Bluetooth or not, triggers connectGamepad.
						if (mFDGamepad != null) {
							mFDGamepad.connectGamepad();
						}
					}
					@Override
					public void onControllerDeviceRemoved(ControllerDevice controllerDevice) {
						if (mControllerManagerHandler != null) {
							Message msgDeviceRemoved = mControllerManagerHandler.obtainMessage(ON_CONTROLLER_DEVICE_REMOVED, -1, -1, controllerDevice);
							msgDeviceRemoved.sendToTarget();
						}

						if (mFDGamepad != null) {
							// The FDGamepad is disconnected only when the removed device's name
							// matches isFDMDevice.
							if (isFDMDevice(controllerDevice.getName())) {
								mFDGamepad.disconnectGamepad();
							}
						}

					}
					/**
					 * 自动开启手柄自定协议相关Spp
					 */
					void autoStartSpp(ControllerDevice controllerDevice) {
						if (autoStartSpp && isMonitoring && controllerDevice != null && controllerDevice.getDevice() != null) {
							Object rawDevice = controllerDevice.getDevice();
							if (rawDevice instanceof BluetoothDevice) {
								BluetoothDevice device = (BluetoothDevice) rawDevice;
								String address = device.getAddress();
								String name = device.getName();
								if (mPaBluetoothSpps.containsKey(address)) {
									PaBluetoothSpp mPaBluetoothSpp = mPaBluetoothSpps.get(address);
									mPaBluetoothSpp.connect();
								} else {
									PaBluetoothSpp mPaBluetoothSpp = new PaBluetoothSpp(mContext, address, name);
									mPaBluetoothSpp.setControllerListener(mControllerListener);
									mPaBluetoothSpp.setHandler(mHandler);
									mPaBluetoothSpp.setSpp4CheckInfo(spp4CheckInfo);
									mPaBluetoothSpps.put(address, mPaBluetoothSpp);
									startPaSpp(mPaBluetoothSpp);
								}
							}
						}
					}
				};
				mControllerManager.addListener(managerListener);
			}
			// startManager runs on every startMonitor, including after stopMonitor.
			mControllerManager.startManager();
		}
	}

	/**
	 * 停止设备检测服务
	 */
	private void stopControllerManager(){
		if (mControllerManager != null) {
			mControllerManager.stopManager();
		}
	}

	/**
	 * Returns 0 before the manager exists.
	 */
	public int getControllerDeviceCount(){
		if(mControllerManager!=null){
			return mControllerManager.getControllerDeviceCount();
		}else{
			return 0;
		}
	}

	/**
	 * Returns null, not an empty list, before the first startMonitor.
	 */
	public List<ControllerDevice> getControllerDevices(){
		if(mControllerManager!=null){
			return mControllerManager.getControllerDevices();
		}else{
			return null;
		}
	}

	public void setControllerDeviceListener(ControllerManager.ControllerDeviceListener mControllerDeviceListener) {
		this.mControllerDeviceListener = mControllerDeviceListener;
	}

	/**
	 * 管理手柄相关的BluetoothSpp，以设备地址为键 <br>
	 * 手柄相关的PaBluetoothSpp其实只需要一个，但是在不确定手柄数量的情况下为每个手柄分配一个PaBluetoothSpp
	 */
	private Map<String, PaBluetoothSpp> mPaBluetoothSpps;

	/**
	 * 开启Spp服务
	 */
	private void startPaSpp() {
		// Links that are not validated are reconnected, and so are validated links that report
		// isPapaGamepad. Validated links that do not report it are left alone.
		if (mPaBluetoothSpps != null) {
			for (PaBluetoothSpp paSpp:mPaBluetoothSpps.values()) {
				boolean isValid = paSpp.isValidated();
				if (!isValid) {
					startPaSpp(paSpp);
				} else {
					if (paSpp.isPapaGamepad()) {
						startPaSpp(paSpp);
					}
				}
			}
		}
	}

	/**
	 * 停止Spp服务，该Spp服务不可再次使用
	 */
	private void stopPaSpp() {
		// Every link is stopped, but the map keeps its entries.
		if (mPaBluetoothSpps != null) {
			for (PaBluetoothSpp paSpp:mPaBluetoothSpps.values()) {
				stopPaSpp(paSpp);
			}
		}
	}

	/**
	 * 开启Spp服务
	 */
	private void startPaSpp(PaBluetoothSpp paSpp) {
		// Exceptions are caught here, so one failing link does not end the loop in startPaSpp.
		try {
			if (paSpp != null) {
				paSpp.connect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止Spp服务，该Spp服务不可再次使用
	 */
	private void stopPaSpp(PaBluetoothSpp paSpp) {
		// The link is disconnected before its SPP service is stopped.
		try {
			if (paSpp != null) {
				paSpp.disconnect();
				paSpp.stopSppService();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置所有手柄震动强度
	 * @param intensityL 左侧马达震动强度
	 * @param intensityR 右侧马达震动强度
	 */
	public void setVibrate(int intensityL, int intensityR) {
		// Each link is addressed through its own address key, so every link in the map gets the
		// same intensities.
		if (mPaBluetoothSpps == null) {
			return;
		}
		for (PaBluetoothSpp paSpp:mPaBluetoothSpps.values()) {
			setVibrate(paSpp.getAddress(), intensityL, intensityR);
		}
	}

	/**
	 * 设置指定手柄震动强度
	 * @param intensityL 左侧马达震动强度
	 * @param intensityR 右侧马达震动强度
	 */
	private void setVibrate(String address, int intensityL, int intensityR) {
		if (mPaBluetoothSpps.containsKey(address)) {
			PaBluetoothSpp spp = mPaBluetoothSpps.get(address);
			spp.setVibrate(intensityL, intensityR);
		}
	}


	// 飞智系列手柄相关 ↓↓↓

	FDGamepad mFDGamepad;
	/**
	 * Written only by the FDGamepad state callback; connectFD and disconnectFD read it.
	 */
	boolean isConnected;

	/**
	 * Handlers are attached before connecting, so no early button, axis or state events are lost.
	 */
	private void startFD() {
		initFD();
		setupEventHandler();
		connectFD();
	}

	private void stopFD() {
		disconnectFD();
		destroyFD();
	}

	/**
	 * Only an Activity context creates the FDGamepad; otherwise mFDGamepad stays null and every
	 * later FD step is skipped.
	 */
	private void initFD() {
		try {
			if (mContext instanceof Activity) {
				mFDGamepad = new FDGamepad((Activity) mContext);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setupEventHandler() {
		if (mFDGamepad != null) {
			mFDGamepad.buttonEventHandler = new FDEventButtonListener() {
				@Override
				public void buttonChangedHandler(FDGamepadButton button, float value, boolean pressed) {
					// A button with no case in the switch keeps keycode 0 and is still sent to the
					// listener.
					int keycode = 0;
					switch (button.code) {
						case BTN_A:
							keycode = KeyEvent.KEYCODE_BUTTON_A;
							break;
						case BTN_B:
							keycode = KeyEvent.KEYCODE_BUTTON_B;
							break;
						case BTN_X:
							keycode = KeyEvent.KEYCODE_BUTTON_X;
							break;
						case BTN_Y:
							keycode = KeyEvent.KEYCODE_BUTTON_Y;
							break;
						case BTN_LT:
							keycode = KeyEvent.KEYCODE_BUTTON_L2;
							break;
						case BTN_RT:
							keycode = KeyEvent.KEYCODE_BUTTON_R2;
							break;
						case BTN_LB:
							keycode = KeyEvent.KEYCODE_BUTTON_L1;
							break;
						case BTN_RB:
							keycode = KeyEvent.KEYCODE_BUTTON_R1;
							break;
						case BTN_SELECT:
							keycode = KeyEvent.KEYCODE_BUTTON_SELECT;
							break;
						case BTN_START:
							keycode = KeyEvent.KEYCODE_BUTTON_START;
							break;
						case BTN_THUMBL:
							keycode = KeyEvent.KEYCODE_BUTTON_THUMBL;
							break;
						case BTN_THUMBR:
							keycode = KeyEvent.KEYCODE_BUTTON_THUMBR;
							break;
						case DPAD_UP:
							keycode = KeyEvent.KEYCODE_DPAD_UP;
							break;
						case DPAD_DOWN:
							keycode = KeyEvent.KEYCODE_DPAD_DOWN;
							break;
						case DPAD_LEFT:
							keycode = KeyEvent.KEYCODE_DPAD_LEFT;
							break;
						case DPAD_RIGHT:
							keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
							break;
						case BTN_BACK:
							keycode = KeyEvent.KEYCODE_BACK;
							break;
						case BTN_HOME:
							keycode = KeyEvent.KEYCODE_HOME;
							break;
						case BTN_MENU:
							keycode = KeyEvent.KEYCODE_MENU;
							break;
						// Pressing a thumbstick gives the same keycode as the thumb buttons, so
						// the listener cannot tell the two apart.
						case DPAD_THUMBSTICK_L: // 操作杆按下同样映射为THUMBL
							keycode = KeyEvent.KEYCODE_BUTTON_THUMBL;
							break;
						case DPAD_THUMBSTICK_R: // 操作杆按下同样映射为THUMBR
							keycode = KeyEvent.KEYCODE_BUTTON_THUMBR;
							break;
					}

					long eventTime = System.currentTimeMillis();
					// Button events use mControllerCount as their id, while the axis handler below
					// uses -1. The fixed name "feizhi" also matches the isFDMDevice prefix.
					int id = mControllerCount;
					String name = "feizhi";
					int action = pressed ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
					float pressure = pressed ? 1.0f : 0.0f;
					final PadKeyEvent padKeyEvent = new PadKeyEvent(eventTime, id, name, keycode, action, pressure);

					if (mControllerListener != null) {
						if (pressed){
							mControllerListener.onKeyDown(keycode, padKeyEvent);
						} else {
							mControllerListener.onKeyUp(keycode, padKeyEvent);
						}
					}
				}
			};
			mFDGamepad.axisEventHandler = new FDEventAxisListener() {
				@Override
				public void axisChangedHandler(FDGamepadDirectionPad axis, float xValue, float yValue) {
					// Stick values go straight to the listener; any other axis code is ignored.
					if (mContext != null && mControllerListener != null) {
						int id = -1;
						String name = "feizhi";
						// 操作杆
						switch (axis.code) {
							case DPAD_THUMBSTICK_L:
								mControllerListener.onLeftStick(xValue, yValue, getMotionEvent(id, name, 200, xValue, yValue));
								break;
							case DPAD_THUMBSTICK_R:
								mControllerListener.onRightStick(xValue, yValue, getMotionEvent(id, name, 201, xValue, yValue));
								break;
						}
					}
				}
			};
			mFDGamepad.valueChangedHandler = new FDEventStateListener() {
				@Override
				public void valueChangedHandler(boolean connected) {
					// Updated by the SDK on each connection change; this is the only place
					// isConnected changes.
					isConnected = connected;
				}
			};
		}
	}

	private void connectFD() {
		if (mFDGamepad != null) {
			// Skips connecting when the state callback last reported a connection.
			if (!isConnected) {
				mFDGamepad.connectGamepad();
			}
		}
	}

	private void disconnectFD() {
		if (mFDGamepad != null) {
			if (isConnected) {
				mFDGamepad.disconnectGamepad();
			}
		}
	}

	/**
	 * The object is destroyed and cleared, so the next startFD builds a new FDGamepad.
	 */
	private void destroyFD() {
		if (mFDGamepad != null) {
			mFDGamepad.onDestroy();
			mFDGamepad = null;
		}
	}

	/**
	 * Matching ignores case: a name starting with "feizhi" or "flydigi", or ending in "fdm", such
	 * as "PAD-FDM", counts as a Flydigi device, and a null name never does.
	 */
	private boolean isFDMDevice(String name) {
		return name != null && (
				name.toLowerCase().startsWith("feizhi") ||
						name.toLowerCase().startsWith("flydigi") ||
						name.toLowerCase().endsWith("fdm") );
	}

	// 飞智系列手柄相关 ↑↑↑
}
