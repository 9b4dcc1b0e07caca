// Stand-in for the Maps SDK's com.google.android.gms.maps.model.BitmapDescriptor: a marker
// icon, here only the hue of a default pin, kept so a test can tell the markers apart.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{hue=" + hue + "}";
    }
}
