/*
 * Runs a one-key scan of external storage that rebuilds the app's music records and creates device
 * playlists named after music folders. A tap on the scan button clears stored music and starts
 * ScanFileThread. That thread walks each storage root twice: getConfigFiles collects config files
 * and adds qualifying audio paths, and getAllDir records folders that hold music.
 * createHiddenFolder then rebuilds MediaStore playlists, and scanInitialize stores the grouped
 * config files. The worker never touches views; it posts messages to mHandler, which switches
 * among three layouts and shows progress text.
 */
package com.eldevan.player;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.player.database.DajPlayerDatabase;
import com.eldevan.player.database.PlayerDatabaseUtil;
import com.eldevan.player.model.Dir;
import com.eldevan.player.music.MusicUtils;
import com.eldevan.player.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: ScanActivity.java</p>
 * <p>Description:扫描文件界面</p>
 */
public class ScanActivity extends Activity implements View.OnClickListener {
 
	/**
	 * Indexes 0, 1 and 2 hold the idle, scanning and finished layouts; showScanLayout makes
	 * exactly one of them visible.
	 */
	private RelativeLayout scanLayouts[] = new RelativeLayout[3];
	private static final String TAG = "ScanActivity";
	TextView scanPath;
	TextView scanCount;
	TextView scantip;
	private Context context;
	private boolean mCreateShortcut;
	
	
	/**
	 * configs and dirs are filled on the worker thread by the two walks and are read by
	 * scanInitialize and createHiddenFolder after both walks finish.
	 */
	private List<File> configs = new ArrayList<File>();
	private List<Dir> dirs = new ArrayList<Dir>();
	List<String> musicList = new ArrayList<String>();
	private static DajPlayerDatabase playerDb = null;
	private static final long RECENTLY_ADDED_PLAYLIST = -1;
	private static final long ALL_SONGS_PLAYLIST = -2;
	private static final long PODCASTS_PLAYLIST = -3;
	/**
	 * Incremented by getConfigFiles for each accepted audio file and read in the SCANED case;
	 * three matching files across two roots would show 发现3首歌曲.
	 */
	private int musicCount = 0;
	/**
	 * SCANING, GET_MUSIC_DIR and CREATE_DIR carry a file name in obj, while SCANED and NOSDCARD
	 * carry nothing.
	 */
	private static final int SCANING = 1;
	private static final int SCANED = 2;
	private static final int NOSDCARD = 3;
	private static final int GET_MUSIC_DIR = 4;
	private static final int CREATE_DIR = 5;
	private void showScanPath(String path) {
		scanPath.setText(path);
	}

	private void showMusic(int musicCount) {
		showScanLayout(2);
		scanCount.setText("发现" + musicCount + "首歌曲");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan);
		context = this;
		Button scanButton = (Button) findViewById(R.id.scanButton);
		Button startMusicButton = (Button) findViewById(R.id.startMusic);

		RelativeLayout oneScanLayout = (RelativeLayout) findViewById(R.id.onekey_scan);
		RelativeLayout scaningLayout = (RelativeLayout) findViewById(R.id.scaning);
		RelativeLayout scanedLayout = (RelativeLayout) findViewById(R.id.scaned);
		scanLayouts[0] = oneScanLayout;
		scanLayouts[1] = scaningLayout;
		scanLayouts[2] = scanedLayout;

		scanPath = (TextView) findViewById(R.id.scanPath);
		scanCount = (TextView) findViewById(R.id.musicCount);
		scantip = (TextView) findViewById(R.id.scantip);

		scanButton.setOnClickListener(this);
		startMusicButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The button takes no second tap while this scan runs; NOSDCARD enables it again.
		v.setEnabled(false);
		// 清空媒体数据库原有数据
		clearAllAndOtherMusic();
		// 开始扫描音频文件
		new ScanFileThread().start();
	}

	/**
	 * Built as a field while the activity is constructed on the UI thread, so handleMessage runs
	 * there and can update views for messages posted from ScanFileThread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SCANING:
				// Each SCANING message reselects layout 1, so the first one switches from the idle
				// view to the scanning view.
				showScanLayout(1);
				// 显示正在扫描的路径
				String fileName = (String) msg.obj;
				showScanPath(fileName);
				break;
			case SCANED:
				// 显示扫描的最终结果
				showMusic(musicCount);
				break;
			case NOSDCARD:
				// 提示未插入SD卡
				MyToast.show(context, "您未插入SD卡，请插入SD卡！");
				findViewById(R.id.scanButton).setEnabled(true);
				break;
			case GET_MUSIC_DIR:
				scantip.setText("正在获取文件可能需要几分钟...");
				String musicFileName = (String) msg.obj;
				showScanPath(musicFileName);
				break;
			case CREATE_DIR:
				String createFileName = (String) msg.obj;
				showScanPath(createFileName);
				scantip.setText("正在创建分类可能需要几分钟...");
            	break;
			
			}

		}

	};

	class ScanFileThread extends Thread {
		@Override
		public void run() {
			super.run();

			if (isExistSd() && getsdPath() != null) {
				// 清空音频数据库
				clearAllAndOtherMusic();
				List<String> pathList = FileUtils.getSdcardLoadList(context);
				if (pathList != null && pathList.size() > 0) {
					// Each root is walked twice: once for config and audio files, once for folders
					// that contain music.
					for (int index = 0; index < pathList.size(); index++) {
						File root = new File(pathList.get(index));
						getConfigFiles(root);
						getAllDir(root);
					}
				}
				// 数据初始化
				createHiddenFolder();
				scanInitialize();
				mHandler.sendEmptyMessage(SCANED);
				
			} else {
				mHandler.sendEmptyMessage(NOSDCARD);
				// 没有sd卡给出提示
			}
		}

	}

	/**
	 * 切换显示布局
	 */

	private void showScanLayout(int position) {
		for (int i = 0; i < scanLayouts.length; i++) {
			if (position == i) {
				scanLayouts[i].setVisibility(RelativeLayout.VISIBLE);
			} else {
				scanLayouts[i].setVisibility(RelativeLayout.GONE);
			}
		}

	}

	/**
	 * True only when the state string equals MEDIA_MOUNTED, so a read-only mount counts as no
	 * card.
	 */
	private Boolean isExistSd() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	/** 获取sd卡路径 */
	private File getsdPath() {

		return Environment.getExternalStorageDirectory();
	}

	/**
	 * 遍历sd内所解析树配置文件
	 * 
	 * @param file
	 */
	private int getConfigFiles(File file) {

		// listFiles returns null for an unreadable path; the loop then throws, the catch below
		// prints the error, and the caller goes on with its remaining entries.
		File[] files = file.listFiles();
		try {
			for (File f : files) {
				// A SCANING message is posted for every entry, hidden ones included, so the shown
				// name tracks the walk.
				Message msg = new Message();
				msg.what = SCANING;
				msg.obj = f.getName();
				mHandler.sendMessage(msg);
				// Names starting with a dot are skipped entirely, so hidden directories are never
				// descended into.
				if (f.getName().startsWith(".")) {

				} else {
					if (f.isFile()) {
						// A file that passes both checks is kept as a config and also added as
						// music.
						if (FileUtils.isRuyiAudConfig(f)) {
							configs.add(f);
						}
						if (FileUtils.isAudFile(f)
								&& FileUtils.isBeyondAudRestrict(f)) {
							addAllMusic(f.getAbsolutePath());
							musicCount++;
						}
					} else if (f.isDirectory()) {
						getConfigFiles(f);
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the running total across all roots, not the count for this subtree; the calls
		// here ignore it.
		return musicCount;

	}

	/**
	 * 将音频文件地址导入音频数据库
	 */
	private void addAllMusic(String musicPath) {
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(this);
		pdu.addMusic2Database(musicPath);
	}

	/**
	 * 清空音频数据库
	 */
	private void clearAllAndOtherMusic() {
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(this);
		pdu.deleteAllMusic();

	}

	/**
	 * 初始化扫描数据
	 */
	private void scanInitialize() {
		Map<String, List<File>> configMap = FileUtils
				.sortRuyiAudConfig(configs);
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(context);
		// Stored scan entries are emptied first; then each group from sortRuyiAudConfig is written
		// with its key as name, its style from getStyleByFileName, and its files joined by
		// joinFilePaths.
		pdu.removeAllScan();
		for (Map.Entry<String, List<File>> entry : configMap.entrySet()) {
			String filePath = FileUtils.joinFilePaths(entry.getValue());
			pdu.againScan(entry.getKey(),
					FileUtils.getStyleByFileName(entry.getKey()), filePath);
		}
	}

	/**
	 * 遍历sd内所有非隐藏文件加
	 */
	private void getAllDir(File file) {
		File[] files = file.listFiles();
		// 无法读取的目录
		if (files == null) {
			return;
		}
		// Every non-hidden directory is recursed into, but only those that isIncludeMusic accepts
		// are recorded in dirs and in the folder table.
		for (File f : files) {
			if (f.getName().startsWith(".")) {
			} else {
				if (f.isDirectory()) {// 是文件夹
					// 判断是否存在音乐文件
					if (FileUtils.isIncludeMusic(f)) {
						Message msg = new Message();
						msg.what = GET_MUSIC_DIR;
						msg.obj = f.getName();
						mHandler.sendMessage(msg);
						dirs.add(new Dir(f));
						// The database is opened and closed around each insert, which gives one
						// connection per folder found.
						playerDb = new DajPlayerDatabase(context);
						playerDb.open();
						playerDb.insertMusicFolder(f.getAbsolutePath());
						playerDb.close();
					}
					// 递归遍历子目录
					getAllDir(f);

				}
			}
		}

	}

	private void createHiddenFolder() {
		//设备分类前先清空
		context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				null, null);
		for (int i = 0; i < dirs.size(); i++) {
			Dir dir = dirs.get(i);
			// The playlist is looked up before the insert to decide whether one is needed, and
			// again afterwards to get its id.
			long collectionId = MusicUtils.idForplaylist(context, dir.getFile()
					.getName());
			Message msg = new Message();
			msg.what = CREATE_DIR;
			msg.obj = dir.getFile().getName();
			mHandler.sendMessage(msg);
			
			// A playlist is inserted only for names outside the three reserved ones and only when
			// idForplaylist returns NO_PLAYLIST for that name; folders with the same name share one
			// playlist.
			if (!"更多".equals(dir.getFile().getName())
					&& !"所有".equals(dir.getFile().getName())
					&& !"添加".equals(dir.getFile().getName())
					&& collectionId == MusicUtils.NO_PLAYLIST) {
				
				ContentValues values = new ContentValues(1);
				values.put("name", dir.getFile().getName());
				try {
					 context.getContentResolver().insert(
							MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
				} catch (UnsupportedOperationException ex) {

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			 // Re-read so the songs go into the playlist just inserted or the one already present
			 // under this name.
			 collectionId = MusicUtils.idForplaylist(context, dir.getFile()
						.getName());
			// 获取目录下所有歌曲
			musicList = FileUtils.getAllMusicFromDir(dir.getFile());

			// 把对应的歌曲放入创建的播放清单中
			for (int j = 0; j < musicList.size(); j++) {
				String filePath = musicList.get(j);
				// Each song path is matched against MediaStore's DATA column; a file MediaStore
				// has not indexed gives an empty cursor and is left out of the playlist.
				String selection = MediaStore.Audio.Media.DATA + " =?";
				String[] selectionArg = new String[] { filePath };
				Cursor tmpCursor = context.getContentResolver()
						.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								null, selection, selectionArg, null);
				if (tmpCursor != null && tmpCursor.moveToFirst()) {
					long selectionId = tmpCursor.getLong(tmpCursor
							.getColumnIndex(MediaStore.Audio.Media._ID));
					// Songs are added to the playlist one id at a time.
					long[] list = { selectionId };
					// 插入到数据库
					MusicUtils.addToPlaylist(this, list, collectionId);
				}
				// The cursor is closed whether or not it had a row.
				if (tmpCursor != null) {
					tmpCursor.close();
				}
			}

		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	    // The Umeng session calls are paired: onResume here and onPause below.
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}
}
