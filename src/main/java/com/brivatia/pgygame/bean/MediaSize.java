package com.brivatia.pgygame.bean;

/**
 * Size of an ad medium, as used to lay out the ad image (width-to-height ratio).
 */
public interface MediaSize {
    int getCalculateHeight();

    int getCalculateWidth();
}
