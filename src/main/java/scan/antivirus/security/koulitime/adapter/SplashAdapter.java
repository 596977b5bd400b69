/*
 * Supplies a fixed two-page pager, building a new ImageDetailFragment_ for each page with that
 * page's position as its argument.
 */
package scan.antivirus.security.koulitime.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import scan.antivirus.security.koulitime.fragment.ImageDetailFragment_;

public class SplashAdapter extends FragmentStatePagerAdapter {

    public SplashAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Fixed count, so 0 and 1 are the only positions passed to getItem.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageDetailFragment_.builder().position(position).build();
    }
}
