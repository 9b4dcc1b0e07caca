// Stand-in for the Maps SDK's com.google.android.gms.maps.CameraUpdate: a camera move made by
// CameraUpdateFactory; here it holds the camera position the stand-in GoogleMap moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "CameraUpdate{" + position + "}";
    }
}
