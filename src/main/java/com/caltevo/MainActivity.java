/*
 * Records the last created activity in a static field that getMainActivity hands to any caller.
 */
package com.caltevo;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    private static MainActivity mMainActivity;//运行中的activity

    public static MainActivity getMainActivity() {
        return mMainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field stays null until the first onCreate runs, and a later instance replaces an
        // earlier one.
        mMainActivity = this;
    }
}
