/*
 * Holds several separate sets of int room codes whose values overlap across sets, so a value only
 * has meaning once its set is known.
 */
package com.brivatia.pgygame.enums;

public interface RoomEnum {
    int TYPE_TIME = 0;
    int TYPE_JOIN = 1;
    int TYPE_NUMBER = 2;


    int JOIN_ROOM_PUBLIC = 0;
    int JOIN_ROOM_WAIT = 1;
    int JOIN_ROOM_PASSWORD = 2;
    int JOIN_ROOM_QUESTION = 3;

    /**
     * These hold their literal counts, not positions, unlike the zero-based sets above.
     */
    int NUMBER_FIVE = 5;
    int NUMBER_EIGHT = 8;
    int NUMBER_FIFTEEN = 15;
    int NUMBER_FIFTY = 50;

    /**
     * Minus one lies outside every zero-based set above.
     */
    int ORIGIN_VALUE = -1;

    int CREATE_ORDER = 0;
    int CREATE_INVERTED_ORDER = 1;
}
