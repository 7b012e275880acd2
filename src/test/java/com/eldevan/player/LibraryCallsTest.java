/*
 * Robolectric tests for the app's calls into helper utilities and platform services: the update
 * check against a local HTTP server, the stored update times, the storage-volume helpers, the
 * preference compat helper, the integral broadcast receiver, and the ad and analytics calls.
 * Several checks look for log lines by tag and exact message through logged, since those calls are
 * visible only in ShadowLog.
 */
package com.eldevan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.ListView;

import com.eldevan.common.ui.AboutActivity;
import com.eldevan.player.music.SharedPreferencesCompat;
import com.eldevan.player.music.TrackBrowserActivity;
import com.eldevan.player.utils.ApkUpdateUtils;
import com.eldevan.player.utils.RuyiUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest extends Storage {

	/**
	 * True when any log item under the tag has exactly this message.
	 */
	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void updateCheckGetsTheServersBodyAndStoresItsTimes() throws Exception {
		AtomicReference<String> query = new AtomicReference<>();
		AtomicInteger calls = new AtomicInteger();
		// The server listens on loopback port 9000, where the update check sends its request; the
		// test cannot run if that port is taken.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9000), 0);
		server.createContext("/newVersion", exchange -> {
			query.set(exchange.getRequestURI().getQuery());
			byte[] body = "version 2".getBytes(StandardCharsets.UTF_8);
			// The first request gets status 500 and later ones get 200, so the first check takes
			// the error path.
			exchange.sendResponseHeaders(calls.getAndIncrement() == 0 ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// The failed response gives an empty string, and the following call returns the body.
			assertEquals("", ApkUpdateUtils.getApkUpdateResult(context()));
			assertEquals("version 2", ApkUpdateUtils.getApkUpdateResult(context()));
			// The request's query carries the app version and a type string.
			assertEquals("version=1&type=ruyiui_music_zhongxing", query.get());
		} finally {
			server.stop(0);
		}
		// With the server stopped, a connection failure also gives an empty string.
		assertEquals("", ApkUpdateUtils.getApkUpdateResult(context()));

		// -1 means no time or duration has been stored yet.
		assertEquals(-1L, (long) ApkUpdateUtils.getApkUpdateCurrentTime(context()));
		assertEquals(-1L, (long) ApkUpdateUtils.getApkUpdateDuration(context()));
		ApkUpdateUtils.saveApkUpdateCurrentTime(context(), 1234L);
		ApkUpdateUtils.saveApkUpdateDuration(context(), 5678L);
		assertEquals(1234L, (long) ApkUpdateUtils.getApkUpdateCurrentTime(context()));
		assertEquals(5678L, (long) ApkUpdateUtils.getApkUpdateDuration(context()));
	}

	@Test
	public void storageHelpersForOneTwoAndNoVolumes() throws Exception {
		Context context = context();
		// With one mounted volume, the list holds only that volume, the state is single and the
		// root path is that volume.
		assertEquals(Arrays.asList(sdcard.getPath()), RuyiUtils.getSdcardLoadList(context));
		assertEquals(RuyiUtils.SDCARD_STATE_SINGLE_MOBILE, RuyiUtils.getSdcardLoadState(context));
		assertEquals(sdcard.getPath(), RuyiUtils.sdcardRootPath(context));
		RuyiUtils.writeLogToSdcard(context, true);
		// Writing the log creates the yqps folder on the card.
		assertTrue(new File(sdcard, "yqps").isDirectory());

		File card = folder.newFolder("card");
		StorageManager storage = context.getSystemService(StorageManager.class);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(
				"card", card, "card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
		// Volumes are listed in the order they were added, and the first one stays the root.
		assertEquals(Arrays.asList(sdcard.getPath(), card.getPath()), RuyiUtils.getSdcardLoadList(context));
		assertEquals(RuyiUtils.SDCARD_STATE_DOUBLE, RuyiUtils.getSdcardLoadState(context));
		assertEquals(sdcard.getAbsolutePath(), RuyiUtils.sdcardRootPath(context));

		shadowOf(storage).resetStorageVolumeList();
		// With no volumes there is an empty list, the no-card state, a null root, and hasSdcard is
		// false.
		assertTrue(RuyiUtils.getSdcardLoadList(context).isEmpty());
		assertEquals(RuyiUtils.SDCARD_STATE_NO_SDCARD, RuyiUtils.getSdcardLoadState(context));
		assertNull(RuyiUtils.sdcardRootPath(context));
		assertFalse(RuyiUtils.hasSdcard(context));
	}

	@Test
	public void preferencesCompatAppliesAnEdit() {
		SharedPreferences preferences = context().getSharedPreferences("compat", Context.MODE_PRIVATE);
		// The applied edit is readable at once from the same preferences object.
		SharedPreferencesCompat.apply(preferences.edit().putString("key", "value"));
		assertEquals("value", preferences.getString("key", null));
	}

	@Test
	public void integralReceiverTakesReadableBroadcastsOnly() {
		context().sendBroadcast(new Intent("com.qihoo.gamead.INTEGRAL").putExtra("type", "game")
				.putExtra("integral", 30));
		// The second broadcast has another type and no integral; only the first is logged, so the
		// tag has exactly one entry.
		context().sendBroadcast(new Intent("com.qihoo.gamead.INTEGRAL").putExtra("type", "other"));
		ShadowLooper.idleMainLooper();
		assertTrue(logged("QihooIntegralInfo", "type=game integral=30"));
		assertEquals(1, ShadowLog.getLogsForTag("QihooIntegralInfo").size());
	}

	@Test
	public void adsOnHomeAndAnalyticsOnEveryScreen() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The home screen starts the ad agent with the package name when it is created.
		assertTrue(logged("QihooAdAgent", "init com.eldevan.player"));
		home.findViewById(R.id.optionImgButton).performClick();
		// The huanliang option makes the ad agent load an ad for HomeActivity.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.homeoption_huanliang).performClick();
		assertTrue(logged("QihooAdAgent", "loadAd HomeActivity"));

		List<Class<? extends Activity>> screens = Arrays.asList(ScanActivity.class, HomeActivity.class,
				HomeMoreActivity.class, SelectAudDirActivity.class, DirIncAudListActivity.class,
				MusicListActivity.class, TrackBrowserActivity.class, AboutActivity.class);
		for (Class<? extends Activity> screen : screens) {
			// Each screen is built without an intent and then paused, so both analytics callbacks
			// must have logged the screen's simple class name.
			Activity activity = Robolectric.buildActivity(screen).setup().pause().get();
			// The folder list fills in the background, so the test waits for its three rows before
			// moving to the next screen.
			if (activity instanceof DirIncAudListActivity) {
				ListView folders = activity.findViewById(R.id.dirincaud_listview);
				Host.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 3);
			}
			assertTrue(screen.getSimpleName(), logged("MobclickAgent", "onResume " + screen.getSimpleName()));
			assertTrue(screen.getSimpleName(), logged("MobclickAgent", "onPause " + screen.getSimpleName()));
		}
	}
}
