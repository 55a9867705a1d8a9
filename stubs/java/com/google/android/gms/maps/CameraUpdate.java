// Stand-in for Google Maps' CameraUpdate (play-services-maps is not on the class path): a move of
// the camera, worked out from where it is now and the size of the map view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition from, MapView view);
}
