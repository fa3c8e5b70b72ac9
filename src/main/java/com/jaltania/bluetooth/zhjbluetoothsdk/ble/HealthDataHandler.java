/*
 * Decodes daily activity data from a BLE device into step, calorie, distance and sleep items, one
 * per time slot, and separately decodes a single-packet daily total. A multi-packet transfer
 * starts with beginPacket on the first 20-byte packet, which sets how many packets to expect.
 * appendPacket is then called for each later packet; once that count is reached, the packets are
 * joined and parsed. The shared instance holds the assembly buffer and the profile stored by
 * setUserProfile for the calorie formula. When no gender is set, calories fall back to the saved
 * user's step length and weight.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSport;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.UserBean;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.DateUtil;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.SPHelper;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HealthDataHandler {
    private int height;
    private int weight;
    private int age;
    /**
     * -1 selects the formula based on step length and weight instead of the one based on the
     * profile.
     */
    private int gender = -1;//性别  -1未设置

    private static HealthDataHandler instance;
    List<byte[]> packets = new ArrayList<>();
    int expectedPackets = 0;

    /**
     * Creates the shared instance on first call; the packet buffer and profile live in that one
     * object.
     */
    public static HealthDataHandler getInstance() {
        if (instance == null) {
            instance = new HealthDataHandler();
        }
        return instance;
    }


    public void beginPacket(byte[] value) {
        packets.clear();
        byte[] lengthB = Arrays.copyOfRange(value, 1, 3);
        // Payload length from bytes 1-2 plus 4 bytes, rounded up to whole 20-byte packets: 96
        // gives 100 and 5 packets, 97 gives 101 and 6.
        int length = ByteDataConvertUtil.bytesToInt(lengthB) + 4;
        if (length % 20 == 0) {
            expectedPackets = length / 20;
        } else {
            expectedPackets = length / 20 + 1;
        }
        packets.add(value);
    }

    public HandlerBleDataResult appendPacket(byte[] value) {
        packets.add(value);
        HandlerBleDataResult result = new HandlerBleDataResult();
        // Completion needs exactly expectedPackets packets, counting the one given to beginPacket;
        // the buffer is cleared after parsing.
        result.isComplete = packets.size() == expectedPackets;
        if (result.isComplete) {
            // 请求结束
            result = parseStepsAndSleep(packets);
            packets.clear();
        } else {
            result.hasNext = true;
        }
        return result;
    }

    public HealthSport parseTotalSport(byte[] value) {
        byte type=value[3];
        // Step count, calories and distance are four bytes each at 4-7, 8-11 and 12-15; the totals
        // are dated with the current time.
        byte[] stepCountByte = Arrays.copyOfRange(value, 4, 8);
        int stepCount = ByteDataConvertUtil.bytesToInt(stepCountByte);
        byte[] totalCalorysB = Arrays.copyOfRange(value, 8, 12);
        int totalCalorys = ByteDataConvertUtil.bytesToInt(totalCalorysB);
        byte[] totalDistanceB = Arrays.copyOfRange(value, 12, 16);
        int totalDistanceM = ByteDataConvertUtil.bytesToInt(totalDistanceB);
        int[] yearMonthDay = DateUtil.todayYearMonthDay();
        HealthSport healthSport = new HealthSport();
        healthSport.setTotalCalory(totalCalorys);
        healthSport.setTotalDistance(totalDistanceM);
        healthSport.setTotalStepCount(stepCount);
        healthSport.setDate(System.currentTimeMillis());
        healthSport.setYear(yearMonthDay[0]);
        healthSport.setMonth(yearMonthDay[1]);
        healthSport.setDay(yearMonthDay[2]);
        return healthSport;
    }

    public void setUserProfile(int height, int weight, int age,int gender) {
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.gender = gender;
    }


    private HandlerBleDataResult parseStepsAndSleep(List<byte[]> packets) {
        HandlerBleDataResult result = new HandlerBleDataResult();
        List<HealthSportItem> items = new ArrayList<>();
        try {
            byte[] oneValue = packets.get(0);
            // Each packet is copied into its own 20-byte slot, so header fields keep their offsets
            // and slot data begins at byte 9.
            byte[] totalValue = new byte[20 * packets.size()];
            for (int i = 0; i < packets.size(); i++) {
                byte[] tempValue = packets.get(i);
                for (int j = 0; j < tempValue.length; j++) {
                    totalValue[i * 20 + j] = tempValue[j];
                }
            }
            // 数据长度
            byte[] lengthBytes = Arrays.copyOfRange(oneValue, 1, 3);
            int length = ByteDataConvertUtil.bytesToInt(lengthBytes);
            byte type = oneValue[3];
            byte[] yearB = Arrays.copyOfRange(oneValue, 4, 6);
            int year = ByteDataConvertUtil.bytesToInt(yearB);
            byte month = oneValue[6];
            byte day = oneValue[7];
            // Minutes per slot; it must divide 60 for the hour and minute math, and a zero throws
            // ArithmeticException, which the catch below turns into the result as first
            // constructed.
            byte packageTime = oneValue[8];
            int[] todayDate = DateUtil.todayYearMonthDay();
            Date startDate = DateUtil.getDate(year, month, day);

            List<HealthSleepItem> sleepItems = new ArrayList<>();
            // Slots per day, e.g. 1440 / 15 = 96; the loop stops after this many slots or when the
            // bytes run out.
            int packetCount = 24 * 60 / packageTime;
            int dataIndex = 0;
            int sCount = 0;
            do {
                if (dataIndex + 9 + 2 >= totalValue.length) {
                    break;
                }
                if (sCount >= packetCount) {
                    // 没有更多包了
                    break;
                }
                byte[] sportData = Arrays.copyOfRange(totalValue, 9 + dataIndex, 9 + dataIndex + 2);
                // Each slot is two little-endian bytes padded to 16 bits: the top 4 bits are a
                // sleep marker and the low 12 the step count. Example: bytes 2C 01 give 0x012C,
                // 0000000100101100, sleep 0, 300 steps.
                String sportString = ByteDataConvertUtil.bytesToHexString(new byte[]{sportData[1], sportData[0]});
                int intSportData = Integer.parseInt(sportString, 16);
                String sportBinnary = Integer.toBinaryString(intSportData);
                sportBinnary = StringUtils.format("%016d", Long.parseLong(sportBinnary));
                String sleepBinnary = sportBinnary.substring(0, 4);
                int sleep = Integer.parseInt(sleepBinnary, 2);
                String stepBinary = sportBinnary.substring(4);
                int stepCount = Integer.parseInt(stepBinary, 2);
                float calory;
                float distance;
                int weightValue;
                HealthSportItem sportItem = new HealthSportItem();
                sportItem.setYear(year);
                sportItem.setMonth(month);
                sportItem.setDay(day);
                sportItem.setDate(startDate.getTime());
                // Slot index to time: with 15-minute slots, slot 37 is hour 37 / 4 = 9 and minute
                // 1 * 15 = 15.
                sportItem.setHour(sCount / (60 / packageTime));
                sportItem.setMinuter(sCount % (60 / packageTime) * packageTime);

                HealthSleepItem sleepItem = new HealthSleepItem();
                sleepItem.setDate(startDate.getTime());
                sleepItem.setYear(year);
                sleepItem.setMonth(month);
                sleepItem.setDay(day);
                sleepItem.setHour(sCount / (60 / packageTime));
                sleepItem.setMinuter(sCount % (60 / packageTime) * packageTime);

                // 处理睡眠数据
                if (sleep == 15) {
                    sleepBinnary = sportBinnary.substring(4, 8);
                    sleep = Integer.parseInt(sleepBinnary, 2);
                    sleepItem.setSleepStatus(sleep);
                    sleepItem.setOffsetMinute(packageTime);
                } else {
                    // Looked up for each step slot; with no saved user, weight 60 and step length
                    // 75 are used.
                    UserBean userBean = SPHelper.getUser();
                    int stepLength=0;
                    if (userBean == null) {
                        weightValue = 60;
                        stepLength = 75;
                    } else {
                        stepLength = userBean.getStepDistance();
                        weightValue = userBean.getWeight();
                    }

                    if (gender != - 1) {
                        //按身高、体重、年龄、性别计算
                        // part is a whole day's basal energy, so each slot takes its share of it.
                        double part = 10 * weight + 6.25 * height - 5 * age + (gender == 0 ? 5D : -161D);
                        // Adds 15 percent to the basal term, splits it over the day's slots, adds
                        // a step term with a fixed step length of 75 and the profile weight, then
                        // truncates to a whole number.
                        double up = part * 1.15 / packetCount + 75 * weight * stepCount * 0.78 / 100000D;
                        calory = (int) up;
                    } else {//未设置性别时按步长和体重计算
                        // Example: step length 75, weight 60 and 300 steps give 75 * 60 * 300 *
                        // 0.78 / 100000 = 10.53.
                        calory = (float) (stepLength * weightValue * stepCount * 0.78 / 100000D);
                    }
                    // 300 steps at step length 75 give a distance of 225.
                    distance = stepLength * stepCount / 100f;
                    sportItem.setStepCount(stepCount);
                    sportItem.setCalory(calory);
                    sportItem.setDistance(distance);
                    sportItem.setStepCount(stepCount);
                }
                // Both lists get one item per slot, so sleep and sport items line up by index.
                items.add(sportItem);
                sCount++;
                sleepItems.add(sleepItem);
                dataIndex = dataIndex + 2;// 2个字节
            } while (true);
            LogUtil.d("****************步数睡眠解析完毕*************");
            result.data = items;
            result.sleepItems = sleepItems;
            result.hasNext = true;
            result.isComplete = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }
}
