package fr.dalvonia.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 
 * Fournit l'orientation de l'appareil par rapport au Nord (azimut en degrés, de 0 à 360), à partir de
 * l'accéléromètre et du capteur magnétique
 * 
 */
public class BearingToNorthProvider implements SensorEventListener {

	/**
	 * L'écouteur des changements d'orientation
	 */
	public interface ChangeEventListener {
		void onBearingChanged(double bearing);
	}

	/*
	 * Le SensorManager
	 */
	private SensorManager sensorManager;
	/*
	 * Les capteurs
	 */
	private Sensor accelerometer, magnetometer;
	/*
	 * Les dernières données de l'accéléromètre et du magnétique
	 */
	private float[] gravity, geomagnetic;
	/*
	 * L'écouteur
	 */
	private ChangeEventListener listener;

	/**
	 * Constructeur de la classe
	 * 
	 * @param context
	 *            Le contexte qui donne le SensorManager
	 */
	public BearingToNorthProvider(Context context) {
		// The sensor manager and both sensors are looked up once; start() and stop() reuse them.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	public void setChangeEventListener(ChangeEventListener changeEventListener) {
		listener = changeEventListener;
	}

	/**
	 * Commence l'écoute des capteurs
	 */
	public void start() {
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Arrête l'écoute des capteurs
	 */
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The event's values array may be reused by the framework for later events, so a copy
			// is kept rather than the reference.
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}

		float[] rotation = new float[9];
		// No bearing is sent until each sensor has reported at least once, nor when
		// getRotationMatrix returns false for readings it cannot use.
		if (gravity != null && geomagnetic != null && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			double azimuth = Math.toDegrees(orientation[0]);
			if (listener != null) {
				// The azimuth comes from getOrientation in radians within [-π, π], so it is -180
				// to 180 in degrees. Adding 360 and taking the remainder maps it to [0, 360): -90
				// becomes 270, and 90 stays 90.
				listener.onBearingChanged((azimuth + 360) % 360);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
