/*
 * Turns accelerometer readings into shake callbacks. The constructor looks up the SensorManager,
 * onResume registers this object for the default accelerometer and onPause unregisters it, so
 * listening lasts only between those two calls. Each reading is tested on every axis, and every
 * reading over the limit fires onShake again, so one long shake can produce several callbacks.
 */
package com.misavan.jiebuy.uitl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测: onResume后监听加速度传感器, 加速度超过阈值时回调onShake
 */
public class ShakeUtils implements SensorEventListener {

	/** 任一方向加速度超过此值(去掉重力前)视为摇动 */
	private static final int SENSOR_VALUE = 17;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;

	public ShakeUtils(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener onShakeListener) {
		this.onShakeListener = onShakeListener;
	}

	public void onResume() {
		// The manager is null when the device has no sensor service, and getDefaultSensor returns
		// null when there is no accelerometer. In either case nothing is registered and onShake
		// never fires.
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	public void onPause() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		// The absolute value is compared, so an axis reading of -18 trips the check just as +18
		// does.
		if (Math.abs(values[0]) > SENSOR_VALUE || Math.abs(values[1]) > SENSOR_VALUE
				|| Math.abs(values[2]) > SENSOR_VALUE) {
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
