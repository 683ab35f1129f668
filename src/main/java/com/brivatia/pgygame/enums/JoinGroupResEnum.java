/*
 * Three int result codes numbered 0 to 2; RES_OK alone is zero.
 */
package com.brivatia.pgygame.enums;

public interface JoinGroupResEnum {
    int RES_OK = 0;
    int RES_INVALID_KEY = 1;
    int RES_INVALID_VERSION = 2;
}
