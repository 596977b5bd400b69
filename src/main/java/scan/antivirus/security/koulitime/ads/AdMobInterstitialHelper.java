package scan.antivirus.security.koulitime.ads;

import android.content.Context;

import com.startapp.android.publish.StartAppAd;

/**
 * Full-screen interstitial through the StartApp SDK. Screens keep one and show it on demand;
 * passing showNow shows it straight away, as after repeated wrong unlock attempts.
 */
public class AdMobInterstitialHelper {

    private final StartAppAd interstitialAd;

    public AdMobInterstitialHelper(Context context, boolean showNow) {
        interstitialAd = new StartAppAd(context);
        if (showNow) {
            showAd();
        }
    }

    /**
     * Shows the interstitial when the SDK has one ready; otherwise nothing happens.
     */
    public void showAd() {
        interstitialAd.showAd();
    }
}
