/*
 * A plain Activity subclass that adds no members or behaviour.
 */
package com.ixdator.android.eraser;

import android.app.Activity;

public class BaseActivity extends Activity {
}
