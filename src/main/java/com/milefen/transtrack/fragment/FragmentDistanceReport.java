/*
 * Inflates the distance layout, sets the Back target and the title, then binds a four-page adapter
 * to the pager. The tab bar takes its tab titles from that adapter through setupWithViewPager.
 * Pages are created on demand by getItem, each given its own position as a string, and the adapter
 * keeps them in this fragment's child fragment manager.
 */
package com.milefen.transtrack.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.util.Apputils;

/**
 * Distance travelled per vehicle, with tabs for today, yesterday, this week and this month paged
 * in a ViewPager.
 */
public class FragmentDistanceReport extends BaseFragment {
    private ViewPager pager;
    private TabLayout tabLayout;
    private SectionPagerAdapter sectionPagerAdapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_distancereport, container,
                false);
        // Back returns to the reports menu.
        Apputils.pagepos = 50;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Distance Travelled");
        // Has to run before the adapter lines below, because it fills pager and tabLayout.
        initComponent(rootView);
        // The tab fragments belong to this fragment through its child fragment manager.
        sectionPagerAdapter = new SectionPagerAdapter(getChildFragmentManager());
        pager.setAdapter(sectionPagerAdapter);
        tabLayout.setupWithViewPager(pager);
        return rootView;
    }

    private void initComponent(View rootView) {
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // MODE_FIXED shows all four tabs at once with no scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Positions 0 to 3 map to a page fragment and a title in the same order, and getCount has to
     * match that range.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {
        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called when the pager needs a page at that position that the fragment manager does not
         * already hold; for example, position 2 gives WeekFragment with "2".
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return TodayFragment.newInstance("0");
                case 1:
                    return YesterdayFragment.newInstance("1");
                case 2:
                    return WeekFragment.newInstance("2");
                case 3:
                    return MonthlyFragment.newInstance("3");
            }
            // getCount of 4 keeps the pager from asking for any position outside 0 to 3.
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            switch (i) {
                case 0:
                    return "Today";
                case 1:
                    return "Yesterday";
                case 2:
                    return "Week";
                case 3:
                    return "Month";
            }
            return null;
        }

    }
}
