/*
 * Runs the scan screen under Robolectric. On Storage's card, one scan must store five songs, three
 * folders and each config's path, and must make a media-store playlist for 京剧 with its two songs;
 * the start button then opens HomeActivity. With the storage state set to removed, the scan must
 * show a toast asking for the card and store nothing.
 */
package com.eldevan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.eldevan.player.database.DajPlayerDatabase;
import com.eldevan.player.database.PlayerDatabaseUtil;
import com.eldevan.player.music.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest extends Storage {

	@Test
	public void firstScanStoresSongsFoldersConfigsAndPlaylists() throws Exception {
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		scan.findViewById(R.id.scanButton).performClick();
		// Waits until the count label starts with 发现, the prefix of the result text checked next.
		Host.waitFor(() -> text(scan, R.id.musicCount).startsWith("发现"));

		assertEquals("发现5首歌曲", text(scan, R.id.musicCount));
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(scan);
		assertEquals(5, pdu.listAllMusic().size());
		DajPlayerDatabase db = new DajPlayerDatabase(scan).open();
		Cursor folders = db.getAllMusicFolder();
		// Three folders: 京剧, 单田芳 and music; .hidden is not among them.
		assertEquals(3, folders.getCount());
		folders.close();
		db.close();
		// Once closed, the database object rejects further queries with IllegalStateException.
		assertThrows(IllegalStateException.class, db::getAllMusicFolder);
		assertEquals(new java.io.File(jingju, "aud_xiqu.ruyi").getAbsolutePath() + ",",
				pdu.getOneScan("aud_xiqu.ruyi"));
		// Looks up the playlist by the folder name 京剧; it must exist and hold that folder's two
		// songs.
		long playlist = MusicUtils.idForplaylist(scan, "京剧");
		assertNotEquals(MusicUtils.NO_PLAYLIST, playlist);
		Cursor members = scan.getContentResolver().query(
				MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), null, null, null, null);
		assertEquals(2, members.getCount());
		members.close();

		scan.findViewById(R.id.startMusic).performClick();
		assertEquals(HomeActivity.class.getName(),
				shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		// Starting HomeActivity also finishes the scan screen.
		assertTrue(scan.isFinishing());
	}

	@Test
	public void scanWithoutStorageAsksForTheCard() throws Exception {
		// Set before the activity is built, so the scan sees no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		scan.findViewById(R.id.scanButton).performClick();
		// Waits for any toast; the next line checks its text.
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您未插入SD卡，请插入SD卡！", toastText());
		assertEquals(0, new PlayerDatabaseUtil(scan).listAllMusic().size());
	}
}
