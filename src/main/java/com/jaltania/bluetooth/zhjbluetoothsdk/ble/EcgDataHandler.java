/*
 * Decodes a stream of ECG packets from a BLE device into EcgData objects, one per frame set, and,
 * in history mode, into one EcgHistoryData per recording. parseData is called once per packet. A
 * packet with 0xa2 at byte 0 and a code at byte 4 marks start, end, abnormal close or another
 * control event; every other packet is a numbered data frame. State kept between calls ties frames
 * to the recording opened by the last start packet: the frame counter, the current sample buffer,
 * and running lists of heart rates, results and samples. setHistoryMode must be called before the
 * start packet, because that packet decides whether a history header is built.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.EcgData;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.EcgHistoryData;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EcgDataHandler {
    /**
     * When true, frame sets only feed the running lists and the end packet returns one
     * EcgHistoryData; when false, each finished frame set is returned as live data.
     */
    private boolean historyMode = false;
    /**
     * Only a start packet in history mode assigns this, and nothing resets it, so a later end
     * packet reuses the last header built.
     */
    private EcgHistoryData history;
    /**
     * Number of the last cached data frame; -1 means the next frame must be frame 0.
     */
    private int lastFrameType = -1;
    /**
     * Samples of the frame set in progress: nine per frame for frames 0-14 and six from frame
     * 0x0f, so a full set holds 141.
     */
    List<Integer> ecgValues;
    /**
     * These three gather non-zero heart rates, result codes (duplicates collapse in the set) and
     * every sample over the whole recording, for the history record.
     */
    private List<Integer> hrList = new ArrayList<>();
    private Set<Integer> resultSet = new HashSet<>();
    private List<Integer> dataList = new ArrayList<>();
    private Calendar calendar = Calendar.getInstance();

    public EcgDataHandler() {
        ecgValues = new ArrayList<>();
    }

    public void setHistoryMode(boolean historyMode) {
        this.historyMode = historyMode;
    }

    public HandlerBleDataResult parseData(byte[] data) {
        HandlerBleDataResult result = new HandlerBleDataResult();
        // A start packet has 0xa2 at byte 0 and zero at bytes 2 and 4. It clears the buffers and
        // the frame order so each recording begins empty at frame 0.
        if (data[0] == (byte) 0xa2 && data[2] == (byte) 0x00 && data[4] == (byte) 0x00) {
            // 开始包
            resultSet.clear();
            hrList.clear();
            dataList.clear();
            ecgValues.clear();
            lastFrameType = -1;
            // Year is two bytes at 5-6; month, day, hour, minute and second follow at 7-11, one
            // byte each.
            byte[] yearData = Arrays.copyOfRange(data, 5, 7);
            int year = ByteDataConvertUtil.bytesToInt(yearData);
            byte month = data[7];
            byte day = data[8];
            byte hour = data[9];
            byte minute = data[10];
            byte second = data[11];

            // 历史数据,提早缓存头数据
            if (historyMode) {
                history = new EcgHistoryData();
                history.setYear(year);
                history.setMonth(month);
                history.setDay(day);
                history.setHour(hour);
                history.setMinuter(minute);
                history.setSecond(second);
            }

            calendar.set(Calendar.YEAR, year);
            // Calendar counts months from 0, so month 3 is stored as 2.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);

            result.isComplete = false;
            result.hasNext = true;
        } else if (data[0] == (byte) 0xa2 && data[4] == (byte) 0x01) {
            // 结束包
            result.isComplete = true;
            // Clears the shared static receive state in BaseDataHandler; the abnormal-close and
            // 0x04 branches do the same.
            BaseDataHandler.receiveState = 0;
            // A zero at byte 3 ends a live recording and returns 1. Any other value ends a history
            // recording, whose start packet in history mode created history; without one there is
            // no data.
            if (data[3] == (byte) 0x00) {
                result.hasNext = false;
                result.data = 1;
            } else if (history != null) {
                // 历史数据,把之前缓存的数据跟结束包的数据拼接起来生成ecgdata
                history.setHr(hrList);
                history.setResult(resultSet);
                history.setData(dataList);
                result.data = history;
                result.hasNext = true;
            }
        } else if (data[0] == (byte) 0xa2 && data[4] == (byte) 0x03) {
            LogUtil.d("异常关闭");
            resultSet.clear();
            dataList.clear();
            hrList.clear();
            BaseDataHandler.receiveState = 0;
            result.isComplete = true;
            result.hasNext = false;
            // Code 2 marks an abnormal close, against 1 for a normal live end; the frame buffer
            // and counter stay as they are until the next start packet.
            result.data = 2;
        } else if (data[0] == (byte) 0xa2 && data[4] == (byte) 0x04) {
            resultSet.clear();
            dataList.clear();
            hrList.clear();
            BaseDataHandler.receiveState = 0;
            result.isComplete = true;
            result.hasNext = false;
        } else if (data[0] == (byte) 0xa2 && data[4] == (byte) 0x05) {
            // 不处理
        } else {
            // 数据包
            int frameType = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(data, 0, 1));
            // Frames must arrive in sequence. Example: after frame 3, frame 4 is accepted, a
            // repeated 3 returns null, and 6 drops the partial set so that only a new frame 0 is
            // accepted.
            if (lastFrameType != frameType - 1) {// 丢包
                if (lastFrameType == frameType) {
                    // 帧标识没有更新,丢弃当前数据
                    return null;
                }
                // 前面数据不完整,放弃前面
                ecgValues.clear();
                lastFrameType = -1;
                return result;
            } else {
                // Frame 0x0f closes a set: six samples at bytes 2-13, the heart rate at 14-15 and
                // the result code at 16-17. The counter goes back to -1 so the next set starts at
                // frame 0.
                if (frameType == 0x0f) {
                    // 拼接数值
                    lastFrameType = -1;
                    int index = 2;
                    while (index < 14) {
                        byte[] v = Arrays.copyOfRange(data, index, index + 2);
                        int value = ByteDataConvertUtil.bytesToInt(v);
                        ecgValues.add(value);
                        index = index + 2;
                    }
                    byte[] b = Arrays.copyOfRange(data, 14, 16);
                    int hr = ByteDataConvertUtil.bytesToInt(b);
                    byte[] resultByte = Arrays.copyOfRange(data, 16, 18);
                    int ecgResult = ByteDataConvertUtil.bytesToInt(resultByte);
                    EcgData ecgData = new EcgData();
                    ecgData.setData(ecgValues);
                    ecgData.setHr(hr);
                    ecgData.setResult(ecgResult);

                    // 心率不为0
                    if (ecgData.getHr() != 0) {
                        hrList.add(ecgData.getHr());
                    }
                    resultSet.add(ecgData.getResult());
                    dataList.addAll(ecgValues);
                    // In history mode the set only feeds the running lists; otherwise it is
                    // returned as complete live data.
                    if (historyMode) {
                        // 历史不处理实时的数据
                        result.isComplete = false;
                        result.hasNext = true;
                    } else {
                        result.isComplete = true;
                        result.hasNext = true;
                        result.data = ecgData;
                    }
                } else {
                    // 缓存数据
                    lastFrameType = frameType;
                    // Frame 0 opens a new set, so samples left over from the previous set, which
                    // frame 0x0f does not clear, are dropped here.
                    if (lastFrameType == 0) {
                        ecgValues.clear();
                    }
                    int index = 2;
                    while (index < 20) {
                        byte[] v = Arrays.copyOfRange(data, index, index + 2);
                        int value = ByteDataConvertUtil.bytesToInt(v);
                        ecgValues.add(value);
                        index = index + 2;
                    }
                    result.isComplete = false;
                    result.hasNext = true;
                }
            }
        }
        return result;
    }
}
