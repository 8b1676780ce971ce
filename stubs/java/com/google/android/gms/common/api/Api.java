// Stand-in for Play services' Api (client code not served): a service a GoogleApiClient is built
// with.
package com.google.android.gms.common.api;

public class Api {
}
