package client.module.common.listener;

import java.nio.ByteBuffer;

import core.module.common.listener.LocalAddressListener;

/**
 * 房间连接的数据包与事件，由 PgyVpnService 处理
 */
public interface VpnEventListener extends LocalAddressListener {
    /** 一条已成帧的消息，原样写到房间服务器的 SSL 连接 */
    void onPacketReceived(byte[] packetData);

    /** 房间服务器转来的 IP 包，写入 tun */
    void onBufferReady(ByteBuffer buffer);

    void onNetworkEvent(int netType, int event);

    /** 本地库发出的数据同样走 SSL 连接 */
    @Override
    default void onForwardDataSent(byte[] data) {
        onPacketReceived(data);
    }
}
