/*
 * Screen with two tabs whose pages are SoftwareManageFragment_ instances built with their page
 * index. setupViews builds the title array, hands it to MyPagerAdapter and links the TabLayout to
 * the ViewPager, so the tab labels come from getPageTitle.
 */
package scan.antivirus.security.koulitime.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.fragment.SoftwareManageFragment_;

public class SoftwareManageActivity extends BaseActivity {
    TabLayout tabLayout;
    ViewPager viewPager;


    void setupViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.software_manager_title));
            getSupportActionBar().setElevation(0f);
        }

        // The array length sets the page count: two titles give pages 0 and 1, and getPageTitle
        // indexes this same array.
        String[] titles = new String[]{getString(R.string.tab_user_apps), getString(R.string.tab_system_apps)};
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager() ,titles);
        viewPager.setAdapter(adapter);

        // Must come after setAdapter, since the tabs are built from the adapter already attached
        // to the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * FragmentPagerAdapter keeps each created page in the fragment manager, so getItem is called
     * for a position only when that page is not already held.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;


        public MyPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The index is the only argument the fragment receives, so position 0 and 1 are what
            // tell the two pages apart.
            return SoftwareManageFragment_.builder().position(position).build();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
