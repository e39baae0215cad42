// Stand-in for Google Maps (the real SDK needs Google Play services, which can't run here):
// it keeps the state it is given and draws nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
