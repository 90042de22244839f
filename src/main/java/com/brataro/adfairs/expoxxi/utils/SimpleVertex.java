/*
 * Holds a mutable two-dimensional point in public float fields, with a no-argument constructor
 * that leaves both coordinates at zero.
 */
package com.brataro.adfairs.expoxxi.utils;

public class SimpleVertex {
    /** x-coordinate */
    public float xCoord;

    /** y-coordinate */
    public float yCoord;

    public SimpleVertex() {
    }

    /**
     * @param x x coordinate
     * @param y y coordinate
     */
    public SimpleVertex(double x, double y) {
        // Narrowing to float drops precision beyond about seven significant digits.
        this.xCoord = (float) x;
        this.yCoord = (float) y;
    }

    @Override
    public String toString() {
        return "SimpleVertex{" +
                "xCoord=" + xCoord +
                ", yCoord=" + yCoord +
                '}';
    }
}
