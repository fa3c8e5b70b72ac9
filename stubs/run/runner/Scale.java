/*
 * Simulated body-fat scales (BLE, service FFF0, notify FFF1) speaking the packet that the SDK
 * stand-in QNBleApi decodes. Words:
 *   `device scale MAC NAME`          the scale advertises;
 *   `device scale MAC KG [final]`    an unsteady weight, or with `final` the steady result.
 */
package runner;

import com.yolanda.health.qnblesdk.out.QNBleApi;

import java.util.HashMap;
import java.util.Map;

public class Scale implements Host.Device {
    private final Map<String, GattPeripheral> scales = new HashMap<>();

    @Override
    public void handle(Host host, String[] words) {
        String mac = words[0];
        if (!words[1].matches("[0-9.]+")) {
            scales.computeIfAbsent(mac, m -> new GattPeripheral(m, words[1], QNBleApi.SERVICE_UUID, QNBleApi.NOTIFY_UUID, null))
                    .advertise();
            return;
        }
        int weight = Math.round(Float.parseFloat(words[1]) * 100);
        int type = words.length > 2 && words[2].equals("final") ? 2 : 1;
        if (!scales.get(mac).send(new byte[]{(byte) type, (byte) weight, (byte) (weight >> 8)})) {
            host.print("DEVICE " + mac + " is not connected");
        }
    }
}
