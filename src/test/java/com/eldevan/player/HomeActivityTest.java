/*
 * Robolectric tests for the home screen: the category grid and its song counts, the rescan dialog
 * and its phases, adding and removing user tiles, and the about screen. Screens are built from the
 * intents the previous screen recorded. Picker results are fed back with returnTo, so the home
 * screen reacts as it would after a real picker. Dialog views are found on the latest AlertDialog,
 * so each lookup refers to whatever dialog opened most recently.
 */
package com.eldevan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.ui.AboutActivity;
import com.eldevan.player.model.Dir;
import com.eldevan.player.music.MusicUtils;
import com.eldevan.player.music.TrackBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends Storage {

	/**
	 * Idles first so counts worked out in the background have reached the grid; texts alternate
	 * tile name and song count, except 更多 and 添加, which have no count.
	 */
	private static List<String> grid(HomeActivity home) {
		ShadowLooper.idleMainLooper();
		return visibleTexts(home.findViewById(R.id.aud_type));
	}

	private static void clickTile(HomeActivity home, int position) {
		GridView grid = (GridView) home.findViewById(R.id.aud_type);
		// getChildAt(position) assumes every tile is on screen, so the child index equals the
		// adapter position.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static View dialogView(int id) {
		return ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id);
	}

	@Test
	public void homeGridShowsTypesWithCountsAfterTheScan() throws Exception {
		scan();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(Arrays.asList("所有", "5首", "戏曲", "2首", "评书", "1首", "相声", "0首", "更多", "添加"),
				grid(home));
	}

	@Test
	public void rescanReachesItsResultAndConfirmRebuildsTheGrid() throws Exception {
		scan();
		// The new folder is created after the first scan, so only the rescan can find it, raising
		// 所有 from 5 to 6.
		File added = song(new File(sdcard, "新歌"), "g.mp3");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("5首", grid(home).get(1));
		home.findViewById(R.id.optionImgButton).performClick();
		dialogView(R.id.homeoption_rescan).performClick();
		TextView count = (TextView) dialogView(R.id.rescan_count);
		TextView title = (TextView) dialogView(R.id.rescan_title);
		List<String> phases = new ArrayList<>(Arrays.asList(title.getText().toString()));
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs the main looper one task at a time instead of idling it, so every title the dialog
		// passes through is seen; it sleeps only when the looper is idle, giving the background
		// scan time. After 5000 rounds it gives up and leaves the result to the assertions.
		for (int i = 0; i < 5000 && count.getText().length() == 0; i++) {
			if (main.isIdle()) {
				Thread.sleep(5);
			} else {
				main.runOneTask();
				// A title is recorded only when it differs from the last one, so each phase
				// appears once, in order.
				if (!phases.get(phases.size() - 1).equals(title.getText().toString())) {
					phases.add(title.getText().toString());
				}
			}
		}
		assertEquals("发现6首歌曲！", count.getText().toString());
		assertEquals(Arrays.asList("正在扫描...", "正在获取文件...", "正在创建分类...", "扫描完成"), phases);
		dialogView(R.id.rescaned).performClick();
		assertEquals(Arrays.asList("所有", "6首", "戏曲", "2首", "评书", "1首", "相声", "0首", "更多", "添加"),
				grid(home));

		clickTile(home, 0);
		DirIncAudListActivity all = Robolectric.buildActivity(DirIncAudListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) all.findViewById(R.id.dirincaud_listview);
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		Set<File> folders = new HashSet<>();
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			folders.add(((Dir) list.getAdapter().getItem(row)).getFile());
		}
		// Four folders now: the three from the first scan plus the new one.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(new HashSet<>(Arrays.asList(jingju, dantianfang, music, added)), folders);
	}

	@Test
	public void cancelClosesTheRescanAndARescanWithoutStorageAsksForTheCard() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.optionImgButton).performClick();
		dialogView(R.id.homeoption_rescan).performClick();
		AlertDialog rescan = ShadowAlertDialog.getLatestAlertDialog();
		TextView count = (TextView) dialogView(R.id.rescan_count);
		// rescaning is the cancel control: the dialog closes at once, yet the scan still finishes
		// in the background, as the wait for the count shows.
		dialogView(R.id.rescaning).performClick();
		assertFalse(rescan.isShowing());
		Host.waitFor(() -> count.getText().length() > 0);

		// With no storage volumes left, asking for a rescan gives a toast that asks for a card.
		shadowOf(context().getSystemService(StorageManager.class)).resetStorageVolumeList();
		home.findViewById(R.id.optionImgButton).performClick();
		dialogView(R.id.homeoption_rescan).performClick();
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您未插入SD卡，请插入SD卡！", toastText());
	}

	@Test
	public void addedTypeAndFolderBecomeTilesThatOpenAndRemove() throws Exception {
		// A GBK-encoded config in 京剧 with its own title and a content list of two files; its
		// header title becomes the tile name 京剧选段.
		write(new File(jingju, "aud_xiqu.ruyi"), "header:title=京剧选段;cover=;\ncontent:\na.mp3\nb.mp3\n".getBytes("GBK"));
		scan();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// Before anything is added, tile 5 is the add tile, which opens the type chooser.
		clickTile(home, 5);
		assertEquals("戏曲(2首)", ((TextView) dialogView(R.id.sel_xiqu)).getText().toString());
		dialogView(R.id.sel_xiqu).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(SelectAudDirActivity.class.getName(), pick.getComponent().getClassName());
		SelectAudDirActivity select = Robolectric.buildActivity(SelectAudDirActivity.class, pick).setup().get();
		ListView list = (ListView) select.findViewById(R.id.auddir_listview);
		// Row 0 is the 京剧 folder that holds the config.
		list.performItemClick(list.getChildAt(0), 0, 0);
		select.findViewById(R.id.auddir_add).performClick();
		returnTo(controller, pick, select);

		addMusicFolder(controller);
		// User tiles follow the ten fixed texts, each with a name and a count, and the add tile
		// stays last.
		assertEquals(Arrays.asList("京剧选段", "2首", "music", "1首", "添加"), grid(home).subList(9, 14));
		addMusicFolder(controller);
		// Adding the same folder a second time is refused with a toast.
		assertEquals("您已经添加了该音乐！", toastText());

		// A fresh home activity must show the same tiles, so the additions have to be stored
		// rather than held in memory.
		controller.pause().stop().destroy();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(Arrays.asList("京剧选段", "2首", "music", "1首", "添加"), grid(home).subList(9, 14));
		// The first user tile sits at position 5 and opens its folder's playlist, which holds the
		// two songs.
		clickTile(home, 5);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(TrackBrowserActivity.class.getName(), open.getComponent().getClassName());
		long playlist = MusicUtils.idForplaylist(home, "京剧");
		assertEquals(String.valueOf(playlist), open.getStringExtra("playlist"));
		Cursor members = home.getContentResolver().query(
				MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), null, null, null, null);
		assertEquals(2, members.getCount());
		members.close();

		GridView grid = (GridView) home.findViewById(R.id.aud_type);
		// A long click on a user tile offers delete; after confirming, the next user tile moves
		// up, and the removal survives a new activity.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(5), 5, 5));
		dialogView(R.id.diadelete_confirm).performClick();
		assertEquals(Arrays.asList("music", "1首", "添加"), grid(home).subList(9, 12));
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(Arrays.asList("music", "1首", "添加"), grid(home).subList(9, 12));
		clickTile(home, 5);
		// Tile 5 now opens the playlist for the music folder.
		assertEquals(String.valueOf(MusicUtils.idForplaylist(home, "music")),
				shadowOf(home).getNextStartedActivity().getStringExtra("playlist"));
	}

	@Test
	public void aboutShowsNameVersionAndChannel() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.optionImgButton).performClick();
		dialogView(R.id.homeoption_about).performClick();
		Intent about = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// Name, version and channel come from the intent extras and the package info; the icon is
		// an image and adds no text.
		assertEquals(Arrays.asList("戏曲评书", "版本：1.0", "渠道：官方"),
				visibleTexts(screen.getWindow().getDecorView()));
	}

	/** 添加 -> 所有 -> the folder list, where "music" is chosen. */
	private void addMusicFolder(ActivityController<HomeActivity> controller) throws InterruptedException {
		HomeActivity home = controller.get();
		// The add tile is last, so its index is the grid count minus one.
		clickTile(home, ((GridView) home.findViewById(R.id.aud_type)).getCount() - 1);
		dialogView(R.id.sel_suoyou).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		DirIncAudListActivity folders = Robolectric.buildActivity(DirIncAudListActivity.class, pick).setup().get();
		ListView list = (ListView) folders.findViewById(R.id.dirincaud_listview);
		// Three audio folders exist at this point in the test.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		int row = 0;
		// The picker's order is not fixed, so rows are scanned until the music folder is found.
		while (!((Dir) list.getAdapter().getItem(row)).getFile().equals(music)) {
			row++;
		}
		list.performItemClick(null, row, row);
		folders.findViewById(R.id.dirincaud_confirm).performClick();
		returnTo(controller, pick, folders);
	}

	/** The home screen gets the picker's result and comes back to the front. */
	private static void returnTo(ActivityController<HomeActivity> home, Intent pick, Activity picker) {
		home.pause();
		// Delivers the picker's result code and data to the home screen between pause and resume,
		// the order it happens in on a device.
		shadowOf(home.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		home.resume();
	}
}
