/*
 * Entry screen for the app lock. If a lock type is already stored under "lock", it forwards
 * straight to the matching lock screen and closes. Otherwise it shows an intro pager with buttons
 * to start PIN or lock-view setup. The generated subclass binds the views and then calls
 * setupPager.
 */
package scan.antivirus.security.koulitime.ui.applock;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.adapter.SplashAdapter;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.views.CirclePageIndicator;

public class SplashAppLockActivity extends BaseActivity {
    LinearLayout contentLayout;
    ViewPager introPager;

    void setupPager(){

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        introPager.setAdapter(new SplashAdapter(getSupportFragmentManager()));
        introPager.setCurrentItem(0);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        if (indicator != null){
            indicator.setViewPager(introPager);
        }

        // Skip the chooser when a lock type was already picked
        int choise = sharedPreferences.getInt("lock",0);
        // Content stays invisible until the stored choice is read, so nothing is shown when the
        // screen is about to forward. Values 1 and 3 open PinActivity_, 2 opens LockViewActivity_,
        // and the default 0 (key absent) or any other value reveals the chooser.
        contentLayout.setVisibility(View.INVISIBLE);
        if (choise==1||choise==3){
            PinActivity_.createIntentBuilder(this).start();
            finish();
        }else if (choise==2){
            LockViewActivity_.createIntentBuilder(this).start();
            finish();
        }else{
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Both button handlers finish this screen after launching, so pressing back does not return to
     * the chooser.
     */
    void openPinLock(){
        PinActivity_.createIntentBuilder(this).start();
        finish();
    }
    void openLockView(){
        LockViewActivity_.createIntentBuilder(this).start();
        finish();
    }
}
