/*
 * Receives a broadcast, lets QihooIntegralInfo.parse build an info object from it, and calls
 * displayInfo when parsing yields one.
 */
package com.eldevan.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamead.QihooIntegralInfo;

public class QIntegralReceiver extends BroadcastReceiver {
    private static final String TAG = "QIntegralReceiver";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        QihooIntegralInfo info = QihooIntegralInfo.parse(ctx, intent);
        if (info != null) {
            info.displayInfo();
            info.getType();
        }
    }
}
