/*
 * Stores the device heading from the orientation sensor in turn, which stays -999 until the first
 * reading. initialise must run before onResume or onPause, since both use the SensorManager it
 * looks up to register and unregister the listener.
 */
package com.evlalix;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Compass {
    static final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // For this sensor type, values[0] is the azimuth in degrees.
            turn = event.values[0];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    };

    private static SensorManager mSensorManager;
    private static Sensor mSensor;

    static float turn = -999;

    static void initialise() {
        System.out.println("init compass");
        mSensorManager = (SensorManager) Misc.mudclient3D.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    static void onResume() {
        mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    static void onPause() {
        mSensorManager.unregisterListener(mListener);
    }
}
