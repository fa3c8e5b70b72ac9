/*
 * Simulated single-lead ECG devices (BLE), speaking the packet format that BLEModel's comment
 * defines. Words:
 *   `device ecg MAC NAME`        advertise under NAME;
 *   `device ecg MAC lead 0|1`    report the lead state (0 normal, 1 metal lead);
 *   `device ecg MAC battery N`   report the battery level;
 *   `device ecg MAC stream FILE` stream FILE's samples (integers) in real time at 512 Hz, in
 *                                packets of 16, over and over until `device ecg MAC stop`.
 */
package runner;

import com.rentara.plugin.bletools.zhuxin.ble.model.BLEModel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class EcgDevice implements Host.Device {
    private static final int RATE = 512, PACKET = 16;
    private final Map<String, GattPeripheral> devices = new HashMap<>();
    private final Map<String, int[]> waves = new HashMap<>();
    private final Map<String, long[]> streams = new HashMap<>(); // start millis, samples sent

    @Override
    public void handle(Host host, String[] words) throws Exception {
        String mac = words[0];
        switch (words[1]) {
            case "lead":
                send(host, mac, BLEModel.TYPE_LEAD, Integer.parseInt(words[2]));
                break;
            case "battery":
                send(host, mac, BLEModel.TYPE_BATTERY, Integer.parseInt(words[2]));
                break;
            case "stream":
                String[] values = new String(Files.readAllBytes(Paths.get(words[2]))).replaceAll("[\\[\\],]", " ").trim().split("\\s+");
                int[] wave = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    wave[i] = Integer.parseInt(values[i]);
                }
                waves.put(mac, wave);
                streams.put(mac, new long[]{System.currentTimeMillis(), 0});
                break;
            case "stop":
                streams.remove(mac);
                break;
            default:
                GattPeripheral device = new GattPeripheral(mac, words[1], BLEModel.SERVICE_UUID, BLEModel.NOTIFY_UUID, null);
                devices.put(mac, device);
                device.advertise();
        }
    }

    private void send(Host host, String mac, int type, int value) {
        if (!devices.get(mac).send(new byte[]{(byte) type, (byte) value})) {
            host.print("DEVICE " + mac + " is not connected");
        }
    }

    @Override
    public void tick(Host host) {
        for (Map.Entry<String, long[]> stream : streams.entrySet()) {
            long[] s = stream.getValue();
            int[] wave = waves.get(stream.getKey());
            while (s[1] + PACKET <= (System.currentTimeMillis() - s[0]) * RATE / 1000) {
                byte[] packet = new byte[1 + 2 * PACKET];
                packet[0] = BLEModel.TYPE_SAMPLES;
                for (int i = 0; i < PACKET; i++) {
                    int v = wave[(int) ((s[1] + i) % wave.length)];
                    packet[1 + 2 * i] = (byte) v;
                    packet[2 + 2 * i] = (byte) (v >> 8);
                }
                devices.get(stream.getKey()).send(packet);
                s[1] += PACKET;
            }
        }
    }
}
