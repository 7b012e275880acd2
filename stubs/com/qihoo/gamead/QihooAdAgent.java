/*
 * Stand-in for the 360 game-ad SDK's QihooAdAgent, which no registry here serves: only the members
 * the app calls. It shows no ads; each call is written to the log.
 */
package com.qihoo.gamead;

import android.content.Context;
import android.util.Log;

public class QihooAdAgent {

	private static final String TAG = "QihooAdAgent";

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void loadAd(Context context) {
		Log.i(TAG, "loadAd " + context.getClass().getSimpleName());
	}
}
