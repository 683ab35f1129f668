/*
 * Three int popup type codes numbered 0 to 2, one per constant.
 */
package com.brivatia.pgygame.enums;

public interface PopEnum {
    int TYPE_COMMON = 0;
    int TYPE_SLOPE = 1;
    int TYPE_PULL = 2;
}
