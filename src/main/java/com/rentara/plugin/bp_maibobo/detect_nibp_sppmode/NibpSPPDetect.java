/*
 * Drives a blood-pressure monitor over a Bluetooth SPP link through the shared MbbSPPOperationImp
 * instance: it builds outgoing command frames and turns device replies into NibpDetectCallBack
 * events. The expected order is getNibpDetectInstance, init with a Context, connectBle, then
 * startDetect, stopDetect or shutDown, and finally disconnectBle. Incoming bytes arrive through
 * MbbSPPgetDetectDataCallBack and are reassembled into whole frames by analysisData, which
 * dispatches on a two-byte flag. The isConnect and isDetecting flags are set from those replies
 * and from link callbacks, and they gate which commands may be sent. A main-looper Handler runs
 * the command-timeout report and the delayed shutdown after a measurement error.
 */
package com.rentara.plugin.bp_maibobo.detect_nibp_sppmode;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.rentara.plugin.R;
import com.rentara.plugin.bp_maibobo.NibpDetectCallBack;
import com.rentara.plugin.common.StringUtils;

/**
 * Registers itself as the SPP callback in init, so link events and raw data from
 * MbbSPPOperationImp come back into this object.
 */
public class NibpSPPDetect implements MbbSPPOperationImp.MbbSPPOperationCallBack {
    private final String TAG = "NibpSPPDetect===";

    /**
     * Set only after the device acknowledges the connect command with "00", not when the socket
     * opens. Cleared by shutdown replies and by the link callbacks.
     */
    private boolean isConnect = false;
    /**
     * Set when the device acknowledges start. Cleared by stop, result, shutdown, 0302 replies and
     * link loss.
     */
    private boolean isDetecting = false;
    private Context context;
    private static volatile NibpSPPDetect nibpSPPDetectInstance;
    private BluetoothDevice nibpDevice;
    private NibpDetectCallBack nibpDetectCallBack;
    /**
     * Holds the bytes of a frame that arrived split across reads, until enough bytes have been
     * appended to cover its declared length.
     */
    private byte[] tempBytesData;

    public NibpSPPDetect() {

    }

    /**
     * Double-checked locking; the volatile field ensures another thread never sees a half-built
     * instance.
     */
    public static NibpSPPDetect getNibpDetectInstance() {
        if (nibpSPPDetectInstance == null) {
            synchronized (NibpSPPDetect.class) {
                if (nibpSPPDetectInstance == null) {
                    nibpSPPDetectInstance = new NibpSPPDetect();
                }
            }
        }
        return nibpSPPDetectInstance;
    }

    /**
     * Must run before connectBle, which refuses to connect while context is still null.
     */
    public void init(Context context) {
        this.context = context;
        MbbSPPOperationImp.getInstance().init(this);
        MbbSPPOperationImp.getInstance().registerSPPBlutoothReceiver(this.context);
    }


    /**
     * Validates in order: callback, init, MAC format, device lookup. Each failure reports through
     * the given callback, or only logs if that callback is null, and returns before any state
     * changes.
     */
    public void connectBle(String macAdd, String deviceName, NibpDetectCallBack nibpDetectCallBack) {
        if (nibpDetectCallBack == null) {
            Log.i(TAG, "nibpDetectCallBack is null-----");
            return;
        }
        if (context == null) {
            // There is no context to read the string resource from.
            nibpDetectCallBack.paramError("检测未初始化");
            return;
        }
        if (TextUtils.isEmpty(macAdd) || !BluetoothAdapter.checkBluetoothAddress(macAdd)) {
            nibpDetectCallBack.MacAddInvalid();
            return;
        }

        nibpDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAdd);
        if (nibpDevice == null) {
            nibpDetectCallBack.paramError(context.getString(R.string.detect_device_error));
            return;
        }
        // The callback is stored only after validation, so a rejected call keeps the earlier
        // listener.
        this.nibpDetectCallBack = nibpDetectCallBack;
        // The connect frame is passed along with the device, so the handshake is sent as part of
        // opening the link. Repeat calls while connected or measuring only replace the callback.
        if (!isConnect && !isDetecting) {
            MbbSPPOperationImp.getInstance().MbbSPPStartConnect(nibpDevice,  makeCommand(1));
        }
    }

    /**
     * Sends start only when the link is confirmed and no measurement is running; otherwise it does
     * nothing. isDetecting becomes true later, when the 0102 reply reports success.
     */
    public void startDetect() {
        if (!isDetecting) {
            if (isConnect) {
                isDetecting = false;
                if (isConnect) {
                    MbbSPPOperationImp.getInstance().sendCommand(makeCommand(2));
                } else {
                    Toast.makeText(context, "还未连接血压计设备", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Stop is sent only during a measurement; in any other state the user sees a not-connected
     * toast.
     */
    public void stopDetect() {

        if (isDetecting) {
            MbbSPPOperationImp.getInstance().sendCommand( makeCommand(3));
        } else {
            Toast.makeText(context, "还未连接血压计设备", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The receiver is unregistered even when no link was up, so init has to run again to register
     * it before the next connectBle.
     */
    public void disconnectBle() {
        if (isConnect) {
            MbbSPPOperationImp.getInstance().MbbSPPDisconnect(false);
        }
        MbbSPPOperationImp.getInstance().unregisterSPPBlutoothReceiver();
    }


    /**
     * Sends shutdown without checking connection or measurement state.
     */
    public void shutDown() {
        MbbSPPOperationImp.getInstance().sendCommand(makeCommand(4));
    }



    /**
     * Flag values 1 to 9 select matching entries in the MaiboboCommand Flag and Data tables. Any
     * other value makes both lookups null, and the result is null.
     */
    private byte[] makeCommand(int flag) {
        byte[] commandFlag ;
        byte[] data;
        commandFlag = getFlag(flag);
        data = getData(flag);
        byte[] commnand = null;
        if (commandFlag != null && data != null) {
            commnand = getCommand(commandFlag[0], commandFlag[1], data);
        }
        return commnand;
    }


    /**
     * The numbering here must match getData case for case, or makeCommand would pair a flag with
     * the wrong payload.
     */
    private byte[] getFlag(int flag) {
        byte[] commandFlag = null;

        switch (flag) {
            case 1:
                commandFlag = MaiboboCommand.Flag.CONNECT;
                break;
            case 2:
                commandFlag = MaiboboCommand.Flag.START_DETECT;
                break;
            case 3:
                commandFlag = MaiboboCommand.Flag.STOP_DETECT;
                break;
            case 4:
                commandFlag = MaiboboCommand.Flag.SHUT_DOWN;
                break;
            case 5:
                commandFlag = MaiboboCommand.Flag.SETTINGS_DATE_TIME;
                break;
            case 6:
                commandFlag = MaiboboCommand.Flag.QUERRY_FLAG_STATUS;
                break;
            case 7:
                commandFlag = MaiboboCommand.Flag.QUERRY_DATE_TIME;
                break;
            case 8:
                commandFlag = MaiboboCommand.Flag.QUERRY_DEV_INFO;
                break;
            case 9:
                commandFlag = MaiboboCommand.Flag.QUERRY_BATTERY;
                break;
            default:
                break;
        }
        return commandFlag;
    }

    private byte[] getData(int date) {
        byte[] data = null;
        switch (date) {
            case 1:
                data = MaiboboCommand.Data.CONNECT;
                break;
            case 2:
                data = MaiboboCommand.Data.START_DETECT;
                break;
            case 3:
                data = MaiboboCommand.Data.STOP_DETECT;
                break;
            case 4:
                data = MaiboboCommand.Data.SHUT_DOWN;
                break;
            case 5:
                data = MaiboboCommand.Data.SETTINGS_DATE_TIME;
                break;
            case 6:
                data = MaiboboCommand.Data.QUERRY_FLAG_STATUS;
                break;
            case 7:
                data = MaiboboCommand.Data.QUERRY_DATE_TIME;
                break;
            case 8:
                data = MaiboboCommand.Data.QUERRY_DEV_INFO;
                break;
            case 9:
                data = MaiboboCommand.Data.QUERRY_BATTERY;
                break;
            default:
                break;
        }
        return data;
    }

    //判断是否有AA 80 头
    private boolean isHasHead(byte[] value) {
        if (value == null || value.length < 2) {
            return false;
        }
        if ((value[0] & 0xFF) == 170 && (value[1] & 0xFF) == 128) {
            return true;
        }
        return false;
    }
    //解析数据
    private void analysisData(byte[] value) {
        if (value == null) return;

        Log.i("NibpSPPDetect===", "analysisData---value==" + StringUtils.BinaryToHexString(value));

        int valueLen = value.length;
        Log.i("NibpSPPDetect===", "analysisData---valueLen==" + valueLen);
        if (!isHasHead(value)) {//不是头的原始包
            // A packet without a header and with nothing buffered cannot be placed in any frame,
            // so it is dropped.
            if (tempBytesData == null) return;
            Log.i("NibpSPPDetect===", "analysisData---tempBytesData=111=" + StringUtils.BinaryToHexString(tempBytesData));
            Log.i("NibpSPPDetect===", "analysisData---value=111=" + StringUtils.BinaryToHexString(value));
            byte[] combinationData = new byte[tempBytesData.length + valueLen];
            System.arraycopy(tempBytesData, 0, combinationData, 0, tempBytesData.length);
            System.arraycopy(value, 0, combinationData, tempBytesData.length, valueLen);
            Log.i("NibpSPPDetect===", "analysisData---tempBytesData=222=" + StringUtils.BinaryToHexString(tempBytesData));
            Log.i("NibpSPPDetect===", "analysisData---combinationData=222=" + StringUtils.BinaryToHexString(combinationData));

            // The length byte is read from the combined buffer, because a header fragment shorter
            // than 4 bytes leaves value[3] unknown until more bytes arrive.
            if (combinationData.length < 4 || combinationData.length < combinationData[3] + 5) {
                tempBytesData = null;
                tempBytesData = new byte[combinationData.length];
                tempBytesData = combinationData;
                return;
            } else {//组合后符合条件
                value = combinationData;
                // The frame is whole, so the partial buffer is used up.
                tempBytesData = null;
            }
        } else {//是头的原始包
            // A header packet always starts a new frame, so any partial buffer from an earlier
            // frame is discarded in favor of this one.
            if (valueLen < 4 || valueLen < value[3] + 5) {     //不符合条件
                if (tempBytesData != null) {
                    tempBytesData = null;
                }
                tempBytesData = new byte[valueLen];
                System.arraycopy(value, 0, tempBytesData, 0, valueLen);
                Log.i("NibpSPPDetect===", "analysisData---tempBytesData==------" + StringUtils.BinaryToHexString(tempBytesData));
                return;
            }
        }


        Log.i("NibpSPPDetect===", "analysisData---value==------" + StringUtils.BinaryToHexString(value));
        Log.i("NibpSPPDetect===", "analysisData====value[0] & 0xff==" + (value[0] & 0xff));
        Log.i("NibpSPPDetect===", "analysisData====value[1] & 0xff==" + (value[1] & 0xff));
        if ((value[0] & 0xFF) == 170 && (value[1] & 0xFF) == 128) {
            // value[3] counts the two flag bytes, so subtracting 2 leaves the payload length; the
            // payload starts at index 6. Extra bytes past the declared length are ignored.
            int vlength = value[3] - 2;
            Log.i("NibpSPPDetect===", "analysisData====vlength==" + vlength);
            // A zero or negative payload length gets an immediate error report and an immediate
            // shutdown, not the 6-second delay used for 0107.
            if (vlength <= 0) {
                Log.i(TAG, "异常,停止测量==length <= 0" + vlength);
                nibpDetectCallBack.detectError("数据异常");
                handler.sendEmptyMessage(MSG_DETECT_ERROR2SHUTDOWN);
                return;
            }
            byte[] data = new byte[vlength];

            for (int i = 0; i < vlength; i++) {
                data[i] = value[i + 6];
            }
            String str_data = StringUtils.BinaryToHexString(data).replace(" ", "");
            Log.i("NibpSPPDetect===", "analysisData====str_data==" + str_data);
            byte flag_H = value[4];
            byte flag_L = value[5];
            byte[] temp_flag = new byte[2];
            temp_flag[0] = flag_H;
            temp_flag[1] = flag_L;
            // Bytes 4 and 5 become a four-character hex key with spaces stripped; for example,
            // 0x01 0x05 becomes "0105".
            String flagStr = StringUtils.BinaryToHexString(temp_flag).replace(" ", "");
            Log.i("NibpSPPDetect===", "analysisData====flagStr==" + flagStr);

            switch (flagStr) {
                case "0101"://连接返回
                    // Any reply here cancels a pending MSG_COMMAND timeout, so a late timeout is
                    // never reported for a command that was answered.
                    handler.removeMessages(MSG_COMMAND);
                    if (isSucceed(str_data)) {
                        Log.i("NibpSPPDetect===", "analysisData====Succeed==");
                        isConnect = true;
                        nibpDetectCallBack.connected();
                    } else {
                        isConnect = false;
                    }
                    break;
                case "0102"://开始测量返回

                    handler.removeMessages(MSG_COMMAND);
                    if (isSucceed(str_data)) {
                        isDetecting = true;
                        nibpDetectCallBack.detectStarted();
                    } else {
                        isDetecting = false;
                    }
                    break;
                case "0103": //停止测量返回
                    handler.removeMessages(MSG_COMMAND);
                    isDetecting = false;
                    // After a successful stop the link is also torn down, and that also
                    // unregisters the receiver.
                    if (isSucceed(str_data)) {
                        Log.i("NibpSPPDetect===", "onCharacteristicWrite---stop Detect=========");
                        nibpDetectCallBack.detectStop();
                        disconnectBle();
                    }
                    break;
                case "0105"://血压测量数据
                    handler.removeMessages(MSG_COMMAND);
                    // Reading data[4] needs at least 5 payload bytes, so shorter frames are
                    // skipped.
                    if (data.length < 5) {
                        Log.i(TAG, "analysisData====detecting data too short==" + data.length);
                        break;
                    }
                    // Big-endian cuff pressure from data[3] (high) and data[4] (low). For example,
                    // 0x00 0x78 gives 0 + 120 = 120.
                    int detectData = (data[3] << 8) + (data[4] & 0xFF);
                    Log.i("NibpSPPDetect===", "detectData===========--------------------" + data[4]);
                    Log.i("NibpSPPDetect===", "detectData===========--------------------" + detectData);
                    nibpDetectCallBack.detecting(String.valueOf(detectData));
                    break;
                case "0106"://血压检测结果
                    handler.removeMessages(MSG_COMMAND);
                    // Heart rate is read from data[12], so the payload needs at least 13 bytes.
                    if (data.length < 13) {
                        Log.i(TAG, "analysisData====result data too short==" + data.length);
                        break;
                    }
                    String detectTime = "";
                    Log.i("NibpSPPDetect===", "detectResult===========--------------------");
                    // Indexes 1 to 6 give year, then five fields. The year byte is offset by 2000,
                    // and each later field is zero-padded to two digits and joined with hyphens.
                    for (int i = 1; i < 7; i++) {
                        if (i == 1) {
                            detectTime += String.valueOf(data[i] + 2000);
                        } else {
                            detectTime += "-";
                            detectTime += String.format("%02d", data[i]);
                        }
                    }
                    // Each value is a big-endian pair with only the low byte masked, the same way
                    // as the live pressure above.
                    int systolic = (data[7] << 8) + (data[8] & 0xFF);
                    int diastolic = (data[9] << 8) + (data[10] & 0xFF);
                    int heartRate = (data[11] << 8) + (data[12] & 0xFF);
                    NIBPResultBean nibpResultBean = new NIBPResultBean();
                    nibpResultBean.setHeartRate(heartRate);
                    nibpResultBean.setSystolic(systolic);
                    nibpResultBean.setDiastolic(diastolic);

                    isDetecting = false;
                    nibpDetectCallBack.detectOver(JSONObject.toJSONString(nibpResultBean));

                    break;
                case "0107": //测量错误，延时关机
                    // The last payload byte is passed on as the error code, and shutdown is
                    // scheduled 6000 ms later through the handler.
                    nibpDetectCallBack.detectError(String.valueOf(data[vlength - 1]));
                    handler.sendEmptyMessageDelayed(MSG_DETECT_ERROR2SHUTDOWN, 6000);
                    break;
                case "0104": //关机
                    // A shutdown reply clears both flags whatever its status byte says.
                    isDetecting = false;
                    isConnect = false;
                    Log.i("NibpSPPDetect===", "GUANJI=================" + isSucceed(str_data));
                    isSucceed(str_data);
                    break;
                case "0302":
                    isDetecting = false;
                    isSucceed(str_data);
                    break;

            }
        }
    }

    //判断是否成功
    private boolean isSucceed(String str_data) {
        // "00" is the only success value; "01" is logged as a failure, and any other payload also
        // counts as failure.
        if (TextUtils.equals(str_data, "00")) {
            return true;
        } else if (TextUtils.equals(str_data, "01")) {
            Log.i("NibpSPPDetect===", "isSucceed====连接失败==");
        }
        return false;
    }




    /*
        拼命令
    */
    private byte[] getCommand(byte flagH, byte flagL, byte[] data) {
        // Builds header 0xCC 0x80, address 0x02, the length of flag plus data, the two flag bytes,
        // the data, and an XOR checksum. For one data byte d, the frame is 8 bytes with command[3]
        // = 3 and checksum 0x02 ^ 0x03 ^ flagH ^ flagL ^ d.
        byte jiaoyanhe = 0;
        byte[] command = new byte[7 + data.length];
        //headr
        command[0] = (byte) 0xCC;
        command[1] = (byte) 0x80;

        //length
        command[2] = (byte) 0x02; //地址域
        command[3] = (byte) ((data.length + 2) & 0xff);//表示  flag+数据域的长度

        //flag
        command[4] = flagH;
        command[5] = flagL;
        int index = 6;
        //writeData
        for (int i = 0; i < data.length; i++) {
            command[index] = data[i];
            index++;
        }
        jiaoyanhe = command[2];
        // The XOR covers the address byte through the last data byte; the header and the checksum
        // slot itself are left out.
        for (int i = 3; i < command.length - 1; i++) {
            jiaoyanhe = (byte) (jiaoyanhe ^ (command[i]));
        }
        command[command.length - 1] = jiaoyanhe;

        return command;
    }


    private final int MSG_COMMAND = 0xAA;//命令超时
    private final int MSG_COMMAND_LIMIT_TIME = 1500; //命令超时的时间
    private final int MSG_DETECT_ERROR2SHUTDOWN = 0xCC; //测量异常后的延时关机


    /**
     * Bound to the main looper, so callbacks from these messages run on the UI thread whatever
     * thread the data arrived on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COMMAND:
                    // Reports the timeout as -1 without changing connection or measurement state.
                    nibpDetectCallBack.commandTimeOut(-1);
                    break;
                case MSG_DETECT_ERROR2SHUTDOWN:
                    Log.i(TAG, "MSG_DETECT_ERROR2SHUTDOWN============" + MSG_DETECT_ERROR2SHUTDOWN);
                    nibpDetectCallBack.detectError("测量过程错误");
                    // Reports the error and then sends the same shutdown frame that shutDown
                    // builds.
                    MbbSPPOperationImp.getInstance().sendCommand( makeCommand(4));

                    break;
            }
        }
    };

    @Override
    public void MbbSPPPairingCallBack() {

    }

    @Override
    public void MbbSPPconnectFaildCallBack(int faildCount) {
        isConnect = false;
        isDetecting = false;
        nibpDetectCallBack.disConnect();
    }

    @Override
    public void MbbSPPgetDetectDataCallBack(byte[] value) {  //血压 解析
        analysisData(value);
    }

    @Override
    public void MbbSPPdisConnectCallBack(boolean connectByUser) {
        isConnect = false;
        isDetecting = false;
        nibpDetectCallBack.disConnect();
    }


    /**
     * Maps a signed byte value to 0..255; for example, -1 becomes 255, and non-negative values are
     * unchanged.
     */
    private int AdjustData(int tempData) {
        if (tempData < 0) {
            return tempData + 256;
        } else {
            return tempData;
        }
    }


}
