/*
 * Runs the app's main screen: a drawer with a side panel, a content frame that holds fragments,
 * and startup prompts and ads driven by ConfigApp flags. setupScreen does all the setup once the
 * views are bound. It may start MainAppService, shows the news, promotion and rate prompts, sizes
 * the side panel, wires the drawer toggle and loads the home fragment. The drawer toggle is
 * assigned only inside setupScreen. onOptionsItemSelected, onPostCreate and onConfigurationChanged
 * use it, so they depend on setupScreen having run first. Back presses close an open drawer before
 * they can end the activity.
 */
package scan.antivirus.security.koulitime.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.tjeannin.apprate.AppRate;

import java.util.HashMap;
import java.util.Map;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.fragment.MainHomeFragment_;
import scan.antivirus.security.koulitime.service.MainAppService;
import scan.antivirus.security.koulitime.utils.AppLockConstants;
import scan.antivirus.security.koulitime.utils.ConfigApp;
import scan.antivirus.security.koulitime.utils.ScreenUtil;

public class MainHomeActivity extends BaseActivity {
    /**
     * Bound to the layout's content_frame view. showFragment replaces fragments in that same
     * container by id.
     */
    FrameLayout contentFrame;

    protected DrawerLayout drawerLayout;

    protected View sidePanel;

    private ActionBarDrawerToggle drawerToggle;
    private Map<String, String> pendingValues = new HashMap<>();

    /**
     * Created once with this activity as its context. It is reused by every back-press request in
     * showRewardedAd.
     */
    private StartAppAd rewardAd = new StartAppAd(this);

    /**
     * Expects drawerLayout and sidePanel to be assigned already, because both are dereferenced
     * here.
     */
    protected void setupScreen() {
        // The default of true means the service starts when the preference has never been written.
        if (sharedPreferences.getBoolean(AppLockConstants.quickAccessKey, true)) {
            startService(new Intent(this, MainAppService.class));
        }
        showStartupDialogs();
        showRateDialog();
        // Integer math multiplies before dividing. A 1080 px wide screen gives 1080 * 3 / 4 = 810
        // px, and 1081 px gives 3243 / 4 = 810 px.
        sidePanel.getLayoutParams().width = ScreenUtil.getScreenWidth(this) * 3 / 4;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0.0F);

            // Links the action bar's home button to drawerLayout, so that button opens and closes
            // the drawer and its icon follows the drawer state.
            drawerToggle = new ActionBarDrawerToggle(
                    this,                 /* host Activity */
                    drawerLayout,                    /* DrawerLayout object */
                    R.string.drawer_open,             /* "open drawer" description */
                    R.string.drawer_close             /* "close drawer" description */
            ) {

                @Override
                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);
                }

                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }
            };

            drawerLayout.addDrawerListener(drawerToggle);
            // Posting defers syncState to a later turn of the message loop, after the drawer has
            // been laid out, so the icon matches the drawer's real state.
            drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    drawerToggle.syncState();
                }
            });
        }
        // The first fragment is shown with skipBackStack set to false, so it takes the same
        // back-stack path as later fragments.
        showFragment(MainHomeFragment_.builder().build(), false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item. It consumes the home button press, and any
        // other item falls through to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Re-syncs the indicator after any restored drawer state has been applied.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back press, so the activity ends only on a press made while
        // the drawer is closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else {
            // Only the ad load request is made here; loading and display happen later in the
            // listener callbacks, while finish() is called right away.
            showRewardedAd();
            finish();
        }
    }

    private void showRewardedAd() {
        // compareTo returns 0 only for an equal string, so the ad is requested only when
        // interstitialAdFlag is exactly "1".
        if (ConfigApp.interstitialAdFlag.compareTo("1") == 0) {
            // The ad is shown only from onReceiveAd. A failed load only logs the error message,
            // and nothing is shown.
            rewardAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    rewardAd.showAd();
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    Log.e("MainActivity", "Failed to load rewarded video with reason: " + ad.getErrorMessage());
                }
            });
        }
    }

    private void showRateDialog() {
        // The rate dialog is built only when rateDialogFlag is exactly "1". Both buttons are passed with
        // null listeners, so all clicks go through the listener given to AppRate.
        if (ConfigApp.rateDialogFlag.compareTo("1") == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.rate_title))
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(getResources().getString(R.string.rate_message))
                    .setPositiveButton(getResources().getString(R.string.rate_now), null)
                    .setNeutralButton(getResources().getString(R.string.rate_later), null);

            // AppRate holds the prompt until at least 3 launches, with no minimum day count, and
            // never after the app has crashed.
            new AppRate(this)
                    .setCustomDialog(builder)
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button opens this package's store page.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                // The details page is addressed by this app's own package name,
                                // taken at click time.
                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(i);
                            }
                        }
                    })
                    .setShowIfAppHasCrashed(false)
                    .setMinDaysUntilPrompt(0L)
                    .setMinLaunchesUntilPrompt(3L)
                    .init();
        }
    }

    private void showStartupDialogs() {
        // The two checks below are independent, and updateFlag being "1" suppresses both. If newsFlag and
        // promotionFlag are both "1", the dialog appears and the link also opens right away.
        if (ConfigApp.newsFlag.compareTo("1") == 0 && ConfigApp.updateFlag.compareTo("1") != 0)
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(ConfigApp.newsNotificationTitle)
                    .setMessage(ConfigApp.newsNotificationTitle)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // Opens ConfigApp.playStoreUrl first, then stores "1" under
                        // positive_click_on_show_news. The same key and value are written by
                        // openNewsLink.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(ConfigApp.playStoreUrl));
                            startActivity(intent);
                            // commit() writes synchronously, so the value is on disk before the
                            // click handler returns.
                            PreferenceManager.getDefaultSharedPreferences(MainHomeActivity.this)
                                    .edit()
                                    .putString("positive_click_on_show_news", "1")
                                    .commit();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        // Empty on purpose: the dialog closes on its own when the button is
                        // pressed, and nothing is recorded.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher)
                    .show();

        if (ConfigApp.promotionFlag.compareTo("1") == 0 && ConfigApp.updateFlag.compareTo("1") != 0) {
            openNewsLink();
        }
    }

    /**
     * Writes the same preference as the news dialog's positive button, but does so before
     * launching the view intent, not after.
     */
    private void openNewsLink() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("positive_click_on_show_news", "1")
                .commit();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ConfigApp.playStoreUrl));
        startActivity(intent);
    }

    /**
     * Replaces whatever is in content_frame. Only when skipBackStack is false does the
     * transaction take the extra step before replacing.
     */
    public void showFragment(Fragment fragment, boolean skipBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!skipBackStack)
            transaction.addToBackStack(null);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
        // Runs the committed transaction immediately, not on a later loop turn. content_frame
        // therefore already holds the new fragment when this method returns.
        getSupportFragmentManager().executePendingTransactions();
    }
}
