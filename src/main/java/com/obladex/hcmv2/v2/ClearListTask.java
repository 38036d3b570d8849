/*
 * Runnable posted with runOnUiThread. For a search that replaces rather than appends results, it
 * empties the activity's shared staff list and tells the carousel adapter its data changed;
 * appending searches leave both untouched.
 */
package com.obladex.hcmv2.v2;

class ClearListTask implements Runnable {
    final StaffSearchCallback callback;

    ClearListTask(StaffSearchCallback callback) {
        this.callback = callback;
    }
     @Override
    public void run() {
            if (!this.callback.append) {
                    this.callback.directory.staffList.clear();
                    this.callback.directory.staffAdapter.notifyDataSetChanged();
                    }
            }
    }
