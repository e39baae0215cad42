// Stand-in for Google Maps (the real SDK needs Google Play services, which can't run here):
// it keeps the state it is given and draws nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    // Zoom controls are part of what is drawn, and nothing is drawn.
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
