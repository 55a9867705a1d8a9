// Stand-in for Google Maps' Marker (play-services-maps is not on the class path): a pin's place,
// title and icon, kept as state. Removing it and showing its info window are done by the map
// that holds it (its Host).
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map side of a marker; GoogleMap is the only one. */
    public interface Host {
        void remove(Marker marker);
        void showInfoWindow(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options, Host host) {
        this.host = host;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        host.remove(this);
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
