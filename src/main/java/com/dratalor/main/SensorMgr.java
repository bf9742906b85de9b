/*
 * Feeds accelerometer readings to NDK_Glue.SetAcceleration after turning x and y to match the
 * window's current rotation. onResume registers the listener and onPause removes it, so readings
 * flow only while the game is resumed; StartupTest checks that nothing arrives after a pause.
 */
package com.dratalor.main;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import com.dratalor.natives.NDK_Glue;

/**
 * Hands the accelerometer to the engine in the axes of the screen as shown.
 */
public class SensorMgr implements SensorEventListener
{
    private final SensorManager m_sensors;

    public SensorMgr() { m_sensors = (SensorManager) GameActivity.GetContext().getSystemService(Context.SENSOR_SERVICE); }

    // a device without an accelerometer, such as a TV, registers nothing
    public void onResume()
    {
        final Sensor accel = m_sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // If there is no accelerometer, nothing is registered and onSensorChanged never runs.
        if (accel != null)
            m_sensors.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME);
    }

    public void onPause() { m_sensors.unregisterListener(this); }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        final float x = event.values[0], y = event.values[1], z = event.values[2];

        // The rotation is read on every reading, so turning the screen takes effect with the next
        // sample. z is never changed, because the rotation is about the screen's normal.
        switch (GameActivity.GetContext().GetWindowRotation()) {
            // Worked example: a reading of (1, 2, 9.5) at ROTATION_90 gives (-2, 1, 9.5), which is
            // what StartupTest expects.
            case Surface.ROTATION_90:  NDK_Glue.SetAcceleration(-y, x, z); break;
            case Surface.ROTATION_180: NDK_Glue.SetAcceleration(-x, -y, z); break;
            case Surface.ROTATION_270: NDK_Glue.SetAcceleration(y, -x, z); break;
            // ROTATION_0 and any other value pass the reading through unchanged.
            default:                   NDK_Glue.SetAcceleration(x, y, z); break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
