package com.example.sdkinterface;

/**
 * Results of the accelerator: the session started, stopped, or failed with a message.
 */
public interface AccelerateCallback {
    void error(String error);

    void startSuccess();

    void stopSuccess();
}
