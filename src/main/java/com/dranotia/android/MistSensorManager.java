/*
 * Registers for a fixed set of motion and pressure sensors and turns each SensorEvent into a
 * listener call. Linear acceleration is the exception: it is buffered as JSON until
 * getSensorInformation swaps the buffer out. The last gravity sample and the magnetic accuracy are
 * kept between events, because a heading needs a gravity sample and a magnetic sample together.
 * stop unregisters every sensor at once, and the buffer and its swap share this object's lock.
 */
package com.dranotia.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dranotia.android.logging.MistLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the motion sensors and hands each sample to the listener: gyroscope (also uncalibrated),
 * raw acceleration, magnetic field, gravity, game rotation vector, the heading worked out from
 * gravity and magnetic field, and the air pressure in millibars. Linear acceleration is kept
 * until {@link #getSensorInformation()} collects it.
 */
class MistSensorManager implements SensorEventListener {
    /**
     * start skips any type that has no default sensor on the device.
     */
    private static final int[] SENSOR_TYPES = {Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ACCELEROMETER,
            Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GYROSCOPE_UNCALIBRATED, Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_GRAVITY, Sensor.TYPE_GAME_ROTATION_VECTOR, Sensor.TYPE_PRESSURE};

    private final MistSensorManagerListener listener;
    private final SensorManager sensorManager;
    private final String tag;
    /**
     * Defaults to the game rate. A new value takes effect only at the next start, because
     * registerListener reads it only there; restart exists to apply it.
     */
    private int scanDuration = SensorManager.SENSOR_DELAY_GAME;
    /**
     * volatile, so threads other than the one calling start or stop see the latest state.
     */
    private volatile boolean isSensorCollectionOn;
    private JSONArray linearAcceleration = new JSONArray();
    /**
     * Null until the first gravity sample, so no heading is computed before then.
     */
    private float[] gravity;
    /**
     * Stays 0 until onAccuracyChanged reports on the magnetic sensor.
     */
    private int magneticAccuracy;
    /**
     * NaN marks that no pressure reading has arrived yet.
     */
    private float lastPressure = Float.NaN;

    MistSensorManager(MistSensorManagerListener listener, Context context, String sdkName, MSTCentralManager centralManager) {
        this.listener = listener;
        this.tag = sdkName;
        // getSystemService can return null, and start then only logs a warning.
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * @param rate the sampling period in microseconds, or one of the SensorManager.SENSOR_DELAY_ values
     */
    MistSensorManager(MistSensorManagerListener listener, Context context, String sdkName, MSTCentralManager centralManager, int rate) {
        this(listener, context, sdkName, centralManager);
        this.scanDuration = rate;
    }

    void setScanDuration(int scanDuration) {
        this.scanDuration = scanDuration;
    }

    void start() {
        if (sensorManager == null) {
            MistLog.w(tag, "No sensor service");
            return;
        }
        for (int type : SENSOR_TYPES) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, scanDuration);
            }
        }
        // Set to true even when none of the types exists on the device.
        isSensorCollectionOn = true;
    }

    void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        isSensorCollectionOn = false;
    }

    void restart() {
        stop();
        start();
    }

    /**
     * Clears the buffer under the lock after unregistering, so no sample recorded before stop is
     * returned later.
     */
    void destroy() {
        stop();
        synchronized (this) {
            linearAcceleration = new JSONArray();
        }
    }

    boolean isSensorCollectionOn() {
        return isSensorCollectionOn;
    }

    /**
     * The linear acceleration samples since the last call, each {X, Y, Z, Time (s)}.
     */
    synchronized JSONArray getSensorInformation() {
        // Swaps in a fresh array, so each sample is returned once and samples arriving meanwhile
        // go into the new buffer.
        JSONArray samples = linearAcceleration;
        linearAcceleration = new JSONArray();
        return samples;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Copies the values, so the listener and the kept gravity array get arrays separate from
        // the event.
        float[] v = event.values.clone();
        // Adds the ToUtcNanos offset to the event's nanosecond timestamp and divides by 1e6 to get
        // milliseconds. The linear acceleration sample divides again to store seconds.
        double timeMs = (event.timestamp + MSTCentralManager.ToUtcNanos) / 1e6;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_LINEAR_ACCELERATION:
                try {
                    JSONObject sample = new JSONObject().put("X", v[0]).put("Y", v[1]).put("Z", v[2]).put("Time", timeMs / 1e3);
                    synchronized (this) {
                        linearAcceleration.put(sample);
                    }
                } catch (JSONException e) {
                    MistLog.e(tag, "JSONException in linear acceleration");
                }
                break;
            case Sensor.TYPE_ACCELEROMETER:
                listener.didUpdateRawAcceleration(v, timeMs);
                break;
            case Sensor.TYPE_GYROSCOPE:
                listener.didUpdateGyroscope(v, timeMs);
                break;
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                listener.didUpdateUncalibratedGyroscope(v, timeMs);
                break;
            case Sensor.TYPE_GRAVITY:
                gravity = v;
                listener.didUpdateGravity(v, timeMs);
                break;
            case Sensor.TYPE_GAME_ROTATION_VECTOR:
                // Pads a three-value rotation vector with 0 as the fourth value, so the listener
                // always gets at least four values.
                listener.didUpdateGameRotationVector(v.length >= 4 ? v : new float[]{v[0], v[1], v[2], 0f}, timeMs);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                listener.didUpdateMagneticField(v, timeMs);
                float[] rotation = new float[9];
                // getRotationMatrix returns false when the two vectors give no usable rotation,
                // and then no heading is sent.
                if (gravity != null && SensorManager.getRotationMatrix(rotation, null, gravity, v)) {
                    float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
                    // The azimuth in degrees lies between -180 and 180. Adding 360 and taking the
                    // remainder maps it to 0 up to 360, so -90 becomes 270 and 45 stays 45.
                    double heading = (Math.toDegrees(orientation[0]) + 360.0) % 360.0;
                    listener.didUpdateHeading(heading, magneticAccuracy, v);
                }
                break;
            case Sensor.TYPE_PRESSURE:
                // The first reading has a delta of 0. Readings of 1013.2 and then 1013.0 give a
                // delta of -0.2 on the second.
                float delta = Float.isNaN(lastPressure) ? 0f : v[0] - lastPressure;
                lastPressure = v[0];
                listener.didUpdateAltitude(v[0], delta);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticAccuracy = accuracy;
        }
    }
}
