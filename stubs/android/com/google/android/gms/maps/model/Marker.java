// Stand-in for the Maps SDK's com.google.android.gms.maps.model.Marker: a marker recorded on the
// stand-in GoogleMap. It is made by GoogleMap.addMarker; remove() drops it from that map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final List<Marker> owner;

    /** Made by GoogleMap.addMarker; owner is the map's list of current markers. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + ", icon=" + icon + "}";
    }
}
