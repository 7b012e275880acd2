/*
 * Plays a queue of media-store audio ids with one MediaPlayer, created in onCreate and released in
 * onDestroy. open copies the id array and starts at the given index. playCurrent looks up the file
 * path and title for the current id, prepares synchronously and starts, then sends both change
 * broadcasts whether or not playback began. next wraps around, while onCompletion advances only
 * until the last track and then marks playback stopped; clients in the same process reach the
 * instance through LocalBinder.
 */
package com.eldevan.player.music;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 播放服务：保存播放队列（歌曲id），通过媒体库找到文件并用MediaPlayer播放，
 * 歌曲改变时发送metachanged，开始或停止播放时发送playstatechanged
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnCompletionListener {

	private static final String TAG = "MediaPlaybackService";
	public static final String META_CHANGED = "com.eldevan.player.metachanged";
	public static final String PLAYSTATE_CHANGED = "com.eldevan.player.playstatechanged";

	private final IBinder mBinder = new LocalBinder();
	private MediaPlayer mPlayer;
	/**
	 * An empty queue with position -1 means nothing has been opened yet; play checks the position
	 * and next checks the length.
	 */
	private long[] mPlayList = new long[0];
	private int mPlayPos = -1;
	private String mTrackName;
	private boolean mIsPlaying = false;

	public class LocalBinder extends Binder {
		MediaPlaybackService getService() {
			return MediaPlaybackService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mPlayer.release();
		super.onDestroy();
	}

	/** 从position开始播放list */
	public void open(long[] list, int position) {
		// The array is cloned, so later edits to the caller's array leave the queue alone;
		// position must be a valid index into list, because playCurrent indexes mPlayList with it
		// outside its try block.
		mPlayList = list.clone();
		mPlayPos = position;
		playCurrent();
	}

	private void playCurrent() {
		// State is cleared first, so a failed lookup or prepare leaves the service reporting no
		// track and not playing, and listeners still get both broadcasts.
		mPlayer.reset();
		mTrackName = null;
		mIsPlaying = false;
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE },
				BaseColumns._ID + "=?", new String[] { String.valueOf(mPlayList[mPlayPos]) }, null);
		try {
			if (c != null && c.moveToFirst()) {
				mTrackName = c.getString(1);
				mPlayer.setDataSource(c.getString(0));
				mPlayer.prepare();
				mPlayer.start();
				mIsPlaying = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + mPlayList[mPlayPos], e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		notifyChange(META_CHANGED);
		notifyChange(PLAYSTATE_CHANGED);
	}

	private void notifyChange(String what) {
		sendBroadcast(new Intent(what));
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

	public String getTrackName() {
		return mTrackName;
	}

	public void play() {
		if (mPlayPos < 0) {
			return;
		}
		mPlayer.start();
		mIsPlaying = true;
		notifyChange(PLAYSTATE_CHANGED);
	}

	public void pause() {
		if (mIsPlaying) {
			mPlayer.pause();
			mIsPlaying = false;
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	/** 下一首；已是最后一首时从头开始 */
	public void next() {
		if (mPlayList.length == 0) {
			return;
		}
		// Wraps around: with 3 tracks at position 2, (2 + 1) % 3 = 0, so the first track plays
		// again.
		mPlayPos = (mPlayPos + 1) % mPlayList.length;
		playCurrent();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Auto-advance stops at the end of the queue: with 3 tracks, finishing position 2 gives 3
		// < 3, which is false, so playback stops instead of wrapping the way next() does.
		if (mPlayPos + 1 < mPlayList.length) {
			next();
		} else {
			mIsPlaying = false;
			notifyChange(PLAYSTATE_CHANGED);
		}
	}
}
