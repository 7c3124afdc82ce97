// Stand-in for the Tapstream SDK's Event (Tapstream is not served here).
package com.tapstream.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {
    final String name;
    final Map<String, Object> pairs = new LinkedHashMap<>();

    public Event(String name, boolean oneTimeOnly) {
        this.name = name;
    }

    public void addPair(String key, Object value) {
        pairs.put(key, value);
    }
}
