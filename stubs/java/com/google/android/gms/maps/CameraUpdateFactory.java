// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps is not on the class path).
// Zoom levels as the real map has them: at zoom z the world is 256 * 2^z dp wide, in Web Mercator.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MAX_ZOOM = 21;

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition from, MapView view) {
                return new CameraPosition(latLng, from.zoom, from.tilt, from.bearing);
            }
        };
    }

    /**
     * The zoom is used as given, unlike Google Maps, which clamps it into the map's zoom range.
     */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition from, MapView view) {
                return new CameraPosition(latLng, zoom, from.tilt, from.bearing);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition from, MapView view) {
                return new CameraPosition(from.target, Math.min(MAX_ZOOM, from.zoom + 1), from.tilt, from.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition from, MapView view) {
                return cameraPosition;
            }
        };
    }

    /** The largest zoom that shows the whole box inside the map view less padding px on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition from, MapView view) {
                if (view.getWidth() == 0 || view.getHeight() == 0) {
                    throw new IllegalStateException("The map view has no size yet: it has not been laid out.");
                }
                float tile = 256 * view.getResources().getDisplayMetrics().density;
                double lngPart = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
                double latPart = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
                double zoom = Math.min(log2((view.getWidth() - 2 * padding) / tile / lngPart),
                        log2((view.getHeight() - 2 * padding) / tile / latPart));
                return new CameraPosition(bounds.getCenter(), (float) Math.min(MAX_ZOOM, zoom), 0, 0);
            }
        };
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
