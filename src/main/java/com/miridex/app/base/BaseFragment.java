/*
 * Plain support-library Fragment that adds no behaviour.
 */
package com.miridex.app.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
