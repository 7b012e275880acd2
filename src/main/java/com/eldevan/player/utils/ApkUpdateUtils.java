/*
 * Supports the app's update check and its stored update timing. getApkUpdateResult reads the
 * installed version code, builds a GET query from it and a fixed type value, and sends it through
 * getResultUseGet, which takes the base URL from getUrl and reuses one lazily created HttpClient
 * with 10-second timeouts. The other helpers test network and storage state, and keep update times
 * and intervals as strings in the private SharedPreferences file named by PREFERENCE_NAME, parsing
 * them back to Long with -1 for missing or unparseable values. Failures are logged or swallowed
 * and become defaults rather than exceptions.
 */
package com.eldevan.player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ApkUpdateUtils {
	
	
	public static final String AUTHORITY = "com.yaoo.qlauncher.settings";
	 public static final String RUYI_LOG_TABLE = "ruyi_log";
	 public static final Uri RUYI_LOG_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + RUYI_LOG_TABLE);
	 public static String PREFERENCE_THEME_TYPE = "them_type";
	 public static String PREFERENCE_APK_UPDATE_DURATION = "apk_update_duration";
	 public static String PREFERENCE_APK_UPDATE_CURRENT = "apk_update_current";
	 public static String APK_PACKAGE = "com.eldevan.player";
		public final static int REQUEST_SUCCESS = 0;
		public final static int REQUEST_ERROR_SERVER = 1;
		public final static int REQUEST_ERROR_ALREADY_NEW = 2;
		public final static int REQUEST_ERROR_XML = 4;
		 public static String APK_UPDATE_DOWNLOAD_NAME = "戏曲评书.apk";
		 public static String APK_DOWNLOAD_PATH = "/mnt/sdcard/ruyiui/";
		 /**
		  * Built once when the class loads, so assigning a new APK_DOWNLOAD_PATH or
		  * APK_UPDATE_DOWNLOAD_NAME later leaves this path as it was.
		  */
		 public static String APK_UPDATE_DOWNLOAD_FILE = APK_DOWNLOAD_PATH
					+ APK_UPDATE_DOWNLOAD_NAME;
		 public static String APK_DOWNLOAD_PATH_NEW = "ruyiui";
		 public static String APK_DOWNLOAD_FILE_HUIJIAKK = "/mnt/sdcard/ruyiui/huijiakk_old.apk";
		 public static String APK_DOWNLOAD_FILE_WEIXIN = "/mnt/sdcard/ruyiui/duoaijiamusic.apk";
		 public static String APK_DOWNLOAD_FILE_VOICEHELP = "/mnt/sdcard/ruyiui/xunfeiyudian.apk";
		 public static String APK_DOWNLOAD_VOICEHELP_URL = "http://files.appupdate.example/uploads/bookmark/apkdownload/voice/xunfeiyudian.apk";
		 public static String APK_DOWNLOAD_HUIJIAKK_URL = "http://files.appupdate.example/download/huijiakk_old.apk";
		 public static String APK_DOWNLOAD_WEIXIN_URL = "http://files.appupdate.example/download/duoaijiamusic.apk";
		 /***
			 * apk服务类型
			 */
			public static final int URL_TYPE_APK_UPDATE_PROF = 8;
			/***
			 * apk更新文件的URL地址，与服务器端一致即可。
			 */
			public static final String SERVER_URL_APKUPDATE_PROF_DOWN = "http://www.appupdate.example:9000/downloadApk?id=";
			/**
			 * Created on first use by getHttpClient and then shared by every request made through
			 * getResultUseGet.
			 */
			private static HttpClient httpClient;
			public static final String SERVER_URL_APKUPDATE_PROF = "http://www.appupdate.example:9000/newVersion";
			 /**
			  * 判断网络连接是否存在
			  * 
			  * @param context
			  * @return
			  */
			 public static boolean isNetworkConnection(Context context) {
				 ConnectivityManager connMgr = (ConnectivityManager) context
						 .getSystemService(Context.CONNECTIVITY_SERVICE);
				 // getActiveNetworkInfo returns null when no network is active, which the next
				 // line treats as not connected.
				 NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				 return (networkInfo != null && networkInfo.isConnected());
			 }

			 public static boolean hasSdcard() {
				 String state = Environment.getExternalStorageState();
				 // Only the fully mounted state counts; a card mounted read-only, or absent, gives
				 // false.
				 if (state.equals(Environment.MEDIA_MOUNTED)) {
					 return true;
				 } else {
					 return false;
				 }
			 }

			 /**
			  * 判断当前网络类型是否为wifi。
			  */
			 public static boolean isNetworkWifi(Context context){
				 ConnectivityManager connMgr = (ConnectivityManager) context
						 .getSystemService(Context.CONNECTIVITY_SERVICE);
				 NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				 // True only when the active network's type is Wi-Fi; with no active network the
				 // null check gives false.
				 return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
			 }
			 /** 请求URL是版本号参数 */
			 public static String UPDATE_APK_PROF_KEY_VERSION = "version";
			 /** 请求URL类型。 */
			 public static String UPDATE_APK_PROF_KEY_TYPE = "type";
			 /** 当前应用类别。 */
			 public static String UPDATE_APK_PROF_TYPE = "ruyiui_music_zhongxing";
			 /**
				 * 与服务器进行通讯
				 */
				public static String getApkUpdateResult(final Context context) {
					int urlType = URL_TYPE_APK_UPDATE_PROF;
					// The version sent is the versionCode of APK_PACKAGE, or 0 if that package
					// cannot be found.
					String version = String.valueOf(getApplicationVersion(context));
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair(UPDATE_APK_PROF_KEY_VERSION, version));
					nameValuePairs.add(new BasicNameValuePair(UPDATE_APK_PROF_KEY_TYPE, UPDATE_APK_PROF_TYPE));
					String result = null;
					try {
						// getResultUseGet already catches its own failures and returns an empty
						// string, so a failed or non-200 request normally reaches the caller as ""
						// rather than null.
						result = getResultUseGet(nameValuePairs, urlType);
					} catch (Exception e) {
					}
					return result;
				}
			 /**
			  * Tag used by the request logging in getResultUseGet.
			  */
			 private static final String TAG = "AboutUsActivity";
			 /**
			     * 获取Application版本号
			     * @param context
			     * @return
			     */
			    public static int getApplicationVersion(Context context) {
			        int versionCode = 0;
			        try {
			            // Looks up the fixed APK_PACKAGE name rather than the caller's own
			            // package; if that package is missing the result stays 0.
			            versionCode = context.getPackageManager().getPackageInfo(
			            		APK_PACKAGE, 0).versionCode;
			        } catch (PackageManager.NameNotFoundException e) {
			            Log.w("Util", "Exception: Get versionCode of application. ");
			            e.printStackTrace();
			        }
			        return versionCode;
			    }
			    
			    /**
			     * 获取Application版本名
			     * 
			     * @param context
			     * @return
			     */
			    public static String getApplicationVersionName(Context context) {
			        String versionName = "";
			        try {
			            // Returns an empty string when APK_PACKAGE is not installed.
			            versionName = context.getPackageManager().getPackageInfo(
			            		APK_PACKAGE, 0).versionName;
			        } catch (PackageManager.NameNotFoundException e) {
			            Log.w("Util", "Exception: Get versionName of application. ");
			            e.printStackTrace();
			        }
			        return versionName;
			    }
			
			    /***
				 * 通过get方式来获得返回回来的XMl数据
				 * 
				 * @param nameValuePairs
				 * @param urlType
				 * @return
				 */
				public  static String getResultUseGet(List<NameValuePair> nameValuePairs,
						int urlType) {
					String rt = "";
					String furl = "";
					// getUrl returns an empty string for any type it does not know, which leaves
					// only the query part in furl.
					furl = getUrl(urlType);
					// The "?" is added even when no pairs are given, so an empty list yields the
					// base URL followed by "?".
					furl += "?";
					if (nameValuePairs != null && nameValuePairs.size() > 0) {
						// Pairs are joined in list order with "&" and appended as-is without URL
						// encoding, so names and values must already be URL-safe; version 12 gives
						// SERVER_URL_APKUPDATE_PROF + "?version=12&type=" + UPDATE_APK_PROF_TYPE.
						for (int i = 0; i < nameValuePairs.size(); i++) {
							if (i == 0) {
								furl += nameValuePairs.get(i).getName()
										+ "="
										+ nameValuePairs.get(i).getValue();
							} else {
								furl += "&" + nameValuePairs.get(i).getName()
										+ "="
										+ nameValuePairs.get(i).getValue();
							}
						}
					}
					Log.w(TAG, "getResultUseGet() furl= " + furl);
					try {
						// A malformed URL makes the HttpGet constructor throw
						// IllegalArgumentException, which the last catch absorbs, leaving rt
						// empty.
						HttpGet request = new HttpGet(furl);
						HttpClient httpclient = getHttpClient();
						HttpResponse response = httpclient.execute(request);
						int resultCode = response.getStatusLine().getStatusCode();
						// Only HTTP 200 reads the body; any other status logs the code and returns
						// "".
						if (resultCode == HttpStatus.SC_OK) {
							HttpEntity entity = response.getEntity();
							// EntityUtils decodes the body with the charset the response declares,
							// falling back to ISO-8859-1 when none is given.
							rt = EntityUtils.toString(entity);
						} else {
							Log.w(TAG, "getResultUseGet() failed; result code = "
									+ resultCode);
							// The kept client frees its connection only once the reply is read.
							response.getEntity().consumeContent();
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
					}
					return rt;
				}
			
				/***
				 * 通过类型来获得当前类型URL地址
				 * 
				 * @param urlType
				 * @return
				 */
				public static String getUrl(int urlType) {
					String returnUrl = "";
					// URL_TYPE_APK_UPDATE_PROF is the only type mapped here.
					switch (urlType) {
					case URL_TYPE_APK_UPDATE_PROF:
						returnUrl = SERVER_URL_APKUPDATE_PROF;
						break;
					default:
						break;
					}
					return returnUrl;
				}
				/***
				 * 设置默认的超时时间和连接超时时间
				 * 
				 * @return
				 */
				private static final int HTTP_REQUEST_TIMEOUT_MS = 10 * 1000;
				public static HttpClient getHttpClient() {
					// Built on the first call; later calls return the same client and never change
					// its timeouts.
					if (httpClient == null) {
						HttpParams params = new BasicHttpParams();

						HttpConnectionParams.setConnectionTimeout(params,
								HTTP_REQUEST_TIMEOUT_MS);
						HttpConnectionParams.setSoTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
						ConnManagerParams.setTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
						httpClient = new DefaultHttpClient(params);
					}
					return httpClient;
				}
				public static String APK_DURATION_TIME = "apk_duration_time";
				 /**
				  * 保存数据
				  * 
				  * @param context
				  * @param time
				  */
				 public static void saveApkUpdateCurrentTime(Context context,Long time) {
					 // Goes through saveData, which ignores the key, so the value ends up under
					 // APK_UPDATE_TIME rather than under PREFERENCE_APK_UPDATE_CURRENT.
					 saveData(context, PREFERENCE_APK_UPDATE_CURRENT, time + "");
				 }

				 /**
				  * 保存数据（不论key为何值，都保存为更新时间）
				  * 
				  * @param key
				  * @param value
				  */
				 public static void saveData(Context context,String key, String value) {	
					 try {
						 Log.d("yg00", "saveData--value-="+value);
						 // Any exception while saving is swallowed, so the caller cannot tell
						 // whether the value was stored.
						 saveApkUpdateTime(context, value);
					} catch (Exception e) {
					}
				 }

				 public static String APK_UPDATE_TIME = "apk_update_time";

				 public static void saveApkUpdateTime(Context context,String time) {
					 // Every helper below reads and writes the same private file named by
					 // PREFERENCE_NAME.
					 SharedPreferences preferences = context.getSharedPreferences(
							 PREFERENCE_NAME, Context.MODE_PRIVATE);
					 SharedPreferences.Editor editor = preferences.edit();
					 editor.putString(APK_UPDATE_TIME, time);
					 Log.d("yg00", "--time-="+time);
					 // commit writes synchronously; its boolean result is not checked.
					 editor.commit();
				 }

				 public static String getApkUpdateTime(Context context) {
					 SharedPreferences preferences = context.getSharedPreferences(
							 PREFERENCE_NAME, Context.MODE_PRIVATE);
					 // Returns null if no update time has been saved yet.
					 return preferences.getString(APK_UPDATE_TIME, null);
				 }

				 public static void saveApkDurationTime(Context context,String time) {
					 SharedPreferences preferences = context.getSharedPreferences(
							 PREFERENCE_NAME, Context.MODE_PRIVATE);
					 SharedPreferences.Editor editor = preferences.edit();
					 editor.putString(APK_DURATION_TIME, time);
					 Log.d("yg00", "--time-="+time);
					 editor.commit();
				 }

				 public static String getApkDurationTime(Context context) {
					 SharedPreferences preferences = context.getSharedPreferences(
							 PREFERENCE_NAME, Context.MODE_PRIVATE);
					 return preferences.getString(APK_DURATION_TIME, null);
				 }
				 /**
				  * 保存数据
				  * 
				  * @param context
				  * @param time
				  */
				 public static void saveApkUpdateDuration(Context context,Long time) {
					 // The Long is stored as its decimal text, so 43200000L is saved as "43200000"
					 // under APK_DURATION_TIME.
					 saveApkDurationTime(context,time + "");
				 }
				 public static void saveCleanData(Context context,boolean isClean){
					 // The flag is stored as the string "true" or "false" under "clean_data", not
					 // as a boolean entry, so it must be read back with getString.
					 context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
							 .putString("clean_data", isClean?"true":"false").commit();
				 }
				 /***
				  * 获取当前的apk更新事件间隔
				  * 
				  * @return
				  */
				 public static Long getApkUpdateCurrentTime(Context context) {
					 // getData returns the APK_UPDATE_TIME value whatever key it is given, so this
					 // reads what saveApkUpdateCurrentTime wrote; null or "" gives -1, "43200000"
					 // gives 43200000, and unparseable text such as "abc" also gives -1.
					 String time = getData(context,PREFERENCE_APK_UPDATE_CURRENT);
					 Long timeLong = -1L;
					 if (time == null || time.length() == 0) {
						 return timeLong;
					 } else {
						 try {
							 timeLong = Long.parseLong(time);
						 } catch (Exception e) {
							 return -1L;
						 }
					 }

					 return timeLong;
				 }
				 /**
				  * Not final, so assigning another name moves every read and write in this class
				  * to a different preferences file.
				  */
				 public static  String PREFERENCE_NAME = "ruyiui_preference";
				 /**
				  * 读取数据（读取的是更新时间）
				  * 
				  * @param key
				  */
				 public static String getData(Context context,String key) {
					 String value = null;
				 	try {
						 // The catch branch runs only if reading the update time throws, and even
						 // then returns a value only when the key is
						 // PREFERENCE_PHONE_VALIDATE_STATE; otherwise null is returned.
						 value = getApkUpdateTime(context);
						 Log.d("yg00", "getData-2-value-="+value);
					} catch (Exception e) {
						if (key
								.equalsIgnoreCase(PREFERENCE_PHONE_VALIDATE_STATE)) {
							SharedPreferences preferences = context.getSharedPreferences(
									PREFERENCE_NAME, Context.MODE_PRIVATE);
							value = preferences.getString(
									PREFERENCE_PHONE_VALIDATE_STATE, null);
						}
					}
					 
					 return value;
				 }
				 public static String PREFERENCE_PHONE_VALIDATE_STATE = "phone_validate_state";
				 /***
				  * 获得保存的apk更新间隔时间
				  * @return
				  */
				 public static Long getApkUpdateDuration(Context context) {
					 // Parses exactly as getApkUpdateCurrentTime does: missing, empty or
					 // non-numeric text gives -1.
					 String time = getApkDurationTime(context);
					 Long timeLong = -1L;
					 if (time == null || time.length() == 0) {
						 return timeLong;
					 } else {
						 try {
							 timeLong = Long.parseLong(time);
						 } catch (Exception e) {
							 return -1L;
						 }
					 }

					 return timeLong;
				 }
				 /**
				  * 更新间隔时间：12小时
				  */
				 public static long DURATION_HALF_DAY = 12*60*60*1000; // 更新时间差值
				 /**
				  * 更新间隔时间：36小时
				  */
				 public static long DURATION_ONE_AND_HALF_DAY = 36*60*60*1000; // 更新时间差值
				 public static boolean RUYIUI_PROF = true;
	

				
}
