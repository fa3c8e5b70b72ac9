/*
 * Connects a uni-app page to a QN Bluetooth body-fat scale through QNBleApi and reports connection
 * and measurement events to the page as JSON through two callbacks that stay alive. The page
 * registers the callbacks first. Registering the detect callback installs the SDK listeners.
 * connectBle then stores the user profile and the target device and schedules a scan on the
 * module's handler. When discovery sees the target MAC, it stores the device in mQnBleDevice and
 * posts a connect message, which builds an SDK user from the stored profile and connects.
 * onDesttroy stops the scan, disconnects, detaches the listeners and drops both callbacks, so the
 * page must register them again before the next session.
 */
package com.rentara.plugin.bodyfat_yolanda;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.rentara.plugin.common.DeviceInfo;
import com.rentara.healthapp.banshan.stepcounterplugin.utils.DateUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.yolanda.health.qnblesdk.constant.QNBLEState;
import com.yolanda.health.qnblesdk.constant.UserGoal;
import com.yolanda.health.qnblesdk.constant.UserShape;
import com.yolanda.health.qnblesdk.listener.QNBleConnectionChangeListener;
import com.yolanda.health.qnblesdk.listener.QNBleDeviceDiscoveryListener;
import com.yolanda.health.qnblesdk.listener.QNBleStateListener;
import com.yolanda.health.qnblesdk.listener.QNResultCallback;
import com.yolanda.health.qnblesdk.listener.QNScaleDataListener;
import com.yolanda.health.qnblesdk.out.QNBleApi;
import com.yolanda.health.qnblesdk.out.QNBleBroadcastDevice;
import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNBleKitchenDevice;
import com.yolanda.health.qnblesdk.out.QNScaleData;
import com.yolanda.health.qnblesdk.out.QNScaleStoreData;
import com.yolanda.health.qnblesdk.out.QNUser;

import io.dcloud.feature.uniapp.common.UniModule;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class HealthBleBodyfatPluginYolandaModule extends UniModule {

    private final String TAG = "YolandaModule::::::";
    /**
     * Receives connection-level events: Bluetooth power state, scan and connect errors, connected,
     * disconnected and scale state 1. It is set only once until onDesttroy clears it.
     */
    private JSCallback connectCallback;
    /**
     * Receives measurement events: progress states 5 to 8, unstable live weights and the final
     * scale result.
     */
    private JSCallback detectCallback;
    private Context context;

    /**
     * Built by connectBle and attached as devinfo to every event sent to the page, so events that
     * arrive before connectBle carry a null devinfo. Its MAC is also the value that discovery
     * matches against.
     */
    private DeviceInfo deviceInfo;
    /**
     * height, gender, ssid and birthDay are written by connectBle and read only when
     * connectYolandaDevice builds the QNUser, so a connect always uses the profile from the latest
     * connectBle call.
     */
    private int height;
    private String gender;
    private String ssid;
    private String birthDay;

    private final int MSG_STARTCONNECT = 1;
    /**
     * Delay in milliseconds between connectBle and the scan it schedules.
     */
    private final int MSG_STARTCONNECT_DELAY = 1500;
    private final int MSG_STARTCONNECT_YOLANDADEVICE = 2;
    /**
     * Set by onDeviceDiscover on a MAC match and cleared by each new scan and by onDesttroy. When
     * it is non-null, the target was seen since the last scan started.
     */
    private QNBleDevice mQnBleDevice;


    /**
     * The no-argument Handler binds to the Looper of the thread that creates the module. Scans and
     * connects are posted here, so they run on that thread in the order the messages were sent.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STARTCONNECT:
                    // The deferred scan that connectBle schedules.
                    startScanYolandaDevice();
                    break;
                case MSG_STARTCONNECT_YOLANDADEVICE:
                    // onDeviceDiscover posts this each time it sees the target MAC, so repeated
                    // sightings can queue more than one connect.
                    connectYolandaDevice();
                    break;

                default:
                break;
            }
        }
    };

    /**
     * Only the first callback is kept, and later calls are ignored until onDesttroy sets the field
     * back to null. Every event uses invokeAndKeepAlive, so this one callback can fire many times.
     */
    @JSMethod
    public void setBleConnectCallback(JSCallback connectCallback){
        Log.i(TAG,"setBleConnectCallback:::");
        if(this.connectCallback==null){
            this.connectCallback = connectCallback;
        }
    }

    @JSMethod
    public void setBleDetectCallback(JSCallback detectCallback){
        Log.i(TAG,"setBleDetectCallback:::");
        if(this.detectCallback ==null){
            this.detectCallback = detectCallback;
            initYolandaListener();
        }

    }


    /**
     * Only writes a log line and touches no state.
     */
    @JSMethod
    public void test(){
        Log.i(TAG,"test::::::::::::::");
    }

    /**
     * Registers four listeners on QNBleApi. Each reads deviceInfo and the callback fields when an
     * event fires, not when it is registered, so it sees whatever connectBle and onDesttroy last
     * stored.
     */
    private void initYolandaListener() {
        QNBleApi.getInstance(mWXSDKInstance.getContext()).setBleStateListener(new QNBleStateListener() {
            @Override
            public void onBleSystemState(QNBLEState qnBLEState) {
                //蓝牙到开启状态监听
                JSONObject result = new JSONObject();
                result.put("devinfo",deviceInfo);
                result.put("statuscode","2");
                // Any state other than PoweredOff or PoweredOn keeps code 1 with an empty msg.
                // PoweredOn keeps code 1 but sets its message, and only PoweredOff yields 0.
                int code = 1;
                String msg = "";
                JSONObject statusinfo = new JSONObject();
                switch (qnBLEState){
                    case PoweredOff:
                        // These two puts are overwritten by the puts after the switch, which write
                        // the same keys with code 0 and the message.
                        statusinfo.put("msgcode",0);
                        statusinfo.put("msg","");
                        code = 0;
                        msg = "蓝牙关闭";
                        break;
                    case PoweredOn:
                        msg = "蓝牙打开";
                        break;
                    default:
                        break;
                }
                statusinfo.put("msgcode",code);
                statusinfo.put("msg",msg);
                result.put("statusinfo",statusinfo);

                // When no connect callback is registered, the event is only logged and is lost.
                if(connectCallback ==null){
                    Log.i(TAG,"onBleSystemState   error---");
                }else{
                    connectCallback.invokeAndKeepAlive(result);
                }
            }
        });

        QNBleApi.getInstance(mWXSDKInstance.getContext()).setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {
            @Override
            public void onStartScan() {
                //扫描开始
            }

            @Override
            public void onStopScan() {
                //扫描停止
            }

            @Override
            public void onDeviceDiscover(QNBleDevice bleDevice) {
                //扫描到设备
                if(deviceInfo!=null){
                    // String.equals is case-sensitive, so macaddr must use the same letter case as
                    // getMac. For example, "aa:bb" will not match "AA:BB".
                    if(!TextUtils.isEmpty(deviceInfo.getDevmac()) && deviceInfo.getDevmac().equals(bleDevice.getMac())){
                        mQnBleDevice = bleDevice;
                        // The connect is posted instead of called directly, so it runs on the
                        // handler's thread after this SDK callback has returned.
                        handler.sendEmptyMessage(MSG_STARTCONNECT_YOLANDADEVICE);
                    }
                }
            }

            @Override
            public void onScanFail(int errorCode) {
                //扫描失败
                JSONObject result = new JSONObject();
                result.put("devinfo",deviceInfo);
                result.put("statuscode","-1");
                // Scan error codes 1 to 6 map to msgcode -1001 to -1006. For example, errorCode 4
                // becomes -1004 with the permission message. Any other errorCode keeps -1 with an
                // empty msg.
                int code = -1;
                String msg = "";
                JSONObject statusinfo = new JSONObject();
                switch (errorCode){
                    case 1:
                        code = -1001;
                        msg = "蓝牙未打开";
                        break;
                    case 2:
                        code = -1002;
                        msg = "您的手机/平板不支持该蓝牙设备";
                        break;
                    case 3:
                        code = -1003;
                        msg = "请稍后重试";
                        break;
                    case 4:
                        code = -1004;
                        msg = "缺少蓝牙权限";
                        break;
                    case 5:
                        code = -1005;
                        msg = "蓝牙操作需要定位权限";
                        break;
                    case 6:
                        code = -1006;
                        msg = "未扫描到体脂秤设备，可确认身边有设备后重试";
                    default:
                        break;
                }

                statusinfo.put("msgcode",code);
                statusinfo.put("msg",msg);
                result.put("statusinfo",statusinfo);

                if(connectCallback ==null){
                    Log.i(TAG,"bleError---");
                }else{
                    connectCallback.invokeAndKeepAlive(result);
                }

            }

            // Broadcast and kitchen devices are ignored. Only onDeviceDiscover can lead to a
            // connection.
            @Override
            public void onBroadcastDeviceDiscover(QNBleBroadcastDevice broadcastDevice) {
            }

            @Override
            public void onKitchenDeviceDiscover(QNBleKitchenDevice kitchenDevice) {
                //厨房称设备支持

            }
        });

        QNBleApi.getInstance(mWXSDKInstance.getContext()).setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
            @Override
            public void onConnecting(QNBleDevice bleDevice) {
                //正在连接
                Log.i(TAG,"onConnecting::::::::");
            }

            @Override
            public void onConnected(QNBleDevice bleDevice) {
                //连接到设备
                Log.i(TAG,"onConnected::::::::");
                // On success statusinfo is a plain string, while error events send an object with
                // msgcode and msg. The page can receive statuscode "0" twice, here and again from
                // scale state 1.
                JSONObject result = new JSONObject();
                result.put("devinfo",deviceInfo);
                result.put("statuscode","0");
                result.put("statusinfo","连接成功");
                Log.i(TAG,"connected--result=-"+result);
                if(connectCallback ==null){
                    Log.i(TAG,"connected---");
                }else{
                    connectCallback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onServiceSearchComplete(QNBleDevice bleDevice) {
                // Service search and disconnecting are only logged and nothing is sent to the
                // page.
                Log.i(TAG,"onServiceSearchComplete::::::::");
            }

            @Override
            public void onDisconnecting(QNBleDevice bleDevice) {
                Log.i(TAG,"onDisconnecting::::::::");
            }

            @Override
            public void onDisconnected(QNBleDevice bleDevice) {
                //断开连接
                Log.i(TAG,"onDisconnected::::::::");
                JSONObject result = new JSONObject();
                result.put("devinfo",deviceInfo);
                // On the connect callback, statuscode "1" means disconnected, while on the detect
                // callback "1" means a measurement is in progress.
                result.put("statuscode","1");
                result.put("statusinfo","断开连接");
                if(connectCallback ==null){
                    Log.i(TAG,"断开连接---");
                }else{
                    connectCallback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onConnectError(QNBleDevice qnBleDevice, int i) {
                //连接异常
                Log.i(TAG,"onConnectError::::code::::"+i);
                JSONObject result = new JSONObject();
                result.put("devinfo",deviceInfo);
                result.put("statuscode","-1");
                // Unlisted codes keep -1001 with an empty msg. For example, 1104 becomes -1007.
                // Codes 1112 and 1113 both give -1006. 1101, 1102, 1103 and 1108 reuse the
                // scan-failure numbers -1001, -1005, -1003 and -1002, so the page sees one msgcode
                // per problem whether it happens during scan or connect.
                int code = -1001;
                String msg = "";
                switch (i){

                    case 1101:
                        code = -1001;
                        msg = "蓝牙未打开";
                        break;
                    case 1102:
                        code = -1005;
                        msg = "蓝牙操作需要定位权限";
                        break;
                    case 1103:
                        code =-1003;
                        msg = "蓝牙异常，请稍后重试或重启蓝牙重试";
                        break;
                    case 1104:
                        code = -1007;
                        msg = "已在连接，请勿重复连接操作";
                        break;
                    case 1105:
                        code = -1008;
                        msg = "已连接一个设备，务必在断开后再进行连接";
                        break;
                    case 1106:
                        code = -1009;
                        msg = "蓝牙状态异常，请重启蓝牙后重试";
                        break;
                    case 1107:
                        code = -1010;
                        msg = "蓝牙正在重启，请稍后再试";
                        break;
                    case 1108:
                        code = -1002;
                        msg = "您的手机不支持蓝牙设备，请更换手机重试";
                        break;
                    case 1109:
                        code = -1011;
                        msg = "该蓝牙设备未授权，请联系我们";
                        break;
                    case 1110:
                        code = -1012;
                        msg = "蓝牙连接错误，请稍后重试";
                        break;
                    case 1111:
                        code = -1013;
                        msg = "蓝牙正在断开中，请稍后再试";
                        break;
                    case 1112:
                    case 1113:
                        code = -1006;
                        msg = "未连接到设备，可能是体脂秤设备太远或未打开";
                        break;
                    default:
                        break;
                }

                JSONObject statusinfo = new JSONObject();
                statusinfo.put("msgcode",code);
                statusinfo.put("msg",msg);
                result.put("statusinfo",statusinfo);

                if(connectCallback ==null){
                    Log.i(TAG,"bleError---");
                }else{
                    connectCallback.invokeAndKeepAlive(result);
                }
            }
        });

        QNBleApi.getInstance(mWXSDKInstance.getContext()).setDataListener(new QNScaleDataListener() {
            @Override
            public void onGetUnsteadyWeight(QNBleDevice device, double weight) {
                //获取不稳定体重
                Log.i(TAG,"onGetUnsteadyWeight:::"+weight);
                // Live readings go to the detect callback with statuscode "1", the same code as
                // the progress texts, and carry the raw weight as datavalue with datatype "9".
                JSONObject result = new JSONObject();
                result.put("devinfo",deviceInfo);
                result.put("statuscode","1");
                result.put("statusinfo","正在测量，请保持稳定...");
                JSONObject data = new JSONObject();
                data.put("datatype","9");
                data.put("datavalue",weight);
                result.put("data",data);


                if(detectCallback ==null){
                    Log.i(TAG,"detectData---"+weight);
                }else{
                    detectCallback.invokeAndKeepAlive(result);
                }

            }

            @Override
            public void onGetScaleData(QNBleDevice device, QNScaleData data) {
                //获取测量数据
                Log.i(TAG,"onGetScaleData:::"+data.getMeasureTime());
                Log.i(TAG,"onGetScaleData:::"+data.getHmac());

                // The final measurement uses statuscode "2". inspectiontime is the SDK's measure
                // time as returned, and resultvalue is the full item list from getAllItem.
                JSONObject result = new JSONObject();
                result.put("devinfo",deviceInfo);
                result.put("statuscode","2");
                JSONObject resulddata = new JSONObject();
                resulddata.put("inspectiontime",data.getMeasureTime());
                resulddata.put("resultvalue",data.getAllItem());
                result.put("data",resulddata);
                if(detectCallback ==null){
                    Log.i(TAG,"onGetScaleData  error---");
                }else{
                    detectCallback.invokeAndKeepAlive(result);
                }

            }

            @Override
            public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList) {
                //获取存储数据
                for(int i=0;i<storedDataList.size();i++){
                    Log.i(TAG,"onGetStoredScale:::"+ JSONObject.toJSONString(storedDataList.get(i)));
                }

            }

            @Override
            public void onGetElectric(QNBleDevice bleDevice, int electric) {
                // The reported value is only logged.
                Log.i(TAG,"onGetElectric:::"+electric);
            }

            @Override
            public void onScaleStateChange(QNBleDevice bleDevice, int state) {
                //秤状态的改变
                Log.i(TAG,"onScaleStateChange:::"+state);
                // State 1 goes to the connect callback as statuscode "0". States 5 to 8 go to the
                // detect callback as statuscode "1" with a progress text. Any other state sends
                // nothing, even though result is created first.
                JSONObject result = new JSONObject();
                switch (state){

                    case 1:
                        result.put("devinfo",deviceInfo);
                        result.put("statuscode","0");
                        result.put("statusinfo","连接成功");
                        if(connectCallback ==null){
                            Log.i(TAG,"连接成功---");
                        }else{
                            connectCallback.invokeAndKeepAlive(result);
                        }
                        break;

                    case 5:
                        //测试中
                        result.put("devinfo",deviceInfo);
                        result.put("statuscode","1");
                        result.put("statusinfo","检测中...");
                        if(detectCallback ==null){
                            Log.i(TAG,"检测中---error");
                        }else{
                            detectCallback.invokeAndKeepAlive(result);
                        }
                        break;

                    case 6:
                        //正在测量体重
                        result.put("devinfo",deviceInfo);
                        result.put("statuscode","1");
                        result.put("statusinfo","正在测量体重...");
                        if(detectCallback ==null){
                            Log.i(TAG,"正在测量体重---error");
                        }else{
                            detectCallback.invokeAndKeepAlive(result);
                        }
                        break;

                    case 7:
                        //正在测试生物阻抗
                        result.put("devinfo",deviceInfo);
                        result.put("statuscode","1");
                        result.put("statusinfo","正在测试生物阻抗...");
                        if(detectCallback ==null){
                            Log.i(TAG,"正在测试生物阻抗---error");
                        }else{
                            detectCallback.invokeAndKeepAlive(result);
                        }
                        break;

                    case 8:
                        result.put("devinfo",deviceInfo);
                        result.put("statuscode","1");
                        result.put("statusinfo","正在测试心率...");
                        if(detectCallback ==null){
                            Log.i(TAG,"正在测试心率---error");
                        }else{
                            detectCallback.invokeAndKeepAlive(result);
                        }
                        break;
                    default:
                        break;

                }

            }

            @Override
            public void onScaleEventChange(QNBleDevice bleDevice, int eventCode) {
                // Event codes are only logged.
                Log.i(TAG,"onScaleEventChange:::"+eventCode);
            }
        });


    }

    /**
     * The profile fields are stored even when the context is null, but deviceInfo and the scan are
     * only set up when a context exists. fastjson's getString returns null for a missing key, so
     * an absent macaddr leaves the MAC empty and discovery then matches nothing.
     */
    @JSMethod
    public void connectBle(JSONObject devinfo,String userid,String birthday,int height,String gender){
        this.ssid = userid;
        this.birthDay = birthday;
        this.height = height;
        this.gender = gender;
        if(mWXSDKInstance.getContext()!=null){
            this.context = mWXSDKInstance.getContext();
            deviceInfo = new DeviceInfo();
            deviceInfo.setDevmac(devinfo.getString("macaddr"));
            deviceInfo.setDevmanuid(devinfo.getString("devmanuid"));
            deviceInfo.setDevmode(devinfo.getString("devmode"));
            deviceInfo.setDevname(devinfo.getString("devicename"));
            deviceInfo.setDevsn(devinfo.getString("devsn"));
            deviceInfo.setDevtype(devinfo.getString("devtype"));

            // A pending scan is removed first, so repeated calls collapse into one scan that uses
            // the latest deviceInfo. For example, calls at 0 ms and 1000 ms give a single scan at
            // 2500 ms.
            handler.removeMessages(MSG_STARTCONNECT);
            handler.sendEmptyMessageDelayed(MSG_STARTCONNECT,MSG_STARTCONNECT_DELAY);
        }else{
            // Nothing is scheduled, and the page receives no callback for this.
            Log.i(TAG,"mWXSDKInstance.getContext()=====null");
        }

    }

    /**
     * Runs the same teardown as destroying the activity.
     */
    @JSMethod
    public void disConnectBle(){
        onDesttroy();
    }

    @JSMethod
    public void startDetect(){
        //可以不调用，接口保留
    }

   @JSMethod
    public void stopDetect(){
        //可以不调用，接口保留
   }


    /**
     * Clears mQnBleDevice first, so connectYolandaDevice cannot reuse a device from an earlier
     * scan until a fresh match arrives. Any nonzero result is reported to the connect callback as
     * the generic -1003 retry message, whatever code and msg the SDK gave.
     */
    public void startScanYolandaDevice(){
        mQnBleDevice = null;
        QNBleApi.getInstance(mWXSDKInstance.getContext()).startBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                // codev is 0 only when the SDK result code is 0, so the branch below runs for
                // every failure code.
                int codev = 1;
                if(code==0){
                    codev = 0;
                }
                if(codev!=0){
                    JSONObject result = new JSONObject();
                    result.put("devinfo",deviceInfo);
                    result.put("statuscode","-1");
                    int codevv = -1003;
                    String msgv = "请稍后重试";
                    JSONObject statusinfo = new JSONObject();
                    statusinfo.put("msgcode",codevv);
                    statusinfo.put("msg",msgv);
                    result.put("statusinfo",statusinfo);
                    if(connectCallback ==null){
                        Log.i(TAG,"ScanYolandaDevice error---");
                    }else{
                        connectCallback.invokeAndKeepAlive(result);
                    }
                }
            }
        });
    }


    /**
     * Uses the profile stored by the latest connectBle. If DateUtil.parseDate throws, birthD stays
     * null and the method returns without connecting or telling the page.
     */
    private void connectYolandaDevice(){
        Date birthD = null;
        try {
            birthD = DateUtil.parseDate(birthDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(birthD!=null){
            // ssid is used as the user id, together with the stored height, gender and parsed
            // birth date. Shape and goal are set to none. A nonzero result reports the generic
            // -1003 on the connect callback.
            QNUser mUser = QNBleApi.getInstance(mWXSDKInstance.getContext())
                    .buildUser(ssid, height, gender, birthD, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, new QNResultCallback() {
                        @Override
                        public void onResult(int code, String msg) {
                            if(code!=0){
                                JSONObject result = new JSONObject();
                                result.put("devinfo",deviceInfo);
                                result.put("statuscode","-1");
                                int codev = -1003;
                                String msgv = "请稍后重试";
                                JSONObject statusinfo = new JSONObject();
                                statusinfo.put("msgcode",codev);
                                statusinfo.put("msg",msgv);
                                result.put("statusinfo",statusinfo);
                                if(connectCallback ==null){
                                    Log.i(TAG,"connectYolandaDevice error---");
                                }else{
                                    connectCallback.invokeAndKeepAlive(result);
                                }
                            }
                        }
                    });

            // Connects only when discovery has stored a device and buildUser returned a user.
            // Otherwise it does nothing and sends no event.
            if(mQnBleDevice!=null && mUser!=null){
                QNBleApi.getInstance(mWXSDKInstance.getContext())
                        .connectDevice(mQnBleDevice, mUser, new QNResultCallback() {
                            @Override
                            public void onResult(int code, String msg) {
                                // A nonzero result here means the connect request itself was
                                // refused. Failures after the request come through onConnectError
                                // instead.
                                if(code!=0){
                                    JSONObject result = new JSONObject();
                                    result.put("devinfo",deviceInfo);
                                    result.put("statuscode","-1");
                                    int codev = -1003;
                                    String msgv = "请稍后重试";
                                    JSONObject statusinfo = new JSONObject();
                                    statusinfo.put("msgcode",codev);
                                    statusinfo.put("msg",msgv);
                                    result.put("statusinfo",statusinfo);
                                    if(connectCallback ==null){
                                        Log.i(TAG,"connectDevice error---");
                                    }else{
                                        connectCallback.invokeAndKeepAlive(result);
                                    }
                                }
                            }
                        });
            }

        }

    }

    /**
     * Tearing down the activity also closes the scale session.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        onDesttroy();

    }

    /**
     * Teardown shared by disConnectBle and onActivityDestroy. After it runs, a new session needs
     * both set-callback calls again, and then connectBle.
     */
    private void onDesttroy(){
        Log.i(TAG,"onDestroy=======start=====");
        // Cancelled first so that a delayed scan or a queued connect cannot start again after the
        // teardown below.
        handler.removeMessages(MSG_STARTCONNECT);
        handler.removeMessages(MSG_STARTCONNECT_YOLANDADEVICE);
        // The stop result is ignored.
        QNBleApi.getInstance(mWXSDKInstance.getContext()).stopBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {

            }
        });
        // Disconnects by the discovered device object when there is one, and otherwise by the MAC
        // from deviceInfo. If neither is known, no disconnect is requested.
        if(mQnBleDevice!=null){
            QNBleApi.getInstance(mWXSDKInstance.getContext()).disconnectDevice(mQnBleDevice, new QNResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    Log.i(TAG,"disconnectDevice==device===i:::"+code+":::s:::"+msg);
                }
            });
            // A match that discovery reports later connects anew.
            mQnBleDevice = null;
        }else if(deviceInfo!=null && !TextUtils.isEmpty(deviceInfo.getDevmac())){
            QNBleApi.getInstance(mWXSDKInstance.getContext()).disconnectDevice(deviceInfo.getDevmac(), new QNResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    Log.i(TAG,"disconnectDevice==macadd===i:::"+code+":::s:::"+msg);
                }
            });
        }

        // Detaches the discovery, connection and data listeners. The Bluetooth state listener
        // stays registered, but with connectCallback cleared below its events are only logged.
        // setBleDetectCallback reinstalls all four.
        QNBleApi.getInstance(mWXSDKInstance.getContext()).setBleDeviceDiscoveryListener(null);

        QNBleApi.getInstance(mWXSDKInstance.getContext()).setBleConnectionChangeListener(null);

        QNBleApi.getInstance(mWXSDKInstance.getContext()).setDataListener(null);

        // Setting the callbacks back to null reopens the set-once guards in setBleConnectCallback
        // and setBleDetectCallback, so the page can register fresh callbacks.
        if(connectCallback!=null){
            connectCallback = null;
        }
        if(detectCallback!=null){
            detectCallback = null;
        }

        Log.i(TAG,"onDestroy=======end=====");
    }

}
