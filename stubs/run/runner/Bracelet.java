/*
 * Simulated bracelets (BLE) that answer the requests of the bracelet SDK stand-in (BleSdkWrapper
 * has the protocol) with hourly slots built from a readings file. Words:
 *   `device bracelet MAC NAME`       the bracelet advertises;
 *   `device bracelet MAC data FILE`  its history: one reading a line, `yyyy-MM-dd HH:mm KIND ...`
 *                                    with KIND `hr RATE SBP DBP OXYGEN`, `steps N`, `sleep STATE`
 *                                    or `temp DEGREES`; a later reading in the same hour wins.
 */
package runner;

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bracelet implements Host.Device {
    private final Map<String, GattPeripheral> bracelets = new HashMap<>();
    private final Map<String, List<String[]>> readings = new HashMap<>();
    private final Map<String, byte[]> answered = new HashMap<>();
    private int language;

    @Override
    public void handle(Host host, String[] words) throws Exception {
        String mac = words[0];
        if (words[1].equals("data")) {
            List<String[]> lines = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(words[2]))) {
                if (!line.isBlank()) {
                    lines.add(line.trim().split("\\s+"));
                }
            }
            readings.put(mac, lines);
            return;
        }
        bracelets.computeIfAbsent(mac, m -> new GattPeripheral(m, words[1], BluetoothLe.SERVICE_UUID,
                BluetoothLe.NOTIFY_UUID, BluetoothLe.WRITE_UUID)).advertise();
        readings.putIfAbsent(mac, new ArrayList<>());
    }

    @Override
    public void tick(Host host) {
        for (Map.Entry<String, GattPeripheral> bracelet : bracelets.entrySet()) {
            byte[] request = bracelet.getValue().written();
            if (request == null || request == answered.get(bracelet.getKey())) {
                continue;
            }
            answered.put(bracelet.getKey(), request);
            int command = request[0];
            int year = (request[1] & 0xFF) | (request[2] & 0xFF) << 8;
            String date = String.format("%04d-%02d-%02d", year, request[3], request[4]);
            if (command == BleSdkWrapper.SET_STATE) {
                language = request[4];
            }
            if (command < BleSdkWrapper.HEART_RATE) {
                bracelet.getValue().send(new byte[]{(byte) command, (byte) (command == BleSdkWrapper.GET_STATE ? language : 0)});
                continue;
            }
            int width = command == BleSdkWrapper.HEART_RATE ? 4 : 2;
            byte[] answer = new byte[9 + 24 * width];
            answer[0] = (byte) command;
            answer[1] = (byte) (answer.length - 4);
            answer[4] = request[1];
            answer[5] = request[2];
            answer[6] = request[3];
            answer[7] = request[4];
            answer[8] = 60;
            for (String[] r : readings.get(bracelet.getKey())) {
                if (!r[0].equals(date)) {
                    continue;
                }
                int at = 9 + width * Integer.parseInt(r[1].substring(0, 2));
                int value;
                switch (command + r[2]) {
                    case BleSdkWrapper.HEART_RATE + "hr":
                        for (int i = 0; i < 4; i++) {
                            answer[at + i] = (byte) Integer.parseInt(r[3 + i]);
                        }
                        continue;
                    case BleSdkWrapper.STEP_SLEEP + "steps":
                        value = Integer.parseInt(r[3]) & 0xFFF;
                        break;
                    case BleSdkWrapper.STEP_SLEEP + "sleep":
                        value = 0xF000 | Integer.parseInt(r[3]) << 8;
                        break;
                    case BleSdkWrapper.TEMPERATURE + "temp":
                        value = Math.round(Float.parseFloat(r[3]) * 100);
                        break;
                    default:
                        continue;
                }
                answer[at] = (byte) value;
                answer[at + 1] = (byte) (value >> 8);
            }
            for (int i = 0; i < answer.length; i += 20) {
                bracelet.getValue().send(Arrays.copyOfRange(answer, i, Math.min(answer.length, i + 20)));
            }
        }
    }
}
