/*
 * A serializable coordinate pair with optional motion flag, point type, latency and heading.
 * Fields the chosen constructor does not set keep Java defaults: null type, false flags, 0.0
 * latency and heading. After construction, only hasMotion has a setter.
 */
package com.dranotia.android;

import java.io.Serializable;

/**
 * This is the class that encompasses a coordinate point
 */
public class MSTPoint implements Serializable {
    protected MSTPointType mstPointType;
    protected boolean hasMotion;
    protected double x;
    protected double y;
    protected double latency;
    protected double heading;
    protected boolean headingFlag;

    public MSTPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Only the seven-argument constructor calls this. It sets motion, type and latency, and leaves
     * heading for that caller.
     */
    private MSTPoint(double x, double y, boolean hasMotion, MSTPointType type, double latency) {
        this(x, y);
        this.hasMotion = hasMotion;
        this.mstPointType = type;
        this.latency = latency;
    }

    /**
     * Leaves hasMotion and headingFlag false and latency at 0.0.
     */
    public MSTPoint(double x, double y, MSTPointType type, double heading) {
        this(x, y);
        this.mstPointType = type;
        this.heading = heading;
    }

    public MSTPoint(double x, double y, boolean hasMotion, MSTPointType type, double latency,
                    double heading, boolean headingFlag) {
        this(x, y, hasMotion, type, latency);
        this.heading = heading;
        this.headingFlag = headingFlag;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public boolean isHasMotion() {
        return hasMotion;
    }

    public void setHasMotion(boolean hasMotion) {
        this.hasMotion = hasMotion;
    }

    public MSTPointType getLocationType() {
        return this.mstPointType;
    }

    public double getLatency() {
        return this.latency;
    }

    public double getHeading() {
        return this.heading;
    }

    public boolean getHeadingFlag() {
        return this.headingFlag;
    }

    @Override
    public String toString() {
        // Prints only the coordinates. For example, x 1.5 and y 2.0 give "(1.5,2.0)".
        return "(" + this.x + "," + this.y + ")";
    }
}
