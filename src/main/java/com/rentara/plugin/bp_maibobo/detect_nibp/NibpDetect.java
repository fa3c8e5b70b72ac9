/*
 * Manages a Bluetooth LE session with a blood-pressure cuff and turns its notification frames into
 * callback events. connectBle opens a GATT link. Service discovery, a notification-descriptor
 * write and command 1 then run in sequence, each step guarded by a timeout on the main handler.
 * After the device acknowledges, startDetect, stopDetect and shutDown write commands to a cached
 * characteristic. analysisData reassembles split notifications, parses frames by their two flag
 * bytes and reports progress, results and errors. The GATT callback and the handler share the
 * isConnect and isDetecting flags and the pending-fragment buffer.
 */
package com.rentara.plugin.bp_maibobo.detect_nibp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.rentara.plugin.R;
import com.rentara.plugin.bp_maibobo.NibpDetectCallBack;
import com.rentara.plugin.bp_maibobo.detect_nibp_sppmode.NIBPResultBean;
import com.rentara.plugin.bp_maibobo.nibpUtils.BloodPresureConstent;
import com.rentara.plugin.bp_maibobo.nibpUtils.MaiboboDataUtils;
import com.rentara.plugin.common.BleTools;

import java.util.UUID;

public class NibpDetect {

    private final String TAG = "NibpDetect----";

    /**
     * Lazily created single instance. The field is volatile so the double-checked locking in
     * getNibpDetectInstance publishes a fully built object.
     */
    private static volatile NibpDetect nibpDetectInstance;
    private Context context;
    private BluetoothGatt gatt;
    /**
     * Write target for every command. It is set in onServicesDiscovered, and until then
     * sendCommand writes nothing.
     */
    private BluetoothGattCharacteristic characteristic2;
    private BluetoothDevice nibpDevice;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set true on a successful link and again when command 1 is acknowledged with "00". Cleared on
     * disconnect, on a failed acknowledgement or by the shutdown message.
     */
    private boolean isConnect = false;

    /**
     * True between an acknowledged start (flag 0102) and a stop, error, shutdown or final result.
     * It gates startDetect, stopDetect and connectBle.
     */
    private boolean isDetecting = false;

    /**
     * Replaced only when connectBle gets past its validation and busy checks, so a call made while
     * connected keeps the earlier listener.
     */
    private NibpDetectCallBack nibpDetectCallBack;
    /**
     * Holds the bytes of a frame that has not fully arrived yet. It is reset at each connectBle
     * call and joined with the next notification in analysisData.
     */
    private byte[] tempBytesData;


    /**
     * The first check skips the lock once the instance exists, and the second check inside the
     * lock stops two threads from both creating one.
     */
    public static NibpDetect getNibpDetectInstance() {
        if (nibpDetectInstance == null) {
            synchronized (NibpDetect.class) {
                if (nibpDetectInstance == null) {
                    nibpDetectInstance = new NibpDetect();
                }
            }
        }
        return nibpDetectInstance;
    }

    /**
     * Must run before connectBle. connectBle reports a parameter error while context is null and
     * later reads the adapter stored here.
     */
    public void init(Context con) {
        this.context = con;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    /**
     * The checks run in order: callback, init, address format, remote device, busy state, adapter
     * power. Only the last two leave the callback stored. When the adapter is off, the method
     * turns it on and returns without connecting, so the caller has to call again.
     */
    public void connectBle(String macAddress, String name, NibpDetectCallBack callback) {
        tempBytesData = null;
        if (callback == null) {
            Log.i(TAG, "nibpDetectCallBack is null-----");
            return;
        }

        if (context == null) {
            // There is no context to read the string resource from.
            callback.paramError("检测未初始化");
            return;
        }
        if (TextUtils.isEmpty(macAddress) || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            callback.MacAddInvalid();
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        nibpDevice = adapter.getRemoteDevice(macAddress);
        if (nibpDevice == null) {
            callback.paramError(context.getString(R.string.detect_device_error));
            return;
        }

        // A second call while linked or measuring is ignored silently, with no callback.
        if (isConnect || isDetecting) {
            return;
        }
        nibpDetectCallBack = callback;

        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            return;
        }

        // From API 23 the LE transport is requested explicitly. Older releases use the overload
        // without a transport argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = nibpDevice.connectGatt(context, false, new NibpConnectCallBack(),
                    BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = nibpDevice.connectGatt(context, false, new NibpConnectCallBack());
        }
        Log.i(TAG, "gatt111----" + gatt);
    }


    /**
     * Receives the GATT events. It moves the link through connect, service discovery, descriptor
     * write and handshake, and passes notification payloads to analysisData.
     */
    class NibpConnectCallBack extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.i(TAG, "onConnectionStateChange--gatt222----" + gatt);
            Log.i(TAG, "onConnectionStateChange==status==" + status + "----newstate==" + newState);
            // Events that arrive before any listener is stored are dropped, including disconnects,
            // so the gatt is not closed in that case.
            if (nibpDetectCallBack == null) {
                Log.i(TAG, "nibpDetectCallBack======nullllll");
                return;
            }
            // When the link reports a failure status and BleTools.isXiaomiHM() is true, the
            // adapter is switched off and nothing else is cleaned up.
            if ((status != BluetoothGatt.GATT_SUCCESS) && (BleTools.getBleToosInstance().isXiaomiHM())) {
                bluetoothAdapter.disable();
                return;
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i(TAG, "onConnectionStateChange==111==STATE_CONNECTED");
                    isConnect = true;
                    // Discovery runs asynchronously. The 5000 ms timeout armed next fires with
                    // code -1 unless onServicesDiscovered cancels it first.
                    gatt.discoverServices();
                    handler.removeMessages(MSG_DETECT_TIMEOUT);
                    Message message = handler.obtainMessage(MSG_DETECT_TIMEOUT);
                    message.obj = -1;
                    handler.sendMessageDelayed(message, 5000);
                } else {
                    Log.i(TAG, "onConnectionStateChange==222==STATE_CONNECTED");
                    gatt.disconnect();
                    BleTools.getBleToosInstance().refreshDeviceCache(gatt);
                    gatt.close();
                    Log.i(TAG, "bpCallback.bleError()==========STATE_CONNECTED==========");
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Every disconnect clears both flags, reports disConnect and closes the gatt.
                BleTools.getBleToosInstance().refreshDeviceCache(gatt);
                isConnect = false;
                isDetecting = false;
                nibpDetectCallBack.disConnect();
                // 8: connection timeout, 22: terminated by local host
                if (status == BluetoothGatt.GATT_SUCCESS || status == 8 || status == 22) {
                    Log.i(TAG, "onConnectionStateChange==111==STATE_DISCONNECTED");
                    gatt.close();
                } else if (BluetoothGatt.GATT_FAILURE == status) {
                    Log.i(TAG, "onConnectionStateChange==222==STATE_DISCONNECTED");
                    gatt.close();
                } else {
                    gatt.close();
                }

            }
        }

        /**
         * Turns on notifications through MaiboboDataUtils and caches the write characteristic. It
         * then writes the configuration descriptor of the notify characteristic, and its
         * completion in onDescriptorWrite drives the next step.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            handler.removeMessages(MSG_DETECT_TIMEOUT);
            Log.i(TAG, "onServicesDiscovered--gatt333----" + gatt);
            MaiboboDataUtils.getMaiboboUtilsInstance().setNotification(gatt, true);
            characteristic2 = MaiboboDataUtils.getMaiboboUtilsInstance().getMbbCharacteristic2(gatt);
            BluetoothGattCharacteristic characteristic = MaiboboDataUtils.getMaiboboUtilsInstance().getMbbCharacteristic1(gatt);

            if (characteristic != null) {
                Log.i(TAG, "onServicesDiscovered=====characteristic:" + characteristic.getUuid().toString());
                // If characteristic 1 or its descriptor is missing, no timeout is re-armed and the
                // handshake stalls without a callback.
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BloodPresureConstent.YME_CONFIGURATION_UUID));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                    handler.removeMessages(MSG_DETECT_TIMEOUT);
                    Message message = handler.obtainMessage(MSG_DETECT_TIMEOUT);
                    // Reports -1006 after 3000 ms if onDescriptorWrite never confirms the write.
                    message.obj = -1006;
                    handler.sendMessageDelayed(message, 3000);
                }
            } else {
                Log.i(TAG, "onServicesDiscovered=====MbbCharacteristic is null:::::::");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.i(TAG, "onCharacteristicChanged--gatt444----" + gatt);
            Log.i(TAG, "onCharacteristicChanged=====characteristic:" + characteristic.getUuid().toString());
            handler.removeMessages(MSG_DETECT_TIMEOUT);
            // Only the timeout is cancelled here. All parsing and buffering happens in
            // analysisData.
            final byte[] value = characteristic.getValue();
            Log.i(TAG, "onCharacteristicChanged=====value==" + value);
            analysisData(characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicWrite--gatt555----" + gatt);
            Log.i(TAG, "onCharacteristicWrite=======" + characteristic.getUuid().toString());

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicRead--gatt666----" + gatt);
            Log.i(TAG, "onCharacteristicRead====characteristic===" + characteristic.getUuid());
            if (gatt != null) {
                Log.i(TAG, "onCharacteristicRead=======");
            }
        }

        /**
         * Completes the notification setup. The 200 ms delay before MSG_STARTCONNECT puts the
         * first command write after this callback instead of inside it.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorWrite--gatt777----" + gatt);
            Log.i(TAG, "onDescriptorWrite=======" + descriptor.getUuid().toString());
            // Only the configuration descriptor advances the handshake. Writes to any other
            // descriptor are logged and ignored.
            if (descriptor != null) {
                if (descriptor.getUuid().equals(UUID.fromString(BloodPresureConstent.YME_CONFIGURATION_UUID))) {
                    handler.removeMessages(MSG_DETECT_TIMEOUT);
                    handler.sendEmptyMessageDelayed(MSG_STARTCONNECT, 200);
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorRead--gatt888----" + gatt);
            Log.i(TAG, "onDescriptorRead=======" + descriptor.getUuid().toString());
        }
    }

    /**
     * Works only while connected and not already measuring. isDetecting turns true later, when the
     * device acknowledges flag 0102, not when the command is sent.
     */
    public void startDetect() {
        if (isDetecting) {
            return;
        }
        if (!isConnect) {
            return;
        }
        isDetecting = false;
        sendCommand(2);
    }

    /**
     * 停止测量
     */
    public void stopDetect() {
        // Command 3 is sent only during a measurement. Its acknowledgement (flag 0103) clears
        // isDetecting and reports detectStop.
        if (!isDetecting) {
            return;
        }
        sendCommand(3);
    }

    /**
     * Cancels every pending step and sends a stop when measuring. It then schedules the teardown
     * 500 ms later in that case, leaving time for the stop write, or 10 ms later otherwise.
     */
    public void disconnectBle() {
        handler.removeMessages(MSG_DETECT_TIMEOUT);
        handler.removeMessages(MSG_DETECT_ERROR2SHUTDOWN);
        handler.removeMessages(MSG_STARTCONNECT);
        if (isDetecting) {
            stopDetect();
        }
        handler.removeMessages(MSG_DETECT_ERROR10SHUTDOWN);
        handler.sendEmptyMessageDelayed(MSG_DETECT_ERROR10SHUTDOWN, isDetecting ? 500 : 10);
    }

    /**
     * Command 4 arms no timeout in sendCommand, so a device that powers off without answering
     * causes no commandTimeOut.
     */
    public void shutDown() {
        sendCommand(4);
    }

    /**
     * Message codes for the handler. MSG_DETECT_TIMEOUT carries an Integer error code in obj,
     * which is passed unchanged to commandTimeOut.
     */
    private final int MSG_STARTCONNECT = 0;
    private final int MSG_DETECT_ERROR2SHUTDOWN = 1;
    private final int MSG_DETECT_TIMEOUT = 102;
    private final int MSG_DETECT_ERROR10SHUTDOWN = 246;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * creates the instance. GATT callbacks reach the timeouts and command writes through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STARTCONNECT:
                    // The timeout armed here has no obj. When gatt and characteristic2 are set,
                    // sendCommand(1) removes it and arms one carrying -1006.
                    handler.removeMessages(MSG_DETECT_TIMEOUT);
                    handler.sendEmptyMessageDelayed(MSG_DETECT_TIMEOUT, 1500);
                    sendCommand(1);
                    break;
                case MSG_DETECT_ERROR2SHUTDOWN:
                    Log.i(TAG, "MSG_DETECT_ERROR2SHUTDOWN============1");
                    sendCommand(4);
                    break;
                case MSG_DETECT_TIMEOUT:
                    if (nibpDetectCallBack == null) {
                        Log.i(TAG, "nibpcallback is null-----");
                        return;
                    }
                    nibpDetectCallBack.commandTimeOut((Integer) msg.obj);
                    break;

                // Final teardown. It clears both flags, cancels the timeout, then refreshes the
                // cache, disconnects and closes the link.
                case MSG_DETECT_ERROR10SHUTDOWN:
                    isConnect = false;
                    isDetecting = false;
                    handler.removeMessages(MSG_DETECT_TIMEOUT);

                    if (gatt != null) {
                        BleTools.getBleToosInstance().refreshDeviceCache(gatt);
                        gatt.disconnect();
                        gatt.close();
                    }
                    break;
            }
        }

    };

    /**
     * The fourth byte of a frame is its length field, and a whole frame is that value plus 5
     * bytes. For example, with byte 3 equal to 10, a 12-byte notification is held, and a following
     * 3-byte notification makes 15 bytes, which are then parsed.
     */
    private void analysisData(byte[] value) {
        if (value == null) {
            return;
        }

        Log.i(TAG, "analysisData---value==" + BloodPresureConstent.BinaryToHexString(value));
        int valueLen = value.length;
        Log.i(TAG, "analysisData---valueLen==" + valueLen);

        byte[] combinationData = value;

        // A notification that starts a frame replaces any held fragment when it is incomplete.
        // When it is complete, it is parsed on its own.
        if (MaiboboDataUtils.getMaiboboUtilsInstance().isHasHead(value)) {

            if (valueLen < 4 || valueLen < combinationData[3] + 5) {
                if (tempBytesData != null) {
                    tempBytesData = null;
                }
                tempBytesData = new byte[value.length];
                System.arraycopy(value, 0, tempBytesData, 0, value.length);
                Log.i(TAG, "analysisData---tempBytesData==------" + BloodPresureConstent.BinaryToHexString(tempBytesData));
                return;
            }
        } else {
            // A notification without a header and with nothing held is stored as the start of a
            // new fragment.
            if (tempBytesData == null) {
                tempBytesData = new byte[value.length];
                System.arraycopy(value, 0, tempBytesData, 0, value.length);
                Log.i(TAG, "analysisData---tempBytesData==------" + BloodPresureConstent.BinaryToHexString(tempBytesData));
                return;
            } else {
                Log.i(TAG, "analysisData---tempBytesData=111=" + BloodPresureConstent.BinaryToHexString(tempBytesData));
                Log.i(TAG, "analysisData---value=111=" + BloodPresureConstent.BinaryToHexString(value));

                int tempDataLen = tempBytesData.length;
                int valueLen1 = value.length;

                combinationData = new byte[tempDataLen + valueLen1];
                System.arraycopy(tempBytesData, 0, combinationData, 0, tempDataLen);
                System.arraycopy(value, 0, combinationData, tempDataLen, valueLen1);

                Log.i(TAG, "analysisData---tempBytesData=222=" + BloodPresureConstent.BinaryToHexString(tempBytesData));
                Log.i(TAG, "analysisData---combinationData=222=" + BloodPresureConstent.BinaryToHexString(combinationData));

                // The joined bytes are held again until the length field is satisfied, so a frame
                // may span any number of notifications.
                if (combinationData.length < 4 || combinationData.length < combinationData[3] + 5) {
                    tempBytesData = null;
                    tempBytesData = new byte[combinationData.length];
                    tempBytesData = combinationData;
                    return;
                }
                // The frame is whole, so the held fragment is used up.
                tempBytesData = null;
            }
        }

        Log.i(TAG, "analysisData---value==------" + BloodPresureConstent.BinaryToHexString(combinationData));
        Log.i(TAG, "analysisData====value[0] & 0xff==" + (combinationData[0] & 0xff));
        Log.i(TAG, "analysisData====value[1] & 0xff==" + (combinationData[1] & 0xff));

        // Frames whose first two bytes do not match these fixed values are dropped with no
        // callback.
        if ((combinationData[0] & 0xff) == 0xaa && (combinationData[1] & 0xff) == 0x80) {
            // The payload starts at index 6 and is 2 shorter than the length field. With byte 3
            // equal to 10, it is the 8 bytes at indices 6 through 13.
            int vlength = combinationData[3] - 2;
            Log.i(TAG, "analysisData====vlength==" + vlength);
            if (vlength <= 0) {
                Log.i(TAG, "异常,停止测量==length <= 0" + vlength);
                return;
            }
            //获取数据
            byte[] data = new byte[vlength];
            for (int i = 0; i < data.length; i++) {
                data[i] = combinationData[6 + i];
            }
            String str_data = BloodPresureConstent.BinaryToHexString(data);
            str_data = str_data.replace(" ", "");
            Log.i(TAG, "analysisData====str_data==" + str_data);

            //获取标志位，用于判断
            byte[] flag = new byte[2];
            // Bytes 4 and 5, as hex without spaces, select the branch below. For example, 0x01 and
            // 0x06 give "0106".
            flag[0] = combinationData[4];
            flag[1] = combinationData[5];

            String flagStr = BloodPresureConstent.BinaryToHexString(flag);
            flagStr = flagStr.replace(" ", "");
            Log.i(TAG, "analysisData====flagStr==" + flagStr);

            handler.removeMessages(MSG_DETECT_TIMEOUT);
            // Any parsed frame cancels the pending timeout, even one whose flag matches no case.
            switch (flagStr) {
                // Acknowledgement of command 1. connected is reported only when the payload is
                // exactly "00".
                case "0101":
                    handler.removeMessages(MSG_STARTCONNECT);
                    if (isSucceed(str_data)) {
                        Log.i(TAG, "analysisData====Succeed==");
                        isConnect = true;
                        if (nibpDetectCallBack == null) {
                            Log.i(TAG, "nibpcallback is null-----");
                            return;
                        }
                        nibpDetectCallBack.connected();
                    } else {
                        isConnect = false;
                    }

                    break;
                case "0102":
                    if (isSucceed(str_data)) {
                        isDetecting = true;
                        if (nibpDetectCallBack == null) {
                            Log.i(TAG, "nibpcallback is null-----");
                            return;
                        }
                        nibpDetectCallBack.detectStarted();
                    }
                    break;
                case "0103":
                    isDetecting = false;
                    if (isSucceed(str_data)) {
                        Log.i(TAG, "onCharacteristicWrite---stop Detect=========");
                        if (nibpDetectCallBack == null) {
                            Log.i(TAG, "nibpcallback is null-----");
                            return;
                        }
                        nibpDetectCallBack.detectStop();
                    }

                    break;
                case "0107":
                    if (nibpDetectCallBack == null) {
                        Log.i(TAG, "nibpcallback is null-----");
                    } else {
                        // The last payload byte compared with 0x07 picks which error text is
                        // shown. Shutdown command 4 is then queued through the handler in either
                        // case.
                        nibpDetectCallBack.detectError(data[vlength - 1] == 0x07 ? context.getString(R.string.detect_error_lop) : context.getString(R.string.detect_error_error));
                    }
                    handler.sendEmptyMessage(MSG_DETECT_ERROR2SHUTDOWN);
                    break;
                case "0105":
                    //实时数值
                    if (data.length < 5) {
                        Log.i(TAG, "analysisData====data too short==" + data.length);
                        break;
                    }
                    // Live reading in payload bytes 3 and 4, high byte first. For example, 0x01
                    // and 0x2C give 256 + 44 = 300.
                    int real_value = (data[3] << 8) + (data[4] & 0xff);
                    Log.i(TAG, "detectData===========--------------------" + "data[4]===" + data[4] + ":::data[3]===" + data[3]);
                    Log.i(TAG, "detectData===========--------------------" + real_value);
                    if (nibpDetectCallBack == null) {
                        Log.i(TAG, "nibpcallback is null-----");
                        return;
                    }
                    nibpDetectCallBack.detecting(String.valueOf((real_value)));
                    break;
                // These two acknowledgements only end the measurement state. The success check is
                // evaluated but its result is not acted on.
                case "0302":
                    isDetecting = false;
                    isSucceed(str_data);
                    break;
                case "0104":
                    //关机
                    isDetecting = false;
                    Log.i(TAG, "GUANJI=================" + isSucceed(str_data));
                    isSucceed(str_data);
                    break;
                case "0106":
                    //血压计数据
                    if (data.length < 13) {
                        Log.i(TAG, "analysisData====data too short==" + data.length);
                        break;
                    }
                    // Payload bytes 1 to 6 form a dash-separated string: byte 1 plus 2000, then
                    // five zero-padded two-digit fields.
                    String dateStr = "";
                    for (int i = 1; i < 7; i++) {
                        if (i == 1) {
                            dateStr += String.valueOf(data[i] + 2000);
                        } else {
                            dateStr += "-";
                            dateStr += String.format("%02d", (int) data[i]);
                        }

                    }

                    // Systolic, diastolic and pulse are each two bytes, high byte first. For
                    // example, 0x00 and 0x78 give 120.
                    int highValue = (data[7] << 8) + (data[8] & 0xff);
                    int lowValue = (data[9] << 8) + (data[10] & 0xff);
                    int pulse = (data[11] << 8) + (data[12] & 0xff);

                    NIBPResultBean resultBean = new NIBPResultBean();
                    resultBean.setHeartRate(pulse);
                    resultBean.setSystolic(highValue);
                    resultBean.setDiastolic(lowValue);
                    isDetecting = false;
                    if (nibpDetectCallBack == null) {
                        Log.i(TAG, "nibpcallback is null-----");
                        return;
                    }

                    // The result object is serialized with fastjson and passed to the listener as
                    // a JSON string.
                    nibpDetectCallBack.detectOver(JSONObject.toJSONString(resultBean));
                    break;
            }
        }
    }

    /**
     * Maps a negative value to its low byte as unsigned. For example, -56 gives 200, and other
     * values pass through.
     */
    private int AdjustData(int j) {
        if (j < 0)
            return j & 0xff;
        else
            return j;
    }

    /**
     * "00" means success. "01" is logged as a failure, and any other payload, including one longer
     * than a byte, also counts as failure.
     */
    private boolean isSucceed(String str_data) {
        boolean isSucceed = false;
        if (TextUtils.equals(str_data, "00")) {
            isSucceed = true;
        } else if (TextUtils.equals(str_data, "01")) {
            isSucceed = false;
            Log.i(TAG, "isSucceed====连接失败==");
        }
        return isSucceed;
    }

    /**
     * Does nothing until both the link and the write characteristic exist. Each sent command
     * except 4 arms a 1500 ms timeout.
     */
    private void sendCommand(int command) {
        if (gatt == null) {
            return;
        }
        if (characteristic2 == null) {
            return;
        }
        // The command bytes come from MaiboboDataUtils. The write result is only logged, so a
        // rejected write shows up later as a timeout.
        characteristic2.setValue(MaiboboDataUtils.getMaiboboUtilsInstance().makeCommand(command));
        Log.i(TAG, "sendCommand====" + BloodPresureConstent.BinaryToHexString(MaiboboDataUtils.getMaiboboUtilsInstance().makeCommand(command)));
        boolean isWrite = gatt.writeCharacteristic(characteristic2);
        Log.i(TAG, command + "==isWrite======" + isWrite);

        handler.removeMessages(MSG_DETECT_TIMEOUT);

        if (command == 4) {
            return;
        }
        // The timeout code depends on the command: 1 gives -1006, 2 gives -1002 and 3 gives -1003.
        // Any other number keeps the default 225.
        Message message = handler.obtainMessage(MSG_DETECT_TIMEOUT);
        message.obj = 225;
        switch (command) {
            case 1:
                message.obj = -1006;
                break;
            case 2:
                message.obj = -1002;
                break;
            case 3:
                message.obj = -1003;
                break;
            case 4:
                message.obj = -1004;
                break;
        }
        handler.sendMessageDelayed(message, 1500);
    }

}
