package com.wellaren.forum;

import android.support.v4.app.Fragment;

/**
 * The support Fragment that the forum screens extend.
 */
public class BaseFragment extends Fragment {
}
