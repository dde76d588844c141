/*
 * MyAdmobController invokes callBack, always with (0, 0), to signal that the caller may proceed.
 */
package com.wellatec.colorcall.ads;

public interface Callback {
    void callBack(Object object, int type);
}
