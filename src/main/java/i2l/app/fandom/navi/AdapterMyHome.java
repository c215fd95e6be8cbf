/*
 * Holds the fragments and tab titles of a pager as two parallel lists, filled through addFragment
 * and read back by position.
 */
package i2l.app.fandom.navi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of ActMyHome. Fragments and tab titles are kept in the order they are added.
 */
public class AdapterMyHome extends FragmentPagerAdapter {

    private final ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    private final ArrayList<String> mTitleList = new ArrayList<String>();

    public AdapterMyHome(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists grow together, so position i gives the i-th added fragment and its title. Nothing
     * here notifies an attached pager of additions.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }
}
