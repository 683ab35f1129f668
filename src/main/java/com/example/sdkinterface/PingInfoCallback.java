/*
 * Callback that receives ping results as a map from string keys to ValueHolder entries.
 */
package com.example.sdkinterface;

import com.example.model.ValueHolder;

import java.util.HashMap;

public interface PingInfoCallback {
    void pingInfo(HashMap<String, ValueHolder> pingInfoHashMap);
}
