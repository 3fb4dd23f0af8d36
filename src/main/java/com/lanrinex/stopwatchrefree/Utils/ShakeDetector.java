/*
 * Turns gyroscope readings into shake callbacks. The constructor registers with the sensor service
 * at once. onSensorChanged() keeps the y-axis rate, counts strong readings and calls the
 * ShakeListener when they flip direction. unregister() stops the events, and register() can
 * subscribe again.
 */
package com.lanrinex.stopwatchrefree.Utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class ShakeDetector implements SensorEventListener  {
	private ShakeListener listener;
	private SensorManager sensorManager;
	private Sensor sensor;
	private Context context;
	// variables for rotation monitoring
	private int shakeCount = 0;
	private float[] gyroValues = new float[3];
	private float previousY = 0;
	private long lastShakeTime, lastMoveTime;

	public ShakeDetector(Context context) {
		this.context = context;
		register();
	}

	public void register() {
		sensorManager = (SensorManager) context //获取传感器管理服务
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) { //当前设备不支持传感器
			// This exception escapes the constructor, since the constructor calls register().
			throw new UnsupportedOperationException("Sensors not supported");
		}
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		Log.d("gyroSensor", String.valueOf(sensorManager.registerListener(this,
				sensor, SensorManager.SENSOR_DELAY_NORMAL)));
	}

	// 设置检测时的回调。类似OnClickListener.
	public void setListener(ShakeListener listener) {
		this.listener = listener;
	}

	public void unregister() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			for (int i = 0; i < 3; i++) {
				gyroValues[i] = event.values[i];
			}
		}
		long onSensorChangedTime = System.currentTimeMillis();
		// A gap of more than 650 ms since the last strong reading starts the count again.
		if (onSensorChangedTime - lastMoveTime > 650)
			shakeCount = 0;
		float y = gyroValues[1];
		// A shake fires only on the second or later strong reading (|y| above 6) whose sign is
		// opposite to the previous one, and only when more than 800 ms have passed since the last
		// shake. For example, +7 then -8 within 650 ms gives a count of 2 and a product of -56, so
		// onShake() runs.
		if (Math.abs(y) > 6) {
			shakeCount++;
			if (shakeCount >= 2) {
				if (onSensorChangedTime - lastShakeTime > 800
						&& previousY * y < 0) {
					lastShakeTime = onSensorChangedTime;
					shakeCount = 0;
					if (listener != null)
						listener.onShake();
				}
			}
			lastMoveTime = onSensorChangedTime;
			previousY = y;
		}
	}
}
