/*
 * Two int skin tiers, 0 and 1, plus six lowercase string skin colour names.
 */
package com.brivatia.pgygame.enums;

public interface SkinEnum {
    int SKIN_COMMON = 0;
    int SKIN_VIP = 1;

    String SKIN_WHITE = "white";
    String SKIN_BLUE = "blue";
    String SKIN_PURPLE = "purple";
    String SKIN_GREEN = "green";
    String SKIN_PINK = "pink";
    String SKIN_BLACK = "black";
}
