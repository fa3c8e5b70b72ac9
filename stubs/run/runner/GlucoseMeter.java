/*
 * Simulated glucose meters (BLE, service FFE0, notify FFE4) speaking the reading packet that the
 * SDK stand-in MulticriteriaSDKManager decodes. Words:
 *   `device glucose MAC NAME`        the meter;
 *   `device glucose MAC VALUE|HI|LO` a reading in mmol/L, or the meter's HI or LO.
 */
package runner;

import com.sinocare.multicriteriasdk.MulticriteriaSDKManager;

import java.util.HashMap;
import java.util.Map;

public class GlucoseMeter implements Host.Device {
    private final Map<String, GattPeripheral> meters = new HashMap<>();

    @Override
    public void handle(Host host, String[] words) {
        String mac = words[0];
        GattPeripheral meter = meters.get(mac);
        if (meter == null || words[1].equals(meter.name)) {
            meter = new GattPeripheral(mac, words[1], MulticriteriaSDKManager.SERVICE_UUID, MulticriteriaSDKManager.NOTIFY_UUID, null);
            meters.put(mac, meter);
            meter.advertise();
            return;
        }
        int flags = words[1].equals("HI") ? 1 : words[1].equals("LO") ? 2 : 0;
        int value = flags == 0 ? Math.round(Float.parseFloat(words[1]) * 10) : 0;
        if (!meter.send(new byte[]{0x01, (byte) flags, (byte) value, (byte) (value >> 8)})) {
            host.print("DEVICE " + mac + " is not connected");
        }
    }
}
