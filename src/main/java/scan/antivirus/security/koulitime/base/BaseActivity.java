/*
 * Prepares shared helpers in onCreate for subclasses: a preference helper, the private
 * "MyPreferences" store with an editor, a shake animation and an interstitial-ad helper.
 * Subclasses must call super.onCreate before using any of them, and showInterstitialAd only
 * forwards to that helper.
 */
package scan.antivirus.security.koulitime.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.ads.AdMobInterstitialHelper;
import scan.antivirus.security.koulitime.utils.SharedPreference;

public class BaseActivity extends AppCompatActivity {

    protected SharedPreference preferences;
    protected SharedPreferences sharedPreferences;
    protected SharedPreferences.Editor editor;
    protected Animation animation;
    protected AdMobInterstitialHelper interstitialHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new SharedPreference();
        // BaseFragment opens the same file name, so activities and fragments read and write one
        // store.
        sharedPreferences = getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        animation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        interstitialHelper = new AdMobInterstitialHelper(this, false);
    }

    public void showInterstitialAd(){
        interstitialHelper.showAd();
    }
}
