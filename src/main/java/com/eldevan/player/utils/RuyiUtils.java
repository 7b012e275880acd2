/*
 * Lists the readable storage volume paths by calling StorageManager's getVolumePaths through
 * reflection. If that call fails, it falls back to the primary external storage directory when
 * that directory is mounted. getSdcardLoadState repeats the same lookup and sorts the device into
 * one of the four state constants by counting readable volumes. hasSdcard and sdcardRootPath build
 * on getSdcardLoadList, and writeLogToSdcard uses sdcardRootPath to choose where logcat writes its
 * output.
 */
package com.eldevan.player.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(9)
public class RuyiUtils {
	/**
	 * These are the values getSdcardLoadState returns, numbered 0 to 3 as its own comment lists
	 * them.
	 */
	public static int SDCARD_STATE_DOUBLE = 0; // 具有双卡，可以多个内置也可以是Sdcard
	public static int SDCARD_STATE_SINGLE_MOBILE = 1; // 单卡但是只有不可移动存储，比如EMMC
	public static int SDCARD_STATE_SINGLE_SDCARD = 2; // 单卡但是只有可移动存储，比如Sdcard
	public static int SDCARD_STATE_NO_SDCARD = 3; // 没有存储区域

	// 获取Sdcard路径的列表
	public static ArrayList<String> getSdcardLoadList(Context context) {
		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		ArrayList<String> currentLoadSdcard = new ArrayList<String>();

		Class<?> StorageManagerClass = null;
		Method mMethodGetPaths = null;

		try {
			StorageManagerClass = mStorageManager.getClass();
			// If reflection can't find the method, the result is only the primary external storage
			// path when it is mounted, and null otherwise.
			mMethodGetPaths = StorageManagerClass.getMethod("getVolumePaths");
		} catch (Exception e) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				currentLoadSdcard.add(Environment.getExternalStorageDirectory().getAbsolutePath());
				return currentLoadSdcard;
			}
			return null;
		}

		String[] currentSdcard = null;
		try {
			currentSdcard = (String[]) mMethodGetPaths.invoke(mStorageManager);
			// A null array from the call gives null, while an empty array gives an empty list.
			if (currentSdcard == null)
				return null;
		} catch (Exception e) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				currentLoadSdcard.add(Environment.getExternalStorageDirectory().getAbsolutePath());
				return currentLoadSdcard;
			}
			return null;
		}
		for (int i = 0; i < currentSdcard.length; i++) {
			File sdcardFolder = new File(currentSdcard[i]);
			// Only paths that exist and can be read are kept, so unmounted or locked volumes drop
			// out.
			if (sdcardFolder != null && sdcardFolder.exists() && sdcardFolder.canRead()) {
				currentLoadSdcard.add(currentSdcard[i]);
			}
		}

		return currentLoadSdcard;
	}

	// 获取卡的状态：0，双卡，两个沙盒区域；1，单卡，不可移动；2，单卡，可移动；3，没有卡；
	public static int getSdcardLoadState(Context context) {
		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

		Class<?> StorageManagerClass = null;
		Method mMethodGetPaths = null;

		try {
			StorageManagerClass = mStorageManager.getClass();
			mMethodGetPaths = StorageManagerClass.getMethod("getVolumePaths");
		} catch (Exception e) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return SDCARD_STATE_SINGLE_SDCARD;
			} else {
				return SDCARD_STATE_NO_SDCARD;
			}
		}

		ArrayList<String> currentLoadSdcard = new ArrayList<String>();
		String[] currentSdcard = null;
		try {
			// Unlike getSdcardLoadList, a null array here is not returned early; it falls through
			// to the final NO_SDCARD return.
			currentSdcard = (String[]) mMethodGetPaths.invoke(mStorageManager);
		}catch (Exception e) {
			e.printStackTrace();
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return SDCARD_STATE_SINGLE_SDCARD;
			} else {
				return SDCARD_STATE_NO_SDCARD;
			}
		}
		if (currentSdcard != null) {
			for (int i = 0; i < currentSdcard.length; i++) {
				File sdcardFolder = new File(currentSdcard[i]);
				if (sdcardFolder != null && sdcardFolder.exists() && sdcardFolder.canRead()) {
					currentLoadSdcard.add(currentSdcard[i]);
				}
			}
			// With one readable volume, the primary storage's removable flag decides between
			// SINGLE_SDCARD and SINGLE_MOBILE.
			if (currentLoadSdcard.size() == 1) {
				if (Environment.isExternalStorageRemovable()) {
					return SDCARD_STATE_SINGLE_SDCARD;
				} else {
					return SDCARD_STATE_SINGLE_MOBILE;
				}
			} else {
				if (currentLoadSdcard.size() == 0) {
					return SDCARD_STATE_NO_SDCARD;
				} else {
					// Only exactly two readable volumes give DOUBLE; three readable volumes, for
					// example, return NO_SDCARD (3).
					if (currentLoadSdcard.size() == 2) {
						return SDCARD_STATE_DOUBLE;
					} else {
						return SDCARD_STATE_NO_SDCARD;
					}
				}
			}
		}
		return SDCARD_STATE_NO_SDCARD;
	}

	/**
	 * Counts '/' characters and returns true only for exactly two: "/sdcard/a.mp3" gives true,
	 * "/storage/emulated/0/a.mp3" (four) gives false, and relative "a/b" (one) gives false.
	 */
	public static boolean isFileInRootPath(File path){
		String pathStr = path.getPath();
		char[] pathChars =pathStr.toCharArray();
		int count = 0;
		for(int i=0; i < pathChars.length; i++){
			if(pathChars[i] == '/')
				count++;
		}

		return (count==2);
	}

	public static boolean hasSdcard(Context context) {
		List<String> paths = getSdcardLoadList( context);
		if (paths != null && paths.size() > 0) {
			return true;
		}
		return false;
	}

	public static String sdcardRootPath(Context context) {
		List<String> paths = getSdcardLoadList( context);
		if (paths == null || paths.size() == 0) {
			return null;
		}
		// One path is returned as it is. Two paths give the primary external storage directory.
		// Three or more give null.
		if (paths.size() == 1) {
			return paths.get(0);
		}
		if (paths.size() == 2) {
			// 双沙盒，使用主外部存储路径
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	public static void writeLogToSdcard(Context context,boolean reWrite){
		// sdcardRootPath is called twice here, and each call runs the volume scan again.
		if(sdcardRootPath(context) != null){
			String yilanMusicLogPath = sdcardRootPath(context)+"/yqps/music_log.txt";
			// When reWrite is set, the old log file is deleted, so logcat starts a fresh file
			// instead of extending the old one.
			if(reWrite){
				File yilanMusicLog = new File(yilanMusicLogPath);
				if(yilanMusicLog!=null &&yilanMusicLog.exists()){
					yilanMusicLog.delete();
				}
			}

			File yilanMusicLogFile = new File(yilanMusicLogPath);
			// The yqps directory is created first so the log file's parent exists before logcat
			// opens it.
			if(!yilanMusicLogFile.getParentFile().exists()){
				yilanMusicLogFile.getParentFile().mkdirs();
			}
			ArrayList<String> cmdList = new ArrayList<String>();
			cmdList.add("logcat");
			cmdList.add("-v");
			cmdList.add("time");
			cmdList.add("-f");
			cmdList.add(yilanMusicLogPath);
			
			try {
			    // This starts logcat as a separate process with timestamped lines written to the
			    // file. The process is not waited on, so it keeps running after this method
			    // returns. A failure to start is only printed.
			    Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));    
			} catch (Exception e) {
			    e.printStackTrace();    
			}   
		}
		
	}
}
