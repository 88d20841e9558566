// Stand-in for the optional AdMob support module games.damo.gamekit.support.AdmobUtil (AdMob is not here), which
// GameKitBridge (init) and DamoGameKit (createAndLoadRewardedAd) reach by reflection through AdmobUtil$Companion.
// There is no ad service: a rewarded ad answers "no ad" through the callback, unless a test called setNextAd.
package games.damo.gamekit.support;

import android.app.Activity;

import games.damo.gamekit.android.utils.RewardedAdCallback;

public class AdmobUtil {
    private static Boolean nextAd;

    /** Tests only: the next rewarded ad is there and is watched to its end (rewarded true) or closed before it. */
    public static void setNextAd(boolean rewarded) {
        nextAd = rewarded;
    }

    public static final class Companion {
        private Companion() {
        }

        public void init(Activity activity) {
            System.out.println("[AdMob] init");
        }

        public void createAndLoadRewardedAd(String adName, String extensionParam, Activity activity, RewardedAdCallback callback) {
            Boolean ad = nextAd;
            nextAd = null;
            System.out.println("[AdMob] rewarded ad " + adName + " (" + extensionParam + "): " + (ad == null ? "no ad" : "shown"));
            if (ad == null) {
                callback.onRewardedAdFailed("no ad");
                return;
            }
            callback.onRewardedAdLoaded();
            callback.onRewardedAdOpened();
            if (ad) callback.onRewardedAdReward();
            callback.onRewardedAdClosed();
        }
    }
}
