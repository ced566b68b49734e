/*
 * Supplies a three-tab pager whose tab titles and fragments are matched by position. A new
 * fragment instance is created for each requested position, and the state-saving base adapter
 * manages their lifecycle.
 */
package mobi.ixvolio.superarrow.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import mobi.ixvolio.superarrow.BaseGeneralFragment;
import mobi.ixvolio.superarrow.EventFragment;
import mobi.ixvolio.superarrow.GamesFragment;
import mobi.ixvolio.superarrow.MainProfileFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The order here must match the switch in getItem, because getCount and getPageTitle both read
     * from this array.
     */
    private static final String[] TITLES = new String[]{"HỒ SƠ", "SỰ KIỆN", "GAMES"};


    public MainPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        BaseGeneralFragment item = null;
        // Positions outside 0 to 2 fall through and return null. The pager never asks for them,
        // because getCount returns TITLES.length, which is 3.
        switch (position) {
            case 0:
                item = new MainProfileFragment();
                break;
            case 1:
                item = new EventFragment();
                break;
            case 2:
                item = new GamesFragment();
                break;
        }

        return item;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The array is indexed directly, so an out-of-range position throws
        // ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

}
