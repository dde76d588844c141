/*
 * Supplies a pager with three fixed slides, each a SlideFragment built for its index 0 to 2,
 * through the activity's support fragment manager. getCount keeps positions inside the switch, and
 * each title is "Page " plus the index.
 */
package com.wellatec.colorcall.adapters.slidebanner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.wellatec.colorcall.fragments.slidebanner.SlideFragment;

public class SlidePagerAdapter extends FragmentPagerAdapter {

    public SlidePagerAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    /**
     * FragmentPagerAdapter calls this only when its fragment manager holds no fragment for that
     * position yet.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return SlideFragment.newInstance(0);
            case 1:
                return SlideFragment.newInstance(1);
            case 2:
                return SlideFragment.newInstance(2);
            default:
                return null;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
