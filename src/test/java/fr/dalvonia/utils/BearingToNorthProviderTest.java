/*
 * Feeds simulated accelerometer and magnetometer readings through Robolectric's shadow
 * SensorManager to BearingToNorthProvider, then checks the bearing given to its listener. Both
 * sensors are added to the shadow manager before start, so the provider can register on them. The
 * bearing is kept in a one-element array because the anonymous listener can only touch effectively
 * final locals.
 */
package fr.dalvonia.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * L'azimut que donne BearingToNorthProvider, de 0 à 360 degrés.
 */
@RunWith(RobolectricTestRunner.class)
public class BearingToNorthProviderTest {

	@Test
	public void azimuthFromAccelerometerAndMagneticField() {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensorManager).addSensor(accelerometer);
		shadowOf(sensorManager).addSensor(magnetometer);
		// -1 lies outside 0 to 360, so any call to onBearingChanged would change it.
		final double[] bearing = { -1 };
		BearingToNorthProvider provider = new BearingToNorthProvider(context);
		provider.setChangeEventListener(new BearingToNorthProvider.ChangeEventListener() {
			@Override
			public void onBearingChanged(double b) {
				bearing[0] = b;
			}
		});
		provider.start();

		// Rien tant qu'il manque l'un des deux capteurs
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
		assertEquals(-1, bearing[0], 0);

		// Téléphone à plat, le Nord magnétique à sa gauche : cap de 90°
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] { -20, 0, -40 }).build());
		// With the phone flat, the z part -40 only tilts the field downward, and the heading comes
		// from x = -20 and y = 0.
		assertEquals(90, bearing[0], 0.5);
	}
}
