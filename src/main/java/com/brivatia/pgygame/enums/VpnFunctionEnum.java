/*
 * Function flags: NONE is 0 and the others are distinct single bits, 1 and 2, combinable by
 * bitwise OR.
 */
package com.brivatia.pgygame.enums;

public interface VpnFunctionEnum {
    int VPN_FUNCTIONS_NONE = 0;
    int VPN_FUNCTIONS_BYPASS = 1;
    int VPN_FUNCTIONS_CLIENT_FIND_MAC_BY_IP_FOR_ARP = 1 << 1;
}
