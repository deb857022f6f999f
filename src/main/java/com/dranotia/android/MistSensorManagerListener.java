/*
 * Receives sensor samples from MistSensorManager, one method per kind of sample.
 */
package com.dranotia.android;

/**
 * Sensor samples from MistSensorManager; times are in milliseconds.
 */
interface MistSensorManagerListener {

    /**
     * heading is in degrees from 0 up to 360, and accuracy is the last magnetic accuracy reported,
     * 0 before any.
     */
    void didUpdateHeading(double heading, int accuracy, float[] values);

    void didUpdateGyroscope(float[] values, double timestampInMillis);

    void didUpdateRawAcceleration(float[] values, double timestampInMillis);

    void didUpdateMagneticField(float[] values, double timestampInMillis);

    void didUpdateGravity(float[] values, double timestampInMillis);

    void didUpdateGameRotationVector(float[] values, double timestampInMillis);

    void didUpdateUncalibratedGyroscope(float[] values, double timestampInMillis);

    /**
     * altitude is the raw pressure reading, and delta is its change since the previous reading, 0
     * for the first.
     */
    void didUpdateAltitude(float altitude, float delta);
}
