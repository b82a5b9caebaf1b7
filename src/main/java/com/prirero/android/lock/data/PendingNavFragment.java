/*
 * Carries a fragment with its tag and a full-screen flag as one value; the fields are set once in
 * the constructor and only read afterwards.
 */
package com.prirero.android.lock.data;

import androidx.fragment.app.Fragment;

public class PendingNavFragment {

    private Fragment fragment;
    private String tag;
    private boolean isFullScreen;

    public PendingNavFragment(Fragment fragment, String tag, boolean isFullScreen) {

        this.fragment = fragment;
        this.tag = tag;
        this.isFullScreen = isFullScreen;
    }

    public Fragment getFragment() {

        return fragment;
    }

    public String getTag() {

        return tag;
    }

    public boolean isFullScreen() {

        return isFullScreen;
    }
}
