// Stand-in for Play services' Api: names an API to add to a GoogleApiClient. The stand-in client
// needs no API to be named, so this carries nothing.
package com.google.android.gms.common.api;

public class Api {
}
