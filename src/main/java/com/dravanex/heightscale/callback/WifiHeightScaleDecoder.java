/*
 * Decodes notifications from a height-and-weight scale by their first byte and answers each one by
 * writing commands back through the callback. Live frames (type 16) carry weight, height and two
 * resistances: flag-0 frames report real-time weight and rearm a 1.5 s stability timer, while
 * final frames build a BleScaleData and ScaleMeasuredBean that is delivered once per entry into
 * state 9. The info frame (type 18) must come first, because it sets the sequence number, weight
 * divisor and feature flags that later commands and decoding use, and it also triggers the
 * user-profile and time-sync commands. sendWIFIInfo validates and chunks the wifi name, password,
 * server URL, fota URL and key, then starts a chain in which each scale acknowledgement (odd types
 * 97 to 119) sends the next chunk or phase. The chain uses two shared cursors: wifiNameIndex for
 * the name and password, and chunkIndex for both URLs.
 */
package com.dravanex.heightscale.callback;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.dravanex.heightscale.model.HeightScaleWiFIInfo;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.decoder.BaseScaleDecoder;
import com.dravanex.scale.decoder.ScaleCmdBuilder;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Relies on members inherited from BaseScaleDecoder (mHandler, mBleState, mUser,
 * changeMeasureState, buildData, buildBean, decodeWeight, the version fields) and adds the wifi
 * setup entry point from HeightScaleWifiBridge. decodeData and the handler tasks read and write
 * the fields below directly, with no locking.
 */
public class WifiHeightScaleDecoder extends BaseScaleDecoder implements HeightScaleWifiBridge {
    /**
     * Kept as the HeightScaleCallback subtype so the class can reach onWriteScaleData,
     * readBattery, onGetStoreData and the other scale-specific calls; the same object is also
     * handed to the superclass.
     */
    protected HeightScaleCallback callback;
    /**
     * Copied from byte 2 of every type-18 frame and stamped into the profile, time-sync, reply and
     * stored-record request commands; it stays 0 until the first info frame arrives.
     */
    private int sequence;
    /**
     * Bits 1 and 2 of info byte 10; they are read only in sendUserProfile, where they gate unit
     * codes 4 and 8.
     */
    private boolean bit1Enabled;
    private boolean bit2Enabled;
    /**
     * Bit 4 of info byte 10; when set, the battery is read, and when clear, -1 is reported
     * instead.
     */
    private boolean charging;
    /**
     * Bit 5 of info byte 10; it makes flag-1 frames stop at state 8 instead of delivering, and it
     * lets stored records take their heart rate from byte 14.
     */
    private boolean heartRateEnabled;
    /**
     * Keeps the move to state 5 to the first info frame seen while mBleState is 1.
     */
    private boolean infoReceived;
    /**
     * Record count from info byte 13, read as a signed byte. It gates the stored-record request in
     * type 33, and the whole list is delivered when a record's index byte equals it.
     */
    private int storeCount;
    /**
     * Stays 100 until an info frame arrives; after that, bit 0 of byte 10 picks 100 or 10 for
     * every later decodeWeight call.
     */
    private double weightDivisor = 100.0D;
    /**
     * Epoch seconds, recomputed just before each time-sync command is built.
     */
    private long syncTimeSeconds = 0L;
    // Marks the measurement as stable once no new real-time weight arrived for 1.5 s
    private Runnable stableCheckTask = new Runnable() {
        @Override
        public void run() {
            // Each flag-0 frame cancels and reposts this task, so it runs only after 1500 ms with
            // no live frame. It then acts only if the last weight was nonzero and the state is
            // still 6.
            if (lastWeight != 0 && callback != null && mBleState == 6) {
                changeMeasureState(7);
            }
        }
    };
    /**
     * A stored record is appended here for every type-35 frame with a nonzero weight, and the
     * whole accumulated list is passed to onGetStoreData.
     */
    private List<ScaleMeasuredBean> storedMeasures = new ArrayList();
    /**
     * Last real-time weight and its arrival time. A final result counts as full impedance only
     * when its weight exactly equals lastWeight and at least 4500 ms have passed since
     * lastWeightTime.
     */
    private double lastWeight;
    private long lastWeightTime;
    /**
     * Tenths of a raw two-byte value, taken from live bytes 11-12 or stored bytes 15-16; raw 1755
     * gives 175.5.
     */
    private double height;
    /**
     * Set from byte 15 of a flag-4 frame and copied into every later result; it is 0 until such a
     * frame arrives.
     */
    private int heightMode;
    /**
     * Built once with the category and configured unit, then updated with both versions on each
     * info frame and pushed to the RealScaleInfoListener when one is registered.
     */
    private ScaleInfo scaleInfo;

    /**
     * Captures the scale category and the configured unit once; the versions are added later from
     * the info frame.
     */
    public WifiHeightScaleDecoder(BleScale scale, BleUser user, HeightScaleCallback callback) {
        super(scale, user, callback);
        this.callback = callback;
        this.scaleInfo = new ScaleInfo();
        this.scaleInfo.setScaleCategory(scale.getScaleCategory());
        this.scaleInfo.setScaleUnit(ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit());
    }

    /**
     * Gives each live result its own BleUser holding six fields copied from mUser, so later
     * changes to mUser don't reach an already-built bean; stored records use mUser itself.
     */
    private BleUser copyUser() {
        BleUser user = new BleUser();
        user.setAthleteType(this.mUser.getAthleteType());
        user.setBirthday(this.mUser.getBirthday());
        user.setHeight(this.mUser.getHeight());
        user.setGender(this.mUser.getGender());
        user.setUserId(this.mUser.getUserId());
        user.setClothesWeight(this.mUser.getClothesWeight());
        return user;
    }

    /**
     * Maps the configured unit to the code the scale accepts and sends it as command 19. Unit 2
     * becomes 2; unit 4 becomes 4 only if bit1Enabled, otherwise 1; unit 8 becomes 8 only if
     * bit2Enabled, otherwise 2; any other unit becomes 1. For example, unit 8 with bit 2 clear is
     * sent as 2.
     */
    private void sendUserProfile(UUID characteristicUuid, int unit, int lightInterval) {
        int unitValue = 1;
        switch (unit) {
            case 2:
                unitValue = 2;
                break;
            case 4:
                if (this.bit1Enabled) {
                    unitValue = 4;
                }
                break;
            case 8:
                unitValue = 8;
                if (!this.bit2Enabled) {
                    unitValue = 2;
                }
        }

        // A user gender of 1 is sent as 0, and every other value is sent as 1.
        int gender = this.mUser.getGender() == 1 ? 0 : 1;
        // The payload order is unit code, light interval, height, age, then gender, all tagged
        // with the current sequence.
        byte[] value = ScaleCmdBuilder.buildCmd(19, this.sequence, unitValue, lightInterval, this.mUser.getHeight(), this.mUser.calcAge(), gender);
        this.callback.onWriteScaleData(characteristicUuid, value);
    }

    /**
     * Name and password chunks as built by sendWIFIInfo with splitArray(…, 16, 16). They are null
     * until the first successful sendWIFIInfo call.
     */
    private ArrayList<byte[]> wifiNameChunks;
    private ArrayList<byte[]> wifiPasswordChunks;
    /**
     * Cursor shared by the name and password phases. wifiConfigTask resets it before the name
     * phase and case 99 resets it before the password phase; after a send it holds the count of
     * chunks sent so far.
     */
    private int wifiNameIndex;
    /**
     * URL chunks for the server and fota phases, both walked with chunkIndex.
     */
    private ArrayList<byte[]> serverUrlChunks;
    private ArrayList<byte[]> fotaUrlChunks;
    /**
     * Sent as ASCII in command 114 once the last fota chunk is acknowledged.
     */
    private String encryptionKey;

    /**
     * Sends the next name chunk (command 98) or password chunk (command 102). The cursor is
     * advanced before the command is built, so chunk indexes on the wire start at 1.
     */
    private void sendWifiChunk(boolean wifiName) {
        String logMessage;
        ArrayList chunks;
        byte cmd;
        if (wifiName) {
            logMessage = "发送设置wifi名称命令";
            chunks = this.wifiNameChunks;
            cmd = 98;
        } else {
            logMessage = "发送设置wifi密码命令";
            chunks = this.wifiPasswordChunks;
            cmd = 102;
        }

        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", logMessage);
        // A null list means sendWIFIInfo never ran, so only a log is written and nothing is sent.
        if (chunks == null) {
            QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "构建WIFI配网命令数据异常");
        } else {
            byte[] sendData;
            if (!chunks.isEmpty()) {
                // Past the last chunk: log and send nothing, leaving the ack handler without a new
                // write to answer.
                if (this.wifiNameIndex > chunks.size() - 1) {
                    QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "构建WIFI配网命令条数异常");
                    return;
                }

                int[] chunkData = ConvertUtils.bytes2Ints((byte[])chunks.get(this.wifiNameIndex));
                // With 3 chunks, the sends carry indexes 1, 2 and 3, and the cursor ends at 3,
                // which is the value cases 99 and 103 compare with the list size.
                ++this.wifiNameIndex;
                sendData = ScaleCmdBuilder.buildCmd(cmd, this.wifiNameIndex, chunkData);
            } else {
                // An empty list, which happens with an empty password, still sends one command
                // with index 1 and no data. Case 103 then finds 1 != 0 but 1 > 0 and treats the
                // password phase as done.
                ++this.wifiNameIndex;
                sendData = ScaleCmdBuilder.buildCmd(cmd, this.wifiNameIndex, new int[0]);
            }

            // Written with a null characteristic UUID, as wifiConfigTask and sendUrlChunk also do.
            this.callback.onWriteScaleData(null, sendData);
        }
    }

    /**
     * Cursor for the server URL phase and then the fota URL phase. It is reset in sendWIFIInfo,
     * before the server phase in case 103, and after each URL phase completes.
     */
    private int chunkIndex = 0;

    /**
     * urlType 0 selects the server list and command 106; any other value selects the fota list and
     * command 112. Indexing is 1-based, as in sendWifiChunk.
     */
    private void sendUrlChunk(int urlType) {
        String logMessage;
        ArrayList chunks;
        byte cmd;
        if (urlType == 0) {
            logMessage = "发送设置server URL命令";
            chunks = this.serverUrlChunks;
            cmd = 106;
        } else {
            logMessage = "发送设置fota lUrl命令";
            chunks = this.fotaUrlChunks;
            cmd = 112;
        }

        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", logMessage);
        // Unlike sendWifiChunk, a null or empty list sends nothing and only logs.
        if (chunks != null && !chunks.isEmpty()) {
            if (this.chunkIndex > chunks.size() - 1) {
                QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "构建配置服务器命令条数异常");
                return;
            }

            int[] chunkData = ConvertUtils.bytes2Ints((byte[])chunks.get(this.chunkIndex));
            ++this.chunkIndex;
            byte[] sendData = ScaleCmdBuilder.buildCmd(cmd, this.chunkIndex, chunkData);
            this.callback.onWriteScaleData(null, sendData);
        } else {
            QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "构建配置服务器命令数据异常");
        }

    }

    /**
     * Null-guarded entry point that forwards straight to decodeData.
     */
    @RequiresApi(api = 18)
    public void receiveData(UUID characteristicUuid, byte[] data) {
        if (data != null) {
            this.decodeData(characteristicUuid, data);
        }
    }

    @Override
    public void decodeData(final UUID characteristicUuid, byte[] data) {
        if (data != null) {
            byte dataType = data[0];
            ArrayList chunks;
            byte[] bytes;
            int value;
            byte byteValue;
            byte[] command;
            int[] timeData;
            switch (dataType) {
                case 16:
                    if (data.length < 16) {
                        return;
                    }

                    // Weight comes from bytes 3-4 through decodeWeight with the current divisor,
                    // and height from bytes 11-12 in tenths. The two resistances come from bytes
                    // 6-7 and 8-9.
                    value = ConvertUtils.bytes2Int(data[3], data[4]);
                    double weight = this.decodeWeight(value, this.weightDivisor);
                    value = ConvertUtils.bytes2Int(data[11], data[12]);
                    this.height = value * 0.1D;
                    int resistance1 = ConvertUtils.bytes2Int(data[6], data[7]);
                    int resistance2 = ConvertUtils.bytes2Int(data[8], data[9]);
                    // data[5] selects the frame kind: 0 is a live reading, 1 and 2 are final
                    // results, 4 is a result that carries a height mode, and 3 is dropped.
                    if (data[5] == 0) {
                        this.changeMeasureState(6);
                        this.lastWeight = weight;
                        this.lastWeightTime = System.currentTimeMillis();
                        this.callback.onGetRealTimeWeight(weight, 0.0D);
                        // Cancelling before reposting restarts the 1.5 s timer on every live
                        // frame; a zero weight cancels it without reposting.
                        this.mHandler.removeCallbacks(this.stableCheckTask);
                        if (weight > 0.0D) {
                            this.mHandler.postDelayed(this.stableCheckTask, 1500L);
                        }
                    } else if (data[5] == 1) {
                        // On heart-rate scales this frame is acknowledged and only moves to state
                        // 8, so delivery is left to the flag-2 and flag-4 branches, which carry
                        // heart rate in byte 10.
                        if (this.heartRateEnabled) {
                            bytes = ScaleCmdBuilder.buildReply(this.sequence, 16);
                            this.callback.onWriteScaleData(characteristicUuid, bytes);
                        }

                        // A resistance of 60000 or more is treated as no reading and sent to
                        // buildData as 0.
                        if (resistance1 >= 60000) {
                            resistance1 = 0;
                        }

                        if (resistance2 >= 60000) {
                            resistance2 = 0;
                        }

                        // For example, a live 70.1 followed 5000 ms later by a final 70.1 gives
                        // true, while a final value 3000 ms later, or a final 70.2, gives false.
                        // The comparison is exact double equality.
                        boolean fullImpedance = this.lastWeight == weight && System.currentTimeMillis() - this.lastWeightTime >= 4500L;
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "本次测量时是否有完整的阻抗测量：" + fullImpedance);
                        BleScaleData scaleData = this.buildData(weight, Calendar.getInstance().getTime(), resistance1, resistance2, fullImpedance);
                        scaleData.setHeight(this.height);
                        scaleData.setHeightMode(this.heightMode);
                        ScaleMeasuredBean bean = this.buildBean(scaleData, this.copyUser());
                        if (!this.heartRateEnabled) {
                            // The bean is built every time, but it is delivered only on entry into
                            // state 9, so repeated final frames while already in state 9 are not
                            // delivered again.
                            if (this.mBleState != 9) {
                                this.changeMeasureState(9);
                                this.callback.onGetData(bean);
                            }
                        } else {
                            this.changeMeasureState(8);
                        }

                        // Called for every flag-1 frame, whatever the heart-rate setting or
                        // current state.
                        this.callback.getStableWeightData(weight);
                    } else if (data[5] == 2) {
                        // Every flag-2 frame is acknowledged with a type-16 reply before its
                        // result is built.
                        command = ScaleCmdBuilder.buildReply(this.sequence, 16);
                        this.callback.onWriteScaleData(characteristicUuid, command);
                        if (resistance1 >= 60000) {
                            resistance1 = 0;
                        }

                        if (resistance2 >= 60000) {
                            resistance2 = 0;
                        }

                        boolean fullImpedance = this.lastWeight == weight && System.currentTimeMillis() - this.lastWeightTime >= 4500L;
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "本次测量时是否有完整的阻抗测量：" + fullImpedance);
                        BleScaleData scaleData = this.buildData(weight, Calendar.getInstance().getTime(), resistance1, resistance2, fullImpedance);
                        scaleData.setHeight(this.height);
                        scaleData.setHeightMode(this.heightMode);
                        // The & 0xFF reads byte 10 unsigned, so a byte of -56 gives a heart rate
                        // of 200.
                        scaleData.setHeartRate(data[10] & 0xFF);
                        ScaleMeasuredBean bean = this.buildBean(scaleData, this.copyUser());
                        if (this.mBleState != 9) {
                            this.changeMeasureState(9);
                            this.callback.onGetData(bean);
                        }
                    } else {
                        if (data[5] == 3) {
                            return;
                        }

                        if (data[5] == 4) {
                            // The mode is stored before the check, so a nonzero mode still applies
                            // to later results, but this frame returns with no reply and no
                            // delivery.
                            this.heightMode = data[15];
                            if (data[15] != 0) {
                                return;
                            }

                            command = ScaleCmdBuilder.buildReply(this.sequence, 16);
                            this.callback.onWriteScaleData(characteristicUuid, command);
                            if (resistance1 >= 60000) {
                                resistance1 = 0;
                            }

                            if (resistance2 >= 60000) {
                                resistance2 = 0;
                            }

                            boolean fullImpedance = this.lastWeight == weight && System.currentTimeMillis() - this.lastWeightTime >= 4500L;
                            QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "本次测量时是否有完整的阻抗测量：" + fullImpedance);
                            BleScaleData scaleData = this.buildData(weight, Calendar.getInstance().getTime(), resistance1, resistance2, fullImpedance);
                            scaleData.setHeight(this.height);
                            scaleData.setHeightMode(this.heightMode);
                            scaleData.setHeartRate(data[10] & 0xFF);
                            ScaleMeasuredBean bean = this.buildBean(scaleData, this.copyUser());
                            if (this.mBleState != 9) {
                                this.changeMeasureState(9);
                                this.callback.onGetData(bean);
                            }
                        } else {
                            byteValue = data[5];
                        }
                    }
                    break;
                case 18:
                    // The sequence is read before the length check, so even a frame too short for
                    // the rest still updates it.
                    this.sequence = ConvertUtils.byte2Int(data[2]);
                    if (data.length < 15) {
                        return;
                    }

                    this.storeCount = data[13];
                    if (!this.infoReceived && this.mBleState == 1) {
                        this.infoReceived = true;
                        this.changeMeasureState(5);
                    }

                    // Firmware versions come from bytes 9 and 11; they are stored in the inherited
                    // fields and in scaleInfo.
                    this.scaleVersion = data[9];
                    this.bleVersion = data[11];
                    this.scaleInfo.setBleVersion(this.bleVersion);
                    this.scaleInfo.setScaleVersion(this.scaleVersion);
                    // Default unit used when no scale config exists.
                    byteValue = 1;
                    RealScaleInfoListener listener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
                    if (listener != null) {
                        listener.onScaleInfo(this.scaleInfo);
                    }

                    // Feature flags reported by the scale in byte 10
                    this.weightDivisor = (data[10] & 1) == 1 ? 100.0D : 10.0D;
                    // For example, a byte 10 of 0x31 (bits 0, 4 and 5 set) gives divisor 100,
                    // charging true and heart rate true, with both bit flags false.
                    this.charging = (data[10] >> 4 & 1) == 1;
                    this.heartRateEnabled = (data[10] >> 5 & 1) == 1;
                    this.bit1Enabled = (data[10] >> 1 & 1) == 1;
                    this.bit2Enabled = (data[10] >> 2 & 1) == 1;
                    BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
                    int scaleUnit;
                    int lightInterval;
                    // Without a config, unit 1 and light interval 16 are used.
                    if (scaleConfig == null) {
                        scaleUnit = byteValue;
                    } else {
                        scaleUnit = scaleConfig.getScaleUnit();
                    }

                    if (scaleConfig == null) {
                        lightInterval = 16;
                    } else {
                        lightInterval = scaleConfig.getLightInterval();
                    }

                    // Within this branch, the profile goes out before the heart-rate flag is
                    // reported and before the time sync.
                    this.sendUserProfile(characteristicUuid, scaleUnit, lightInterval);
                    this.callback.isHeartRateScale(this.heartRateEnabled);
                    // For charging scales, the battery read is delayed 100 ms on mHandler and uses
                    // the same characteristic UUID, captured from the final parameter.
                    if (this.charging) {
                        QNLogUtils.log("HeightScaleDecoderImpl", "充电款秤");
                        this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                QNLogUtils.log("HeightScaleDecoderImpl", "发送读取命令");
                                WifiHeightScaleDecoder.this.callback.readBattery(characteristicUuid);
                            }
                        }, 100L);
                    } else {
                        this.callback.onGetBatteryInfo(-1);
                    }

                    // Current time in seconds, little-endian
                    this.syncTimeSeconds = System.currentTimeMillis() / 1000L;
                    timeData = new int[4];

                    for (int i = 0; i < timeData.length; ++i) {
                        // This splits the value into little-endian bytes, lowest byte first. For
                        // example, 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}. The & 0xFF keeps
                        // one byte per slot.
                        timeData[i] = (int)(this.syncTimeSeconds >> i * 8) & 0xFF;
                    }

                    // Command 32 carries the sequence and the four time bytes.
                    command = ScaleCmdBuilder.buildCmd(32, this.sequence, timeData);
                    this.callback.onWriteScaleData(characteristicUuid, command);
                    break;
                case 20:
                    // Type 20 resends a fresh time sync with the same encoding, without the rest
                    // of the info-frame handling.
                    this.syncTimeSeconds = System.currentTimeMillis() / 1000L;
                    timeData = new int[4];

                    for (int i = 0; i < timeData.length; ++i) {
                        timeData[i] = (int)(this.syncTimeSeconds >> i * 8) & 0xFF;
                    }

                    command = ScaleCmdBuilder.buildCmd(32, this.sequence, timeData);
                    this.callback.onWriteScaleData(characteristicUuid, command);
                    break;
                case 33:
                    // Stored records are requested with command 34 only when the info frame
                    // reported a count above 0; before any info frame, storeCount is 0 and nothing
                    // is requested.
                    if (this.storeCount > 0) {
                        command = ScaleCmdBuilder.buildCmd(34, this.sequence, new int[0]);
                        this.callback.onWriteScaleData(characteristicUuid, command);
                    }
                    break;
                case 35:
                    // Stored weight comes from bytes 9-10, height from bytes 15-16 in tenths, and
                    // resistances from bytes 10-11 and 12-13.
                    value = ConvertUtils.bytes2Int(data[9], data[10]);
                    double storedWeight = this.decodeWeight(value, this.weightDivisor);
                    value = ConvertUtils.bytes2Int(data[15], data[16]);
                    this.height = value * 0.1D;
                    // A record with zero weight is dropped without being added to the list.
                    if (storedWeight == 0.0D) {
                        return;
                    }

                    // Bytes 4 to 7 form little-endian epoch seconds, multiplied into milliseconds;
                    // for example, byte 4 = 0x00 and byte 5 = 0x10 with bytes 6 and 7 zero give
                    // 4096 s, which is 4096000 ms.
                    long time = ((data[7] << 24 & 0xFF000000) + (data[6] << 16 & 0xFF0000) + (data[5] << 8 & 0xFF00) + (data[4] & 0xFF)) * 1000L;
                    QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "测量时间戳为：" + time);
                    int storedResistance1 = ConvertUtils.bytes2Int(data[10], data[11]);
                    int storedResistance2 = ConvertUtils.bytes2Int(data[12], data[13]);
                    if (storedResistance1 >= 60000) {
                        storedResistance1 = 0;
                    }

                    if (storedResistance2 >= 60000) {
                        storedResistance2 = 0;
                    }

                    // Stored records are always built with fullImpedance false.
                    BleScaleData storedData = this.buildData(storedWeight, new Date(time), storedResistance1, storedResistance2, false);
                    storedData.setHeight(this.height);
                    storedData.setHeightMode(this.heightMode);
                    if (this.heartRateEnabled) {
                        storedData.setHeartRate(data[14] & 0xFF);
                    }

                    // Unlike live results, stored beans share mUser rather than taking a copy.
                    ScaleMeasuredBean storedBean = this.buildBean(storedData, this.mUser);
                    this.storedMeasures.add(storedBean);
                    QNLogUtils.log("HeightScaleDecoderImpl", "storeList:" + this.storedMeasures.size());
                    // Byte 3 is compared with storeCount, and when they match the whole
                    // accumulated list is delivered.
                    if (data[3] == this.storeCount && this.storedMeasures.size() > 0) {
                        this.callback.onGetStoreData(this.storedMeasures);
                    }
                    break;
                case 97:
                    // Acknowledges the start command: the retry budget is restored and the pending
                    // resend is cancelled. A status of 1 starts the name chunks; any other status
                    // gives state 21.
                    this.wifiRetryCount = 3;
                    this.mHandler.removeCallbacks(this.wifiConfigTask);
                    if (data[2] != 1) {
                        this.changeMeasureState(21);
                    } else {
                        this.sendWifiChunk(true);
                    }
                    break;
                case 99:
                    chunks = this.wifiNameChunks;
                    // An ack that arrives before any name chunk was sent, or before sendWIFIInfo
                    // ran, is ignored.
                    if (chunks == null || this.wifiNameIndex == 0) {
                        return;
                    }

                    // After the last name chunk, the cursor is reset and command 100 opens the
                    // password phase with the password chunk count, which is 0 for an empty
                    // password.
                    if (this.wifiNameIndex == chunks.size()) {
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "发送设置wifi名字的命令完成");
                        if (this.wifiPasswordChunks != null) {
                            this.wifiNameIndex = 0;
                            bytes = ScaleCmdBuilder.buildCmd(100, this.wifiPasswordChunks.size(), new int[0]);
                            this.callback.onWriteScaleData(characteristicUuid, bytes);
                        } else {
                            this.changeMeasureState(21);
                        }
                    } else {
                        this.sendWifiChunk(true);
                    }
                    break;
                case 101:
                    // Start-password ack: a status of 1 sends the first password chunk, and
                    // anything else gives state 21.
                    if (data[2] != 1) {
                        this.changeMeasureState(21);
                    } else {
                        this.sendWifiChunk(false);
                    }
                    break;
                case 103:
                    chunks = this.wifiPasswordChunks;
                    if (chunks == null || this.wifiNameIndex == 0) {
                        return;
                    }

                    // With 2 password chunks, the ack after index 1 sends the second chunk, and
                    // the ack after index 2 finishes the phase: state 30, cursor reset and command
                    // 104 carrying the server chunk count.
                    if (this.wifiNameIndex != chunks.size() && this.wifiNameIndex <= this.wifiPasswordChunks.size()) {
                        this.sendWifiChunk(false);
                    } else {
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "发送设置wifi秘钥命令完成");
                        this.changeMeasureState(30);
                        this.chunkIndex = 0;
                        bytes = ScaleCmdBuilder.buildCmd(104, this.serverUrlChunks.size(), new int[0]);
                        this.callback.onWriteScaleData(characteristicUuid, bytes);
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "启动服务器配置的命令");
                    }
                    break;
                case 105:
                    // Server phase start ack: a status of 1 sends the first server chunk, and
                    // anything else gives state 31.
                    value = data[2];
                    if (value != 1) {
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "server ip设置失败");
                        this.changeMeasureState(31);
                    } else {
                        this.sendUrlChunk(0);
                    }
                    break;
                case 107:
                    chunks = this.serverUrlChunks;
                    if (chunks == null || this.chunkIndex == 0) {
                        return;
                    }

                    // Once the cursor equals the server chunk count, it is reset and command 110
                    // opens the fota phase with its chunk count.
                    if (this.chunkIndex == chunks.size()) {
                        this.chunkIndex = 0;
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "serverURL数据发送完成");
                        bytes = ScaleCmdBuilder.buildCmd(110, this.fotaUrlChunks.size(), new int[0]);
                        this.callback.onWriteScaleData(characteristicUuid, bytes);
                    } else {
                        this.sendUrlChunk(0);
                    }
                    break;
                case 111:
                    value = data[2];
                    // Fota phase start ack: success sends the first fota chunk, and a failure
                    // gives state 31.
                    if (value != 1) {
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "启动fotaurl设置失败");
                        this.changeMeasureState(31);
                    } else {
                        this.sendUrlChunk(1);
                    }
                    break;
                case 113:
                    chunks = this.fotaUrlChunks;
                    if (chunks == null || this.chunkIndex == 0) {
                        return;
                    }

                    // After the last fota chunk, the key is sent as ASCII in extended command 114
                    // with index 1.
                    if (this.chunkIndex == chunks.size()) {
                        this.chunkIndex = 0;
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "fotaurl数据发送完成");
                        bytes = ConvertUtils.strToAscii(this.encryptionKey);
                        int[] keyData = ConvertUtils.bytes2Ints(bytes);
                        command = ScaleCmdBuilder.buildExtendedCmd(114, 1, keyData);
                        this.callback.onWriteScaleData(characteristicUuid, command);
                    } else {
                        this.sendUrlChunk(1);
                    }
                    break;
                case 115:
                    // Key result: state 32 on success and 31 otherwise. This is the last step of
                    // the server setup chain.
                    byteValue = data[2];
                    if (byteValue != 1) {
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "加密密钥设置失败");
                        this.changeMeasureState(31);
                    } else {
                        this.changeMeasureState(32);
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "加密密钥设置成功");
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "WIFI服务器配置完成");
                    }
                    break;
                case 116:
                    // Scale-side network result: on success, commands 117 and 118 are written one
                    // after the other, each with index 1 and no payload; on failure, state 21.
                    value = data[2];
                    if (value != 1) {
                        this.changeMeasureState(21);
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "秤端配网失败");
                    } else {
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "秤端配网成功");
                        command = ScaleCmdBuilder.buildCmd(117, 1, new int[0]);
                        this.callback.onWriteScaleData(characteristicUuid, command);
                        command = ScaleCmdBuilder.buildCmd(118, 1, new int[0]);
                        this.callback.onWriteScaleData(characteristicUuid, command);
                    }
                    break;
                case 119:
                    // Wifi connection report: state 34 when data[2] is 1, and state 35 otherwise.
                    value = data[2];
                    if (value != 1) {
                        this.changeMeasureState(35);
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "wifi未连接");
                    } else {
                        this.changeMeasureState(34);
                        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "wifi已成功");
                    }
            }

        }
    }

    // Resends the start-wifi-config command every 400 ms until the scale answers or the retries run out
    private Runnable wifiConfigTask = new Runnable() {
        // Each run resets the name cursor, sends command 96 with the name chunk count, spends one
        // retry and reposts itself; case 97 removes the pending run. With a budget of 3, sends go
        // out at 0, 400 and 800 ms, and the run at 1200 ms finds 0 and sets state 21.
        @Override
        public void run() {
            if (WifiHeightScaleDecoder.this.wifiRetryCount <= 0) {
                QNLogUtils.error("HeightScaleDecoderImpl", "已经发送了三次启动wifi配网的命令了");
                WifiHeightScaleDecoder.this.changeMeasureState(21);
            } else {
                WifiHeightScaleDecoder.this.wifiNameIndex = 0;
                byte[] sendData = ScaleCmdBuilder.buildCmd(96, WifiHeightScaleDecoder.this.wifiNameChunks.size(), new int[0]);
                WifiHeightScaleDecoder.this.callback.onWriteScaleData(null, sendData);
                WifiHeightScaleDecoder.this.wifiRetryCount--;
                QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "发送开启wifi配网命令");
                WifiHeightScaleDecoder.this.mHandler.postDelayed(WifiHeightScaleDecoder.this.wifiConfigTask, 400L);
            }

        }
    };
    /**
     * Start-command retry budget, restored to 3 by sendWIFIInfo and by the type-97 ack.
     */
    private int wifiRetryCount = 3;

    @Override
    public boolean sendWIFIInfo(HeightScaleWiFIInfo wifi) {
        String wifiName = wifi.getWifiName();
        String wifiPassword = wifi.getWifiPassword();
        String serverUrl = wifi.getServerUrl();
        String fotaUrl = wifi.getFotaUrl();
        String encryptionKey = wifi.getEncryptionKey();
        // The password is masked in the log, but the name and both URLs are written in full.
        QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "设置的wifi名称为：" + wifiName + "，密码为：" + (TextUtils.isEmpty(wifiPassword) ? "" : "******") + ",serverUrl:" + serverUrl + ",fotaUrl:" + fotaUrl);
        if (wifiName == null) {
            QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "WIFI名称为空，不能设置");
            this.changeMeasureState(201);
            return false;
        } else {
            byte[] passwordByte;
            // A null or empty password becomes a zero-length array, which leads to an empty chunk
            // list and one empty password command.
            if (TextUtils.isEmpty(wifiPassword)) {
                passwordByte = new byte[0];
            } else {
                passwordByte = ConvertUtils.strToAscii(wifiPassword);
            }

            // The name is sent Base64-encoded with flag 2 (Base64.NO_WRAP), while the 32 limit
            // applies to the raw character count; for example, a 32-byte name becomes 44 Base64
            // characters.
            byte[] nameByte = ConvertUtils.strToAscii(Base64.encodeToString(wifiName.getBytes(), 2));
            if (wifi.getWifiName().length() > 32) {
                QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "WIFI名称超过32位");
                this.changeMeasureState(201);
                return false;
            } else if (passwordByte.length > 64) {
                QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "WIFI密钥超过64位");
                this.changeMeasureState(202);
                return false;
            } else if (TextUtils.isEmpty(serverUrl)) {
                QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "WIFI配置服务器地址为空");
                this.changeMeasureState(26);
                return false;
            } else if (TextUtils.isEmpty(fotaUrl)) {
                QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "WIFI配置OTA地址为空");
                this.changeMeasureState(28);
                return false;
            } else if (TextUtils.isEmpty(encryptionKey)) {
                QNLogUtils.logAndWrite("HeightScaleDecoderImpl", "WIFI配置加密密钥为空");
                this.changeMeasureState(29);
                return false;
            } else {
                ArrayList nameByteList = ConvertUtils.splitArray(nameByte, 16, 16);
                ArrayList passwordByteList;
                // The password is split only when it has bytes; otherwise an empty list is stored,
                // so the password phase runs with zero chunks.
                if (passwordByte.length > 0) {
                    passwordByteList = ConvertUtils.splitArray(passwordByte, 16, 16);
                } else {
                    passwordByteList = new ArrayList();
                }

                this.wifiNameChunks = nameByteList;
                this.wifiPasswordChunks = passwordByteList;
                this.encryptionKey = encryptionKey;
                // Both URLs are turned into ASCII bytes and split the same way, and each phase
                // later sends its list's size as its chunk count.
                byte[] serverUrlBytes = ConvertUtils.strToAscii(serverUrl);
                byte[] fotaUrlBytes = ConvertUtils.strToAscii(fotaUrl);
                ArrayList serverUrlList = ConvertUtils.splitArray(serverUrlBytes, 16, 16);
                ArrayList fotaUrlList = ConvertUtils.splitArray(fotaUrlBytes, 16, 16);
                this.serverUrlChunks = serverUrlList;
                this.fotaUrlChunks = fotaUrlList;
                // Chunk state and the start command's retries are rebuilt and reset for each call
                // before the start command is posted.
                this.chunkIndex = 0;
                this.wifiRetryCount = 3;
                // The task is posted with no delay, so the first start command goes out on the
                // handler's next turn.
                this.changeMeasureState(20);
                this.mHandler.post(this.wifiConfigTask);
                return true;
            }
        }
    }
}
