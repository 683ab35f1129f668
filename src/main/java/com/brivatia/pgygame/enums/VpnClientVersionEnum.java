/*
 * Two int client version codes, 0 and 1, in sequence.
 */
package com.brivatia.pgygame.enums;

public interface VpnClientVersionEnum {
    int VPN_INNER_VERSION_CLIENT_LLAGO = 0;
    int VPN_INNER_VERSION_CLIENT_SUPPORT_3 = 1;
}
