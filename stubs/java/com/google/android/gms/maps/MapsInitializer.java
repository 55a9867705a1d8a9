// Stand-in for Google Maps' MapsInitializer (play-services-maps is not on the class path). The
// stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
