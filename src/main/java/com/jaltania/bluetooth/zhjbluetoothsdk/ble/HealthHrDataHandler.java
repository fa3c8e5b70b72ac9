/*
 * Decodes heart-rate, blood-pressure and oxygen data from a BLE device: a multi-packet daily
 * history, a single current reading, interval settings and a baseline. History is assembled the
 * same way as the step data. beginPacket takes the first 20-byte packet and sets the expected
 * count from its length field. appendPacket adds each later packet and, once the count is reached,
 * decodes the joined packets into one item per time slot. The packet list and the expected count
 * are the only state kept between calls.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DatumLine;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRate;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HeartRateInterval;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HeartRateIntervalGJ;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.DateUtil;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HealthHrDataHandler {
    /**
     * Only beginPacket clears this, so each new transfer must start there.
     */
    List<byte[]> packets = new ArrayList<>();
    int expectedPackets = 0;

    public HealthHrDataHandler() {

    }

    public void beginPacket(byte[] value) {
        packets.clear();
        byte[] lengthB = Arrays.copyOfRange(value, 1, 3);
        // Length 36 plus 4 gives 40, exactly 2 packets; 37 gives 41 and 3.
        int length = ByteDataConvertUtil.bytesToInt(lengthB) + 4;
        if (length % 20 == 0) {
            expectedPackets = length / 20;
        } else {
            expectedPackets = length / 20 + 1;
        }
        packets.add(value);
        LogUtil.d("数据长度:" + length + ",dataIndex:" + expectedPackets);
    }

    public HandlerBleDataResult appendPacket(byte[] value) {
        packets.add(value);
        HandlerBleDataResult result = new HandlerBleDataResult();
        // hasNext stays true even when complete; data is set only on the packet that reaches the
        // expected count.
        result.isComplete = packets.size() == expectedPackets;
        if (packets.size() == expectedPackets) {
            result.data = parseHeartRateItems(packets);
        }
        result.hasNext = true;
        return result;
    }

    public List<HealthHeartRateItem> parseHeartRateItems(List<byte[]> packets) {
        return decodeHeartRateItems(packets);
    }

    public HealthHeartRate parseCurrentHeartRate(byte[] value) {
        LogUtil.d("获取当前心率数据");
        // Bytes 4-7 are read unsigned as resting heart rate, two pressure values and oxygen; the
        // reading is dated with the current time.
        int silentHeart = value[4] & 0xff;
        int ss = value[5] & 0xff;
        int fz = value[6] & 0xff;
        int oxygen = value[7] & 0xff;
        int[] todayDate = DateUtil.todayYearMonthDay();
        HealthHeartRate heartRate = new HealthHeartRate();
        heartRate.setDate(System.currentTimeMillis());
        heartRate.setYear(todayDate[0]);
        heartRate.setMonth(todayDate[1]);
        heartRate.setDay(todayDate[2]);
        if (ss > fz) { // 较大值作为收缩压
            heartRate.setSs(ss);
            heartRate.setFz(fz);
        } else {
            heartRate.setSs(fz);
            heartRate.setFz(ss);
        }
        heartRate.setOxygen(oxygen);
        heartRate.setSilentHeart(silentHeart);
        return heartRate;
    }

    private List<HealthHeartRateItem> decodeHeartRateItems(List<byte[]> packets) {
        int dataIndex = 0;
        byte[] oneValue = packets.get(0);
        // Packets are laid into 20-byte slots as in the step parser, so slot data starts at byte
        // 9.
        byte[] totalValue = new byte[20 * packets.size()];
        for (int i = 0; i < packets.size(); i++) {
            byte[] tempValue = packets.get(i);
            for (int j = 0; j < tempValue.length; j++) {
                totalValue[i * 20 + j] = tempValue[j];
            }
        }
        byte[] lengthBytes = Arrays.copyOfRange(oneValue, 1, 3);
        int length = ByteDataConvertUtil.bytesToInt(lengthBytes);
        byte type = oneValue[3];

        byte[] yearB = Arrays.copyOfRange(oneValue, 4, 6);
        int year = ByteDataConvertUtil.bytesToInt(yearB);
        byte month = oneValue[6];
        byte day = oneValue[7];
        byte packageTime = oneValue[8];
        // 处理起始数据
        LogUtil.d("***************心率血压解析数据 length:" + length + ",总条数:" + (length / 20) + ",操作类型:" + type + ",年:" + year + ",月:" + month + ",日:" + day + ",周期:" + packageTime + "********");
        // 起始其他数据
        HealthHeartRate heartRate = new HealthHeartRate();
        Date startDate = DateUtil.getDate(year, month, day);
        heartRate.setDate(startDate.getTime());
        heartRate.setYear(year);
        heartRate.setMonth(month);
        heartRate.setDay(day);

        List<HealthHeartRateItem> items = new ArrayList<>();
        // Slots per day from the minutes per slot, e.g. 1440 / 30 = 48; a zero slot length throws
        // ArithmeticException here, and this method catches nothing.
        int packetCount = 24 * 60 / packageTime;
        int count = 0;
        do {
            // Stops before a 4-byte slot would reach the end of the buffer, or after a full day of
            // slots.
            if (dataIndex + 9 + 4 >= totalValue.length) {
                // 没有更多包了
                break;
            }
            if (count >= packetCount) {
                // 没有更多包了
                break;
            }
            int hrValue = 0, ss = 0, fz = 0, oxygen = 0;
            // Each slot is 4 unsigned bytes: heart rate, two pressure values, oxygen.
            int start = 9 + dataIndex;
            // 处理数据
            hrValue = totalValue[start] & 0xff;
            start++;
            ss = totalValue[start] & 0xff;
            start++;
            fz = totalValue[start] & 0xff;
            start++;
            oxygen = totalValue[start] & 0xff;
            dataIndex = dataIndex + 4;
            HealthHeartRateItem item = new HealthHeartRateItem();
            item.setOffsetMinute(packageTime);
            item.setHeartRaveValue(hrValue);
            item.setDate(heartRate.getDate());
            if (ss > fz) { // 较大值作为收缩压
                item.setSs(ss);
                item.setFz(fz);
            } else {
                item.setSs(fz);
                item.setFz(ss);
            }
            item.setOxygen(oxygen);
            item.setYear(year);
            item.setMonth(month);
            item.setDay(day);
            // With 30-minute slots, slot 5 is hour 5 / 2 = 2 and minute 1 * 30 = 30.
            item.setHour(count / (60 / packageTime));
            item.setMinuter(count % (60 / packageTime) * packageTime);
            //静息心率 取最后一个
            heartRate.setSilentHeart(hrValue);
            // 把内容加入items中
            items.add(item);
            count++;
        } while (true);
        LogUtil.d("***************心率血压解析数据完毕*********************");
        return items;
    }

    /**
     * 解析心率区间数据
     */
    public HandlerBleDataResult parseHeartRateInterval(byte[] value) {
        HandlerBleDataResult result = new HandlerBleDataResult();
        result.isComplete = true;
        result.hasNext = false;
        // Byte 1 equal to 11 selects the extended layout, with flags and limits at bytes 4-13; any
        // other value reads only the custom flag at byte 4 and the maximum at byte 5. Each flag is
        // true only when its byte is exactly 1.
        if (value[1] == 11) {
            HeartRateIntervalGJ intervalGJ = new HeartRateIntervalGJ();
            intervalGJ.setHrState(value[4] == 1);
            intervalGJ.setMaxHr(ByteDataConvertUtil.byteToInt(value[5]));
            intervalGJ.setMinHr(ByteDataConvertUtil.byteToInt(value[6]));
            intervalGJ.setBloodPressState(value[7] == 1);
            intervalGJ.setMaxFz(ByteDataConvertUtil.byteToInt(value[8]));
            intervalGJ.setMinFz(ByteDataConvertUtil.byteToInt(value[9]));
            intervalGJ.setMaxSs(ByteDataConvertUtil.byteToInt(value[10]));
            intervalGJ.setMinSs(ByteDataConvertUtil.byteToInt(value[11]));
            intervalGJ.setBloodOxygen(value[12] == 1);
            intervalGJ.setMinOxygen(ByteDataConvertUtil.byteToInt(value[13]));
            result.data = intervalGJ;
        } else {
            HeartRateInterval interval = new HeartRateInterval();
            if (value[4] == 1) {
                interval.isCustomHr = true;
            } else {
                interval.isCustomHr = false;
            }
            interval.maxHr = ByteDataConvertUtil.byteToInt(value[5]);
            result.data = interval;
        }
        return result;
    }

    public HandlerBleDataResult parseDatumLine(byte[] value) {
        HandlerBleDataResult result = new HandlerBleDataResult();
        result.isComplete = true;
        result.hasNext = false;
        DatumLine datumLine = new DatumLine();
        // Baseline bytes 4-7 hold heart rate, fz, ss and oxygen in that order, unlike the current
        // reading, and no larger-value swap is applied.
        datumLine.setHeart(ByteDataConvertUtil.byteToInt(value[4]));
        datumLine.setFz(ByteDataConvertUtil.byteToInt(value[5]));
        datumLine.setSs(ByteDataConvertUtil.byteToInt(value[6]));
        datumLine.setOxygen(ByteDataConvertUtil.byteToInt(value[7]));
        result.data = datumLine;
        return result;
    }
}
