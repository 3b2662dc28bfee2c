// Stand-in for Play services' LocationServices: the entry points to the fused location
// stand-in.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    /**
     * Added to a GoogleApiClient.Builder; carries nothing.
     */
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
