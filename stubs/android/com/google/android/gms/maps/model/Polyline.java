// Stand-in for the Maps SDK's com.google.android.gms.maps.model.Polyline: a line recorded on the
// stand-in GoogleMap. It is made by GoogleMap.addPolyline; remove() drops it from that map's list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final List<Polyline> owner;
    private boolean visible = true;

    /** Made by GoogleMap.addPolyline; owner is the map's list of current polylines. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
        this.color = options.getColor();
        this.width = options.getWidth();
        this.owner = owner;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Polyline{points=" + points.size() + ", color=#" + Integer.toHexString(color)
                + ", width=" + width + ", visible=" + visible + "}";
    }
}
