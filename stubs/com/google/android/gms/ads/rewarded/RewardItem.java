package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads reward that a shown rewarded ad grants.
 */
public interface RewardItem {
}
