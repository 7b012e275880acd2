/*
 * Drives the song list screen under Robolectric on the card that Storage mounts before each test.
 * The first test scans, checks the title and order of all songs, then long-presses a row, confirms
 * the dialog and checks the file, the database and the list. The second opens the screen with a
 * "configFile" extra, which names either a config file or a folder, and checks the title and songs
 * shown.
 */
package com.eldevan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.player.database.PlayerDatabaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest extends Storage {

	@Test
	public void listsAllSongsSortedAndDeletesOneOnConfirm() throws Exception {
		// The scan stores the songs in the player database, which the deletion check below reads
		// back.
		scan();
		MusicListActivity songs = Robolectric.buildActivity(MusicListActivity.class).setup().get();
		ListView list = (ListView) songs.findViewById(R.id.musiclist_listview);
		assertEquals("所有歌曲", text(songs, R.id.musiclist_title));
		// Five titles, matching Storage's five songs. The 100 KB small.mp3 and f.mp3 in .hidden
		// are absent, and e from music comes before a to d.
		assertEquals(Arrays.asList("e", "a", "b", "c", "d"), visibleTexts(list));

		// Position 1 is "a" in the order asserted above, so the dialog must name "a".
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		assertEquals("您确定将\"a\"删除吗？", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
				.getWindow().findViewById(R.id.diadelete_content)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.diadelete_confirm).performClick();
		// Runs the tasks queued on the main looper, so work posted by the confirm click is done
		// before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(new File(jingju, "a.mp3").exists());
		assertFalse(new PlayerDatabaseUtil(songs).listAllMusic().contains(new File(jingju, "a.mp3").getAbsolutePath()));
		// The deleted row is gone and the other four keep their order.
		assertEquals(Arrays.asList("e", "b", "c", "d"), visibleTexts(list));
	}

	@Test
	public void listsTheSongsOfAConfigOrAFolder() {
		Intent config = new Intent(context(), MusicListActivity.class)
				.putExtra("configFile", new File(dantianfang, "aud_pingshu.ruyi").getAbsolutePath());
		MusicListActivity songs = Robolectric.buildActivity(MusicListActivity.class, config).setup().get();
		// The title comes from the config's GBK header, followed by the only song its content
		// names.
		assertEquals(Arrays.asList("隋唐演义", "c"), visibleTexts(songs.findViewById(android.R.id.content)));

		Intent dir = new Intent(context(), MusicListActivity.class).putExtra("configFile", music.getAbsolutePath());
		songs = Robolectric.buildActivity(MusicListActivity.class, dir).setup().get();
		// For a folder, the folder's own name heads the list, followed by its one song.
		assertEquals(Arrays.asList("music", "e"), visibleTexts(songs.findViewById(android.R.id.content)));
	}
}
