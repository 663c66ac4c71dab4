/*
 * Declares a broadcast receiver with an empty onReceive, so delivered intents have no effect.
 */
package com.caltevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
    public Receiver2() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
