/*
 * Holds one installed application's ApplicationInfo with a selection flag and a byte size, all set
 * through setters; compareTo hands off to compareItems, which returns 0, so any two items compare
 * as equal.
 */
package com.renlazo.appsbackup;

import android.content.pm.ApplicationInfo;

public class AppItem implements Comparable{
    private ApplicationInfo appInfo = null;
    private boolean selected = false;
    private long size = 0;

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for any argument that is not an AppItem.
        return compareItems((AppItem) another);
    }

    public int compareItems(AppItem ai) {
        return 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
