// Stand-in for com.google.android.gms.maps.model.Circle: a circle made from CircleOptions.
package com.google.android.gms.maps.model;

public final class Circle {

    private LatLng center;
    private double radius;

    /**
     * Stroke and fill options are dropped, unlike in the real Circle.
     */
    public Circle(CircleOptions options) {
        center = options.getCenter();
        radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
