/*
 * Click throttle: isFastClick reports true when at most 1000 ms have passed since the previous
 * call, and every call, rejected or not, becomes the new reference time.
 */
package com.quavorix.phonepaylib.base;

public class NoFastClickUtils {
    private static long mLastClickTime = 0;
    private static int mSpaceTime = 1000; // 此为点击的最小间隔

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();// 当前系统时间
        boolean isFast;// 是否为过快的点击
        if (currentTime - mLastClickTime > mSpaceTime) {
            isFast = false;
        } else {
            isFast = true;
        }
        mLastClickTime = currentTime;// 这一次的时间就变成了上一次的时间了
        return isFast;
    }

}
