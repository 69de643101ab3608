/*
 * Receives true with a fresh fix, or false with the last stored location, which may be null.
 */
package com.ixrelin.newsapp.lbs;

//定位成功或失败后的回调
public interface OnLocationChangedListener {
    void onLocationChanged(boolean result, Location location);
}
