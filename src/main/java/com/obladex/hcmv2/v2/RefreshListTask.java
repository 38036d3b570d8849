/*
 * Runnable posted with runOnUiThread after a search reply when the carousel adapter already
 * exists. It notifies the adapter and then, with at least 4 profiles, repositions the carousel. An
 * appended page returns to selectedIndex; a fresh result jumps to index 2 and shows that profile.
 * With fewer than 4, the position is left as it is.
 */
package com.obladex.hcmv2.v2;

class RefreshListTask implements Runnable {
    final StaffSearchCallback callback;

    RefreshListTask(StaffSearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.directory.staffAdapter.notifyDataSetChanged();
            if (this.callback.directory.staffList.size() >= 4) {
                    if (this.callback.append) {
                            this.callback.directory.staffScroller.scrollToPosition(this.callback.directory.selectedIndex);
                            // The offscreen count follows the position, so returning to index 19
                            // asks for 20 offscreen items.
                            this.callback.directory.staffScroller.setOffscreenItems(this.callback.directory.selectedIndex + 1);
                            DirectoryV2Activity directoryActivity = this.callback.directory;
                            directoryActivity.showStaffProfile(directoryActivity.staffList.get(this.callback.directory.selectedIndex));
                            } else {
                                    this.callback.directory.selectedIndex = 2;
                                    this.callback.directory.staffScroller.scrollToPosition(2);
                                    this.callback.directory.staffScroller.setOffscreenItems(3);
                                    DirectoryV2Activity directoryActivity2 = this.callback.directory;
                                    directoryActivity2.showStaffProfile(directoryActivity2.staffList.get(2));
                                    }
                            }
            }
    }
