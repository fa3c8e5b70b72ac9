/*
 * Runs a single-lead ECG measurement over Bluetooth LE through one shared instance. connectBle, or
 * startScanEcg (which connects to the first scanned device whose name contains "rentara"),
 * registers a Bluetooth on/off receiver. It then calls startDetect, which attaches
 * ibleViewModelCallBack to the static ibleViewModel and resumes it. On connect, analysis starts
 * writing to a new file, and each sample array restarts a no-data watchdog on the Handler; the
 * first array also starts the ECGTimer. When the timer's listener reports stop, the report text
 * and non-zero samples go to EcgDetectCallback and the session is closed. closeBle tears down the
 * model, timer and pending messages; Bluetooth off closes the session and Bluetooth on schedules a
 * restart.
 */
package com.rentara.plugin.ecg_singlelead_rentara.detect_ecg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentara.plugin.R;
import com.rentara.plugin.bletools.zhuxin.ble.protocol.IBLEViewModel;
import com.rentara.plugin.bletools.zhuxin.ble.protocol.IBLEViewModelCallBack;
import com.rentara.plugin.bletools.zhuxin.ble.viewmodel.BLEViewModel;
import com.rentara.plugin.ecg_singlelead_rentara.utils.ECGFile;
import com.rentara.plugin.ecg_singlelead_rentara.utils.ECGTimer;
import com.rentara.plugin.ecg_singlelead_rentara.utils.StringUtils;
import com.zhuxin.blelibrary.bean.BleDeviceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are shared between public calls, Bluetooth callbacks, the broadcast receiver and the
 * Handler; only closeBle, stopScan and stopScanAndSleep are synchronized.
 */
public class EcgDetect {

	/**
	 * Set by connectBle and startScanEcg. It must be set before startDetect, closeBle or any
	 * Handler message runs, because each of them reads strings or gets the view model through it.
	 */
	private Context context;
	private String TAG = "EcgDetect----";

	private String devMac;
	/**
	 * Reset by startScanEcg and set by the first matching scan result, so one scan connects at
	 * most once.
	 */
	private boolean isScanedDevice = false;

	// 计时器
	private boolean isStartTime = false;

	/**
	 * True from onConnect until disconnect, timer stop or resetState; while false, onECGDataArray
	 * drops data and does not start the timer.
	 */
	private boolean isTestStart = false;
	// 是否干扰
	private boolean isInterference = false;

	private ECGTimer ecgTimer;
	private BluetoothDevice aimDevice;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BLEEcgReceiver bleReceiver;

	// ECG Type.
	private ECGType ecgType = null;
	/**
	 * Copied into the timer on every startDetect, so setDetectTime only affects the next start.
	 */
	private int maxSeconds = 40;

	private boolean usb_state = false;

	/**
	 * Heart rate from onECGDataAnalysis type 0, passed as text to every detecting call; it stays
	 * "00" until the first rate arrives.
	 */
	private String hr = "00";
	private String elapsedtime = "0";
	private String filePath = "";
	/**
	 * Zero means no level is known yet, and it also suppresses the low-power hint, which needs a
	 * level from 1 to 34.
	 */
	private int battery_level = 0;


	private EcgDetectCallback ecgDetectCallback;

	/**
	 * volatile so the double-checked locking in getEcgDetectInstance never hands out a partly
	 * built instance.
	 */
	private static  volatile EcgDetect ecgDetectInstance;

    /**
     * The outer check avoids the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static EcgDetect getEcgDetectInstance(){
		if(ecgDetectInstance == null){
			synchronized (EcgDetect.class){
				if(ecgDetectInstance == null){
					ecgDetectInstance = new EcgDetect();
				}
			}
		}
		return ecgDetectInstance;
	}

	public void connectBle(Context mContext, String address, String devName,  EcgDetectCallback callback) {

			Log.i(TAG, "bleOnResume ---->" +address);
			bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

			if (bluetoothManager == null) {
				callback.bleError( mContext.getString(R.string.string_ble_unavalible));
				return;
			}
			bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null) {
				callback.bleError( mContext.getString(R.string.string_ble_unavalible));
				return;
			}

			// The receiver is registered once and stays registered until closeDetect, even when
			// the address check below fails, so the context and callback it reaches are stored
			// first.
			context = mContext;
			ecgDetectCallback = callback;
			if (bleReceiver == null) {
				LocalBroadcastManager.getInstance(mContext);
				// 注册状态改变广播接收器
				bleReceiver = new BLEEcgReceiver();
				IntentFilter filter = new IntentFilter();
				filter.setPriority((Integer.MAX_VALUE));
				// 过滤蓝牙状态更改事件,监听系统蓝牙开关的打开和关闭
				filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				mContext.getApplicationContext().registerReceiver(bleReceiver, filter);
				Log.i(TAG, "bleOnResume ---->");
			}
			// An empty or malformed address returns before devMac changes, so a later MSG_RESTART
			// still uses the last valid address.
			if (StringUtils.isEmpty(address) || !BluetoothAdapter.checkBluetoothAddress(address)) {
				callback.MacAddInvalid();
				return;
			}

			devMac = address;

			/**************ECG start********************/
			startDetect(devMac, devName);
			/**************ECG start********************/
	}


	/**************ECG detect function start********************/
	private void startDetect(String address, String deviceName) {
		// The timer is created once, counting up, with resultListener; later sessions reuse it and
		// only refresh its limit.
		if (null == ecgTimer) {
			ecgTimer = new ECGTimer();
			ecgTimer.setType(ECGTimer.Type.UP);
			ecgTimer.setResultListener(resultListener);
		}

		ecgTimer.setMaxSeconds(maxSeconds);

		// closeBle nulls the static model, so each start after a close fetches it again and
		// re-adds device support 0.
		if (null == ibleViewModel) {
			ibleViewModel = BLEViewModel.getInstance(context);
			ibleViewModel.addBLEDeviceSupport(0);
		}

		if (ibleViewModel != null) {
			if (!TextUtils.isEmpty(address) && !BluetoothAdapter.checkBluetoothAddress(address)) {
				ecgDetectCallback.MacAddInvalid(); // 请检查mac地址是否合法
			}
			ibleViewModel.setIBLEViewModelCallBack(ibleViewModelCallBack);

			// A disabled adapter is only reported and onResume is still called; once Bluetooth
			// turns on, the receiver's MSG_RESTART calls startDetect again.
			if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
				ecgDetectCallback.bleError(context.getString(R.string.string_ble_error));
			}
			ibleViewModel.onResume(deviceName, address);
		}
	}

	private ECGTimer.ResultListener resultListener = new ECGTimer.ResultListener() {
		@Override
		public void currentSeconds(int currentSeconds) {
			Log.i(TAG, "<-------currentSeconds-------->" + currentSeconds);
			// Kept as text for the next detecting call.
			elapsedtime = String.valueOf(currentSeconds);
		}

		@Override
		public void stop() {
			// Flags and the watchdog are cleared first, so a pending MSG_NODATA cannot report data
			// loss for a test that has ended.
			isStartTime = false;
			isTestStart = false;
			handler.removeMessages(MSG_NODATA);
			// 获得诊断结果和报告
			String text = ibleViewModel.ecgAnalyzeSdkCheckMakeReportFileEx();
			Log.i(TAG, " ecgAnalyzeSdkCheckMakeReportFileEx= " + text);
			String result = context.getResources().getString(R.string.ectresultdata_invalid);
			// An empty report leaves result as the "invalid data" string instead of running it
			// through ecgSympEngine.
			if (!TextUtils.isEmpty(text)) {
				result = ibleViewModel.ecgSympEngine(text);
				Log.i(TAG, " result= " + result);
			}
			// isInterference is set by analysis type 16 and cleared only in onConnect, so one
			// interference event makes the whole test end with -1002.
			if (isInterference) { // 干扰
				ecgDetectCallback.detectError(-1002, result);
			} else {
				if (TextUtils.isEmpty(filePath)) {
					Log.i(TAG, "filePath:::::" + filePath);
					// This early return skips closeDetect, so the session is left open.
					return;
				}
				// Reads the whole recording; zero samples are skipped but index keeps each
				// sample's original position. For example, values [0, 512, 0, 498] give
				// [{index:1,value:512},{index:3,value:498}].
				int length = ibleViewModel.ecgAnalyzeSdkGetEcgDataLength(filePath);
				int[] ebcDemo_time_t = new int[length];
				int[] ebcDemo_value_t = new int[length];
				ibleViewModel.ecgAnalyzeSdkGetEcgDataFromFile(filePath, 0, length, ebcDemo_time_t, ebcDemo_value_t);
				JSONArray ECGArray = new JSONArray();
				for (int j = 0; j < ebcDemo_value_t.length; j++) {
					if (ebcDemo_value_t[j] == 0) {
						continue;
					}
					JSONObject ECGObject = new JSONObject();
					ECGObject.put("index", j);
					ECGObject.put("value", ebcDemo_value_t[j]);
					ECGArray.add(ECGObject);
				}
				ecgDetectCallback.detectOver(result, ECGArray);
			}
			// Runs after either outcome; it unregisters the receiver and tears down BLE.
			closeDetect();
		}
	};

	// 一段时间内没有数据返回则关闭后重新启动
	private final int MSG_NODATA = 1;
	/**
	 * Delays in ms: MSG_NODATA fires 2000 after the last sample array or 8000 after connect or a
	 * type report; MSG_RESTART fires 1500 after a data loss or Bluetooth turning on.
	 */
	private final int MSG_RESTART = 2;
	private final int timeDelay = 2000;
	private final int connect_timeDelay = 8000;
	/**
	 * The no-argument Handler binds to the creating thread's Looper and throws if it has none, so
	 * the instance must first be created on a Looper thread.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			obtainMessage();
			switch (msg.what) {
			// 心电数据接收中断
			case MSG_NODATA:
				// Example: samples stop at time t, the error is reported at t+2000 and startDetect
				// runs at t+3500.
				ecgDetectCallback.detectError(-1001, context.getString(R.string.ectresultdata_loose));
				closeBle();
				// Must come after closeBle, because closeBle removes pending MSG_RESTART messages.
				this.sendEmptyMessageDelayed(MSG_RESTART, 1500);
				break;
			// 重新连接
			case MSG_RESTART:
				// Reconnects to the last valid devMac under a fixed device name.
				startDetect(devMac, "rentara ecg2");
				break;
			default:
				break;
			}
		}

	};

	private IBLEViewModelCallBack ibleViewModelCallBack = new IBLEViewModelCallBack() {
		@Override
		public void onConnect() {
			Log.i(TAG, "manuSpecData = " + "onConnect()");
			ecgDetectCallback.connected();
			ecgType = null;
			handler.removeMessages(MSG_NODATA);
			handler.sendEmptyMessageDelayed(MSG_NODATA, connect_timeDelay);
			isTestStart = true;
			// 干扰
			isInterference = false;
			filePath = ECGFile.getInstance().getECGDataPathByName(System.currentTimeMillis() + "");
			ibleViewModel.ecgAnalyzeSdkStart(filePath);
			new File(filePath);
			ibleViewModel.setMode(0);
			ecgTimer.setStamp("1");
	}

		@Override
		public void onDisconnect() {
			isStartTime = false;
			isTestStart = false;
			Log.i(TAG, "onDisconnect = ");
			handler.removeMessages(MSG_NODATA);
			ecgDetectCallback.disConnect();
		}

		@Override
		public void onDeviceBattery(String mac, String level) {
			Log.i(TAG, "onDeviceBattery = ");
			// A level that is not a whole number throws NumberFormatException here.
			battery_level = Integer.valueOf(level);
		}

		@Override
		public void bleViewModelCallBackFoundNotBondDevice(String deviceName, BluetoothDevice aimDevice) {
			ecgDetectCallback.foundNotBoundDevice(aimDevice.getAddress());
			Log.i(TAG, "<--------bleViewModelCallBackFoundNotBondDevice------deviceId--->" + deviceName);
			Log.i(TAG, "<--------bleViewModelCallBackFoundNotBondDevice-----deviceAddress---->" + aimDevice.getAddress());
		}

		@Override
		public void onECGData(int dataECG) {
			Log.i(TAG, "onECGData = " + dataECG);
		}

		@Override
		public void onECGDataArray(ArrayList<Integer> dataArray) {
			Log.i(TAG, "onECGDataArray = " + dataArray);
			Log.i(TAG, "elapsedtime = " + elapsedtime);
			// Data that arrives before onConnect or after stop is dropped and does not rearm the
			// watchdog.
			if (!isTestStart) { // 测试未开始，不累计时间
				return;
			}
			// 开始累计时间
			if (!isStartTime) {
				ecgTimer.startTask();
				isStartTime = true;
			}
			// While ecgType is still null, no detecting call is made, but the watchdog is still
			// rearmed below.
			if (ecgType == ECGType.Lead) { // 心电金属导联
				ecgDetectCallback.detecting("1", dataArray, hr, elapsedtime, "4", context.getString(R.string.string_donottouchmetal));
			} else if (ecgType == ECGType.Nomal) { //心电正常
				ecgDetectCallback.detecting("1", dataArray, hr, elapsedtime, "1", null);
			}

			handler.removeMessages(MSG_NODATA);
			handler.sendEmptyMessageDelayed(MSG_NODATA, timeDelay);
		}

		@Override
		public void onDeviceInfo(String macAddress, BleDeviceBean deviceBean) {
			Log.i(TAG, "onDeviceInfo = " + macAddress);
		}

		@Override
		public void onTypeDouble(String manuSpecData, int type, double value) {
			Log.i(TAG, "onTypeDouble::::::manuSpecData = " + manuSpecData + "  type = " + type + "  value = " + value);

			// Only type 1 is handled: value 0.0 means Nomal and 1.0 means Lead; any other value
			// leaves ecgType unchanged.
			if (type == 1) {
				Log.i(TAG, "<--------onTypeDouble-----in---->" + ecgType);
				ECGType tempType = ecgType;
				if (value == 0.0) {
					// USB状态
					usb_state = false;
					ecgType = ECGType.Nomal;
				} else if (value == 1.0) {
					usb_state = false;
					ecgType = ECGType.Lead;
				}

				// A repeat of the current type is ignored, so the hint and the watchdog act only
				// on a first report or a change.
				if (ecgType != null && ecgType == tempType) { // 本次状态与上次相同，返回
					return;
				}
				Log.i(TAG, "<--------onTypeDouble------change--->" + ecgType);

				// 切换了类型
				if (tempType != null && tempType != ecgType) {
					Log.i(TAG, "manuSpecData = " + manuSpecData + "  type = " + type + "  value = " + value + "   (tempType != ecgType)=" + (tempType != ecgType));
				} else {
					// 普通模式下，当电池电量低于35为低电量
					if (ecgType == ECGType.Nomal) {
						// Both branches use the same rule. For example, level 20 shows the hint,
						// while 35 or the unset 0 does not.
						if (battery_level < 35 && battery_level > 0)
							ecgDetectCallback.showEcgDetectHint("0", context.getString(R.string.string_lowpower));
					} else if (ecgType == ECGType.Lead) { // 导联模式下，当电池电量低于35为低电量
						if (battery_level < 35 && battery_level > 0)
							ecgDetectCallback.showEcgDetectHint("0", context.getString(R.string.string_lowpower));
					}
					handler.removeMessages(MSG_NODATA);
					handler.sendEmptyMessageDelayed(MSG_NODATA, connect_timeDelay);
					return;
				}

				// A change of type closes BLE, which also clears ecgType, then reports detectBegin
				// with 1 for Lead or 2 for Nomal.
				if (ecgType == ECGType.Lead) {
					// 发现心电有金属导联
					usb_state = true;
					closeBle();
					ecgDetectCallback.detectBegin(1, context.getString(R.string.string_usb_in));
				} else if (ecgType == ECGType.Nomal) {
					usb_state = true;
					closeBle();
					ecgDetectCallback.detectBegin(2, context.getString(R.string.string_usb_out));
				}
			}
		}

		@Override
		public void onECGDataAnalysis(int type, int data) {
			Log.i(TAG, "onECGDataAnalysis:::::::::common = " + type + "  message = " + data);
			// Only types 0, 3 and 16 are handled; other analysis types are ignored.
			switch (type) {
			case 0: // 心率
				hr = String.valueOf(data);
				break;
			case 3:
				// Sends a hint with status "2" and null samples, rate and time.
				ecgDetectCallback.detecting("1", null, null, null,
						"2", context.getString(R.string.string_finger_shake));
				break;
			case 16:
				if (data == 1) {
					isInterference = true;
				}
				break;
			}

		}

		@Override
		public void onBLEDeviceFound() {
			Log.i(TAG, "onBLEDeviceFound = " + "======");
		}

		@Override
		public void onEcgRawData(int[] ecgData) {
			ecgDetectCallback.onEcgRawData(ecgData);
		}

	};

	/**
	 * Takes effect at the next startDetect, which copies it into the timer.
	 */
	public void setDetectTime(int seconds) {
		this.maxSeconds = seconds;

	}

	/**
	 * 解除绑定
	 */
    public void disConnectBle(){
		// Same as closeDetect: unregisters the receiver and closes BLE.
		closeDetect();
	}

	/**************ECG detect function end********************/

	public void closeDetect() {
  	// An unregister error is swallowed and the reference is cleared either way, so the next
  	// connectBle registers again. The receiver is registered on the application context, so
  	// whichever context is stored now reaches it.
  	if (context != null && bleReceiver != null) {
			try {
				Log.i(TAG, "解注册蓝牙监听");
				context.getApplicationContext().unregisterReceiver(bleReceiver);
				bleReceiver = null;
			} catch (Exception e) {
				Log.i(TAG, "蓝牙状态改变广播监听解注册异常！！！" + e.getMessage());
				bleReceiver = null;
				e.printStackTrace();
			}
		}
		closeBle();
	}

	/**
	 * 蓝牙相关关闭
	 */
	private synchronized void closeBle() {
		// Teardown order: timer and flags are reset, ecgType and both pending messages are
		// cleared, then the callback is detached before the model is paused, stopped and
		// destroyed.
		resetState();
		ecgType = null;
		handler.removeMessages(MSG_NODATA);
		handler.removeMessages(MSG_RESTART);
		// 心电相关关闭
		if (ibleViewModel == null) {
			// A null model is fetched only to be closed, which needs context to have been set.
			ibleViewModel = BLEViewModel.getInstance(context);
		}
		ibleViewModel.setIBLEViewModelCallBack(null);
		ibleViewModel.onPause();
		ibleViewModel.ecgAnalyzeSdkStop();
		ibleViewModel.onDestroy();
		// Nulling the static field forces the next startDetect to get and set up the model again.
		ibleViewModel = null;
	}

	private void resetState() {
		if (null != ecgTimer) { // 清空上一次的检测时间
			ecgTimer.stop();
		}
		isStartTime = false;
		isTestStart = false;
		battery_level = 0;
	}

	private static IBLEViewModel ibleViewModel;

	private class BLEEcgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// STATE_OFF closes BLE and reports "0". STATE_ON replaces any pending restart with one
			// 1500 ms later and reports "1". The turning states are only logged.
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
				case BluetoothAdapter.STATE_OFF:
					Log.d(TAG, "STATE_OFF Ble off");
					handler.removeMessages(MSG_NODATA);
					closeBle();
					ecgDetectCallback.bleState("0", context.getString(R.string.string_ble_closed));
					break;

				case BluetoothAdapter.STATE_TURNING_OFF:
					Log.d(TAG, "STATE_TURNING_OFF Ble turn off");
					break;

				case BluetoothAdapter.STATE_ON:
					Log.d(TAG, "STATE_ON Ble on");
					handler.removeMessages(MSG_RESTART);
					// Fires whenever the receiver is registered, calling startDetect with the
					// stored devMac.
					handler.sendEmptyMessageDelayed(MSG_RESTART, 1500);
					ecgDetectCallback.bleState("1", context.getString(R.string.string_ble_open));
					break;

				case BluetoothAdapter.STATE_TURNING_ON:
					Log.d(TAG, "STATE_TURNING_ON Ble turn on");
					break;
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private class MyScanCallback extends ScanCallback {
		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			super.onBatchScanResults(results);
		}

		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// A null result is logged and ignored.
			if (result == null) {
				Log.i(TAG, "---------result == null-------");
				return;
			}
			Log.i(TAG, "---------MyScanCallback---------::onScan:" + result.getDevice().getAddress()
					+ "," + "name:" + result.getDevice().getName() + ",rssi:" + result.getRssi()
					+ ",scanRecord:" + result.getScanRecord().getBytes());
			// Connects to the first device whose name contains "rentara". isScanedDevice blocks
			// repeat results from connecting again.
			if (!isScanedDevice && result.getDevice().getName() != null && result.getDevice().getName().contains("rentara")) {
				isScanedDevice = true;
				aimDevice = result.getDevice();
				Log.i(TAG, "---------MyScanCallback---------::onScan:" + aimDevice.getAddress() + ","
						+ "name:" + aimDevice.getName() + ",rssi:" + result.getRssi() + ",scanRecord:"
						+ result.getScanRecord().getBytes());
				// Blocks the callback thread for one second before connecting to the matched
				// device.
				stopScanAndSleep();
				connectBle(context, aimDevice.getAddress(), aimDevice.getName(), ecgDetectCallback);

			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
			Log.i(TAG, "===============onScanFailed============" + errorCode);
			// Code 2 is ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED; scanning is
			// stopped and the restart dialog is shown. Other codes are only logged.
			if (errorCode == 2) {
				stopScanAndSleep();
				bluetoothError();
			}
		}
	};
	private MyScanCallback myScanCallBack;

	/**
	 * 开始扫描设备，找到名称含 rentara 的设备后连接
	 */
	public void startScanEcg(Context mContext, EcgDetectCallback callback) {
		context = mContext;
		ecgDetectCallback = callback;
		isScanedDevice = false;
		// Stops any earlier scan with the previously stored adapter and always sleeps one second,
		// even on the first call when stopScan returns early.
		stopScanAndSleep();
		bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		if (bluetoothManager == null || bluetoothAdapter == null) {
			bluetoothError();
			return;
		}
		// enable() is requested and the method returns without scanning, so the caller must call
		// again once Bluetooth is on.
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Log.i(TAG, "---------startLeScan:Build.VERSION.SDK_INT < 21:");
			bluetoothAdapter.startLeScan(null);
			return;
		} else {
			// One callback object is reused so that stopScan passes the same instance that
			// startScan registered.
			if (myScanCallBack == null) {
				myScanCallBack = new MyScanCallback();
			}
			BluetoothLeScanner bluetoothScanner = bluetoothAdapter.getBluetoothLeScanner();
			// A null scanner is only logged, and no scan starts.
			if (bluetoothScanner != null) {
				bluetoothScanner.startScan(myScanCallBack);
			} else {
				Log.i(TAG, "startScan-------------------errorrrrrrr----------------");
			}
		}
	}

	/**
	 * 停止扫描
	 */
	public synchronized void stopScan() {
		Log.i(TAG, "===============stopScan============");
		// Does nothing when the adapter is missing or off.
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			Log.e(TAG, "mBluetoothAdapter is null!! dont crash!!!!!");
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			bluetoothAdapter.stopLeScan(null);
		} else {
			if (myScanCallBack == null) {
				myScanCallBack = new MyScanCallback();
			}
			bluetoothAdapter.getBluetoothLeScanner().stopScan(myScanCallBack);
		}
	}

	private synchronized void stopScanAndSleep() {
		stopScan();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void bluetoothError() {
		// Needs a context that can show a dialog, such as an Activity; the OK button only
		// dismisses it.
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(context.getString(R.string.string_ble_error));
		ad.setMessage(context.getString(R.string.string_ble_exceptions_please_restart));
		ad.setCancelable(false);
		ad.setPositiveButton(context.getString(R.string.uvl_okay), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();
	}

	public void stopEcgDetect(){

	}

	/**
	 * Set from onTypeDouble; null means no type has been reported since connect or the last
	 * closeBle.
	 */
	public enum ECGType {
		Lead, // 导联状态
		Nomal, // 普通模式
	}
}
