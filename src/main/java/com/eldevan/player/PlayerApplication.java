/*
 * Application class holding one process-wide flag, sApkTypeCx, which starts as false.
 */
package com.eldevan.player;

import android.app.Application;

public class PlayerApplication extends Application {

	/** 是否为定制版本：定制版本不显示"关于" */
	public static boolean sApkTypeCx = false;
}
