// Stand-in for Google Tag Manager's DataLayer (see TagManager): keeps the events pushed.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
    private final List<Map<String, Object>> events = new ArrayList<>();

    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> event = new HashMap<>(update);
        event.put("event", eventName);
        events.add(event);
    }
}
