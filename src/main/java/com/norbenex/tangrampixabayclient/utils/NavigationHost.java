package com.norbenex.tangrampixabayclient.utils;

import androidx.fragment.app.Fragment;

/**
 * The activity that shows the fragments.
 */
public interface NavigationHost {
    void navigateTo(Fragment fragment, boolean addToBackstack);
}
