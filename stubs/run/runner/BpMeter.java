/*
 * Simulated classic-Bluetooth blood pressure meters (SPP), on Robolectric's RFCOMM socket shadow.
 * A meter is not paired at first and pairs when the app asks (the adapter then broadcasts the
 * bond). It answers the app's `CC 80` commands (connect 0101, start 0102, stop 0103, shut down
 * 0104) with an `AA 80` frame whose payload is 00 (OK), closes its end of the link after shutting
 * down, and sends frames from the run's words:
 *   `device bp MAC NAME`                the meter;
 *   `device bp MAC pressure N`          cuff pressure N (flag 0105);
 *   `device bp MAC result SYS DIA PUL`  the result (flag 0106), sent in two pieces as RFCOMM may;
 *   `device bp MAC error CODE`          a measuring error (flag 0107).
 */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BpMeter implements Host.Device {
    private final Map<String, BluetoothDevice> meters = new HashMap<>();
    private final Set<String> bonded = new HashSet<>();
    private final Set<BluetoothSocket> open = new HashSet<>();

    public BpMeter() {
        RfcommDeviceShadow.SOCKETS.clear();
    }

    @Override
    public void handle(Host host, String[] words) throws Exception {
        String mac = words[0];
        switch (words[1]) {
            case "pressure":
                int p = Integer.parseInt(words[2]);
                send(host, mac, frame(0x05, 0, 0, 0, p >> 8, p & 0xFF));
                break;
            case "result":
                Calendar now = Calendar.getInstance();
                int[] data = new int[13];
                data[1] = now.get(Calendar.YEAR) - 2000;
                data[2] = now.get(Calendar.MONTH) + 1;
                data[3] = now.get(Calendar.DAY_OF_MONTH);
                data[4] = now.get(Calendar.HOUR_OF_DAY);
                data[5] = now.get(Calendar.MINUTE);
                data[6] = now.get(Calendar.SECOND);
                for (int i = 0; i < 3; i++) {
                    int v = Integer.parseInt(words[2 + i]);
                    data[7 + 2 * i] = v >> 8;
                    data[8 + 2 * i] = v & 0xFF;
                }
                byte[] frame = frame(0x06, data);
                send(host, mac, Arrays.copyOf(frame, 9));
                send(host, mac, Arrays.copyOfRange(frame, 9, frame.length));
                break;
            case "error":
                send(host, mac, frame(0x07, Integer.parseInt(words[2])));
                break;
            default:
                BluetoothDevice device = BlePeripheral.device(mac, words[1]);
                shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
                shadowOf(device).setCreatedBond(true);
                meters.put(mac, device);
        }
    }

    /** AA 80 02 len 01 flag data... checksum (XOR from the address byte on). */
    private static byte[] frame(int flag, int... data) {
        byte[] f = new byte[7 + data.length];
        f[0] = (byte) 0xAA;
        f[1] = (byte) 0x80;
        f[2] = 0x02;
        f[3] = (byte) (data.length + 2);
        f[4] = 0x01;
        f[5] = (byte) flag;
        for (int i = 0; i < data.length; i++) {
            f[6 + i] = (byte) data[i];
        }
        for (int i = 2; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        return f;
    }

    private void send(Host host, String mac, byte[] bytes) {
        BluetoothSocket socket = RfcommDeviceShadow.SOCKETS.get(mac);
        try {
            if (socket == null || !socket.isConnected()) {
                throw new IOException("no connection");
            }
            shadowOf(socket).getInputStreamFeeder().write(bytes);
            shadowOf(socket).getInputStreamFeeder().flush();
            Thread.sleep(50); // a meter's frames come some time apart

        } catch (IOException | InterruptedException e) {
            host.print("DEVICE " + mac + " cannot send: " + e.getMessage());
        }
    }

    @Override
    public void tick(Host host) {
        for (Map.Entry<String, BluetoothDevice> meter : meters.entrySet()) {
            String mac = meter.getKey();
            if (meter.getValue().getBondState() == BluetoothDevice.BOND_BONDED && bonded.add(mac)) {
                host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, meter.getValue())
                        .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            }
            BluetoothSocket socket = RfcommDeviceShadow.SOCKETS.get(mac);
            if (socket == null) {
                continue;
            }
            try {
                if (socket.isConnected()) {
                    open.add(socket);
                } else if (open.remove(socket)) {
                    // the app closed its end: the link is down, and a blocked read ends
                    shadowOf(socket).getInputStreamFeeder().close();
                    continue;
                }
                InputStream commands = shadowOf(socket).getOutputStreamSink();
                while (commands.available() >= 8) {
                    byte[] command = new byte[4];
                    commands.read(command);
                    byte[] rest = new byte[command[3] + 3];
                    commands.read(rest);
                    if ((command[0] & 0xFF) == 0xCC && rest[0] == 0x01 && rest[1] >= 0x01 && rest[1] <= 0x04) {
                        send(host, mac, frame(rest[1], 0x00));
                        if (rest[1] == 0x04) {
                            // the meter powers off: it closes its end of the link
                            shadowOf(socket).getInputStreamFeeder().close();
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                host.print("DEVICE " + mac + " cannot read: " + e.getMessage());
            }
        }
    }
}
