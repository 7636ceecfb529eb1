// Stand-in for Google Tag Manager's Container (see TagManager): keeps the tag callbacks that the
// app registers.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class Container {
    public interface FunctionCallTagCallback {
        void execute(String functionName, Map<String, Object> parameters);
    }

    private final String containerId;
    private final Map<String, FunctionCallTagCallback> tagCallbacks = new HashMap<>();

    Container(String containerId) {
        this.containerId = containerId;
    }

    public String getContainerId() {
        return containerId;
    }

    public void registerFunctionCallTagCallback(String customTagName, FunctionCallTagCallback callback) {
        tagCallbacks.put(customTagName, callback);
    }
}
