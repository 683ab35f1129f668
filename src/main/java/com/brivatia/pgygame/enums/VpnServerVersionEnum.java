/*
 * Two int server version codes, 0 and 1, in sequence.
 */
package com.brivatia.pgygame.enums;

public interface VpnServerVersionEnum {
    int VPN_INNER_VERSION_SERVER_LLAGO = 0;
    int VPN_INNER_VERSION_SERVER_SUPPORT_3 = 1;
}
