// Stand-in for Caldroid's CaldroidListener (com.roomorama:caldroid 3.0.1 is served, but its
// CaldroidFragment is a support-library fragment that the app's androidx screens can't host; this
// and CaldroidFragment are written against androidx). Only the callbacks the app overrides.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

    public abstract void onSelectDate(Date date, View view);

    public void onLongClickDate(Date date, View view) {
    }

    /** month is 1-12. */
    public void onChangeMonth(int month, int year) {
    }

    public void onCaldroidViewCreated() {
    }
}
