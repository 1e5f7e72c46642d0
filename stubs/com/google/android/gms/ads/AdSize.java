/*
 * Stand-in for Google's ad service, which can't be reached here: the banner size constant.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
