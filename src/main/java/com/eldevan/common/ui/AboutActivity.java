/*
 * Shows an about screen filled from the launching intent: the icon resource, the name and the
 * channel text, plus a version looked up through the package manager for the package name the
 * intent carries. The MobclickAgent analytics calls in onResume and onPause bracket the time the
 * screen is visible.
 */
package com.eldevan.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevan.player.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于界面：显示应用图标、名称、版本号和渠道
 */
public class AboutActivity extends Activity {

	/**
	 * Intent extra keys that a caller sets before starting this screen; the icon is an int
	 * resource id, and the other three are strings.
	 */
	public static final String EXTRA_APP_ICON = "app_icon";
	public static final String EXTRA_APP_NAME = "app_name";
	public static final String EXTRA_UMENG_CHANNEL = "umeng_channel";
	public static final String EXTRA_APP_PACKAGENAME = "app_packagename";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		Intent intent = getIntent();
		((ImageView) findViewById(R.id.about_icon)).setImageResource(intent.getIntExtra(EXTRA_APP_ICON, 0));
		((TextView) findViewById(R.id.about_name)).setText(intent.getStringExtra(EXTRA_APP_NAME));
		// The version stays empty when the package is not found, so the label then reads just
		// "版本：".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(
					intent.getStringExtra(EXTRA_APP_PACKAGENAME), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText("版本：" + version);
		((TextView) findViewById(R.id.about_channel)).setText("渠道：" + intent.getStringExtra(EXTRA_UMENG_CHANNEL));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
