/*
 * Hosts the app lock home screen. MainAppLockActivity_ calls setupLayout once the layout is in
 * place; it sets the window and action bar and places a HomeAppLockFragment_ in c_main. The
 * options menu opens SettingsActivity_, and both back and home finish the
 * activity. When the overlay permission screen returns and the permission is now granted, it calls
 * toggleAppService on the current fragment.
 */
package scan.antivirus.security.koulitime.ui.applock;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.fragment.HomeAppLockFragment;
import scan.antivirus.security.koulitime.fragment.HomeAppLockFragment_;

public class MainAppLockActivity extends BaseActivity {

    /**
     * Holds the last fragment passed to showFragment. onActivityResult reaches toggleAppService
     * through it, so every swap has to go through showFragment.
     */
    private Fragment currentFragment;

    void setupLayout() {

        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.home_app_lock));


        }
        // Passes false, so showFragment takes the branch that uses the fragment's own value rather
        // than null.
        showFragment(HomeAppLockFragment_.builder().build(), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    public void showFragment(Fragment fragment, boolean unnamedEntry) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (unnamedEntry) {
            ft.addToBackStack(null);
        } else {
            ft.addToBackStack(fragment.getTag());
        }
        ft.replace(R.id.c_main, fragment);
        // Recorded before the transaction's final call, so currentFragment already points at the
        // new fragment when that call runs.
        currentFragment = fragment;
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back always closes the whole activity and does not step through
        // fragment entries.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.setting:
                SettingsActivity_.createIntentBuilder(this).start();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks both home and setting as handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // returning from the overlay permission screen
        if (requestCode == HomeAppLockFragment.overlayPermissionRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result code is ignored and the permission is checked directly. Nothing happens
            // if it is still missing or if the current fragment is not a HomeAppLockFragment_.
            if (Settings.canDrawOverlays(this))
                if (currentFragment instanceof HomeAppLockFragment_)
                    ((HomeAppLockFragment_) currentFragment).toggleAppService();
        }
    }
}
