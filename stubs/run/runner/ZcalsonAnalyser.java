/*
 * Simulated multi-parameter analysers (BLE, service FF12: notify FF02, write FF01). A transfer is a
 * one-byte header packet, then 13-byte records (index, type in the top two bits of byte 1 as
 * type - 2, a 14-bit value, yy MM dd HH mm ss, XOR check byte), then the end flag. Words:
 *   `device zcalson MAC NAME`                       the analyser;
 *   `device zcalson MAC record TYPE VALUE yyyyMMddHHmmss` sends (and stores) one record, TYPE 3
 *                                                    glucose, 4 cholesterol, 5 uric acid;
 *   `device zcalson MAC bad`                        sends a record with a wrong check byte;
 *   `device zcalson MAC low` / `high`               sends the low or high sentinel record;
 *   `device zcalson MAC end`                        sends the end flag.
 * The app's command aaaaaaaa is answered with a transfer of all stored records.
 */
package runner;

import com.rentara.plugin.health_zcalson.healthUtils.ZcalsonHealthConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ZcalsonAnalyser implements Host.Device {
    private static final byte[] HEADER = {0x01};
    private final Map<String, GattPeripheral> devices = new HashMap<>();
    private final Map<String, List<byte[]>> stored = new HashMap<>();
    private final Map<String, byte[]> answered = new HashMap<>();
    private final Map<String, Boolean> inTransfer = new HashMap<>();

    @Override
    public void handle(Host host, String[] words) {
        String mac = words[0];
        switch (words[1]) {
            case "record":
                byte[] record = record(stored.get(mac).size() + 1, Integer.parseInt(words[2]), Integer.parseInt(words[3]), words[4]);
                stored.get(mac).add(record);
                send(host, mac, record);
                break;
            case "bad":
                byte[] bad = record(1, 3, 54, "20260101080000");
                bad[12] ^= 0x01;
                send(host, mac, bad);
                break;
            case "low":
                send(host, mac, ZcalsonHealthConstant.DATA_LOW);
                break;
            case "high":
                send(host, mac, ZcalsonHealthConstant.DATA_HIGH);
                break;
            case "end":
                send(host, mac, ZcalsonHealthConstant.dataEndFlag);
                break;
            default:
                GattPeripheral device = new GattPeripheral(mac, words[1], UUID.fromString(ZcalsonHealthConstant.SERVICE_UUID),
                        UUID.fromString(ZcalsonHealthConstant.DATA_OUT), UUID.fromString(ZcalsonHealthConstant.DATA_IN));
                devices.put(mac, device);
                stored.put(mac, new ArrayList<>());
                device.advertise();
        }
    }

    private static byte[] record(int index, int type, int value, String time) {
        byte[] r = new byte[13];
        r[0] = (byte) index;
        r[1] = (byte) (((type - 2) << 6) | ((value >> 8) & 0x3F));
        r[2] = (byte) value;
        r[3] = (byte) (Integer.parseInt(time.substring(0, 4)) - 2000);
        for (int i = 0; i < 5; i++) {
            r[4 + i] = (byte) Integer.parseInt(time.substring(4 + 2 * i, 6 + 2 * i));
        }
        for (int i = 0; i < 12; i++) {
            r[12] ^= r[i];
        }
        return r;
    }

    /** Sends a packet, opening a transfer with its header first and closing it with the end flag. */
    private void send(Host host, String mac, byte[] packet) {
        GattPeripheral device = devices.get(mac);
        boolean end = Arrays.equals(packet, ZcalsonHealthConstant.dataEndFlag);
        if (!end && !inTransfer.getOrDefault(mac, false)) {
            device.send(HEADER);
            inTransfer.put(mac, true);
        }
        if (!device.send(packet)) {
            host.print("DEVICE " + mac + " is not connected");
        }
        if (end) {
            inTransfer.put(mac, false);
        }
    }

    @Override
    public void tick(Host host) {
        for (Map.Entry<String, GattPeripheral> device : devices.entrySet()) {
            byte[] written = device.getValue().written();
            if (written != null && written != answered.get(device.getKey())
                    && Arrays.equals(written, ZcalsonHealthConstant.hexStringToBytes(ZcalsonHealthConstant.Command_GetOverAllDataString))) {
                answered.put(device.getKey(), written);
                device.getValue().send(HEADER);
                for (byte[] record : stored.get(device.getKey())) {
                    device.getValue().send(record);
                }
                device.getValue().send(ZcalsonHealthConstant.dataEndFlag);
            }
        }
    }
}
