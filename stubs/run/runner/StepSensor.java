/*
 * Simulated step-counter sensor (a device) on Robolectric's sensor shadow. `device steps N`
 * makes it report N more steps since boot, as the hardware counter does.
 */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class StepSensor implements Host.Device {
    private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
    private final SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE);
    private float total;

    public StepSensor() {
        shadowOf(manager).addSensor(sensor);
    }

    @Override
    public void handle(Host host, String[] words) {
        total += Integer.parseInt(words[0]);
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{total}).build());
    }
}
