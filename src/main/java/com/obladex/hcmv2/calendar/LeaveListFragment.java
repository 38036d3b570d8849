/*
 * Shows the leave list page of the leave calendar pager by inflating a fixed layout; it reads no
 * arguments and holds no state.
 */
package com.obladex.hcmv2.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obladex.hcmv2.R;

public class LeaveListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_leave_calender_list_view, container, false);
    }
}
