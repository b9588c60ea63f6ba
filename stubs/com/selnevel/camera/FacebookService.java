/*
 * Stand-in for the Facebook share screen, a sign-in service that is not rebuilt here: a plain
 * activity that shares nothing.
 */
package com.selnevel.camera;

import android.app.Activity;

public class FacebookService extends Activity {
}
