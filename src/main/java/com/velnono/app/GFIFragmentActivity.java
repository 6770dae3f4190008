package com.velnono.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the home screens.
 */
public class GFIFragmentActivity extends FragmentActivity
{
}
