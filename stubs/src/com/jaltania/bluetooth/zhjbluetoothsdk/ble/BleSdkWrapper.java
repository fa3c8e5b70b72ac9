/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry): its requests. Each request is written as [command, year (2 bytes, little-endian),
 * month, day] and answered by notifications of at most 20 bytes:
 *   0x01 set the date and time, 0x03 set the settings [0x03, language]: answered [command, 0];
 *   0x02 get the settings: answered [0x02, language];
 *   0x10 heart rate, pressure and oxygen history of a day, 0x11 steps and sleep history, 0x12
 *   temperature history: a history answer is [command, payload length (2 bytes), type, year
 *   (2 bytes), month, day, minutes per slot, slots...] split into 20-byte packets, where the
 *   payload length counts from the year on. Heart rate slots are 4 bytes (rate, two pressures,
 *   oxygen), decoded by HealthHrDataHandler; step and sleep slots are 2 bytes, decoded by
 *   HealthDataHandler; temperature slots are 2 bytes, the temperature in 0.01 degrees Celsius.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import android.os.Handler;
import android.os.Looper;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.TempInfo;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeWriteCharacteristicListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

public class BleSdkWrapper {
    public static final int SET_DATE = 0x01, GET_STATE = 0x02, SET_STATE = 0x03;
    public static final int HEART_RATE = 0x10, STEP_SLEEP = 0x11, TEMPERATURE = 0x12;
    /** An answer that does not arrive in this time fails the request. */
    public static final int TIMEOUT = 3000;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static void request(int command, int year, int month, int day, OnLeWriteCharacteristicListener listener,
                                Consumer<byte[]> receiver) {
        Runnable timeout = () -> listener.onFailed(new WriteBleException("no answer"));
        byte[] request = {(byte) command, (byte) year, (byte) (year >> 8), (byte) month, (byte) day};
        boolean written = BluetoothLe.getDefault().write(request, value -> {
            handler.removeCallbacks(timeout);
            receiver.accept(value);
        });
        if (written) {
            handler.postDelayed(timeout, TIMEOUT);
        } else {
            listener.onFailed(new WriteBleException("not connected"));
        }
    }

    private static void done(OnLeWriteCharacteristicListener listener, Object data) {
        HandlerBleDataResult result = new HandlerBleDataResult();
        result.isComplete = true;
        result.data = data;
        listener.onSuccess(result);
    }

    public static void setDeviceData(OnLeWriteCharacteristicListener listener) {
        Calendar now = Calendar.getInstance();
        request(SET_DATE, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), listener,
                value -> done(listener, null));
    }

    public static void getDeviceState(OnLeWriteCharacteristicListener listener) {
        request(GET_STATE, 0, 0, 0, listener, value -> {
            DeviceState state = new DeviceState();
            state.language = value[1];
            done(listener, state);
        });
    }

    public static void setDeviceState(DeviceState state, OnLeWriteCharacteristicListener listener) {
        request(SET_STATE, 0, 0, state.language, listener, value -> done(listener, null));
    }

    public static void getHistoryHeartRateData(int year, int month, int day, OnLeWriteCharacteristicListener listener) {
        HealthHrDataHandler decoder = new HealthHrDataHandler();
        request(HEART_RATE, year, month, day, listener, history(listener, decoder::beginPacket, decoder::appendPacket));
    }

    public static void getStepOrSleepHistory(int year, int month, int day, OnLeWriteCharacteristicListener listener) {
        HealthDataHandler decoder = HealthDataHandler.getInstance();
        request(STEP_SLEEP, year, month, day, listener, history(listener, decoder::beginPacket, decoder::appendPacket));
    }

    public static void getHistoryTemp(int year, int month, int day, OnLeWriteCharacteristicListener listener) {
        List<byte[]> packets = new ArrayList<>();
        request(TEMPERATURE, year, month, day, listener, history(listener, packets::add, value -> {
            packets.add(value);
            HandlerBleDataResult result = new HandlerBleDataResult();
            result.hasNext = true;
            result.isComplete = packets.size() == expectedPackets(packets.get(0));
            if (result.isComplete) {
                result.data = decodeTemperatures(packets);
            }
            return result;
        }));
    }

    /** Feeds a history answer's packets to its decoder and reports the decoded result. */
    private static Consumer<byte[]> history(OnLeWriteCharacteristicListener listener, Consumer<byte[]> begin,
                                            java.util.function.Function<byte[], HandlerBleDataResult> append) {
        boolean[] begun = {false};
        return value -> {
            if (!begun[0]) {
                begun[0] = true;
                begin.accept(value);
                return;
            }
            HandlerBleDataResult result = append.apply(value);
            if (result.isComplete) {
                listener.onSuccess(result);
            }
        };
    }

    private static int expectedPackets(byte[] first) {
        int length = ByteDataConvertUtil.bytesToInt(new byte[]{first[1], first[2]}) + 4;
        return (length + 19) / 20;
    }

    private static List<TempInfo> decodeTemperatures(List<byte[]> packets) {
        byte[] all = new byte[20 * packets.size()];
        for (int i = 0; i < packets.size(); i++) {
            System.arraycopy(packets.get(i), 0, all, 20 * i, packets.get(i).length);
        }
        int length = ByteDataConvertUtil.bytesToInt(new byte[]{all[1], all[2]});
        int year = ByteDataConvertUtil.bytesToInt(new byte[]{all[4], all[5]});
        int minutes = all[8] & 0xFF;
        List<TempInfo> items = new ArrayList<>();
        for (int slot = 0; 9 + 2 * slot + 1 < length + 4; slot++) {
            TempInfo item = new TempInfo();
            item.setYear(year);
            item.setMonth(all[6]);
            item.setDay(all[7]);
            item.setHour(slot * minutes / 60);
            item.setMinute(slot * minutes % 60);
            item.setTmpHandler(ByteDataConvertUtil.bytesToInt(new byte[]{all[9 + 2 * slot], all[10 + 2 * slot]}));
            items.add(item);
        }
        return items;
    }
}
