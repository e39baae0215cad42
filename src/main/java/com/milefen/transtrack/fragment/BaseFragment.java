/*
 * Abstract base that both fragments below extend; its onActivityCreated only passes through to
 * Fragment's own implementation.
 */
package com.milefen.transtrack.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
