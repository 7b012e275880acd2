/*
 * Drives TrackBrowserActivity and playback under Robolectric, reading the media store through its
 * content resolver. One test lists a scanned playlist in play order and taps a row to play it.
 * Another lists every track for the PICK_NEW action. The last plays the 京剧 playlist through
 * HomeActivity's bar: it checks the broadcasts, next, pause, a 61-second idle, and next after the
 * first file is deleted.
 */
package com.eldevan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.eldevan.player.music.MusicUtils;
import com.eldevan.player.music.TrackBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackBrowserActivityTest extends Storage {

	private TrackBrowserActivity open(Intent intent) {
		TrackBrowserActivity tracks = Robolectric.buildActivity(TrackBrowserActivity.class, intent).setup().get();
		// Runs the tasks queued during setup, so the caller reads views only after they have run.
		ShadowLooper.idleMainLooper();
		return tracks;
	}

	@Test
	public void playlistTracksAreListedInPlayOrderAndATapPlaysFromThatRow() throws Exception {
		scan();
		long playlist = MusicUtils.idForplaylist(context(), "京剧");
		List<String> order = new ArrayList<>();
		// Reads the members sorted by PLAY_ORDER, so the expected titles follow play order, not
		// insert order.
		Cursor members = context().getContentResolver().query(
				MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), null, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		while (members.moveToNext()) {
			order.add(members.getString(members.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
		}
		members.close();
		TrackBrowserActivity tracks = open(new Intent(Intent.ACTION_EDIT).setClass(context(), TrackBrowserActivity.class)
				.putExtra("playlist", String.valueOf(playlist)));
		ListView list = (ListView) tracks.findViewById(R.id.track_list);
		assertEquals(order, visibleTexts(list));
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Tapping row 1 must start playback at the second title in play order.
		assertEquals(order.get(1), MusicUtils.sService.getTrackName());
	}

	@Test
	public void pickNewListsEveryTrack() throws Exception {
		TrackBrowserActivity tracks = open(new Intent("android.intent.action.PICK_NEW")
				.setClass(context(), TrackBrowserActivity.class));
		// Six titles: small, from the 100 KB file, is included, while f in .hidden is not.
		assertEquals(Arrays.asList("a", "b", "c", "d", "e", "small"),
				visibleTexts(tracks.findViewById(R.id.track_list)));
	}

	@Test
	public void playbackGoesThroughTheListBroadcastsAndShowsInTheBar() throws Exception {
		scan();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Cursor members = context().getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri(
				"external", MusicUtils.idForplaylist(context(), "京剧")), null, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		members.moveToFirst();
		String first = members.getString(members.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
		members.moveToNext();
		// The data paths of the first two songs in play order, used below for the bar's title.
		String second = members.getString(members.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
		// Plays the whole cursor from position 0; the cursor is closed only after the call.
		MusicUtils.playAllInPlayer(home, members, 0);
		members.close();
		ShadowLooper.idleMainLooper();

		List<String> actions = new ArrayList<>();
		for (Intent broadcast : shadowOf((Application) context()).getBroadcastIntents()) {
			actions.add(broadcast.getAction());
		}
		assertTrue(actions.containsAll(Arrays.asList("com.eldevan.player.metachanged",
				"com.eldevan.player.playstatechanged")));
		// The bar shows the file name without .mp3; for example, a.mp3 shows "a".
		assertEquals(new File(first).getName().replace(".mp3", ""), text(home, R.id.play_title));
		// While playing, the button reads 暂停; once paused it reads 播放.
		assertEquals("暂停", text(home, R.id.play_pause));

		home.findViewById(R.id.play_next).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(new File(second).getName().replace(".mp3", ""), text(home, R.id.play_title));
		home.findViewById(R.id.play_pause).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(MusicUtils.sService.isPlaying());
		assertEquals("播放", text(home, R.id.play_pause));
		home.findViewById(R.id.play_pause).performClick();
		// Resumes, then advances the main looper by 61 seconds. The test expects playback to have
		// stopped by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(MusicUtils.sService.isPlaying());
		assertEquals("播放", text(home, R.id.play_pause));

		home.findViewById(R.id.play_pause).performClick();
		// Deletes the first song's file before skipping to next; playback must then be stopped.
		new File(first).delete();
		home.findViewById(R.id.play_next).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(MusicUtils.sService.isPlaying());
		assertEquals("播放", text(home, R.id.play_pause));
	}
}
