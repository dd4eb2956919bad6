/*
 * Declares a fragment with no members, using BaseFragment's behaviour unchanged.
 */
package com.velrerio.xmatou.fragment;

import com.velrerio.base.BaseFragment;

public class HomeFragment extends BaseFragment {


}
