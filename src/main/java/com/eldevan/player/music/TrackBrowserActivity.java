/*
 * Lists tracks from the media store and plays from the tapped row. One cursor is opened in
 * onCreate: either a playlist's members in play order, or all audio sorted by title. The adapter
 * and the click handler share that cursor, and onDestroy closes it after unbinding from the
 * playback service. The bind callback does nothing, so taps rely on MusicUtils.sService having
 * been set by the connection.
 */
package com.eldevan.player.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.eldevan.player.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 歌曲列表：ACTION_EDIT和"playlist"（播放清单id）时列出该清单的歌曲，
 * "android.intent.action.PICK_NEW"时列出所有歌曲；点击一行从该行开始播放
 */
public class TrackBrowserActivity extends Activity implements AdapterView.OnItemClickListener {

	private Cursor mTrackCursor;
	private MusicUtils.ServiceToken mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_track_browser);
		Intent intent = getIntent();
		String playlist = intent.getStringExtra("playlist");
		// Any other action, or a missing playlist extra, falls back to the whole library, which is
		// how PICK_NEW is served; a non-numeric playlist extra throws NumberFormatException from
		// parseLong.
		if (Intent.ACTION_EDIT.equals(intent.getAction()) && playlist != null) {
			mTrackCursor = getContentResolver().query(
					MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlist)),
					null, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		} else {
			mTrackCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null, null, null, MediaStore.Audio.Media.TITLE);
		}
		ListView list = (ListView) findViewById(R.id.track_list);
		// Both cursor kinds expose a TITLE column, which is mapped into music_name of item_music;
		// flags 0 turns off automatic requery.
		list.setAdapter(new SimpleCursorAdapter(this, R.layout.item_music, mTrackCursor,
				new String[] { MediaStore.Audio.Media.TITLE }, new int[] { R.id.music_name }, 0));
		list.setOnItemClickListener(this);
		mToken = MusicUtils.bindToService(this, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions match cursor positions, since the adapter shows every cursor row in order.
		MusicUtils.playAllInPlayer(this, mTrackCursor, position);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MusicUtils.unbindFromService(mToken);
		if (mTrackCursor != null) {
			mTrackCursor.close();
		}
	}
}
