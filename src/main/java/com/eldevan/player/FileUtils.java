/*
 * Static helpers that classify files by extension and size, find the app's "ruyi" config files in
 * a directory, and map config file names to style indices and titles. The directory scans
 * (isIncludeMusic, getAudCountByDir, getAllMusicFromDir) apply the same test: a supported audio
 * extension plus a length over RUYIAUDFOUNDSIZE. Config names are resolved through RUYIAUDTYPE,
 * whose index is the style number HomeGridAdapt draws by and whose order RUYIAUDTYPE_TITLE
 * mirrors. getSdcardLoadList separately gathers readable storage roots by calling StorageManager
 * through reflection.
 */
package com.eldevan.player;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.eldevan.player.model.AudType;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所用到的有关文件操作的功能类
 */
public class FileUtils {

	private static final String TAG = "FileUtils";
	
	/** 如意配置文件的后缀  */ 
	public static final String RUYIEXT = "ruyi";
	/**
	 * Text that isRuyiAudConfig requires before the first underscore of a config file name.
	 */
	public static final String RUYIAUD = "aud";
	/** 如意配置的音频文件存在的大小 */
	public static final int RUYIAUDFOUNDSIZE = 500 * 1024;
	
	/** 所支持的音频文件类型   */
	public static final String[] audArray = {
		"mp3", "wav", "ogg", "midi", "wma",
		"imy", "amr", "mid", "m4a", "m4b",
		"m4p", "qcp", "smf", "m3u", "awb"
	};
	
	/** 写入的如意配置文件名称  */
	
	public static final String[] RUYIAUDTYPE = {
			"aud_suoyou.ruyi", 
			"aud_xiqu.ruyi", 
			"aud_pingshu.ruyi", 
			"aud_xiangsheng.ruyi",
			"aud_more.ruyi",
			"aud_add.ruyi",
			"aud_ertong.ruyi",
			"aud_laoge.ruyi",
			"aud_qita.ruyi",
			"aud_other.ruyi"
	};
	
	/**
	 * Parallel to RUYIAUDTYPE: entry i is the title for config RUYIAUDTYPE[i], and i is also the
	 * HomeGridAdapt style code, so both arrays must keep the same order and length.
	 */
	public static final String RUYIAUDTYPE_TITLE[] = {
			"所有",
			"戏曲",
			"评书",
			"相声",
			"更多",
			"添加",
			"儿童",
			"老歌",
			"其他",
			"自定义"
	};
	
	/**
	 * 
	 * @return 若是所支持的音频文件则返回TRUE
	 */
	public static Boolean isAudFile(File file) {
        String ext = getFileExt(file);
        // Lowercasing makes the match case-insensitive: "Song.MP3" gives "mp3" and matches, while
        // a name without a dot gives an empty extension that matches nothing.
        ext = ext.toLowerCase();
        List<String> audList = Arrays.asList(audArray);
        return audList.contains(ext);
    }
	
	/**
	 * 
	 * @param file
	 * @return 文件的扩展名
	 */
	public static String getFileExt(File file) {
        String fileName = file.getName();
        // Only the last dot counts: "a.tar.gz" yields "gz", ".nomedia" yields "nomedia", and a
        // name without a dot yields an empty string.
        int extIndex = fileName.lastIndexOf(".");
        return (extIndex != -1) ? fileName.substring(extIndex + 1) : "";
    }
	
	/**
	 * 获取文件名称，不带扩展名
	 * @return
	 */
	public static String getNameExcludeExt(File file){
		String fileName = file.getName();
		int extIndex = fileName.lastIndexOf(".");
        // Cuts at the last dot, so "a.b.mp3" becomes "a.b"; a name without a dot is returned
        // whole.
        return (extIndex != -1) ? fileName.substring(0, extIndex) : fileName;
	}
	
	/**
	 * 
	 * @param file
	 * @return  扩展名是如意配置文件的后缀则返回TRUE
	 */
	public static Boolean isRuyiConfig(File file) {
		String ext = FileUtils.getFileExt(file);
		return RUYIEXT.equalsIgnoreCase(ext);
	}
	
	/***
	 * 
	 * @param file
	 * @return 是不是如意所配置的音乐
	 */
	public static Boolean isRuyiAudConfig(File file) {
		if (isRuyiConfig(file)) {
			String fileName = file.getName();
			// Only the text before the first underscore is tested: "aud_xiqu.ruyi" passes,
			// "myaud_x.ruyi" fails, and a .ruyi name with no underscore returns false.
			int preIndex = fileName.indexOf("_");
			if (preIndex != -1) {
				String pre = fileName.substring(0, preIndex);
				return FileUtils.RUYIAUD.equalsIgnoreCase(pre);
			}
		}
		return false;
	}
	
	/***
	 * 
	 * @param file
	 * @param type 比如aud_suoyou.ruyi，判断file是不是这个文件
	 * @return
	 */
	public static Boolean isOneRuyiConfig(File file, String type) {
		String fileName = file.getName();
		// Compares the whole file name ignoring case, so "AUD_XIQU.RUYI" matches the type
		// "aud_xiqu.ruyi"; the directory part of the path plays no role.
		return type.equalsIgnoreCase(fileName);
	}
	
	/**
	 *
	 * @param file
	 * @return  文件的大小大于500K
	 */
	public static Boolean isBeyondAudRestrict(File file) {
		// Strict comparison against 500 * 1024 = 512000 bytes, so a file of exactly 512000 bytes
		// is rejected.
		return file.length() > RUYIAUDFOUNDSIZE;
	}
	
	
	/**
	 *
	 * @param file
	 * @return 文件的时长是否足够，目前总是返回TRUE
	 */
	public static Boolean isBeyondAudLong(File file) {
		return true;
	}
	
	
	/**
	 * 
	 * @param file
	 * @return 目录中是否包含音乐
	 */
	public static Boolean isIncludeMusic(File file) {
		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// answers false.
		if(null != file.listFiles()) {
			File[] files = file.listFiles();
			int fileCount = 0;
			for (File f : files) {
				if (FileUtils.isAudFile(f)) {
					// isBeyondAudLong returns true for any file, so the byte length is what
					// decides here.
					if (isBeyondAudRestrict(f) && isBeyondAudLong(f)) {
						fileCount++;
					}
				}
			}
			return fileCount > 0;
		}
		return false;
	}
	
	/**
	 * 
	 * @param file
	 * @return 目录是否包含指定的配置文件
	 */
	public static Boolean isIncludeOneConfig(File file, String audType) {
		Boolean flag = false;
		File[] files = file.listFiles();
		for (File f : files) {
			if (isOneRuyiConfig(f, audType)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	
	
	/**
	 * 
	 * @param file
	 * @return 是否包含如意的配置文件
	 * 如果有，则返回这个文件，否则返回null
	 */
	public static File  hasIncludeConfig(File file) {
		File[] files = file.listFiles();
		String configName = "";
		File configFile = null;
		// Stops at the first .ruyi file in listing order; if that file is not an exact RUYIAUDTYPE
		// name, the result is null even when a later entry would have matched.
		for (File f : files) {
			if (isRuyiConfig(f)) {
				configName = f.getName();
				configFile = f;
				break;
			}
		}
		// With no .ruyi file at all, configName keeps its initial value, which is not a type name,
		// so null is returned.
		if (!isRuyiAudTypeName(configName)) {
			configFile = null;
		}
		return configFile;
	}
	
	
	/**
	 * 
	 * @param file
	 * @return 包含的音乐个数
	 */
	public static int getAudCountByDir(File file) {
			// Like isIncludeMusic, only audio files over the size limit are counted.
			File[] files = file.listFiles();
			int fileCount = 0;
			for (File f : files) {
					if (isAudFile(f) && isBeyondAudRestrict(f) && isBeyondAudLong(f)) {
						fileCount++;
					}
			}
			return fileCount;
	}
	
	/***
	 * 将list里面的元素，按照不同的音乐进行归类
	 * 用map来存放，key是不同的音乐类型
	 * @param configs 
	 */
	public static Map<String, List<File>> sortRuyiAudConfig(List<File> configs) {
		Map<String, List<File>> configMap = new HashMap<String, List<File>>();
		List<String> ruyiTypeList = Arrays.asList(FileUtils.RUYIAUDTYPE);
		for (File config : configs) {
			String configName = config.getName();
			// Keys are only exact, case-sensitive RUYIAUDTYPE names; other files are dropped and
			// types with no files get no key. Two "aud_xiqu.ruyi" files from different folders end
			// up in one list of two under that key.
			if (ruyiTypeList.contains(configName)) {
				List<File> configList = configMap.get(configName);
				if(null == configList) {
					configList = new ArrayList<File>();
					configMap.put(configName, configList);
				}
				configList.add(config);
			}
		}
		return configMap;
	}
	
	
	/***
	 * 将list里面的文件名字放到一个用分隔符隔开的字符串里面
	 * 便于放到Bundle里面
	 * @param files
	 * @return
	 */
	public static String joinFilePaths(List<File> files) {
		String filePath = "";
		for (File f : files) {
			// Every path is followed by a comma, the last one included: [/a/x, /b/y] gives
			// "/a/x,/b/y,", and an empty list gives an empty string.
			filePath += f.getAbsolutePath() + ",";
		}
		return filePath;
	}
	
	/***
	 * 
	 * @param fileName
	 * @return 根据这个fileName来获取相应的style值
	 */
	public static int getStyleByFileName(String fileName) {
		// Case-sensitive lookup that falls back to AudType.ADD_OTHER_AUD, unlike getStyleByType,
		// which ignores case and falls back to 0; for "AUD_XIQU.RUYI" this method returns the
		// fallback while getStyleByType returns 1.
		int style = AudType.ADD_OTHER_AUD;
		for (int i = 0; i < FileUtils.RUYIAUDTYPE.length; i++) {
			if (fileName.equals(FileUtils.RUYIAUDTYPE[i])) {
				style = i;
			}
		}
		return style;
	}
	
	
	/***
	 * 
	 * @param fileName
	 * @return 根据配置文件来获取相应的Title名称
	 */
	public static String getTitleByConfig(String fileName) {
		// Case-insensitive lookup into the parallel title array; unknown names get the same title
		// as the last RUYIAUDTYPE entry.
		String title = "自定义";
		for (int i = 0; i < FileUtils.RUYIAUDTYPE.length; i++) {
			if (fileName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[i])) {
				title = FileUtils.RUYIAUDTYPE_TITLE[i];
			}
		}
		return title;
	}
	
	
	/***
	 * 
	 * @param configPath
	 * @return 根据配置文件的绝对路径获取这个配置文件
	 */
	public static File getFileByConfig(String configPath) {
		return new File(configPath);
	}
	
	/**
	 * 
	 * @param str
	 * @return 是否存在这个配置文件
	 */
	public static Boolean isRuyiAudTypeName(String str) {
		List<String> ruyiTypeList = Arrays.asList(FileUtils.RUYIAUDTYPE);
		// Exact, case-sensitive membership test, unlike the equalsIgnoreCase lookups elsewhere in
		// this class.
		return ruyiTypeList.contains(str);
	}
	
	public static List<AudType> initHome(int pager) {
		List<AudType> audTypes = new ArrayList<AudType>();
		// Page 1 yields opera, storytelling and crosstalk, and any other value yields children and
		// old songs; each title is RUYIAUDTYPE_TITLE indexed by the AudType constant, and the
		// second constructor argument is 0.
		if(pager == 1) {
			AudType at1 = new AudType(RUYIAUDTYPE_TITLE[AudType.AUD_XIQU], 0, AudType.AUD_XIQU);
			AudType at2 = new AudType(RUYIAUDTYPE_TITLE[AudType.AUD_PINGSHU], 0, AudType.AUD_PINGSHU);
			AudType at3 = new AudType(RUYIAUDTYPE_TITLE[AudType.AUD_XIANGSHENG], 0, AudType.AUD_XIANGSHENG);
			audTypes.add(at1);
			audTypes.add(at2);
			audTypes.add(at3);
		}else {
			AudType at6 = new AudType(RUYIAUDTYPE_TITLE[AudType.AUD_ERTONG], 0, AudType.AUD_ERTONG);
			AudType at7 = new AudType(RUYIAUDTYPE_TITLE[AudType.AUD_LAOGE], 0, AudType.AUD_LAOGE);
			audTypes.add(at6);
			audTypes.add(at7);
		}
		return audTypes;
	}
	
	
	/**
	 * 根据类型得到style值 
	 * @param fileName
	 * @return
	 */
	public static int getStyleByType(String fileName) {
		for (int i = 0; i < FileUtils.RUYIAUDTYPE.length; i++) {
			if (fileName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[i])) {
				return i;
			}
		}
		// Unknown names map to 0, the index of aud_suoyou.ruyi.
		return 0;
	}
	
	
	
	/**
	 * 
	 * @param filePath
	 * @return 是否有这个配置，如果不存在这个文件或者不是如意配置文件，则返回FALSE
	 */
	public static Boolean isConfigBystr(String filePath) {
		File f = new File(filePath);
		// Only existence and the extension are checked, so a directory whose name ends in .ruyi
		// also returns true.
		if(!f.exists()) {
			return false;
		}
		return isRuyiConfig(f);
	}
	
	
	/***
	 * 
	 * @param file
	 * @return 得到这个目录下所有的音乐
	 */
	public static List<String> getAllMusicFromDir(File file) {
		List<String> musicList = new ArrayList<String>();
		File[] files = file.listFiles();
		// Returns null, not an empty list, when the directory cannot be listed, so callers must
		// tell the two results apart.
		if (files == null) {
			return null;
		}
		for (File f : files) {
			if (FileUtils.isAudFile(f)) {
				if (isBeyondAudRestrict(f) && isBeyondAudLong(f)) {
					musicList.add(f.getAbsolutePath());
				}
			}
		}
		return musicList;
	}


	/**
	 * 通过反射机制获取系统内的sdcard, 支持多sdcard时获取当前已经load的sdcard
	 * 
	 * @return 获得本地系统可加载的所有SDcard存储路径;
	 */
	public static ArrayList<String> getSdcardLoadList(Context context) {
		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		ArrayList<String> currentLoadSdcard = new ArrayList<String>();
		Method mMethodGetPaths;
		
		try {
			// getVolumePaths is looked up by name through reflection; if the lookup throws, the
			// primary external storage directory is the only entry returned.
			mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
		} catch (Exception e) {
			e.printStackTrace();
			currentLoadSdcard.add(Environment.getExternalStorageDirectory().getAbsolutePath());
			return currentLoadSdcard;
		}
		String[] sdcardVolum = null;
		try {
			sdcardVolum = (String[]) mMethodGetPaths.invoke(mStorageManager);
			// A null array from the call yields null rather than the fallback list.
			if (sdcardVolum == null) {
				return null;
			}
		} catch (Exception e) {
			// A failed invoke falls back to the primary external storage directory, just as a
			// failed lookup does.
			currentLoadSdcard.add(Environment.getExternalStorageDirectory().getAbsolutePath());
			return currentLoadSdcard;
		}
		for (int i = 0; i < sdcardVolum.length; i++) {
			File file = new File(sdcardVolum[i]);
			// Only volumes that exist and are readable are kept, so the returned list can be
			// empty.
			if (file != null && file.exists() && file.canRead()) {
				currentLoadSdcard.add(sdcardVolum[i]);
			}
		}
		
		return currentLoadSdcard;
	}
	
}
