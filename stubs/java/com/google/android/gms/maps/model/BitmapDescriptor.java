// Stand-in for Google Maps (the real SDK needs Google Play services, which can't run here):
// it keeps the state it is given and draws nothing.
package com.google.android.gms.maps.model;

/** A marker icon; nothing is drawn, so it holds nothing. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
