// Stand-in for the Maps SDK's com.google.android.gms.maps.CameraUpdateFactory: makes the camera
// moves the app asks for. Fitting bounds centres on them with a zoom from their span (the
// stand-in has no screen size, so the padding is not used).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(new CameraPosition.Builder().target(target).zoom(zoom).build());
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingPx) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = MAX_ZOOM;
        if (span > 0) {
            // Each zoom step halves the degrees shown; zoom 0 shows the whole 360 degrees.
            zoom = (float) (Math.log(360.0 / span) / Math.log(2.0));
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        }
        return new CameraUpdate(
                new CameraPosition.Builder().target(bounds.getCenter()).zoom(zoom).build());
    }
}
