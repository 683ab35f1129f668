package core.module.common.listener;

/**
 * Native callback (JniVpnService.jniCallbackSendForwardDataCompleted): data the native layer has
 * framed and that must now go to the room server.
 */
public interface LocalAddressListener {
    void onForwardDataSent(byte[] data);
}
