/*
 * Stand-in for Audience Network's AdSize, which no registry here serves: the one banner size that
 * the app asks for.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
