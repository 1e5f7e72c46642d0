/*
 * Stand-in for Google's ad service, which can't be reached here: the reward of a watched video.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {
}
