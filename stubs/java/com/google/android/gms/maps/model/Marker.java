// Stand-in for Google Maps (the real SDK needs Google Play services, which can't run here):
// it keeps the state it is given and draws nothing.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** Made by GoogleMap.addMarker. Info-window and removal go through the map so its listeners run. */
public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private boolean removed;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public String getTitle() {
        return title;
    }

    // Rotation and visibility only change how a marker is drawn, and nothing is drawn.
    public void setRotation(float rotation) {
    }

    public void setVisible(boolean visible) {
    }

    public void showInfoWindow() {
        if (!removed) {
            map.onShowInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        map.onHideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void remove() {
        if (!removed) {
            removed = true;
            map.onRemove(this);
        }
    }
}
