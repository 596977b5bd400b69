/*
 * Launch screen that starts the ad SDK, may show its splash ad, and then either asks for consent
 * on first run or animates the logo and moves on to MainHomeActivity_. On first run the consent
 * layout stays up until finishFirstRun starts CoreService, clears the run_app_first flag and opens
 * the home screen. Later runs start CoreService at once and chain a fade-in into a hold animation
 * whose end opens the home screen. Both paths call finish, so the splash is not left on the back
 * stack.
 */
package scan.antivirus.security.koulitime.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.service.CoreService;
import scan.antivirus.security.koulitime.utils.ConfigApp;
import scan.antivirus.security.koulitime.utils.PreferencesUtil;

public class SplashActivity extends BaseActivity {
    ImageView logoView;
    TextView privacyLink;
    TextView termsLink;
    LinearLayout consentLayout;

    private Animation fadeInAnimation;
    private Animation delayAnimation;
    private Animation fadeOutAnimation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init StartApp
        StartAppSDK.init(this, ConfigApp.appNumber, false);

        // get show/hide status of splash ads
        ConfigApp.splashFlag = PreferencesUtil.getString(SplashActivity.this, "show_splash_ads", ConfigApp.splashFlag);

        // The stored show_splash_ads value, falling back to the current splashFlag, decides the ad: "1"
        // shows it and any other string, such as "0", skips it. The value is also written back to
        // ConfigApp.splashFlag.
        if (ConfigApp.splashFlag.compareTo("1") == 0 ){
            // show Startapp splash ads
            StartAppAd.showSplash(this, savedInstanceState,
                    new SplashConfig()
                            .setTheme(SplashConfig.Theme.GLOOMY)
                            .setLogo(R.mipmap.ic_launcher)
                            .setAppName(getString(R.string.app_name))
            );
        }
    }

    void setupViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        privacyLink.setPaintFlags(privacyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsLink.setPaintFlags(termsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Defaults to true, so a fresh install shows the consent layout; finishFirstRun is the
        // only shown place that sets it false.
        boolean firstRun = PreferencesUtil.getBoolean(SplashActivity.this,"run_app_first",true);

        if (firstRun) {
            // show consent layout on first run
            consentLayout.setVisibility(View.VISIBLE);
        } else {
            // Returning users never see consent; the service and the logo animation start straight
            // away.
            consentLayout.setVisibility(View.GONE);

            // start service
            Intent i = new Intent(this, CoreService.class);
            // CoreService is started here and in finishFirstRun, so it runs whichever path the
            // user takes.
            startService(i);

            // load animation
            loadAnimations();
            // use chain animation
            chainAnimations();
        }
    }

    void openLink () {
        // Opens the string resource as a URI with ACTION_VIEW; both the privacy and terms links
        // lead here, so they open the same address.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url))));
    }

    void finishFirstRun() {
        // start service
        Intent i = new Intent(SplashActivity.this, CoreService.class);
        // Starts the service before the flag is stored and the screen closes, as the
        // returning-user path does in setupViews.
        startService(i);

        // Cleared only from the consent button, so leaving the screen before tapping it shows
        // consent again on the next launch.
        PreferencesUtil.putBoolean(SplashActivity.this,"run_app_first",false);
        MainHomeActivity_.getIntentBuilder(this).start();
        // Closing the splash keeps the back key on the home screen from returning here.
        finish();
    }

    //--------------------- animation logo ---------------------------
    private void loadAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // The durations set here override those in the resources: 500 ms fade-in plus 2000 ms hold
        // means the home screen opens about 2.5 s after setupViews.
        fadeInAnimation.setDuration(500);

        delayAnimation = AnimationUtils.loadAnimation(this, R.anim.delay);
        delayAnimation.setDuration(2000);

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutAnimation.setDuration(500);

        // chainAnimations attaches the listeners right after this call, on the same thread, before
        // the 500 ms fade-in can end.
        logoView.startAnimation(fadeInAnimation);
    }

    public void chainAnimations() {
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fade-in ends, the hold animation begins on the same view.
                logoView.startAnimation(delayAnimation);
            }
        });

        delayAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the hold is the only trigger for leaving the splash on the
                // returning-user path.
                MainHomeActivity_.getIntentBuilder(SplashActivity.this).start();
                finish();
            }
        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // do nothing
            }
        });
    }
    //---------------------- end of animation logo--------------------------
}
