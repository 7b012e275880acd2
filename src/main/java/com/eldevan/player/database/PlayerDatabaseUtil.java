/*
 * Wraps DajPlayerDatabase in helpers that each open a fresh helper and database, run their
 * queries, and close before returning. tbl_scan_music maps a title to a comma-separated list of
 * config-file paths. tbl_all_music holds scanned audio paths. tbl_other_music holds the audio
 * paths that no config lists, and refreshOtherMusic rebuilds it. tbl_custom_music holds the
 * entries added to the desk. The page and dialog builders merge the scan rows with placeholder
 * AudType entries for the fixed titles in FileUtils.RUYIAUDTYPE_TITLE.
 */
package com.eldevan.player.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.eldevan.player.FileUtils;
import com.eldevan.player.model.AudType;
import com.eldevan.player.utils.RuyiConfigOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PlayerDatabaseUtil {
	
	private static final String TAG = "PlayerDatabaseUtil";
	
	private Context context;

	public PlayerDatabaseUtil(Context context) {
		this.context = context;
	}

	/**
	 * Returns true when tbl_all_music has at least one row. count(*) always yields exactly one
	 * row, so the loop body runs once.
	 */
	public Boolean isExistScanTable() {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "select count(*) as c from tbl_all_music ";

		Cursor cursor = db.rawQuery(sql, null);

		Boolean result = false;

		while (cursor.moveToNext()) {

			int count = cursor.getInt(0);

			if (count > 0) {

				result = true;

			}

		}

		cursor.close();

		db.close();

		return result;
	}

	/**
	 * Upserts keyed by title. An existing row gets only its config_path replaced and keeps its
	 * stored type. A missing row is inserted with all three values.
	 */
	public void againScan(String title,int type , String configPath) {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "select * from tbl_scan_music where title=?";
		
		Log.d(TAG,"PlayerDatabaseUtil=====againScan=sql"+sql);

		// String.valueOf turns a null title into the text "null", so a null title matches a row
		// stored with that text.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(title) });

		if (cursor.moveToNext()) {

			sql = "update tbl_scan_music set config_path=? where title=?";

			Object[] args = new Object[2];

			args[0] = configPath;

			args[1] = title;

			db.execSQL(sql, args);

		} else {

			sql = "insert into tbl_scan_music(title,type,config_path) values(?,?,?)";

			Object[] args = new Object[3];

			args[0] = title;
			args[1] = type;
			args[2] = configPath;

			db.execSQL(sql, args);
		}
		cursor.close();

		db.close();
	}

	/**
	 * Returns the config_path of the first row whose title matches. If no row matches, it returns
	 * an empty string.
	 */
	public String getOneScan(String title) {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "select * from tbl_scan_music where title=?";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(title) });

		String configPath = "";
		if (cursor.moveToNext()) {

			configPath = cursor.getString(cursor.getColumnIndex("config_path"));

		}
		cursor.close();
		db.close();
		return configPath;

	}

	public void removeScan(String title) {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		db.delete("tbl_scan_music", "title=?", new String[] { title });

		db.close();

	}

	/**
	 * Appends config to the title's stored path string with no separator added. Because
	 * getAllConfigs splits on commas, config must start with a comma to become a separate entry.
	 * For example, "/a.cfg" plus ",/b.cfg" gives "/a.cfg,/b.cfg".
	 */
	public void appendConfigFile(String title, String config) {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "select * from tbl_scan_music where title=?";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(title) });

		String configPath = "";
		if (cursor.moveToNext()) {

			configPath = cursor.getString(cursor.getColumnIndex("config_path"));

		}
		
		// An empty result means no row exists, or the stored value is empty. In that case
		// againScan creates or overwrites the row, with the type taken from
		// FileUtils.getStyleByType(title). againScan opens its own connection for this.
		if(!"".equals(configPath)){
			
			configPath +=config;
			
			sql = "update tbl_scan_music set config_path=? where title=?";

			Object[] args = new Object[2];

			args[0] = configPath;

			args[1] = title;

			db.execSQL(sql, args);
		}else{
			
			againScan(title, FileUtils.getStyleByType(title), config);
		}
		

		cursor.close();

		db.close();
		
		Log.d(TAG,"PlayerDatabaseUtil=======refreshOtherMusic----before=");
		
		// Runs after this method's connection is closed, so the other-music rebuild reads the
		// config list just written.
		refreshOtherMusic();
		

	}

	/**
	 * Clears every scan row. tbl_other_music is left untouched.
	 */
	public void removeAllScan() {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		db.delete("tbl_scan_music", null, null);

		db.close();

	}

	// 取出所有扫描记录中以逗号分隔的配置文件路径

	public List<String> getAllConfigs() {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "select * from tbl_scan_music order by title";

		Cursor cursor = db.rawQuery(sql, null);

		List<String> configList = new ArrayList<String>();

		while (cursor.moveToNext()) {

			String configPath = cursor.getString(cursor
					.getColumnIndex("config_path"));

			if (configPath != null && !"".equals(configPath)) {

				String[] configArray = configPath.split(",");

				for (String c : configArray) {

					configList.add(c);

				}

			}

		}

		cursor.close();

		db.close();

		return configList;

	}

	/**
	 * Builds one AudType per scan row. Its count is the sum of customMusicList sizes over that
	 * row's config paths that are existing files. For example, "x.cfg,y.cfg", where x lists 3
	 * tracks and y is missing, counts 3. The displayed title goes through
	 * FileUtils.getTitleByConfig.
	 */
	public List<AudType> showScanList() {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "select * from tbl_scan_music order by title";

		Cursor cursor = db.rawQuery(sql, null);

		List<AudType> audTypes = new ArrayList<AudType>();

		String title = "";

		int type = 0;

		while (cursor.moveToNext()) {

			title = cursor.getString(cursor.getColumnIndex("title"));

			type = cursor.getInt(cursor.getColumnIndex("type"));
			
			String configPaths = cursor.getString(cursor
					.getColumnIndex("config_path"));
			
			String[] configPath = configPaths.split(",");
			
			int musicCount = 0;
			
			for (String config : configPath) {
				
				File file = new File(config);
				
				if(file.isFile()){
					
					RuyiConfigOperation ruyiconfig = new RuyiConfigOperation(file);
					
					musicCount+=ruyiconfig.customMusicList().size();
				}
			}

			AudType audType = new AudType(FileUtils.getTitleByConfig(title), musicCount, type);

			audTypes.add(audType);

		}

		cursor.close();

		db.close();

		return audTypes;

	}

	/**
	 * Returns only the getCount strings, in the order given by AudType's natural ordering.
	 */
	public List<String> showScanByDialog() {

		List<AudType> audTypes = showScanList();
		List<AudType> audTypeList = new ArrayList<AudType>();
		// With scan rows present, each of the seven fixed titles not found among them gets a
		// placeholder. Every placeholder has count 0 except SUOYOU, which gets the size of
		// listAllMusic. After the placeholders, all scan entries are appended, including ones
		// whose titles match none of the seven.
		if (!audTypes.isEmpty()) {

			Boolean isXiqu = false;

			Boolean isPingshu = false;

			Boolean isXiangsheng = false;

			Boolean isSuoyou = false;

			Boolean isErtong = false;

			Boolean isLaoge = false;

			Boolean isQita = false;

			for (AudType aud : audTypes) {

				// Matching is case-insensitive on the title that getTitleByConfig already
				// converted, and the else-if chain sets at most one flag per entry.
				if (aud.getTitle().equalsIgnoreCase(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIQU])) {

					isXiqu = true;

				} else if (aud.getTitle().equalsIgnoreCase(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_PINGSHU])) {

					isPingshu = true;

				} else if (aud.getTitle().equalsIgnoreCase(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIANGSHENG])) {

					isXiangsheng = true;

				} else if (aud.getTitle().equalsIgnoreCase(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_SUOYOU])) {

					isSuoyou = true;

				} else if (aud.getTitle().equalsIgnoreCase(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_ERTONG])) {

					isErtong = true;

				} else if (aud.getTitle().equalsIgnoreCase(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_LAOGE])) {

					isLaoge = true;

				} else if (aud.getTitle().equalsIgnoreCase(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_QITA])) {

					isQita = true;

				}

			}

			if (!isXiqu) {

				AudType xiquAudType = new AudType(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIQU], 0, AudType.AUD_XIQU);

				audTypeList.add(xiquAudType);

			}

			if (!isPingshu) {

				AudType pingshuAudType = new AudType(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_PINGSHU], 0, AudType.AUD_PINGSHU);

				audTypeList.add(pingshuAudType);

			}

			if (!isXiangsheng) {

				AudType xiangshengAudType = new AudType(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIANGSHENG], 0, AudType.AUD_XIANGSHENG);

				audTypeList.add(xiangshengAudType);

			}

			if (!isSuoyou) {

				int allMusic = listAllMusic().size();

				AudType suoyouAudType = new AudType(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_SUOYOU], allMusic, AudType.AUD_SUOYOU);

				audTypeList.add(suoyouAudType);

			}

			if (!isErtong) {

				AudType ertongAudType = new AudType(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_ERTONG], 0, AudType.AUD_ERTONG);

				audTypeList.add(ertongAudType);

			}

			if (!isLaoge) {
				
				Log.d(TAG,"PlayerDatabaseUtil===countList:isLaoge2="+isLaoge);

				AudType laogeAudType = new AudType(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_LAOGE], 0, AudType.AUD_LAOGE);

				audTypeList.add(laogeAudType);

			}

			if (!isQita) {

				AudType qitaAudType = new AudType(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_QITA], 0, AudType.AUD_QITA);

				audTypeList.add(qitaAudType);

			}

			for (AudType aud : audTypes) {

				audTypeList.add(aud);
			}

		} else {

			// With no scan rows, SUOYOU gets the all-music count and QITA gets the other-music
			// count. The default entries from FileUtils.initHome for pages 1 and 2 are then added.
			int allMusic = listAllMusic().size();

			AudType suoyouAudType = new AudType(
					FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_SUOYOU], allMusic, AudType.AUD_SUOYOU);

			int otherMusicCount = listOtherMusic().size();

			AudType qitaAudType = new AudType(
					FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_QITA], otherMusicCount, AudType.AUD_QITA);

			audTypeList.add(suoyouAudType);

			audTypeList.add(qitaAudType);
			
			List<AudType> firstPage = FileUtils.initHome(1);
			
			List<AudType> secondPage = FileUtils.initHome(2);
			
			audTypeList.addAll(firstPage);
			
			audTypeList.addAll(secondPage);

		}
		Collections.sort(audTypeList);
		List<String> countList = new ArrayList<String>();
		for (AudType aud : audTypeList) {
			Log.d(TAG,"PlayerDatabaseUtil===countList---title="+aud.getTitle());
			countList.add(aud.getCount());

		}

		Log.d(TAG,"PlayerDatabaseUtil===countList:="+countList);

		return countList;

	}

	// 首页显示自动扫描分页

	public List<AudType> showScanByPage(int pager) {

		List<AudType> audTypes = showScanList();
		
		Log.d(TAG,"PlayerDatabaseUtil===showScanList--=audTypes="+audTypes);
		
		List<AudType> audTypeList = new ArrayList<AudType>();

		if (pager == 1) {

			if (audTypes.isEmpty()) {

				int allMusic = listAllMusic().size();

				AudType suoyouAudType = new AudType(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_SUOYOU], allMusic, AudType.AUD_SUOYOU);

				// The list from initHome is appended to directly, so it must be modifiable.
				List<AudType> audList = FileUtils.initHome(pager);
				audList.add(suoyouAudType);

				return audList;

			} else {

				Boolean isXiqu = false;

				Boolean isPingshu = false;

				Boolean isXiangsheng = false;

				Boolean isSuoyou = false;

				for (AudType aud : audTypes) {

					if (aud.getTitle().equalsIgnoreCase(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_SUOYOU])) {

						isSuoyou = true;

					} else if (aud.getTitle().equalsIgnoreCase(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIQU])) {

						isXiqu = true;

					} else if (aud.getTitle().equalsIgnoreCase(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_PINGSHU])) {

						isPingshu = true;

					} else if (aud.getTitle().equalsIgnoreCase(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIANGSHENG])) {

						isXiangsheng = true;
					}

				}

				// Missing titles get placeholders in the order XIQU, PINGSHU, XIANGSHENG, SUOYOU,
				// followed by the matching scan entries in title order. Only the SUOYOU
				// placeholder carries a real count, from listAllMusic.
				if (!isXiqu) {

					AudType xiquAudType = new AudType(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIQU], 0, AudType.AUD_XIQU);

					audTypeList.add(xiquAudType);

				}

				if (!isPingshu) {

					AudType pingshuAudType = new AudType(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_PINGSHU], 0, AudType.AUD_PINGSHU);

					audTypeList.add(pingshuAudType);

				}

				if (!isXiangsheng) {

					AudType xiangshengAudType = new AudType(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIANGSHENG], 0, AudType.AUD_XIANGSHENG);

					audTypeList.add(xiangshengAudType);

				}
				Log.d(TAG,"PlayerDatabaseUtilisSUOYOU====" + isSuoyou);
				if (!isSuoyou) {

					int allMusic = listAllMusic().size();
					Log.d(TAG,"PlayerDatabaseUtilisSUOYOU===allMusic="+ allMusic);
					AudType suoyouAudType = new AudType(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_SUOYOU], allMusic, AudType.AUD_SUOYOU);

					audTypeList.add(suoyouAudType);

				}

				for (AudType aud : audTypes) {

					if (aud.getTitle().equalsIgnoreCase(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_SUOYOU])
							|| aud.getTitle().equalsIgnoreCase(
									FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIQU])
							|| aud.getTitle().equalsIgnoreCase(
									FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_PINGSHU])
							|| aud.getTitle().equalsIgnoreCase(
									FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIANGSHENG])) {
						audTypeList.add(aud);

					}

				}

			}

		} else {

			if (audTypes.isEmpty()) {

				int otherMusicCount = listOtherMusic().size();

				AudType qitaAudType = new AudType(
						FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_QITA], otherMusicCount, AudType.AUD_QITA);

				// initHome(2) is used for every pager value other than 1, so pager 3 still gets
				// the page-2 defaults.
				List<AudType> audList = FileUtils.initHome(2);
				audList.add(qitaAudType);

				return audList;

			} else {

				Boolean isErtong = false;

				Boolean isLaoge = false;

				Boolean isQita = false;

				// Unlike the page-1 loop, these are independent ifs. Since the three titles
				// differ, each entry still sets at most one flag.
				for (AudType aud : audTypes) {

					if (aud.getTitle().equalsIgnoreCase(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_ERTONG])) {

						isErtong = true;

					}

					if (aud.getTitle().equalsIgnoreCase(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_LAOGE])) {

						isLaoge = true;

					}

					if (aud.getTitle().equalsIgnoreCase(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_QITA])) {

						isQita = true;

					}

				}

				if (!isErtong) {

					AudType ertongAudType = new AudType(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_ERTONG], 0, AudType.AUD_ERTONG);

					audTypeList.add(ertongAudType);

				}
				if (!isLaoge) {

					AudType laogeAudType = new AudType(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_LAOGE], 0, AudType.AUD_LAOGE);

					audTypeList.add(laogeAudType);

				}

				// This QITA placeholder has count 0. The other-music count is used only when there
				// are no scan rows at all.
				if (!isQita) {

					AudType qitaAudType = new AudType(
							FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_QITA], 0, AudType.AUD_QITA);

					audTypeList.add(qitaAudType);

				}

				for (AudType aud : audTypes) {

					if (aud.getTitle()
							.equalsIgnoreCase(FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_ERTONG])
							|| aud.getTitle().equalsIgnoreCase(
									FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_LAOGE])
							|| aud.getTitle().equalsIgnoreCase(
									FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_QITA])) {

						audTypeList.add(aud);

					}

				}

			}

		}

		return audTypeList;
	}

	// 添加扫描到的目录到主页桌面上显示

	public Boolean AddDir2Desk(String configPath) {

		File file = new File(configPath);

		if (FileUtils.isRuyiAudConfig(file)) {

			RuyiConfigOperation ruyiconfig = new RuyiConfigOperation(file);

			// A config with zero content lines is stored as its parent directory instead. For
			// example, an empty "/m/a.cfg" is stored as "/m", which showAddDir2Desk then lists as
			// a directory.
			if (ruyiconfig.getContentLine() == 0) {

				File fileDir = file.getParentFile();

				configPath = fileDir.getAbsolutePath();
			}
		}

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "select * from tbl_custom_music where config_path=?";

		Cursor cursor = db.rawQuery(sql, new String[] { configPath });

		// Acts as an if: the first matching row closes everything and returns, so no duplicate row
		// is inserted.
		while (cursor.moveToNext()) {

			cursor.close();

			db.close();

			return false;

		}

		sql = "insert into tbl_custom_music(config_path) values(?)";

		Object[] args = new Object[1];

		args[0] = configPath;

		db.execSQL(sql, args);
		cursor.close();

		db.close();

		return true;

	}

	/**
	 * Skips stored paths that no longer exist. Config files take their title and count from the
	 * config. Anything else, such as a directory, takes its name and its
	 * FileUtils.getAllMusicFromDir count. Each entry keeps its stored path, so it can be handed
	 * back to deleteAddDirFromDesk.
	 */
	public List<AudType> showAddDir2Desk() {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "select  * from tbl_custom_music";

		Cursor cursor = db.rawQuery(sql, null);
		AudType at;

		List<AudType> audTypeList = new ArrayList<AudType>();

		while (cursor.moveToNext()) {

			String configPath = cursor.getString(cursor
					.getColumnIndex("config_path"));

			File file = new File(configPath);
			if(file==null || !file.exists()){
				
				continue;
			}
			if (file.isFile() && FileUtils.isRuyiAudConfig(file)) {

				RuyiConfigOperation ruyiconfig = new RuyiConfigOperation(file);

				at = new AudType(ruyiconfig.getTitle(), ruyiconfig
						.customMusicList().size(), AudType.ADD_OTHER_AUD, configPath);
			} else {

				at = new AudType(file.getName(), FileUtils.getAllMusicFromDir(
						file).size(), AudType.ADD_OTHER_AUD, configPath);

			}
			audTypeList.add(at);

		}
		cursor.close();

		db.close();
		return audTypeList;

	}

	// 从主页删除添加到首页桌面上显示的配置文件或目录删除

	public void deleteAddDirFromDesk(String config_path) {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		db.delete("tbl_custom_music", "config_path=?",
				new String[] { config_path });

		db.close();

	}

	// 将扫描到的音频添加到所有音频库显示

	public void addMusic2Database(String music_path) {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "insert into tbl_all_music(music_path) values(?)";

		Object[] args = new Object[1];

		args[0] = music_path;
		Log.d(TAG,"PlayerDatabaseUtil====allmusic--=music_path:="+ music_path);
		db.execSQL(sql, args);

		db.close();

	}

	// 清空所有音乐

	public void deleteAllMusic() {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		db.delete("tbl_all_music", null, null);
		db.delete("tbl_all_music_folder", null, null);

		db.close();

	}

	// 删除所有音乐中指定路径的音乐

	public void deleteAllMusicByPath(String musicPath) {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();
		db.delete("tbl_all_music", "music_path=?", new String[] { musicPath });

		db.close();

	}

	/**
	 * Returns every stored audio path sorted by path. The builders above use only its size as the
	 * SUOYOU count.
	 */
	public List<String> listAllMusic() {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "select  * from tbl_all_music order by music_path";

		Cursor cursor = db.rawQuery(sql, null);

		List<String> musicList = new ArrayList<String>();

		while (cursor.moveToNext()) {

			String configPath = cursor.getString(cursor
					.getColumnIndex("music_path"));

			musicList.add(configPath);

		}
		cursor.close();

		db.close();
		
		Log.d(TAG,"PlayerDatabaseUtil====show allmusic:="+ musicList);
		
		return musicList;

	}

	/**
	 * Opens and closes a connection for each path. The AddOtherMusic loops call it once per
	 * remaining track.
	 */
	public void addOtherMusic2Database(String music_path) {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "insert into tbl_other_music(music_path) values(?)";

		Object[] args = new Object[1];

		args[0] = music_path;

		db.execSQL(sql, args);

		db.close();

	}
	/**
	 * Its size gives the QITA count in the builders above when there are no scan rows.
	 */
	public List<String> listOtherMusic() {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		String sql = "select  * from tbl_other_music order by music_path";

		Cursor cursor = db.rawQuery(sql, null);

		List<String> musicList = new ArrayList<String>();

		while (cursor.moveToNext()) {

			String configPath = cursor.getString(cursor
					.getColumnIndex("music_path"));

			musicList.add(configPath);

		}
		cursor.close();

		db.close();

		return musicList;

	}
	public void deleteOtherMusic() {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();

		db.delete("tbl_other_music", null, null);

		db.close();

	}
	// 删除其他音乐中指定路径的音乐

	public void deleteOtherMusicByPath(String musicPath) {

		DajPlayerDatabase dph = new DajPlayerDatabase(context);

		SQLiteDatabase db = dph.getReadableDatabase();
		db.delete("tbl_other_music", "music_path=?", new String[] { musicPath });

		db.close();

	}

	/**
	 * Inserts into tbl_other_music every all-music path that no config file in the map's values
	 * lists. The map keys are ignored. removeAll compares exact strings and drops every copy. For
	 * example, all music [a, b, c] with a config listing [b] inserts a and c. Existing other-music
	 * rows are not cleared here.
	 */
	public void AddOtherMusic(Map<String, List<File>> allConfigFile) {

		List<String> allMusic = listAllMusic();
		
		Log.d(TAG,"PlayerDatabaseUtil"+"before==allMusic="+allMusic.size());

		for (Map.Entry<String, List<File>> entry : allConfigFile.entrySet()) {

			List<File> configList = entry.getValue();

			for (File file : configList) {

				RuyiConfigOperation ryco = new RuyiConfigOperation(file);

				List<String> configMusic = ryco.customMusicList();
				
				Log.d(TAG,"PlayerDatabaseUtil=======allMusic----configMusic="+configMusic);

				allMusic.removeAll(configMusic);

			}

		}
		
		Log.d(TAG,"PlayerDatabaseUtil"+"after==allMusic="+allMusic.size());

		for (String other : allMusic) {
			
			addOtherMusic2Database(other);

		}
	}
	/**
	 * Same filtering as the map overload, but it takes path strings and skips any path that is not
	 * an existing file.
	 */
	public void AddOtherMusic(List<String> configs) {

		List<String> allMusic = listAllMusic();

		for (String config : configs) {

			File file = new File(config);
			
			if(file.isFile()){
				
				RuyiConfigOperation ryco = new RuyiConfigOperation(file);
				
				List<String> configMusic = ryco.customMusicList();
				
				Log.d(TAG,"PlayerDatabaseUtil=======allMusic----configMusic="+configMusic);
				
				allMusic.removeAll(configMusic);
			}

		}


		for (String other : allMusic) {
			
			addOtherMusic2Database(other);

		}
	}
	
	/**
	 * Clearing first keeps the table from gaining duplicates, because AddOtherMusic only appends.
	 * The config list comes from every scan row.
	 */
	public void refreshOtherMusic(){
		
		deleteOtherMusic();
		
		List<String> configs = getAllConfigs();
		
		AddOtherMusic(configs);
	}
	

}
