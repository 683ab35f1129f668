/*
 * Four int user levels numbered 0 to 3, one per constant.
 */
package com.brivatia.pgygame.enums;

public interface UserEnum {
    int COMMON = 0;
    int VIP = 1;
    int VIP_ONLINE = 2;
    int VIP_SUPER = 3;
}
