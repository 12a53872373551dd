package com.evdanix.module_library.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h;
import androidx.fragment.app.k;

import java.util.List;

/**
 * Serves fragments straight from the given list, so position i is list index i.
 */
public class FragmentListAdapter extends k {
    private List<Fragment> fragments;

    public FragmentListAdapter(h fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int i) {
        return fragments.get(i);
    }

    @Override
    public int b() {
        // The count follows the list's current size.
        return fragments.size();
    }
}
