/*
 * Static helpers around the playback service and media-store playlists. bindToService starts and
 * binds the service and stores its instance in sService once it is connected. playAllInPlayer and
 * updateNowPlaying work through that field, and do nothing or show an idle state until it is set.
 * idForplaylist and addToPlaylist look up and append playlist members through the content
 * resolver.
 */
package com.eldevan.player.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldevan.player.R;

/**
 * 播放服务的连接、播放清单操作和"正在播放"栏的更新
 */
public class MusicUtils {

	/** 没有该名称的播放清单 */
	public static final long NO_PLAYLIST = -100;

	/**
	 * Set on each LocalBinder connection and never cleared here, so it can still refer to the
	 * instance after unbinding.
	 */
	public static MediaPlaybackService sService = null;

	/**
	 * Pairs the wrapper context with the connection, so unbindFromService undoes exactly the
	 * binding that was made.
	 */
	public static class ServiceToken {
		ContextWrapper mWrappedContext;
		ServiceConnection mConnection;

		ServiceToken(ContextWrapper context, ServiceConnection connection) {
			mWrappedContext = context;
			mConnection = connection;
		}
	}

	public static ServiceToken bindToService(Context context, final ServiceConnection callback) {
		ContextWrapper cw = new ContextWrapper(context);
		Intent intent = new Intent(cw, MediaPlaybackService.class);
		// Starting the service as well as binding it keeps it running after every client has
		// unbound.
		cw.startService(intent);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Only a same-process LocalBinder yields the instance; the caller's callback is
				// told about the connection either way.
				if (binder instanceof MediaPlaybackService.LocalBinder) {
					sService = ((MediaPlaybackService.LocalBinder) binder).getService();
				}
				callback.onServiceConnected(name, binder);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				callback.onServiceDisconnected(name);
			}
		};
		// Flags 0 leaves out BIND_AUTO_CREATE, so the service exists only because of the
		// startService call above; null is returned when binding fails, and unbindFromService
		// accepts that null.
		if (cw.bindService(intent, connection, 0)) {
			return new ServiceToken(cw, connection);
		}
		return null;
	}

	public static void unbindFromService(ServiceToken token) {
		if (token != null) {
			token.mWrappedContext.unbindService(token.mConnection);
		}
	}

	/**
	 * @return 外部存储中该名称播放清单的id，没有时返回NO_PLAYLIST
	 */
	public static long idForplaylist(Context context, String name) {
		long id = NO_PLAYLIST;
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] { BaseColumns._ID }, MediaStore.Audio.Playlists.NAME + "=?",
				new String[] { name }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				id = c.getLong(0);
			}
			c.close();
		}
		return id;
	}

	/**
	 * 把歌曲按顺序追加到播放清单的末尾
	 */
	public static void addToPlaylist(Context context, long[] ids, long playlistId) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		// New members are numbered after the existing ones: with 2 members already present, ids
		// {7, 9} get play orders 2 and 3; if the query returns null, numbering starts at 0.
		int base = 0;
		Cursor c = resolver.query(uri, null, null, null, null);
		if (c != null) {
			base = c.getCount();
			c.close();
		}
		ContentValues[] values = new ContentValues[ids.length];
		for (int i = 0; i < ids.length; i++) {
			values[i] = new ContentValues();
			values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
			values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
		}
		// Ids already in the playlist are inserted again as separate members, because nothing
		// checks for duplicates.
		resolver.bulkInsert(uri, values);
	}

	/**
	 * 从position开始播放cursor中的歌曲；调用者随后会关闭cursor，所以先读出所有id
	 */
	public static void playAllInPlayer(Context context, Cursor cursor, int position) {
		// A tap made before the service has connected is dropped without any notice.
		if (cursor == null || sService == null) {
			return;
		}
		// Playlist member cursors hold the audio id in their own column, while plain media cursors
		// have only _ID, which is used in that case.
		int column = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
		if (column < 0) {
			column = cursor.getColumnIndexOrThrow(BaseColumns._ID);
		}
		long[] list = new long[cursor.getCount()];
		// This moves the caller's cursor, which ends up past its last row; the list keeps the
		// cursor's row order, so position means the same row in both.
		for (int i = 0; cursor.moveToPosition(i); i++) {
			list[i] = cursor.getLong(column);
		}
		sService.open(list, position);
	}

	/**
	 * 更新界面上的播放栏：当前歌曲、播放/暂停和下一首按钮；播放栏的显示与隐藏由各界面自己决定
	 */
	public static void updateNowPlaying(Activity a) {
		View bar = a.findViewById(R.id.play_layout);
		if (bar == null) {
			return;
		}
		TextView title = (TextView) bar.findViewById(R.id.play_title);
		Button playPause = (Button) bar.findViewById(R.id.play_pause);
		Button next = (Button) bar.findViewById(R.id.play_next);
		// The service is captured now, so the click handlers keep acting on this instance; if it
		// was null here, the buttons stay inert until this method runs again.
		final MediaPlaybackService service = sService;
		title.setText(service == null ? null : service.getTrackName());
		// The label shows the state only at this call; a click does not refresh it, so it changes
		// only when this method runs again.
		playPause.setText(service != null && service.isPlaying() ? "暂停" : "播放");
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (service == null) {
					return;
				}
				if (service.isPlaying()) {
					service.pause();
				} else {
					service.play();
				}
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (service != null) {
					service.next();
				}
			}
		});
	}
}
