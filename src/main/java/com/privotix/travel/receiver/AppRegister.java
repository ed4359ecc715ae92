/*
 * Defines a broadcast receiver that ignores every intent it receives.
 */
package com.privotix.travel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppRegister extends BroadcastReceiver {
    public AppRegister() {
    }

    /**
     * Returns immediately, leaving the intent's action and extras unread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
