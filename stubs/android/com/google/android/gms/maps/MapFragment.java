// Plain Play services stand-in: only the members the app calls.
package com.google.android.gms.maps;

public class MapFragment {
}
