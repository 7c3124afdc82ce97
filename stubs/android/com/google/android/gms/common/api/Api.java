// Stand-in for Play services' Api (Play services are not served here): names an API of a client.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
