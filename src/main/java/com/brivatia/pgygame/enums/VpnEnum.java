/*
 * Five int VPN status codes numbered 100 to 104, plus MAX_DELAY held as a string.
 */
package com.brivatia.pgygame.enums;

public interface VpnEnum {
    int VPN_NORMAL_DISCONNECT = 100;
    int VPN_CONNECT_LOGOUT = 101;
    int VPN_CONNECT_FAIL = 102;
    int VPN_UPGRADE = 103;
    int VPN_INVALID_KEY = 104;

    String MAX_DELAY = "0";
}
