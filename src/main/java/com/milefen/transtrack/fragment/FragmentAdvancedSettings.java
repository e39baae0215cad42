/*
 * Shows a two-tab settings screen. onCreateView inflates the layout, reads the stored manager id,
 * sets the toolbar title and connects a ViewPager to a TabLayout through SectionPagerAdapter. The
 * adapter builds FragmentManagerAdSetting for tab 0 and FragmentDeviceAdSetting for tab 1, each
 * given its tab index as a string, and titles the tabs to match.
 */
package com.milefen.transtrack.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class FragmentAdvancedSettings extends BaseFragment {
    static String status = "";
    static String manageralert = "";
    private ViewPager pager;
    private TabLayout tabLayout;
    private SectionPagerAdapter sectionPagerAdapter;
    private String mid, TAG = "FragmentAdvancedSettings";
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.advancedsetting, container,
                false);
        // Records this screen's page number (2) in shared static state; FragmentAddMileage writes
        // 7 there.
        Apputils.pagepos = 2;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Returns "" when no manager id has been stored.
        mid = pref.getString("managerid", "");
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Advanced Settings");
        initComponent(rootView);
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        connMgr.getActiveNetworkInfo();
        // The child fragment manager nests the tab pages in this fragment, so they follow this
        // fragment's lifecycle.
        sectionPagerAdapter = new SectionPagerAdapter(getChildFragmentManager());
        pager.setAdapter(sectionPagerAdapter);
        // Creates one tab for each page, using getCount for the number and getPageTitle for the
        // labels.
        tabLayout.setupWithViewPager(pager);
        return rootView;
    }

    private void initComponent(View rootView) {
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Fixed mode splits the bar width equally between the tabs instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    public class SectionPagerAdapter extends FragmentPagerAdapter {
        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    // The string passed to newInstance is this tab's index.
                    return FragmentManagerAdSetting.newInstance("0");
                case 1:
                    return FragmentDeviceAdSetting.newInstance("1");
            }
            // Any index other than 0 or 1 gives null; getCount keeps the pager from asking for
            // one.
            return null;
        }

        @Override
        public int getCount() {
            // This count must match the cases in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            switch (i) {
                case 0:
                    return "Manager Level Setting";
                case 1:
                    return "Device Setting";
            }
            return null;
        }

    }
}
