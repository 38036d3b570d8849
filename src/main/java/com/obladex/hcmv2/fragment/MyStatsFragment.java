/*
 * Shows a fixed layout with no data. onCreateView inflates it without attaching it to the
 * container, since the fragment manager attaches the returned view itself.
 */
package com.obladex.hcmv2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obladex.hcmv2.R;

public class MyStatsFragment extends Fragment {
    public MyStatsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_my_info_my_stats, container, false);

        return rootView;
    }
}
