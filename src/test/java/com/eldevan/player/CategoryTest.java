/*
 * Robolectric tests that drive the category screens starting from the home grid, after scan() has
 * run. Each test builds the next activity from the intent the previous screen recorded. It idles
 * the main looper so the adapters fill, then checks visible texts, started intents, playlist
 * members and the stored scan record. The Storage base class supplies the folders (music, jingju),
 * scan(), context() and the text helpers used here.
 */
package com.eldevan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.player.database.PlayerDatabaseUtil;
import com.eldevan.player.model.Dir;
import com.eldevan.player.music.MusicUtils;
import com.eldevan.player.music.TrackBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends Storage {

	/**
	 * Clicks the tile at a position and returns the activity it started, or null if none; the
	 * child index equals the adapter position only while every tile is on screen.
	 */
	private static Intent tap(Activity activity, int gridId, int position) {
		GridView grid = (GridView) activity.findViewById(gridId);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static <T extends View> T idleAndFind(Activity activity, int id) {
		// Runs posted work first, so views filled from the main looper are in place before the
		// lookup.
		ShadowLooper.idleMainLooper();
		return activity.findViewById(id);
	}

	@Test
	public void allTileListsFoldersAndOpensTheirPlaylists() throws Exception {
		scan();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent all = tap(home, R.id.aud_type, 0);
		DirIncAudListActivity folders = Robolectric.buildActivity(DirIncAudListActivity.class, all).setup().get();
		ListView list = idleAndFind(folders, R.id.dirincaud_listview);
		// The list is filled by background work, so the check polls until the three audio folders
		// are listed.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		ShadowLooper.idleMainLooper();
		assertTrue(visibleTexts(list).containsAll(Arrays.asList("京剧", "2首", "单田芳", "music", "1首")));

		// visibleTexts yields a name and a count for each row, so halving the index of "京剧" gives
		// its row: index 2 is row 1.
		int row = visibleTexts(list).indexOf("京剧") / 2;
		list.performItemClick(list.getChildAt(row), row, row);
		Intent open = shadowOf(folders).getNextStartedActivity();
		assertEquals(TrackBrowserActivity.class.getName(), open.getComponent().getClassName());
		// A folder row opens its playlist through ACTION_EDIT with the id in the "playlist" extra,
		// the form TrackBrowserActivity reads.
		assertEquals(Intent.ACTION_EDIT, open.getAction());
		assertEquals(String.valueOf(MusicUtils.idForplaylist(folders, "京剧")), open.getStringExtra("playlist"));

		folders.findViewById(R.id.dirincaud_option).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.auddiroption_listMusic).performClick();
		// The list-music option opens the whole library through the PICK_NEW action.
		assertEquals("android.intent.action.PICK_NEW", shadowOf(folders).getNextStartedActivity().getAction());
	}

	@Test
	public void categoryListsConfigFoldersPlaysAndRescans() throws Exception {
		scan();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SelectAudDirActivity xiqu = Robolectric.buildActivity(SelectAudDirActivity.class,
				tap(home, R.id.aud_type, 1)).setup().get();
		ListView list = idleAndFind(xiqu, R.id.auddir_listview);
		// Tile 1 is 戏曲, configured with just the 京剧 folder of two songs, followed by the
		// add-folder entry.
		assertEquals(Arrays.asList("戏曲", "京剧", "2首", "添加文件夹"), visibleTexts(xiqu.findViewById(android.R.id.content)).subList(0, 4));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Clicking a folder row starts playback at once through MusicUtils.sService.
		assertTrue(MusicUtils.sService.isPlaying());
		ShadowLooper.idleMainLooper();
		// Either song may come first, so either title passes.
		assertTrue(Arrays.asList("a", "b").contains(text(xiqu, R.id.play_title)));

		// Two rescans in a row must each report two songs and leave the 京剧 playlist with two
		// members, so repeated scans add no duplicate entries.
		for (int rescan = 0; rescan < 2; rescan++) {
			xiqu.findViewById(R.id.auddir_option).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.auddiroption_rescan).performClick();
			TextView count = (TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.rescan_count);
			Host.waitFor(() -> count.getText().length() > 0);
			assertEquals("发现2首歌曲！", count.getText().toString());
			ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.rescaned).performClick();
		}
		Cursor members = xiqu.getContentResolver().query(
				MediaStore.Audio.Playlists.Members.getContentUri("external",
						MusicUtils.idForplaylist(xiqu, "京剧")), null, null, null, null);
		assertEquals(2, members.getCount());
		members.close();
	}

	@Test
	public void moreLeadsToTheChildrenCategory() throws Exception {
		// A file named like the children category's config, placed in the music folder, puts that
		// folder into the 儿童 category.
		new File(music, "aud_ertong.ruyi").createNewFile();
		scan();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Tile 4 is 更多, which lists the extra categories; 儿童 counts one song and the other two
		// count none.
		HomeMoreActivity more = Robolectric.buildActivity(HomeMoreActivity.class, tap(home, R.id.aud_type, 4)).setup().get();
		assertEquals(Arrays.asList("更多节目", "儿童", "1首", "老歌", "0首", "其他", "0首"),
				visibleTexts(idleAndFind(more, android.R.id.content)).subList(0, 7));
		SelectAudDirActivity ertong = Robolectric.buildActivity(SelectAudDirActivity.class,
				tap(more, R.id.aud_type, 0)).setup().get();
		idleAndFind(ertong, R.id.auddir_listview);
		assertEquals(Arrays.asList("儿童", "music", "1首"), visibleTexts(ertong.findViewById(android.R.id.content)).subList(0, 3));
	}

	@Test
	public void markingFoldersCreatesConfigsAndExtendsTheTypeRecord() throws Exception {
		scan();
		// Starts the category screen directly, with the config name and the tile index that the
		// home screen would pass.
		Intent intent = new Intent(context(), SelectAudDirActivity.class)
				.putExtra("audType", "aud_xiqu.ruyi").putExtra("clickAudType", 3);
		SelectAudDirActivity xiqu = Robolectric.buildActivity(SelectAudDirActivity.class, intent).setup().get();
		ListView rows = idleAndFind(xiqu, R.id.auddir_listview);
		// Row 1 is the add-folder entry, which opens the folder picker carrying the config file
		// name.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent pick = shadowOf(xiqu).getNextStartedActivity();
		assertEquals("aud_xiqu.ruyi", pick.getStringExtra("configFile"));

		DirIncAudListActivity folders = Robolectric.buildActivity(DirIncAudListActivity.class, pick).setup().get();
		ListView list = idleAndFind(folders, R.id.dirincaud_listview);
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		folders.findViewById(R.id.dirincaud_confirm).performClick();
		// Confirming with nothing selected only shows a warning.
		assertEquals("请您选择文件！", toastText());

		// The picker's folder order is not fixed, so the row holding music is looked up.
		int row = ((Dir) list.getAdapter().getItem(0)).getFile().equals(music) ? 0 : 1;
		list.performItemClick(null, row, row);
		ShadowLooper.idleMainLooper();
		assertEquals("选中1个文件", text(folders, R.id.dirincaud_count));
		folders.findViewById(R.id.dirincaud_confirm).performClick();
		File created = new File(music, "aud_xiqu.ruyi");
		// Marking a folder creates an empty config file in it; the scan record for that config
		// then lists each folder's config path followed by a comma, with the existing 京剧 entry
		// first.
		assertTrue(created.isFile() && created.length() == 0);
		assertEquals(new File(jingju, "aud_xiqu.ruyi").getAbsolutePath() + "," + created.getAbsolutePath() + ",",
				new PlayerDatabaseUtil(folders).getOneScan("aud_xiqu.ruyi"));
		assertTrue(folders.isFinishing());
	}
}
