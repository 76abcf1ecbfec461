package com.ZalteZa.model;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that hold support fragments (pager tabs).
 */
public class BaseFragmentActivity extends FragmentActivity {
}
