/*
 * Hosts the cleaner screen: once its subclass has set the layout, initViews styles the action bar
 * and places CleanerNewFragment_ in cleaner_container without a back-stack entry. replaceFragment
 * and hideActionBar are public and act on this same container and bar. Both the home button and
 * back end the activity outright.
 */
package scan.antivirus.security.koulitime.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.fragment.CleanerNewFragment_;

public class CleanerActivity extends BaseActivity
{

    void initViews()
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.cleaner_title));
            getSupportActionBar().setElevation(0.0F);
        }
        // The first fragment gets no back-stack entry, so there is nothing under it to return to.
        replaceFragment(CleanerNewFragment_.builder().build(), false);
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack)
    {
        // Only a caller that asks for it gets a back-stack entry; both replace branches use the
        // same tag "xxx", so which branch runs makes no difference to the result.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) ft.addToBackStack(null);
        if (fragment.getTag() == null)
            ft.replace(R.id.cleaner_container, fragment, "xxx");
        else ft.replace(R.id.cleaner_container, fragment, "xxx");
        ft.commit();
    }

    public void hideActionBar()
    {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            result = true;
        } else result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onBackPressed()
    {
        // Back finishes directly rather than calling super, so entries added by replaceFragment
        // with addToBackStack true are not popped by this press.
        finish();
    }
}
