/*
 * Connects a uni-app page to a single-lead ECG device through the EcgDetect singleton and turns
 * every device event into a JSON result for JavaScript. The page registers two callbacks, one for
 * connection events and one for detection events, then calls connectBle, which resets the sample
 * buffers and schedules the real connection 1.5 seconds later on a main-thread Handler. The module
 * passes itself to EcgDetect as the EcgDetectCallback, so each callback method builds an object
 * with devinfo, statuscode and statusinfo or data and sends it to one of the two JS callbacks.
 * Waveform chunks from detecting are gathered in ecgData and returned whole by detectOver, which
 * first writes the raw samples from onEcgRawData to a file of little-endian 16-bit values;
 * getEcgRawDataPath reports that file's path.
 */
package com.rentara.plugin.ecg_singlelead_rentara;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.primitives.Shorts;
import com.rentara.plugin.common.DeviceInfo;
import com.rentara.plugin.ecg_singlelead_rentara.detect_ecg.EcgDetect;
import com.rentara.plugin.ecg_singlelead_rentara.detect_ecg.EcgDetectCallback;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PHealthBlePluginEcgModule extends UniModule implements EcgDetectCallback {

    private final String TAG = "PHBlePluginEcgModule===";
    /**
     * Receives connection-level results from connected, disConnect, bleState, bleError, paramError
     * and MacAddInvalid; stays null until the page calls setBleConnectCallback, and results are
     * then only logged.
     */
    private JSCallback bleConnectCallback;
    /**
     * Receives detection results from detectBegin, detecting, detectOver, showEcgDetectHint and
     * detectError, always through invokeAndKeepAlive so the same JS function keeps getting events.
     */
    private JSCallback bleDetectCallback;
    /**
     * Set in connectBle and read later by the Handler when it passes it to EcgDetect.connectBle.
     */
    private Context context;
    /**
     * Built by connectBle and attached as devinfo to every result; before the first connectBle the
     * results carry a null devinfo.
     */
    private DeviceInfo deviceInfo;
    /**
     * Null until connectBle creates it; detecting appends each waveform chunk and detectOver sends
     * the whole list as datavalue.
     */
    private List<Integer> ecgData; //原始数据
    /**
     * Device samples narrowed to 16 bits by onEcgRawData, waiting to be written by writeData2File.
     */
    private ArrayList<Short> ecgRawDataList = new ArrayList();
    /**
     * Assigned only by writeData2File, so it stays null until the first detectOver.
     */
    private String ecgRawDataFilePath; //ECG离线数据文件路径

    @JSMethod
    public void setBleConnectCallback(JSCallback jsCallback) {
        Log.i(TAG, "setBleConnectCallback---");
        this.bleConnectCallback = jsCallback;
    }

    @JSMethod
    public void setBleDetectCallback(JSCallback jsCallback) {
        Log.i(TAG, "setBleDetectCallback---");
        this.bleDetectCallback = jsCallback;
    }

    @JSMethod
    public void connectBle(JSONObject deviceInfo) {
        Log.i(TAG, "connectBle---");
        // When the instance has no context, nothing is reset and no connection is scheduled; the
        // else branch only logs.
        context = mWXSDKInstance.getContext();
        if (null != context) {
            // The waveform buffer and the raw samples start fresh for each connection. detecting()
            // and onEcgRawData append to them.
            ecgData = new ArrayList<Integer>();
            ecgRawDataList.clear();
            this.deviceInfo = new DeviceInfo();
            // JS keys map onto DeviceInfo fields under other names, such as macaddr to devmac and
            // devicename to devname; only these two are later handed to EcgDetect.
            this.deviceInfo.setDevmac(deviceInfo.getString("macaddr"));
            this.deviceInfo.setDevmanuid(deviceInfo.getString("devmanuid"));
            this.deviceInfo.setDevmode(deviceInfo.getString("devmode"));
            this.deviceInfo.setDevname(deviceInfo.getString("devicename"));
            this.deviceInfo.setDevsn(deviceInfo.getString("devsn"));
            this.deviceInfo.setDevtype(deviceInfo.getString("devtype"));

            //延时一定时间后连接设备
            handler.removeMessages(MSG_STARTDETECT);
            // The pending message is removed first, so several connectBle calls within 1.5 seconds
            // lead to one connection attempt that uses the last deviceInfo.
            handler.sendEmptyMessageDelayed(MSG_STARTDETECT, MSG_STARTDETECT_DELAY);
        } else {
            Log.i("show-----", "mWXSDKInstance.getContext()=====null");
        }
    }

    /**
     * 判断ECG离线数据文件是否存在，存在返回存在的文件路径，不存在返回空字符串
     *
     * @return ECG离线数据文件路径
     */
    @JSMethod(uiThread = false)
    public String getEcgRawDataPath() {
        // Returns an empty string when no file has been written yet in this module instance.
        if (ecgRawDataFilePath == null) {
            return "";
        }

        File file = new File(ecgRawDataFilePath);

        // A directory that happens to sit at the path also yields an empty string.
        if (file.exists() && file.isFile()) {
            return ecgRawDataFilePath;
        } else {
            return "";
        }
    }

    /**
     * @brief 设置监测时长
     * @param detectTime 监测时长
     */
    @JSMethod
    public void setDetectTime(int detectTime){
        // Both this method and setEcgDetectDurTime pass the value to the same
        // EcgDetect.setDetectTime.
        EcgDetect.getEcgDetectInstance().setDetectTime(detectTime);
    }

    /**
     * 设置ECG数据监测时长
     * @param totalSecond 总时长
     */
    @JSMethod
    public void setEcgDetectDurTime(int totalSecond){
        EcgDetect.getEcgDetectInstance().setDetectTime(totalSecond);
    }


    @JSMethod
    public void disConnectBle() {
        Log.i(TAG, "disConnectBle---");
        // Removing the queued message means a disconnect within 1.5 seconds of connectBle stops
        // the connection from ever being attempted.
        handler.removeMessages(MSG_STARTDETECT);
        EcgDetect.getEcgDetectInstance().disConnectBle();
    }

    @JSMethod
    public void startDetect() {

    }


    @JSMethod
    public void stopDetect() {

    }


    @Override
    public void paramError(String temp) {
        Log.i(TAG, "paramError---" + temp);

        // Error results share statuscode -1 with a statusinfo object whose msgcode tells them
        // apart: -1001 here, -1002 for MacAddInvalid, -1003 for bleError.
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");
        JSONObject statusinfo = new JSONObject();
        statusinfo.put("msgcode", "-1001");
        statusinfo.put("msg", temp);
        result.put("statusinfo", statusinfo);

        if (null != bleConnectCallback) {
            // Uses invoke rather than invokeAndKeepAlive, so in Weex the JS function is delivered
            // this result once and is not kept alive for later events.
            bleConnectCallback.invoke(result);
        } else {
            Log.i(TAG, "paramError---");
        }
    }


    /**
     * MAC地址错误
     */
    @Override
    public void MacAddInvalid() {
        Log.i(TAG, "MacAddInvalid---");
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");
        JSONObject statusinfo = new JSONObject();
        statusinfo.put("msgcode", "-1002");
        statusinfo.put("msg", "macaddr Invalid");
        result.put("statusinfo", statusinfo);
        Log.i(TAG, "MacAddInvalid--result=-" + result);
        if (null != bleConnectCallback) {
            // Also a one-shot invoke, like paramError.
            bleConnectCallback.invoke(result);
        } else {
            Log.i(TAG, "MacAddInvalid---");
        }

    }

    /**
     * 系统错误
     *
     * @param temp
     */
    @Override
    public void bleError(String temp) {
        Log.i(TAG, "bleError---" + temp);
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");
        JSONObject statusinfo = new JSONObject();
        statusinfo.put("msgcode", "-1003");
        statusinfo.put("msg", temp);
        result.put("statusinfo", statusinfo);

        if (null != bleConnectCallback) {
            bleConnectCallback.invokeAndKeepAlive(result);
        } else {
            Log.i(TAG, "bleError---");
        }

    }

    /**
     * 蓝牙连接状态
     *
     * @param msgcode
     * @param temp
     */
    @Override
    public void bleState(String msgcode, String temp) {
        Log.i(TAG, "bleState---");
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        // Connection-state updates use statuscode 3, with the device's msgcode and message passed
        // through unchanged.
        result.put("statuscode", "3");
        JSONObject statusinfo = new JSONObject();
        statusinfo.put("msgcode", msgcode);
        statusinfo.put("msg", temp);
        result.put("statusinfo", statusinfo);
        if (null != bleConnectCallback) {
            bleConnectCallback.invokeAndKeepAlive(result);
        } else {
            Log.i(TAG, "bleState---");
        }
    }

    @Override
    public void detectBegin(int msgCode, String temp) {
        Log.i(TAG, "detectBegin---");
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        // msgCode goes in as a number, while most other results here store msgcode as a string.
        result.put("statuscode", "0"); //开始检测只走0

        JSONObject statusinfo = new JSONObject();
        statusinfo.put("msgcode", msgCode);
        statusinfo.put("msg", temp);
        result.put("statusinfo", statusinfo);

        if (null != bleDetectCallback) {
            bleDetectCallback.invokeAndKeepAlive(result);
        } else {
            Log.i(TAG, "detectBegin---");
        }
    }

    /**
     * @param detectionStatus 检测状态
     * @param datainfo
     * @param strHr
     * @param strTime
     * @param msgcode
     * @param temp
     */
    @Override
    public void detecting(String detectionStatus, ArrayList<Integer> datainfo, String strHr,
                          String strTime, String msgcode, String temp) {
        Log.i(TAG, "msg---" + temp);

        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        //检测状态  0开始  1监测中  2结束
        result.put("statuscode", detectionStatus);


        //心电数据
        JSONObject datainfotemp = new JSONObject();
        //数据类型，1 心电
        datainfotemp.put("datatype", "1");
        //心电波形数据
        datainfotemp.put("datavalue", datainfo);
        //获取心电监测时的心电实时心率变化
        datainfotemp.put("hr", strHr);
        //收集的数据的时长
        datainfotemp.put("elapsedtime", strTime);

        result.put("data", datainfotemp);


        // statusinfo is added only when both msgcode and temp are non-null; otherwise the result
        // has only devinfo, statuscode and data.
        if (null != msgcode && null != temp) {
            JSONObject statusinfo = new JSONObject();
            statusinfo.put("msgcode", msgcode);
            statusinfo.put("msg", temp);
            result.put("statusinfo", statusinfo);
        }


        //保存实时拿到的心电波形数据
        if (null != datainfo && datainfo instanceof ArrayList) {
            Log.i(TAG, "ecgDataArray---" + datainfo);
            // Chunks accumulate for the whole connection, so chunks of 3 and then 5 samples leave
            // 8 entries for detectOver to return.
            ecgData.addAll(datainfo);
        }

        if (null != bleDetectCallback) {
            bleDetectCallback.invokeAndKeepAlive(result);
        } else {
            Log.i(TAG, "detecting---");
        }
    }

    /**
     * 监测结束，返回心电结果对象
     *
     * @param jsonObject
     * @param resultArray
     */
    @Override
    public void detectOver(String jsonObject, JSONArray resultArray) {
        Log.i(TAG, "detectOver---" + jsonObject);

        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        //检测状态  0开始  1监测中  2结束
        result.put("statuscode", "2");
        JSONObject datainfo = new JSONObject();
        //数据类型，1 心电，
        datainfo.put("datatype", "1");

        //检测结果对象，解析后追加到result中
        Object algoRestult = JSON.parse(jsonObject);
        datainfo.put("resultvalue", algoRestult);

        //监测结果状态值
        datainfo.put("statevalue", resultArray);

        //心电数据数组
        datainfo.put("datavalue", ecgData);

        result.put("data", datainfo);
        //对原始数据进行离线文件保存
        writeData2File();

        if (null == bleDetectCallback) {
            Log.i(TAG, "detectOver---");
        } else {
            Log.i(TAG, "detectOver---" + result);
            bleDetectCallback.invokeAndKeepAlive(result);
        }
    }



    /**
     * 将ecg原始数据保存成文件
     */
    private void writeData2File() {
        String packagePathStr = mUniSDKInstance.getContext().getExternalFilesDir("").getAbsolutePath();
        // Cuts the last path segment from the app's external files directory, so a path ending in
        // pkg/files becomes one ending in pkg, and documents is created beside files.
        packagePathStr = packagePathStr.substring(0, packagePathStr.lastIndexOf(File.separator));
        Log.i(TAG, "packagePathStr:::" + packagePathStr);
        //拼接路径，目前先存放到documents目录下
        String documentDirPathStr = packagePathStr + File.separator + "documents";
        File documentDir = new File(documentDirPathStr);
        if (!documentDir.exists()) {
            documentDir.mkdirs();
        }

        //拼接文件全路径，目前先存放到rawdata文件下
        ecgRawDataFilePath = documentDirPathStr + File.separator + "rawdata";
        Log.i(TAG, "ecgRawDataFilePath: " + ecgRawDataFilePath);
        //如果文件存在，先移除，
        File ecgRawDataFile = new File(ecgRawDataFilePath);
        // Each recording replaces the previous one at the same fixed rawdata path, so only the
        // latest detection is kept on disk.
        if (ecgRawDataFile.exists()) {
            if (ecgRawDataFile.isFile()) {
                ecgRawDataFile.delete();
            }
        }
        try {
            ecgRawDataFile.createNewFile();
        } catch (IOException e) {
            Log.i(TAG, "创建文件失败。。。");
            e.printStackTrace();
            // On failure the method returns without writing and keeps ecgRawDataList, so its
            // samples are still there for the next write.
            return;
        }

        // n samples become 2n bytes.
        byte[] b = shorts2Bytes(ecgRawDataList);
        try {
            // If the write throws, the list is not cleared, and the next write includes these
            // samples again unless connectBle clears them first.
            FileOutputStream fos = new FileOutputStream(ecgRawDataFile);
            fos.write(b);
            fos.close();
            // 写入完成后，清空原始数据列表
            ecgRawDataList.clear();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // 按小端序将short列表转换为字节数组
    private byte[] shorts2Bytes(ArrayList<Short> shortArray) {
        // Writes each value low byte first: 0x1234 becomes 0x34, 0x12, and -2 (0xFFFE) becomes
        // 0xFE, 0xFF, because the masks work on the int-promoted value.
        final byte[] buffer = new byte[shortArray.size() * 2];
        for (int i = 0; i < shortArray.size(); i++) {
            short val = shortArray.get(i);
            byte b0 = (byte) (val & 0x00FF);
            byte b1 = (byte) ((val & 0xFF00) >> 8);
            buffer[i * 2] = b0;
            buffer[i * 2 + 1] = b1;
        }
        return buffer;
    }

    /**
     * 连接成功  保持连接状态
     */
    @Override
    public void connected() {
        Log.i(TAG, "connected---");
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        // Unlike the error and state results, statusinfo here is a plain string, not an object
        // with msgcode and msg.
        result.put("statuscode", "0");
        result.put("statusinfo", "连接成功");
        if (null != bleConnectCallback) {
            bleConnectCallback.invokeAndKeepAlive(result);
        } else {
            Log.i(TAG, "connected---");
        }
    }


    /**
     * 心电检测提示
     *
     * @param msgType
     * @param temp
     */
    @Override
    public void showEcgDetectHint(String msgType, String temp) {
        Log.i(TAG, "fingerShake---" + temp);
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        // Hints share statuscode 0 with detectBegin on the detect callback; only msgcode tells
        // them apart.
        result.put("statuscode", "0");
        JSONObject statusinfo = new JSONObject();
        statusinfo.put("msgcode", msgType);
        statusinfo.put("msg", temp);
        result.put("statusinfo", statusinfo);

        if (null != bleDetectCallback) {
            bleDetectCallback.invokeAndKeepAlive(result);
        } else {
            Log.i(TAG, "fingerShake---");
        }
    }

    /**
     * 心电监测实时已用时长
     *
     * @param usedSeconds
     */
    @Override
    public void currentSeconds(int usedSeconds) {

    }


    @Override
    public void disConnect() {
        Log.i(TAG, "disconnect---");
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        // Disconnection reports statuscode 1 with a plain string statusinfo, like connected.
        result.put("statuscode", "1");
        result.put("statusinfo", "断开连接成功");
        if (null != bleConnectCallback) {
            bleConnectCallback.invokeAndKeepAlive(result);
        } else {
            Log.i(TAG, "disconnect---");
        }
    }

    @Override
    public void detectError(int errorCode, String temp) {
        Log.i(TAG, "detectError---" + temp);
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");
        JSONObject statusinfo = new JSONObject();
        // Unlike the connection errors, this statusinfo also carries datatype 1 and a numeric
        // msgcode.
        statusinfo.put("datatype", "1");
        statusinfo.put("msgcode", errorCode);
        statusinfo.put("msg", temp);
        result.put("statusinfo", statusinfo);

        if (null != bleDetectCallback) {
            bleDetectCallback.invokeAndKeepAlive(result);
        } else {
            Log.i(TAG, "detectError---");
        }
    }

    @Override
    public void showEcgHRValue(String heartRate) {


    }


    @Override
    public void foundNotBoundDevice(String temp) {
        // Only logged; no result goes to either JS callback.
        Log.i(TAG, "foundNotBoundDevice---");
    }

    @Override
    public void onEcgRawData(int[] datas) {
        // The cast keeps the low 16 bits, so an input of 70000 (0x11170) is stored as 4464
        // (0x1170).
        short[] datasTmp = new short[datas.length];
        for (int i = 0; i < datas.length; i++) {
            datasTmp[i] = (short) datas[i];
        }

        // Samples are appended across calls and cleared at each connection and after a successful
        // file write.
        List<Short> list = Shorts.asList(datasTmp);
        // Each element of the array-backed view is boxed and appended, so raw samples from every
        // call since the last clear end up in one list.
        for (Short s : list) {
            ecgRawDataList.add(s);
        }
    }

    @Override
    public void onActivityPause() {
        Log.i(TAG, "onActivityPause---");
        super.onActivityPause();
    }

    @Override
    public void onActivityStop() {
        Log.i(TAG, "onActivityStop---");
        super.onActivityStop();
    }


    @Override
    public void onActivityDestroy() {
        Log.i(TAG, "onActivityDestroy---");
        super.onActivityDestroy();
        // Disconnecting here also removes any queued connect message, so a connection is not
        // started after the page is gone.
        disConnectBle();
    }


    /**
     * Bound to the main Looper, so the delayed EcgDetect.connectBle call runs on the main thread
     * and reads context and deviceInfo as they are when the message fires.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_STARTDETECT) {
                //开始检测或者连接蓝牙设备
                //第一个参数设备上下文
                //第二个参数设备mac地址
                //第三个参数蓝牙设备名字（型号）
                //第四个参数回调
                //建立连接
                EcgDetect.getEcgDetectInstance().connectBle(context, deviceInfo.getDevmac(), deviceInfo.getDevname(), PHealthBlePluginEcgModule.this);
            }
        }
    };

    private final int MSG_STARTDETECT = 0;
    /**
     * Delay in milliseconds between connectBle and the actual device connection.
     */
    private final int MSG_STARTDETECT_DELAY = 1500;//延时时长
}
