/*
 * Stand-in for the native ECG analysis library com.zhuxin.ecgsdklib (not served by any
 * registry), with the members the ECG analysis model calls. Its answers are computed from the
 * samples it is given at SAMPLE_RATE: each session's samples are recorded as 16-bit little-endian
 * values to the file ECG_FILE in the folder given to Start, R peaks are found where a sample
 * crosses 60% of the largest amplitude seen (after a first second that only learns it), and the heart rate is 60 * SAMPLE_RATE over the mean
 * interval between peaks.
 */
package com.zhuxin.ecgsdklib;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class EcgAnalyzeSdk {
    public static final int SAMPLE_RATE = 512;
    public static final String ECG_FILE = "ecg.dat";
    private static final EcgAnalyzeSdk instance = new EcgAnalyzeSdk();
    private OutputStream out;
    private long count, lastPeak = -1, intervals, beats;
    private int max, previous;

    public static EcgAnalyzeSdk getInstance() {
        return instance;
    }

    public void SetMode(int mode) {
    }

    /** Starts a session that records to ECG_FILE in folder. */
    public synchronized void Start(String folder) throws IOException {
        Stop();
        new File(folder).mkdirs();
        out = new BufferedOutputStream(new FileOutputStream(new File(folder, ECG_FILE)));
        count = intervals = beats = max = previous = 0;
        lastPeak = -1;
    }

    public synchronized void Stop() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }

    /** Takes one sample; returns it as the filter's output. */
    public synchronized int DataInput(int sample) throws IOException {
        if (out != null) {
            out.write(sample & 0xFF);
            out.write((sample >> 8) & 0xFF);
        }
        int amplitude = Math.abs(sample);
        max = Math.max(max, amplitude);
        if (count >= SAMPLE_RATE && amplitude >= max * 0.6 && Math.abs(previous) < max * 0.6) {
            if (lastPeak >= 0 && count - lastPeak > SAMPLE_RATE / 5) {
                intervals += count - lastPeak;
                beats++;
            }
            if (lastPeak < 0 || count - lastPeak > SAMPLE_RATE / 5) {
                lastPeak = count;
            }
        }
        previous = sample;
        count++;
        return sample;
    }

    /** The heart rate of the session so far, 0 before two beats. */
    public synchronized int GetHeartRate() {
        return beats == 0 ? 0 : (int) Math.round(60.0 * SAMPLE_RATE * beats / intervals);
    }

    /** The session's result as JSON text, empty when no sample arrived. */
    public synchronized String CheckMakeReportFileEx() {
        if (count == 0) {
            return "";
        }
        JSONObject result = new JSONObject();
        result.put("hrmean", GetHeartRate());
        result.put("samples", count);
        result.put("seconds", count / SAMPLE_RATE);
        return result.toJSONString();
    }

    /** Adds the rhythm finding that the mean heart rate gives. */
    public String SympEngine(String report) {
        JSONObject result = JSONObject.parseObject(report);
        int hr = result.getIntValue("hrmean");
        result.put("conclusion", hr == 0 ? "无法分析" : hr < 60 ? "窦性心动过缓" : hr > 100 ? "窦性心动过速" : "窦性心律");
        return result.toJSONString();
    }

    public int GetEcgDataLength(String folder) {
        return (int) (new File(folder, ECG_FILE).length() / 2);
    }

    /** Reads snLen samples from sample num on: their indexes into snLeads, values into ecgLeads. */
    public void GetEcgDataFromFile(String folder, int num, int snLen, int[] snLeads, int[] ecgLeads) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(new File(folder, ECG_FILE), "r")) {
            byte[] data = new byte[snLen * 2];
            file.seek(num * 2L);
            file.readFully(data);
            for (int i = 0; i < snLen; i++) {
                snLeads[i] = num + i;
                ecgLeads[i] = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
            }
        }
    }
}
