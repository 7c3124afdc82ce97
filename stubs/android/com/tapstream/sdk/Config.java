// Stand-in for the Tapstream SDK's Config (Tapstream is not served here).
package com.tapstream.sdk;

public class Config {
    public Config(String accountName, String developerSecret) {
    }
}
