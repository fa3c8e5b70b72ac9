/*
 * Connects a Bluetooth health bracelet to uni-app JavaScript. JS calls scan for a device, connect
 * to it and pull several days of history, and results come back through stored JSCallback objects.
 * scanDevice and connectBle first check that a Bluetooth adapter exists and is switched on. They
 * then either act directly or run sdkInit, whose success callback resumes the pending scan or
 * connect. setDetectParam sets the start day and day count, and startDetect runs a chain: device
 * sync, language check, then per day a heart/oxygen/pressure read, a step and sleep read and a
 * temperature read, linked by main-looper handler messages; readDataOver steps the calendar back a
 * day until the count is used up. Each read appends to arrays that init placed inside
 * overAllDataObj, which goes to detectCallback in one piece at the end, so connectBle must run
 * before startDetect; the shared bleState field gates connectBle, startDetect and disconnectBle.
 */
package com.rentara.plugin.bracelet;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.TempInfo;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleCallbackWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeConnectListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeScanListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeWriteCharacteristicListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ScanBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanRecord;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanResult;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Calendar;
import java.util.List;

public class BraceletPluginModule extends UniModule implements BraceletDataCallback {

    /**
     * Prefix for every Log.i line; log() also appends "=====" to the message.
     */
    private final String TAG = "BraceletPluginModule==";

    // SDK是否初始化成功
    private boolean isInitSucess = false;
    //是否取消数据读取
    private boolean stopReadData = false;

    /**
     * Fetched again on each scanDevice and connectBle call, and used only to check that Bluetooth
     * exists and is enabled.
     */
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Obtained from BluetoothLe.getDefault in sdkInit, or in disconnectBle if still null; every
     * scan, connect and close goes through it.
     */
    private BluetoothLe mBluetoothLe;
    /**
     * Receives connect success ("0"), disconnect ("1") and most errors ("-1"). invokeAndKeepAlive
     * is used so the same callback can fire many times.
     */
    private JSCallback connectCallback;
    /**
     * Gets one JSON object with macaddr and devicename per reported device.
     */
    private JSCallback scanCallback;
    /**
     * Gets the whole overAllDataObj when every requested day has been read, or the -1099 error
     * from getDataError.
     */
    private JSCallback detectCallback;
    //蓝牙状态，用于判断当前连接状态
    private int bleState = 0;
    /**
     * Values for bleState. connectBle rejects CONNECTING, CONNECTED and READINGDATA, startDetect
     * rejects READINGDATA, and disconnectBle does nothing when already DISCONNECT.
     */
    private final int BLESTATE_NOT_START = 0;
    private final int BLESTATE_SCANNING = 1;
    private final int BLESTATE_CONNECTING = 2;
    private final int BLESTATE_CONNECTED = 3;
    private final int BLESTATE_READINGDATA = 4;
    private final int BLESTATE_DISCONNECT = 5;
    //SDK初始化成功后连接设备
    private final int CONNECT = 0x01;
    //SDK初始化成功后扫描设备
    private final int SCAN = 0x02;

    /**
     * Handler message codes, one per read step of a day. Each step posts the next:
     * heart/oxygen/pressure, then step and sleep, then temperature.
     */
    private final int MSG_READ_STEP_SLEEP = 0x01;
    private final int MSG_READ_HR_BO_BP = 0x02;
    private final int MSG_READ_TEMP = 0x03;

    // 读取数据的日期
    private String readDataDate;
    // 读取数据天数
    private int dataDays;

    /**
     * The JSON passed to connectBle; it is echoed as "devinfo" in every status and error payload
     * and is null until connectBle runs.
     */
    private JSONObject deviceInfo;

    /**
     * Cursor for the day being read. readDataOver moves it back one day after each day's three
     * reads. setDetectParam may set it before or after connectBle.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Top-level result built by init. The arrays below are put into it by reference, so entries
     * the read methods add later show up in it without re-inserting.
     */
    private JSONObject overAllDataObj;
    private JSONArray allHRDataArray;
    private JSONArray allBODataArray;
    private JSONArray allBPDataArray;
    private JSONArray allSleepDataArray;
    private JSONArray allStepDataArray;
    private JSONArray allTempDataArray;

    /**
     * 扫描手环
     *
     * @param scanCallback 回调
     */
    @JSMethod
    public void scanDevice(JSCallback scanCallback) {
        // Unlike connectBle, errors here go to the scan callback passed in.
        this.scanCallback = scanCallback;
        mBluetoothManager = (BluetoothManager) mWXSDKInstance.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager == null) {
            bleError(scanCallback);
            return;
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            bleError(scanCallback);
            return;
        }
        // Without a successful SDK init the scan is deferred; sdkInit(SCAN) starts it from
        // setSuccess.
        if (isInitSucess) {
            bleState = BLESTATE_SCANNING;
            startScan();
        } else {
            sdkInit(SCAN);
        }
    }

    /**
     * 扫描手环
     */
    private void startScan() {
        // The SDK reports scan events to this listener; JS only hears about found devices, not
        // about completion or failure.
        mBluetoothLe.startScan(mWXSDKInstance.getContext(), new OnLeScanListener() {
            @Override
            public void onScanResult(BluetoothDevice scannedDevice, int rssi, ScanRecord scanRecord) {
                log(scannedDevice.getName() + ":::" + scannedDevice.getAddress());
                // The first result stops the scan and resets bleState, so JS must call scanDevice
                // again to look for another device.
                bleState = BLESTATE_NOT_START;
                mBluetoothLe.stopScan();
                JSONObject scanResultJson = new JSONObject();
                scanResultJson.put("macaddr", scannedDevice.getAddress());
                scanResultJson.put("devicename", scannedDevice.getName());
                scanCallback.invokeAndKeepAlive(scanResultJson);
            }

            @Override
            public void onScanCompleted() {
                // Completion and failure only reset bleState; scanCallback is not invoked.
                bleState = BLESTATE_NOT_START;
            }

            @Override
            public void onScanFailed(ScanBleException exception) {
                bleState = BLESTATE_NOT_START;
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void init() {
        // Arrays are created only if null, so calling connectBle again without a disconnect keeps
        // entries from the earlier reads. After cleanInit all are rebuilt fresh. statuscode here
        // is the number 2, while the status payloads elsewhere use strings.
        if (overAllDataObj == null) {
            overAllDataObj = new JSONObject();
        }
        overAllDataObj.put("statuscode", 2);
        overAllDataObj.put("statusinfo", "手环数据");

        JSONObject data = new JSONObject();
        data.put("datatype", 1);

        JSONObject dataValue = new JSONObject();
        if (allBODataArray == null) {
            allBODataArray = new JSONArray();
        }
        dataValue.put("oxygen", allBODataArray);
        if (allHRDataArray == null) {
            allHRDataArray = new JSONArray();
        }
        dataValue.put("heartRate", allHRDataArray);
        if (allBPDataArray == null) {
            allBPDataArray = new JSONArray();
        }
        dataValue.put("bloodPress", allBPDataArray);
        if (allTempDataArray == null) {
            allTempDataArray = new JSONArray();
        }
        dataValue.put("temperature", allTempDataArray);
        if (allStepDataArray == null) {
            allStepDataArray = new JSONArray();
        }
        dataValue.put("step", allStepDataArray);
        if (allSleepDataArray == null) {
            allSleepDataArray = new JSONArray();
        }
        dataValue.put("sleep", allSleepDataArray);

        data.put("datavalue", dataValue);

        overAllDataObj.put("data", data);
    }

    /**
     * Initialises the SDK and, on success, continues with the action named by code: CONNECT
     * resumes connectBle and SCAN resumes scanDevice.
     */
    private void sdkInit(int code) {

        mBluetoothLe = BluetoothLe.getDefault();

        if (mBluetoothLe == null) {
            initError();
            return;
        }

        if (mWXSDKInstance != null && mWXSDKInstance.getContext() != null) {
            // The anonymous callback captures code. The CONNECT branch reads macaddr from
            // deviceInfo, which connectBle sets before calling sdkInit.
            mBluetoothLe.init(mWXSDKInstance.getContext(), new BleCallbackWrapper() {
                @Override
                public void setSuccess() {
                    log("init success");
                    isInitSucess = true;
                    if (code == CONNECT) {
                        mBluetoothLe.setOnConnectListener(mConnectListener);
                        connect(deviceInfo.getString("macaddr"));
                    }
                    if (code == SCAN) {
                        bleState = BLESTATE_SCANNING;
                        startScan();
                    }
                }

                @Override
                public void setFaild() {
                    super.setFaild();
                    isInitSucess = false;
                    log("init faild");
                    // 返回初始化失败
                    initError();
                }

                @Override
                public void complete(int initResult, Object bluetoothAdapter) {
                    super.complete(initResult, bluetoothAdapter);
                    log("init complete");

                }

            });
        } else {
            log("mWXSDKInstance null");
            // 返回初始化失败
            initError();
        }
    }

    /**
     * Only starts the attempt; the outcome arrives through mConnectListener, which callers set on
     * the SDK just before this call.
     */
    private void connect(String macAddr) {
        mBluetoothLe.startConnect(macAddr);
    }

    /**
     * 设置连接回调
     * @param connectCallback  连接设备回调
     */
    @Override
    @JSMethod
    public void setBleConnectCallback(JSCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    /**
     * 数据返回
     * @param detectCallback  数据回调
     */
    @Override
    @JSMethod
    public void setBleDetectCallback(JSCallback detectCallback) {
        this.detectCallback = detectCallback;
    }

    /**
     * 设置读取天数
     * @param startDate  起始日期
     * @param days  起始日期开始读取 days天数的数据
     */
    @Override
    @JSMethod
    public void setDetectParam(String startDate, int days) {
        log("startDate:::" + startDate + ":::days:::" + days);
        if (TextUtils.isEmpty(startDate)) {
            log("日期格式错误");
            paramError();
            return;
        }
        // Both fields are stored before the split check below, so a malformed string still
        // replaces the day count and the saved date text.
        dataDays = days;
        this.readDataDate = startDate;

        // The string must split on "-" into at least three parts (year, month, day).
        // Integer.valueOf throws NumberFormatException on a part that is not a number.
        String[] dates = startDate.split("-");
        if (dates == null || dates.length < 3) {
            paramError();
            return;
        }
        int year = Integer.valueOf(dates[0]);
        int month = Integer.valueOf(dates[1]);
        int day = Integer.valueOf(dates[2]);
        Log.i(TAG, "startDate:::year:::" + year + ":::month:::" + month + ":::day:::" + day);
        // clear() drops the time fields so only the date remains. month - 1 is needed because
        // Calendar months count from zero, so a month part of 5 is stored as 4.
        calendar.clear();
        calendar.set(year, month - 1, day);
        log("readStep_SleepData:::year1:::" + calendar.get(Calendar.YEAR)
                + ":::month1:::" + (calendar.get(Calendar.MONTH) + 1)
                + ":::day1:::" + calendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * 从已设置的日期起往前拉取n天的数据
     */
    @Override
    @JSMethod
    public void startDetect() {
        // bleState becomes READINGDATA only when readHR_BO_BPData starts, after the sync and
        // language steps have finished.
        if (bleState == BLESTATE_READINGDATA) {
            return;
        }
        stopReadData = false;
        // Starts the chain syncDeviceDate, setLanguage2CHN, readHR_BO_BPData; the reads use the
        // calendar and dataDays set by setDetectParam.
        syncDeviceDate();

    }

    /**
     * 停止拉取数据
     */
    @Override
    @JSMethod
    public void stopDetect() {
        // Removing the queued messages stops the chain between steps. A device reply already
        // awaited still arrives; when the chain reaches readDataOver, dataDays is at or below zero
        // and stopReadData is set, so bleState returns to CONNECTED without invoking
        // detectCallback.
        handler.removeMessages(MSG_READ_HR_BO_BP);
        handler.removeMessages(MSG_READ_STEP_SLEEP);
        handler.removeMessages(MSG_READ_TEMP);
        dataDays = 0;
        stopReadData = true;

    }

    /**
     * 连接指定的手环，这个时候，需要扫描到准备连接的手环
     */
    @Override
    @JSMethod
    public void connectBle(JSONObject param) {
        // Bluetooth errors here go to connectCallback, whereas scanDevice reports them to
        // scanCallback.
        mBluetoothManager = (BluetoothManager) mWXSDKInstance.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager == null) {
            bleError(connectCallback);
            return;
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            bleError(connectCallback);
            return;
        }
        // CONNECTING is set by the listener's onDeviceConnecting, not here, so the guard only
        // blocks once the SDK reports progress.
        if ((bleState == BLESTATE_CONNECTING
                || bleState == BLESTATE_CONNECTED
                || BLESTATE_READINGDATA == bleState)) {
            return;
        }
        if (param == null) {
            paramError();
            return;
        }
        // deviceInfo and the result object are set before the address is checked, so a bad address
        // still replaces deviceInfo.
        deviceInfo = param;
        init();
        //开始连接设备
        String macAddr = param.getString("macaddr");
        // checkBluetoothAddress accepts only the colon-separated uppercase hex form, so a
        // lowercase address ends in paramError.
        if (!TextUtils.isEmpty(macAddr) && BluetoothAdapter.checkBluetoothAddress(macAddr)) {
            if (isInitSucess) {
                mBluetoothLe.setOnConnectListener(mConnectListener);
                connect(macAddr);
            } else {
                sdkInit(CONNECT);
            }
        } else {
            paramError();
        }
    }

    /**
     * 断开手环
     */
    @Override
    @JSMethod
    public void disconnectBle() {
        log("disconnectBle::::bleState:::" + bleState);
        // The close, callback and cleanup below run once per connection; a second call while
        // disconnected returns here.
        if (bleState == BLESTATE_DISCONNECT) {
            return;
        } else {
            if(mBluetoothLe == null) {
                mBluetoothLe = BluetoothLe.getDefault();
            }
            // close() is issued and bleState set before the callback check, so the link is dropped
            // even when no connectCallback exists.
            mBluetoothLe.close();
            bleState = BLESTATE_DISCONNECT;
            JSONObject jsonArg = new JSONObject();
            jsonArg.put("devinfo", deviceInfo);
            jsonArg.put("statuscode", "1");
            jsonArg.put("statusinfo", "断开连接");
            // Returning here skips clearInit and cleanInit, so accumulated data stays until a
            // later disconnect made while a callback is set.
            if (connectCallback == null) {
                Log.i(TAG, "disconnect---");
                return;
            }
            connectCallback.invokeAndKeepAlive(jsonArg);
            // The arrays are emptied in place first and then all references are dropped, so the
            // next connectBle's init builds new objects.
            clearInit();
            cleanInit();
        }
    }

    /**
     * Empties each existing array in place; anything still holding them, such as overAllDataObj,
     * sees them empty.
     */
    private void clearInit() {
        if (allBODataArray != null) {
            allBODataArray.clear();
        }
        if (allHRDataArray != null) {
            allHRDataArray.clear();
        }
        if (allBPDataArray != null) {
            allBPDataArray.clear();
        }
        if (allSleepDataArray != null) {
            allSleepDataArray.clear();
        }
        if (allStepDataArray != null) {
            allStepDataArray.clear();
        }
        if (allTempDataArray != null) {
            allTempDataArray.clear();
        }
    }

    /**
     * Nulls the result object and every array; init must run again before any read can append
     * data.
     */
    private void cleanInit() {
        overAllDataObj = null;
        allBODataArray = null;
        allHRDataArray = null;
        allBPDataArray = null;
        allSleepDataArray = null;
        allStepDataArray = null;
        allTempDataArray = null;
    }


    /**
     * The error builders share one shape: devinfo, statuscode "-1", and statusinfo holding msgcode
     * and msg. The codes are -1008 here, -1003 for Bluetooth, -1001 for parameters, -1099 for
     * reads and -1004 for connect failure.
     */
    private void initError() {
        JSONObject jsonArg = new JSONObject();
        jsonArg.put("devinfo", deviceInfo);
        jsonArg.put("statuscode", "-1");
        JSONObject errorObject = new JSONObject();
        errorObject.put("msgcode", "-1008");
        errorObject.put("msg", "初始化失败");
        jsonArg.put("statusinfo", errorObject);
        if (connectCallback == null) {
            Log.i(TAG, "paramError---");
            return;
        }
        connectCallback.invokeAndKeepAlive(jsonArg);
    }

    /**
     * Takes the target callback as a parameter, so scanDevice and connectBle can each report to
     * their own callback.
     */
    private void bleError(JSCallback callback) {
        JSONObject jsonArg = new JSONObject();
        jsonArg.put("devinfo", deviceInfo);
        jsonArg.put("statuscode", "-1");
        JSONObject errorObject = new JSONObject();
        errorObject.put("msgcode", "-1003");
        errorObject.put("msg", "蓝牙异常或未打开");
        jsonArg.put("statusinfo", errorObject);
        log(JSONObject.toJSONString(jsonArg));
        if (callback == null) {
            Log.i(TAG, "bleNotOpen---");
            return;
        }
        callback.invokeAndKeepAlive(jsonArg);
    }

    /**
     * Always targets connectCallback, including when raised from setDetectParam, connectBle or
     * readHR_BO_BPData.
     */
    private void paramError() {
        JSONObject jsonArg = new JSONObject();
        jsonArg.put("devinfo", deviceInfo);
        jsonArg.put("statuscode", "-1");
        JSONObject errorObject = new JSONObject();
        errorObject.put("msgcode", "-1001");
        errorObject.put("msg", "参数错误");
        jsonArg.put("statusinfo", errorObject);
        if (connectCallback == null) {
            Log.i(TAG, "paramError---");
            return;
        }
        connectCallback.invokeAndKeepAlive(jsonArg);
    }

    private void getDataError() {
        // The read chain stops here, so startDetect may run again.
        if (bleState == BLESTATE_READINGDATA) bleState = BLESTATE_CONNECTED;
        // Unlike the other error builders, this one reports to detectCallback.
        JSONObject jsonArg = new JSONObject();
        jsonArg.put("devinfo", deviceInfo);
        jsonArg.put("statuscode", "-1");
        JSONObject errorObject = new JSONObject();
        errorObject.put("msgcode", "-1099");
        errorObject.put("msg", "未知错误");
        jsonArg.put("statusinfo", errorObject);
        if (detectCallback == null) {
            log("getHistoryData failed");
            return;
        }
        detectCallback.invokeAndKeepAlive(jsonArg);
    }


    /**
     * 连接处理
     */
    private OnLeConnectListener mConnectListener = new OnLeConnectListener() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt) {
            log("ServicesDiscovered");
            // Success is reported only once services are discovered; onDeviceConnected below only
            // logs, so JS is not told at link time.
            bleState = BLESTATE_CONNECTED;
            JSONObject jsonArg = new JSONObject();
            jsonArg.put("devinfo", deviceInfo);
            jsonArg.put("statuscode", "0");
            jsonArg.put("statusinfo", "连接成功");
            if (connectCallback == null) {
                Log.i(TAG, "connected---");
                return;
            }
            connectCallback.invokeAndKeepAlive(jsonArg);
        }

        @Override
        public void onDeviceDisconnected() {
            log("Disconnected");
            // Either a remote drop or a local close can lead here. The listener is removed and the
            // SDK object destroyed before the "1" payload, the same one disconnectBle sends.
            bleState = BLESTATE_DISCONNECT;
            if (mBluetoothLe == null) {
                return;
            } else {
                mBluetoothLe.cleanConnectListenner();
                mBluetoothLe.destroy();
                JSONObject jsonArg = new JSONObject();
                jsonArg.put("devinfo", deviceInfo);
                jsonArg.put("statuscode", "1");
                jsonArg.put("statusinfo", "断开连接");
                if (connectCallback == null) {
                    Log.i(TAG, "disconnect---");
                    return;
                }
                connectCallback.invokeAndKeepAlive(jsonArg);
            }

        }

        @Override
        public void onDeviceConnecting() {
            // This is the only place CONNECTING is set, which arms connectBle's guard against a
            // second attempt.
            bleState = BLESTATE_CONNECTING;
            log("connecting");
        }

        @Override
        public void onDeviceConnected() {

            log("Connected");
        }

        @Override
        public void onDeviceConnectFail(ConnBleException exception) {
            log("ConnectFail:::" + exception.toString());
            // DISCONNECT lets a later connectBle try again, since that state is not in its
            // rejection list.
            bleState = BLESTATE_DISCONNECT;
            JSONObject jsonArg = new JSONObject();
            jsonArg.put("devinfo", deviceInfo);
            jsonArg.put("statuscode", "-1");
            JSONObject errorObject = new JSONObject();
            errorObject.put("msgcode", "-1004");
            errorObject.put("msg", "蓝牙连接失败");
            jsonArg.put("statusinfo", errorObject);
            if (connectCallback == null) {
                Log.i(TAG, "paramError---");
                return;
            }
            connectCallback.invokeAndKeepAlive(jsonArg);
        }
    };

    /**
     * Both outcomes continue to setLanguage2CHN, so a failed write here never stops the read
     * chain.
     */
    private void syncDeviceDate() {
        BleSdkWrapper.setDeviceData(new OnLeWriteCharacteristicListener() {
            @Override
            public void onSuccess(HandlerBleDataResult handlerBleDataResult) {
                LogUtil.d(handlerBleDataResult.toString());
                setLanguage2CHN();
            }

            @Override
            public void onFailed(WriteBleException e) {
                setLanguage2CHN();
            }
        });
    }

    /**
     * Reads the device state and writes it back only when language is not 1. Every branch,
     * including failures, ends in readHR_BO_BPData.
     */
    private void setLanguage2CHN() {
        BleSdkWrapper.getDeviceState(new OnLeWriteCharacteristicListener() {
            @Override
            public void onSuccess(HandlerBleDataResult handlerBleDataResult) {
                DeviceState deviceData = (DeviceState) handlerBleDataResult.data;
                if (deviceData.language != 1) {
                    deviceData.language = 1;
                    BleSdkWrapper.setDeviceState(deviceData, new OnLeWriteCharacteristicListener() {
                        @Override
                        public void onSuccess(HandlerBleDataResult handlerBleDataResult) {
                            Log.i(TAG, "setDeviceState:::onSuccess");
                            readHR_BO_BPData();
                        }

                        @Override
                        public void onFailed(WriteBleException e) {
                            Log.i(TAG, "setDeviceState:::onFailed");
                            readHR_BO_BPData();
                        }
                    });
                } else {
                    readHR_BO_BPData();
                }
            }

            @Override
            public void onFailed(WriteBleException e) {
                readHR_BO_BPData();
            }
        });
    }

    /**
     * 读取每天的心率，血压，血氧数据
     *
     */
    private void readHR_BO_BPData() {
        // readDataDate is only checked for format here; the day actually requested comes from
        // calendar, which readDataOver moves back each day.
        String[] dates = readDataDate.split("-");
        if (dates == null || dates.length < 3) {
            paramError();
            log("时间格式错误");
            return;
        }
        // Set here rather than in startDetect, so the READINGDATA guard only applies once the
        // first history request is under way.
        bleState = BLESTATE_READINGDATA;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        log("readStep_SleepData:::year:::" + year + ":::month:::" + month + ":::day:::" + day);
        BleSdkWrapper.getHistoryHeartRateData(year, month, day, new OnLeWriteCharacteristicListener() {
            @Override
            public void onSuccess(HandlerBleDataResult handlerBleDataResult) {
                // The chain moves on only for a complete reply. When hasNext is false the reply is
                // not parsed, but the step/sleep read is still posted.
                if (handlerBleDataResult.isComplete) {
                    if (handlerBleDataResult.hasNext) {
                        JSONObject subJsonHr = new JSONObject();
                        JSONObject subJsonBo = new JSONObject();
                        JSONObject subJsonBp = new JSONObject();
                        List<HealthHeartRateItem> healthHeartRateItems = (List<HealthHeartRateItem>) handlerBleDataResult.data;
                        JSONArray detailsHrArray = new JSONArray();
                        JSONArray detailsBoArray = new JSONArray();
                        JSONArray detailsBpArray = new JSONArray();
                        HealthHeartRateItem healthHeartRateItem = new HealthHeartRateItem();
                        for (int i = 0; i < healthHeartRateItems.size(); i++) {
                            HealthHeartRateItem item = healthHeartRateItems.get(i);
                            // A sample counts if any of its four values is non-zero. Each counted
                            // sample adds one entry with the same timestamp to all three details
                            // arrays; seconds are always "00".
                            if (item.getSs() != 0 || item.getOxygen() != 0 || item.getHeartRaveValue() != 0
                                    || item.getFz() != 0) {
                                String monthStr = format0d(item.getMonth());
                                String dayStr = format0d(item.getDay());
                                String hourStr = format0d(item.getHour());
                                String minStr = format0d(item.getMinuter());
                                String secondStr = "00";
                                String yearMonthDay = item.getYear() + "-" + monthStr + "-" + dayStr;
                                String sampleTime = hourStr + ":" + minStr + ":" + secondStr;
                                String sampleTimeAll = yearMonthDay + " " + sampleTime;
                                JSONObject hrDetail = new JSONObject();
                                hrDetail.put("dateTime", sampleTimeAll);
                                hrDetail.put("HR", item.getHeartRaveValue());
                                detailsHrArray.add(hrDetail);

                                JSONObject boDetail = new JSONObject();
                                boDetail.put("dateTime", sampleTimeAll);
                                boDetail.put("BO", item.getOxygen());
                                detailsBoArray.add(boDetail);

                                JSONObject bpDetail = new JSONObject();
                                bpDetail.put("dateTime", sampleTimeAll);
                                bpDetail.put("DBP", item.getFz());
                                bpDetail.put("SBP", item.getSs());
                                detailsBpArray.add(bpDetail);
                                // Tracks the last counted sample; its heart rate and oxygen become
                                // the day's dataValue. For samples with HR 70 then 75, dataValue
                                // is 75.
                                healthHeartRateItem = item;
                            }
                        }
                        if (detailsHrArray.size() > 0) {
                            subJsonHr.put("details", detailsHrArray);
                            subJsonHr.put("avg", "");
                            // The day label is not zero-padded here: month 5 day 3 gives "-5-3",
                            // while the step and temperature entries use format0d and give
                            // "-05-03".
                            subJsonHr.put("dateTime", year + "-" + month + "-" + day);
                            subJsonHr.put("dataValue", healthHeartRateItem.getHeartRaveValue());
                            allHRDataArray.add(subJsonHr);
                        }

                        if (detailsBoArray.size() > 0) {
                            subJsonBo.put("details", detailsBoArray);
                            subJsonBo.put("avg", "");
                            subJsonBo.put("dateTime", year + "-" + month + "-" + day);
                            subJsonBo.put("dataValue", healthHeartRateItem.getOxygen());
                            allBODataArray.add(subJsonBo);
                        }

                        int length = detailsBpArray.size();
                        if (length > 0) {
                            subJsonBp.put("details", detailsBpArray);
                            subJsonBp.put("avg", "");
                            subJsonBp.put("dateTime", year + "-" + month + "-" + day);
                            JSONObject bpVal = new JSONObject();
                            // The day's pressure dataValue is the whole last details object,
                            // holding dateTime, DBP and SBP.
                            bpVal = detailsBpArray.getJSONObject(length - 1);
                            subJsonBp.put("dataValue", bpVal);
                            allBPDataArray.add(subJsonBp);
                        }

                        // Removing before sending keeps at most one pending step/sleep message;
                        // the handler runs it on the main looper.
                        handler.removeMessages(MSG_READ_STEP_SLEEP);
                        handler.sendEmptyMessage(MSG_READ_STEP_SLEEP);
                    } else {
                        handler.removeMessages(MSG_READ_STEP_SLEEP);
                        handler.sendEmptyMessage(MSG_READ_STEP_SLEEP);
                    }
                }
            }

            @Override
            public void onFailed(WriteBleException e) {
                log("getHistoryHeartRateData failed");
                getDataError();
            }
        });
    }


    /**
     * 读取每天的睡眠和计步数据
     *
     */
    private void readStep_SleepData() {
        // The date check only logs; the request always goes out for the calendar's current day.
        String[] dates = readDataDate.split("-");
        if (dates == null || dates.length < 3) {
            log("时间格式错误");
        }

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        log("readStep_SleepData:::year:::" + year + ":::month:::" + month + ":::day:::" + day);
        BleSdkWrapper.getStepOrSleepHistory(year, month, day, new OnLeWriteCharacteristicListener() {
            @Override
            public void onSuccess(HandlerBleDataResult handlerBleDataResult) {
                if (handlerBleDataResult.isComplete) {
                    if (handlerBleDataResult.hasNext) {
                        //睡眠数据
                        JSONObject subJsonSleep = new JSONObject();
                        subJsonSleep.put("sleepdate", year + "-" + month + "-" + day);
                        subJsonSleep.put("lightDuration", "");
                        subJsonSleep.put("awakeDuration", "");
                        subJsonSleep.put("beginDuration", "");
                        subJsonSleep.put("deepDuration", "");
                        subJsonSleep.put("REMDuration", "");
                        JSONArray detailsArray = new JSONArray();

                        // One reply carries both kinds of data: sleep segments in sleepItems and
                        // sport samples in data.
                        List<HealthSleepItem> healthSleepItems = handlerBleDataResult.sleepItems;
                        for (int i = 0; i < healthSleepItems.size(); i++) {
                            HealthSleepItem item = healthSleepItems.get(i);
                            // Segments with status 0 are skipped; the others keep their status as
                            // a string in sleeptypecode.
                            if (item.getSleepStatus() != 0) {
                                JSONObject val = new JSONObject();
                                String monthStr = format0d(item.getMonth());
                                String dayStr = format0d(item.getDay());
                                String hourStr = format0d(item.getHour());
                                String minStr = format0d(item.getMinuter());
                                String secondStr = "00";
                                String yearMonthDay = item.getYear() + "-" + monthStr + "-" + dayStr;
                                String sampleTime = hourStr + ":" + minStr + ":" + secondStr;
                                String sampleBeginTime = yearMonthDay + " " + sampleTime;
                                Calendar beginCalendar = Calendar.getInstance();
                                beginCalendar.clear();
                                // The end time is the start plus offsetMinute, with lenient
                                // Calendar rolling over. For example, 23:50 with offset 20 gives
                                // 00:10 of the next day and a sleepduration of 20 * 60 = 1200.
                                beginCalendar.set(item.getYear(), item.getMonth() - 1, item.getDay(),
                                        item.getHour(), item.getMinuter() + item.getOffsetMinute());

                                String sampleEndTime = beginCalendar.get(Calendar.YEAR) + "-"
                                        + format0d(beginCalendar.get(Calendar.MONTH) + 1) + "-"
                                        + format0d(beginCalendar.get(Calendar.DAY_OF_MONTH))
                                        + " " + format0d(beginCalendar.get(Calendar.HOUR_OF_DAY)) + ":"
                                        + format0d(beginCalendar.get(Calendar.MINUTE)) + ":00";
                                val.put("sleepbegintime", sampleBeginTime);
                                val.put("sleeptypecode", String.valueOf(item.getSleepStatus()));
                                val.put("sleepduration", item.getOffsetMinute() * 60);
                                val.put("sleependtime", sampleEndTime);
                                detailsArray.add(val);
                            }
                        }
                        subJsonSleep.put("details", detailsArray);
                        // The day's sleep entry is kept only if a segment counted; its summary
                        // duration fields stay empty strings.
                        if (detailsArray.size() > 0) {
                            allSleepDataArray.add(subJsonSleep);
                        }

                        // 计步数据
                        List<HealthSportItem> healthSportItems = (List<HealthSportItem>) handlerBleDataResult.data;
                        JSONObject subJsonStep = new JSONObject();
                        float distance = 0;
                        float calories = 0;
                        int step = 0;
                        // 累加当天的计步数据；总步数、卡路里、距离全部为0时不加入结果
                        for (int i = 0; i < healthSportItems.size(); i++) {
                            HealthSportItem item = healthSportItems.get(i);
                            if (item.getStepCount() != 0 || item.getCalory() != 0 || item.getDistance() != 0) {
                                // Totals add up every counted sample; for samples with 100, 0 and
                                // 250 steps the day's step is 350.
                                step = step + item.getStepCount();
                                distance = distance + item.getDistance();
                                calories = calories + item.getCalory();
                            }
                        }

                        subJsonStep.put("dateTime", year + "-" + format0d(month) + "-" + format0d(day));
                        subJsonStep.put("step", step);
                        subJsonStep.put("distance", distance);
                        subJsonStep.put("calories", calories);

                        if (step != 0 || distance != 0 || calories != 0) {
                            allStepDataArray.add(subJsonStep);
                        }
                        // Both branches post the temperature read, so a day with no sport or sleep
                        // reply body still finishes its three steps.
                        handler.removeMessages(MSG_READ_TEMP);
                        handler.sendEmptyMessage(MSG_READ_TEMP);
                    } else {
                        handler.removeMessages(MSG_READ_TEMP);
                        handler.sendEmptyMessage(MSG_READ_TEMP);
                    }
                }
            }

            @Override
            public void onFailed(WriteBleException e) {
                log("getHistorysport&sleep failed");
                getDataError();
            }
        });
    }

    /**
     * 读取每天的温度数据
     *
     */
    private void readTemperatureData() {
        // Like the step read, the format check only logs and the request uses the calendar's
        // current day.
        String[] dates = readDataDate.split("-");
        if (dates == null || dates.length < 3) {
            log("时间格式错误");
        }
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        log("readTemperatureData:::year:::" + year + ":::month:::" + month + ":::day:::" + day);
        BleSdkWrapper.getHistoryTemp(year, month, day, new OnLeWriteCharacteristicListener() {
            @Override
            public void onSuccess(HandlerBleDataResult handlerBleDataResult) {
                if (handlerBleDataResult.isComplete) {
                    if (handlerBleDataResult.hasNext) {
                        JSONObject subJsonTemp = new JSONObject();
                        JSONArray detailsArray = new JSONArray();
                        List<TempInfo> tempInfoList = (List<TempInfo>) handlerBleDataResult.data;
                        TempInfo lastItem = new TempInfo();
                        for (int i = 0; i < tempInfoList.size(); i++) {
                            TempInfo item = tempInfoList.get(i);
                            if (item.getTmpHandler() != 0
                                    || item.getTmpForehead() != 0) {
                                String monthStr = format0d(item.getMonth());
                                String dayStr = format0d(item.getDay());
                                String hourStr = format0d(item.getHour());
                                String minStr = format0d(item.getMinute());
                                String secondStr = "00";
                                String yearMonthDay = item.getYear() + "-" + monthStr + "-" + dayStr;
                                String sampleTime = hourStr + ":" + minStr + ":" + secondStr;
                                String sampleTimeAll = yearMonthDay + " " + sampleTime;
                                JSONObject val = new JSONObject();
                                val.put("dateTime", sampleTimeAll);

                                // The hand reading is preferred and the forehead reading is used
                                // only when the hand value is 0. details hold the value divided by
                                // 100, so a raw 3650 becomes 36.5, while the dataValue below takes
                                // the same pick from the raw getters without dividing.
                                double temp = item.getTmpHandler() != 0
                                        ? item.getTmpHandler() : item.getTmpForehead();
                                val.put("temperatrue", temp / 100d);
                                lastItem = item;
                                detailsArray.add(val);
                            }
                        }
                        subJsonTemp.put("details", detailsArray);
                        subJsonTemp.put("avg", "");
                        subJsonTemp.put("dateTime", year + "-" + format0d(month) + "-" + format0d(day));
                        // Uses the last counted sample. With no samples lastItem is the empty
                        // TempInfo from above, and the day is dropped by the size check below.
                        subJsonTemp.put("dataValue", lastItem.getTmpHandler()!= 0
                                ? lastItem.getTmpHandler() : lastItem.getTmpForehead());
                        if (detailsArray.size() > 0) {
                            allTempDataArray.add(subJsonTemp);
                        }
                        // Both branches end the day here; readDataOver decides whether another day
                        // follows.
                        readDataOver();
                    } else {
                        readDataOver();
                    }

                }
            }

            @Override
            public void onFailed(WriteBleException e) {
                log("getTempData failed");
                getDataError();
            }
        });
    }

    /**
     * Closes one day. With dataDays 3 the calendar's day and the two before it are read: the count
     * goes 3 → 2 → 1 and the chain repeats, then at 0 the result is delivered.
     */
    private void readDataOver() {
        dataDays--;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Lenient Calendar handles month starts: setting day 1 minus 1 moves to the last day of
        // the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, day - 1);
        if (dataDays > 0) {
            if (stopReadData == false) {
                // 读取前一天的数据
                handler.removeMessages(MSG_READ_HR_BO_BP);
                handler.sendEmptyMessage(MSG_READ_HR_BO_BP);
            }
        } else {
            // Reached once the count is used up, or at once after stopDetect set dataDays to 0.
            // bleState goes back to CONNECTED in both cases, but the result is sent only if no
            // stop was requested.
            overAllDataObj.put("devinfo", deviceInfo);
            bleState = BLESTATE_CONNECTED;
            if (stopReadData == false) {
                log("invoke all data");
                detectCallback.invokeAndKeepAlive(overAllDataObj);
            }
        }
    }

    /**
     * Runs each read step on the main thread's looper. SDK callbacks post messages here instead of
     * calling the next read directly, which lets stopDetect cancel queued steps with
     * removeMessages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_READ_STEP_SLEEP:
                    readStep_SleepData();
                    break;
                case MSG_READ_HR_BO_BP:
                    readHR_BO_BPData();
                    break;
                case MSG_READ_TEMP:
                    readTemperatureData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Releases the SDK object when the host activity is destroyed; bleState and the stored
     * callbacks are left as they are.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mBluetoothLe != null) {
            mBluetoothLe.destroy();
        }
    }

    /**
     * Pads to at least two digits: 7 gives "07", 12 stays "12", and 123 stays "123".
     */
    private String format0d(int value) {
        return String.format("%02d", value);
    }

    /**
     * Every module log line goes to Log.i under TAG with "=====" appended.
     */
    private void log(String msg) {
        Log.i(TAG, msg + "=====");
    }
}
