// Stand-in for Play services' Api (Play services are not served here): an API of a client.
package com.google.android.gms.common.api;

public final class Api {
}
