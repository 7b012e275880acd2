/*
 * Stand-in for the 360 game-ad SDK's QihooIntegralInfo, which no registry here serves: only the
 * members the app calls. It reads an integral broadcast from its extras "type" and "integral".
 */
package com.qihoo.gamead;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class QihooIntegralInfo {

	private static final String TAG = "QihooIntegralInfo";
	private final String type;
	private final int integral;

	private QihooIntegralInfo(String type, int integral) {
		this.type = type;
		this.integral = integral;
	}

	/** @return the broadcast's integral, or null when it carries none */
	public static QihooIntegralInfo parse(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		if (type == null || !intent.hasExtra("integral")) {
			return null;
		}
		return new QihooIntegralInfo(type, intent.getIntExtra("integral", 0));
	}

	public void displayInfo() {
		Log.i(TAG, "type=" + type + " integral=" + integral);
	}

	public String getType() {
		return type;
	}
}
