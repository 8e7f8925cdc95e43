// Stand-in for com.google.android.gms.maps.model.LatLngBounds: a box between a south-west
// and a north-east corner.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Corners are not checked, unlike the real class, which throws when south lies above north.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2;
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (west > east) {
            // The box crosses the 180th meridian.
            east += 360;
        }
        double lng = (west + east) / 2;
        if (lng > 180) {
            lng -= 360;
        }
        return new LatLng(lat, lng);
    }

    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;
        private boolean hasPoint;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            // Unlike the real Builder, longitudes never wrap: points at 179 and -179 give a box
            // from -179 to 179.
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            hasPoint = true;
            return this;
        }

        public LatLngBounds build() {
            if (!hasPoint) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
