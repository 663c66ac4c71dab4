/*
 * Declares a broadcast receiver whose onReceive ignores every intent it receives.
 */
package com.caltevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {
    public Receiver1() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
