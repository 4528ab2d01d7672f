// Plain Play services stand-in: only the members the app calls.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public LatLng target;
}
