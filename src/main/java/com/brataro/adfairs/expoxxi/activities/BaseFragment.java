package com.brataro.adfairs.expoxxi.activities;

import android.support.v4.app.Fragment;

/** The app's fragment base. */
public abstract class BaseFragment extends Fragment {
}
