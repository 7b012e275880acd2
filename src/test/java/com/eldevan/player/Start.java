package com.eldevan.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher would, with the folder given by -Dsdcard=DIR as its storage, and
 * prints the texts of the first screen. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.mount(new File(System.getProperty("sdcard")).getAbsoluteFile());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class),
				launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
		List<String> texts = new ArrayList<>();
		Host.visibleTexts(activity.getWindow().getDecorView(), texts);
		System.out.println(activity.getClass().getSimpleName() + ": " + texts);
	}
}
