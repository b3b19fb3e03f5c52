/*
 * Mutable holder for one int position, read and written directly.
 */
package com.miridex.app.original.bean;

public class OriginalBannerPosition {
    //当前位置
    public int position;
}
