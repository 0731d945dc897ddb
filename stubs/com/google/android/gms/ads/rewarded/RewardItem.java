// Stand-in for the rewarded-ads service, for running here: the reward a watched ad grants.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {

    RewardItem() {
    }
}
